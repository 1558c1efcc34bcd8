/*
 * Wraps the text view from the opc_spinner_item layout so that callers can reach it through tv.
 */
package com.dortalio.myview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;

public class MyTextView extends LinearLayout {    
    public TextView tv=null;  

	public MyTextView(Context context) {  
        super(context);  
        LayoutInflater inflater = (LayoutInflater)context.getSystemService
  			      (Context.LAYOUT_INFLATER_SERVICE);  
  		// Inflated with no parent, so the row is not added as a child of this layout and its XML
  		// layout params are not applied. tv is the only handle to it.
  		View view=inflater.inflate(R.layout.opc_spinner_item, null); 
  		tv=(TextView) view.findViewById(R.id.opc_spinner_item_name);
   }    
      

    public TextView getTv() {
		return tv;
	}
	public void setTv(TextView tv) {
		this.tv = tv;
	}
}
