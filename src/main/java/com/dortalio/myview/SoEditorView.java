/*
 * A row for editing an order line: a name label, a number field, and a price field inside its own
 * container, inflated from the myview layout. Each setter writes both a cached string and the
 * widget. getName, getNum and getPrice return the cached strings, so text the user types must be
 * read through getNumView or getPriceView.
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

public class SoEditorView extends LinearLayout {
	private TextView nameView;
	private EditText numView;
	private LinearLayout priceLinearLayout;
	private EditText priceView;
	/**
	 * Cached copies written only by the setters. They do not follow edits made in the fields.
	 */
	private String name, num, price;

	public SoEditorView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.myview, this);
		nameView = (TextView) view.findViewById(R.id.myview_name);
		// Exposed by getPriceLinearLayout, so callers can work on the whole price block at once.
		priceLinearLayout =(LinearLayout) view
				.findViewById(R.id.myview_priceLinearLayout);
		priceView = (EditText) view.findViewById(R.id.myview_price);
		numView = (EditText) view.findViewById(R.id.myview_num);

	}

	/**
	 * This constructor and the next inflate nothing, so every widget field stays null and the
	 * setters would fail on them.
	 */
	public SoEditorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SoEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		this.nameView.setText(name);
	}

	public TextView getNameView() {
		return nameView;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
		this.numView.setText(num);
	}

	public void setNameView(TextView nameView) {
		this.nameView = nameView;
	}

	public EditText getNumView() {
		return numView;
	}

	public void setNumView(EditText numView) {
		this.numView = numView;
	}

	public EditText getPriceView() {
		return priceView;
	}

	/**
	 * Returns the last value passed to setPrice, or null if it was never called, even after the
	 * user edits the field.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
		this.priceView.setText(price);
	}

	public void setPriceView(EditText priceView) {
		this.priceView = priceView;
	}

	public LinearLayout getPriceLinearLayout() {
		return priceLinearLayout;
	}
}
