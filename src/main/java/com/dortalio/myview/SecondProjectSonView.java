/*
 * One selectable option row, a name label with a check box, inflated from the 006 or 007 child
 * layout according to type.
 */
package com.dortalio.myview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;

public class SecondProjectSonView extends LinearLayout {
	CheckBox checkBox;
	TextView name;
	public SecondProjectSonView(Context context,String type) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);  
	
			// Only 006 and 007 inflate anything. Any other or null type leaves name and checkBox
			// null, and the getters then return null.
			if("006".equals(type))
		{
			View view=inflater.inflate(R.layout.visit_secnod_project_006_son, this);  
			name=(TextView)view.findViewById(R.id.visit_second_project006_son_name);  
			checkBox = (CheckBox)view.findViewById(R.id.visit_second_project006_son_CheckBox);
	    }
			if("007".equals(type))
		{
			View view=inflater.inflate(R.layout.visit_secnod_project_007_son, this);  
			name=(TextView)view.findViewById(R.id.visit_second_project007_son_name);  
			checkBox = (CheckBox)view.findViewById(R.id.visit_second_project007_son_CheckBox);
	    }
	}
	
	public CheckBox getCheckBox() {
		return checkBox;
	}
	
	public void setCheckBox(CheckBox checkBox) {
		this.checkBox = checkBox;
	}
	
	public TextView getName() {
		return name;
	}
	
	/**
	 * Replaces the field only. The label shown stays the one from the inflated layout.
	 */
	public void setName(TextView name) {
		this.name = name;
	}
	

}
