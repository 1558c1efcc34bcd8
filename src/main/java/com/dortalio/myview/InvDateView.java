/*
 * A row for entering a dated value. It inflates the invdateview layout into itself and exposes a
 * name label, a date field and a value field. The get methods read the widgets' current text. The
 * set methods also copy the string into a field that nothing here reads back.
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
import com.dortalio.kqtong.collecting.ClientInvUpActivity;

public class InvDateView extends LinearLayout {
	private TextView nameView;
	private EditText dateView;
	private EditText valueView;
	private String name,value,date;
	public InvDateView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);  
		View view=inflater.inflate(R.layout.invdateview, this);  
		nameView=(TextView) view.findViewById(R.id.invdateview_name);  
		dateView=(EditText) view.findViewById(R.id.invdateview_date);
		valueView=(EditText) view.findViewById(R.id.invdateview_value);
		// The context must be a ClientInvUpActivity, which also serves as the date field's click
		// listener. Any other context makes this cast throw ClassCastException.
		ClientInvUpActivity test=(ClientInvUpActivity) context;
		dateView.setOnClickListener(test);
	}
    /**
     * This constructor and the next inflate nothing, so the widget fields stay null. Only views
     * built with the one-argument constructor can use the text accessors.
     */
    public InvDateView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
   }
	public InvDateView(Context context, AttributeSet attrs) {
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
	
	public EditText getDateView() {
		return dateView;
	}

	/**
	 * Swaps only the reference. The new view is not attached and does not get the activity's click
	 * listener.
	 */
	public void setDateView(EditText dateView) {
		this.dateView = dateView;
	}

	public String getDate() {
		return dateView.getText().toString();
	}

	public void setDate(String date) {
		this.date = date;
		this.dateView.setText(date);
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
}
