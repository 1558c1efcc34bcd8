/*
 * A row with a name label and two input fields, value and price, inflated from the inveditview
 * layout into itself. The getters read each widget's current text, and the setters write straight
 * into the widgets.
 */
package com.dortalio.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;

public class InvEditorView extends LinearLayout {
	private TextView nameView;
	private EditText valueView;
	private EditText priceView;
	/**
	 * Only written by setName and setValue. The getters ignore these copies and read the widgets.
	 */
	private String name,value;
	public InvEditorView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);  
		View view=inflater.inflate(R.layout.inveditview, this);
		nameView=(TextView) view.findViewById(R.id.inveditview_name);  
		valueView=(EditText) view.findViewById(R.id.inveditview_value);
		priceView=(EditText) view.findViewById(R.id.inveditview_price);
	}
    /**
     * This constructor and the next inflate nothing, so nameView, valueView and priceView stay
     * null.
     */
    public InvEditorView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
   }
	public InvEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);  
	}

	public String getName() {
		return nameView.getText().toString();
	}

	public void setName(String name) {
		this.name = name;
		this.nameView.setText(name);
	}

	public String getValue() {
		return valueView.getText().toString();
	}

	public void setValue(String value) {
		this.value = value;
		this.valueView.setText(value);
	}
	
	public String getPriceValue() {
		return priceView.getText().toString();
	}

	/**
	 * Unlike setValue, this writes only to the widget and keeps no copy.
	 */
	public void setPriceValue(String value) {
		this.priceView.setText(value);
	}

	public TextView getNameView() {
		return nameView;
	}

	public void setNameView(TextView nameView) {
		this.nameView = nameView;
	}

	public EditText getValueView() {
		return valueView;
	}

	public void setValueView(EditText valueView) {
		this.valueView = valueView;
	}

	public EditText getPriceView() {
		return priceView;
	}

	/**
	 * Replaces the reference only. The new view is not attached to this layout.
	 */
	public void setPriceView(EditText priceView) {
		this.priceView = priceView;
	}
}
