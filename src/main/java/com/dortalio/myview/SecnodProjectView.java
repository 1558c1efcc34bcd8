/*
 * One entry of a visit form whose widgets depend on an input-mode code. The String constructor
 * picks a layout by code and fills only the matching fields, so callers must use the accessors
 * that fit the mode. The Dot constructor handles only the date modes and keeps the Dot so that a
 * picked date is written back into it. Date fields open a DatePickerDialog from onCreateDialog,
 * and setBg restyles the header row.
 */
package com.dortalio.myview;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.pojo.Dot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SecnodProjectView extends LinearLayout {
	/**
	 * Filled by the default constructor and by mode 001. Mode 001 also fills checkBoxNot.
	 */
	CheckBox checkBox;
	CheckBox checkBoxNot;
	EditText edit;
	TextView name;
	Spinner spinner;
	/**
	 * Set only for modes 006 and 007.
	 */
	LinearLayout linearLayout;
	/**
	 * isNull and idValue are set and read only through their accessors. Nothing in this class
	 * interprets them.
	 */
	String isNull;
	String idValue;
	String inputModel;
	LinearLayout imageLinearLayout;
	ImageView addImageView;
	ImageView removeImageView;
	/**
	 * Neither imageCount nor removeImageView is set here. They change only through their setters.
	 */
	int imageCount;
	/**
	 * Created empty for mode 020 only. It stays null for every other mode.
	 */
	List<String> imgUrl;
	/**
	 * For mode 020, holds the four preset image slots in order 1 to 4.
	 */
	List<ImageView> imageViews;
	Dot d;
	String nameStr;
	/**
	 * isSys and code, like isNull, are only stored for callers.
	 */
	String isSys;
	String code;
	/**
	 * Looked up by the same id in every layout. setBg needs it non-null.
	 */
	RelativeLayout relativeLayout;
	
	/**
	 * Inflates the generic layout with a name, one check box and a text field. inputModel stays
	 * null.
	 */
	public SecnodProjectView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);  
		View view=inflater.inflate(R.layout.visit_secnod_project, this);  		  
		relativeLayout=(RelativeLayout)view.findViewById(R.id.visit_secnod_RelativeLayout);
		name=(TextView)view.findViewById(R.id.visit_second_project_name);  
		checkBox = (CheckBox)view.findViewById(R.id.visit_second_project_isOk);
		edit=(EditText)view.findViewById(R.id.visit_second_project_text);  	
	
	}
	
	/**
	 * Codes are compared with equals on the literal, so a null or unknown type inflates nothing
	 * and leaves every widget field null. The if blocks are independent, but at most one matches
	 * because the codes differ.
	 */
	public SecnodProjectView(Context context, String type) {
		super(context);
		inputModel=type;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);  
		View view=null; 
		if("001".equals(type))
		{
			view=inflater.inflate(R.layout.visit_secnod_project_001, this);  		  
			relativeLayout=(RelativeLayout)view.findViewById(R.id.visit_secnod_RelativeLayout);
			name=(TextView)view.findViewById(R.id.visit_second_project001_name);  
			checkBox=(CheckBox)view.findViewById(R.id.visit_second_project001_isOk); 
			checkBoxNot=(CheckBox)view.findViewById(R.id.visit_second_project001_isNotOk); 
	    }
		if("002".equals(type))
		{
			view=inflater.inflate(R.layout.visit_secnod_project_002, this);  
			relativeLayout=(RelativeLayout)view.findViewById(R.id.visit_secnod_RelativeLayout);
			name=(TextView)view.findViewById(R.id.visit_second_project002_name);  
			edit=(EditText)view.findViewById(R.id.visit_second_project002_text);
		}
		if("010".equals(type))
		{
			view=inflater.inflate(R.layout.visit_secnod_project_010, this);  
			relativeLayout=(RelativeLayout)view.findViewById(R.id.visit_secnod_RelativeLayout);
			name=(TextView)view.findViewById(R.id.visit_second_project010_name);  
			edit=(EditText)view.findViewById(R.id.visit_second_project010_text);
		}
		if("003".equals(type))
		{
			view=inflater.inflate(R.layout.visit_secnod_project_003, this);  
			relativeLayout=(RelativeLayout)view.findViewById(R.id.visit_secnod_RelativeLayout);
			name=(TextView)view.findViewById(R.id.visit_second_project003_name);  
			edit=(EditText)view.findViewById(R.id.visit_second_project003_text);
		}
		if("004".equals(type))
		{
			view=inflater.inflate(R.layout.visit_secnod_project_004, this);  
			relativeLayout=(RelativeLayout)view.findViewById(R.id.visit_secnod_RelativeLayout);
			name=(TextView)view.findViewById(R.id.visit_second_project004_name);  
			edit=(EditText)view.findViewById(R.id.visit_second_project004_text);
		}
		if("005".equals(type))
		{
			view=inflater.inflate(R.layout.visit_secnod_project_005, this);  
			relativeLayout=(RelativeLayout)view.findViewById(R.id.visit_secnod_RelativeLayout);
			name=(TextView)view.findViewById(R.id.visit_second_project005_name);  
			spinner=(Spinner)view.findViewById(R.id.visit_second_project005_spinner);
	    }
		if("006".equals(type))
		{
			view=inflater.inflate(R.layout.visit_secnod_project_006, this);  
			relativeLayout=(RelativeLayout)view.findViewById(R.id.visit_secnod_RelativeLayout);
			name=(TextView)view.findViewById(R.id.visit_second_project006_name);
			linearLayout=(LinearLayout) view.findViewById(R.id.visit_second_project006_LinearLayout);
	    }
		if("007".equals(type))
		{
			view=inflater.inflate(R.layout.visit_secnod_project_007, this);  
			relativeLayout=(RelativeLayout)view.findViewById(R.id.visit_secnod_RelativeLayout);
			name=(TextView)view.findViewById(R.id.visit_second_project007_name);
			linearLayout=(LinearLayout) view.findViewById(R.id.visit_second_project007_LinearLayout);
	    }
		// Modes 008 and 009 share one layout whose text field opens a date picker when clicked.
		if("008".equals(type)||("009").equals(type))
		{
			view=inflater.inflate(R.layout.visit_secnod_project_008, this);  
			relativeLayout=(RelativeLayout)view.findViewById(R.id.visit_secnod_RelativeLayout);
			name=(TextView)view.findViewById(R.id.visit_second_project008_name);  
			edit=(EditText)view.findViewById(R.id.visit_second_project008_text);		
			edit.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Each click builds a new dialog seeded with today's date, not with the text
					// already in the field.
					onCreateDialog(1,edit).show();
				}
			});
		}
		if("020".equals(type))
		{
			view=inflater.inflate(R.layout.visit_secnod_project_020, this); 
			relativeLayout=(RelativeLayout)view.findViewById(R.id.visit_secnod_RelativeLayout);
			name=(TextView)view.findViewById(R.id.visit_second_project020_name);
			imageLinearLayout=(LinearLayout) view.findViewById(R.id.visit_second_project020_LinearLayout);
			addImageView=(ImageView)view.findViewById(R.id.visit_second_project020_addImageView);
			ImageView imageView1=(ImageView)view.findViewById(R.id.visit_second_project020_ImageView1);
			ImageView imageView2=(ImageView)view.findViewById(R.id.visit_second_project020_ImageView2);
			ImageView imageView3=(ImageView)view.findViewById(R.id.visit_second_project020_ImageView3);
			ImageView imageView4=(ImageView)view.findViewById(R.id.visit_second_project020_ImageView4);
			// Only mode 020 creates these lists. The four slots are found by id and kept in a list
			// so callers can index them.
			imgUrl=new ArrayList<String>();
			imageViews=new ArrayList<ImageView>();
			imageViews.add(imageView1);
			imageViews.add(imageView2);
			imageViews.add(imageView3);
			imageViews.add(imageView4);
	    }
	}
	
	/**
	 * Only 008 and 009 inflate a layout here. Any other input mode leaves the view empty with
	 * every widget field null. d must be non-null, because getInputMode is called on it.
	 */
	public SecnodProjectView(Context context, Dot d) {
		super(context);
		this.d=d;
		inputModel=d.getInputMode();
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);  
	
		if("008".equals(inputModel)||("009").equals(inputModel))
		{
			View view=inflater.inflate(R.layout.visit_secnod_project_008, this);  
			relativeLayout=(RelativeLayout)view.findViewById(R.id.visit_secnod_RelativeLayout);
			name=(TextView)view.findViewById(R.id.visit_second_project008_name);  
			edit=(EditText)view.findViewById(R.id.visit_second_project008_text);		
			edit.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					onCreateDialog(1,edit).show();
				}
			});
		}
	}
	
	
	/**
	 * code is a resource id for the background. The header is sized to full width and 30 pixels
	 * high, because LayoutParams sizes are raw pixels. This throws if relativeLayout was never
	 * filled.
	 */
	public void setBg(int code) {
		LayoutParams param=new LayoutParams(LayoutParams.FILL_PARENT, 30);
		relativeLayout.setLayoutParams(param);
		relativeLayout.setBackgroundResource(code);;
	}
	
	
	/**
	 * Reads the label's current text, not the nameStr field.
	 */
	public String getNameStr() {
		return name.getText().toString();
	}
	
	public void setNameStr(String nameStr) {
		this.nameStr = nameStr;
		this.name.setText(nameStr);
	}
	
	public CheckBox getCheckBox() {
		return checkBox;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setCheckBox(CheckBox checkBox) {
		this.checkBox = checkBox;
	}
	public String getIsSys() {
		return isSys;
	}
	public void setIsSys(String isSys) {
		this.isSys = isSys;
	}	
	public CheckBox getCheckBoxNot() {
		return checkBoxNot;
	}
	public void setCheckBoxNot(CheckBox checkBoxNot) {
		this.checkBoxNot = checkBoxNot;
	}
	public EditText getEdit() {
		return edit;
	}
	public void setEdit(EditText edit) {
		this.edit = edit;
	}
	public Spinner getSpinner() {
		return spinner;
	}
	public void setSpinner(Spinner spinner) {
		this.spinner = spinner;
	}
	public String getIsNull() {
		return isNull;
	}
	public void setIsNull(String isNull) {
		this.isNull = isNull;
	}
	public LinearLayout getLinearLayout() {
		return linearLayout;
	}
	public void setLinearLayout(LinearLayout linearLayout) {
		this.linearLayout = linearLayout;
	}
	public String getIdValue() {
		return idValue;
	}
	public void setIdValue(String idValue) {
		this.idValue = idValue;
	}
	public String getInputModel() {
		return inputModel;
	}
	public void setInputModel(String inputModel) {
		this.inputModel = inputModel;
	}
	public LinearLayout getImageLinearLayout() {
		return imageLinearLayout;
	}
	public void setImageLinearLayout(LinearLayout imageLinearLayout) {
		this.imageLinearLayout = imageLinearLayout;
	}
	public ImageView getAddImageView() {
		return addImageView;
	}
	public void setAddImageView(ImageView addImageView) {
		this.addImageView = addImageView;
	}
	public ImageView getRemoveImageView() {
		return removeImageView;
	}
	public void setRemoveImageView(ImageView removeImageView) {
		this.removeImageView = removeImageView;
	}
	public int getImageCount() {
		return imageCount;
	}
	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}
	public List<String> getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(List<String> imgUrl) {
		this.imgUrl = imgUrl;
	}
	public List<ImageView> getImageViews() {
		return imageViews;
	}
	public void setImageViews(List<ImageView> imageViews) {
		this.imageViews = imageViews;
	}
	/**
	 * Builds the dialog but does not show it. Callers call show().
	 */
	protected Dialog onCreateDialog(int id,final EditText edt) {
		Calendar c=Calendar.getInstance();
		int year=c.get(Calendar.YEAR);
		int m=c.get(Calendar.MONTH);
		int day=c.get(Calendar.DAY_OF_MONTH);
		// Calendar months are 0-based. In March, MONTH is 2, so month becomes 3, and month-1
		// passes 2 back to the dialog, which also expects 0-based months.
		int month=m+1;
		return new DatePickerDialog(getContext(),
				// 设置监听
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker dp, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is 0-based, so adding 1 gives the calendar month. Parts are
						// not zero-padded, so month index 0 with day 5 gives year-1-5.
						String date=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
						edt.setText(date);
						// d is only set by the Dot constructor
						if (d != null) {
							d.setiDecimal(date);
						}
					}
				},
				// 设置初始日期
				year,month-1,day);
		}
}
