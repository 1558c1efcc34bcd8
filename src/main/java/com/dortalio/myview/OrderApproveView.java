/*
 * Shows one approval record as four text views (name, result, date and info) inflated from
 * view_order_approve. Callers fill it by getting each TextView and setting its text. The setters
 * only swap the stored reference and never attach a view.
 */
package com.dortalio.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;

public class OrderApproveView extends LinearLayout {
	/**
	 * Package-private, so other classes in this package can read them directly.
	 */
	TextView nameTV,resultTV,dateTV,InfoTV;
	/**
	 * The only constructor, and it always inflates, so the four fields are set whenever the layout
	 * ids resolve.
	 */
	public OrderApproveView(Context context,AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);  
		View view=inflater.inflate(R.layout.view_order_approve, this);  
		nameTV=(TextView) view.findViewById(R.id.view_order_approve_name);
		resultTV=(TextView) view.findViewById(R.id.view_order_approve_result);
		dateTV=(TextView) view.findViewById(R.id.view_order_approve_date);
		InfoTV=(TextView) view.findViewById(R.id.view_order_approve_info);
	}
	
	public TextView getNameTV() {
		return nameTV;
	}
	public void setNameTV(TextView nameTV) {
		this.nameTV = nameTV;
	}
	public TextView getResultTV() {
		return resultTV;
	}
	public void setResultTV(TextView resultTV) {
		this.resultTV = resultTV;
	}
	public TextView getDateTV() {
		return dateTV;
	}
	public void setDateTV(TextView dateTV) {
		this.dateTV = dateTV;
	}
	public TextView getInfoTV() {
		return InfoTV;
	}
	public void setInfoTV(TextView infoTV) {
		InfoTV = infoTV;
	}
}
