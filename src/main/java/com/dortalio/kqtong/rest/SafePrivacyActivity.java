/*
 * Safety and privacy settings: links to the password and gesture-password screens, plus a checkbox
 * for whether location may be uploaded. The box starts from the IsAllowUpLocation preference,
 * which defaults to true. A tap sends a SaveOption request through OpcLoadData, with this activity
 * as the callback for before() and after(). The preference is written only when the server reports
 * status "1"; otherwise the box is flipped back. isRequesting rejects further taps until after()
 * runs.
 */
package com.dortalio.kqtong.rest;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.request.SaveUserParamter;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.DisplayUtil;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

public class SafePrivacyActivity extends BaseActivity3 implements LoadDataFromServer{

	LinearLayout password;
	LinearLayout gesture;
	CheckBox safePrivacy;
	
	ProgressDialog dialog;
	boolean isAllow;
	
	SharedPreferences pre;
	
	/**
	 * 是否正在保存
	 */
	boolean isRequesting;
	@Override
	public void findView() {
		setContentView(R.layout.activity_safeprivacy);
		password = (LinearLayout) findViewById(R.id.safeprivacy_menu_passwordLinearLayout);
		gesture = (LinearLayout) findViewById(R.id.safeprivacy_menu_gestureLinearLayout);
		safePrivacy = (CheckBox) findViewById(R.id.safeprivacy_safeCheckBox);
		
		// The stored choice is read here so that initData can set the checkbox from it.
		pre=this.getSharedPreferences("loginvalue", MODE_PRIVATE);
		isAllow=pre.getBoolean("IsAllowUpLocation", true);
		
		super.findView();
	}
	
	@Override
	public void setListenner() {
		super.setListenner();
		password.setOnClickListener(this);
		gesture.setOnClickListener(this);
		safePrivacy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.safeprivacy_menu_passwordLinearLayout:
			intent = new Intent(
					SafePrivacyActivity.this,
					OfficeUserPassword.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.safeprivacy_menu_gestureLinearLayout:
			intent = new Intent(this,GuideGesturePasswordActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.safeprivacy_safeCheckBox:
			
			if(isRequesting){
				showToast("正在保存中");
				// The click has already flipped the box, so it is flipped back while a save is pending.
				safePrivacy.setChecked(!safePrivacy.isChecked());
				break;
			}
			
			// With no network the click's own toggle is undone, so the box keeps showing the saved
			// value.
			if(!DisplayUtil.isConnect(opcAplication)){
				showToast("只有网络可用时才能设置此参数");
				
				if(safePrivacy.isChecked()){
					safePrivacy.setChecked(false);
				}else{
					safePrivacy.setChecked(true);
				}
				
				break;
			}
			
			if(!safePrivacy.isChecked()){
				safePrivacy.setChecked(false);
			}else{
				safePrivacy.setChecked(true);
			}
			
			// Set before sending so that taps during the pending save are rejected; after() clears
			// it.
			isRequesting=true;
			
			saveIsAllowLocation();
			break;
		}
	}
	
	@Override
	public void initData() {
		super.initData();
		title.setText("安全与隐私");
		
		if(isAllow){
			safePrivacy.setChecked(true);
		}else{
			safePrivacy.setChecked(false);
		}
	}
	
	
	/**
	 * 保存是否允许上传位置
	 */
	private void saveIsAllowLocation(){
		SaveUserParamter request=new SaveUserParamter();
		request.setServerName("userserver");
		request.setMethorName("SaveOption");
		// The box's state at send time is sent as "1" for allowed and "0" for not allowed.
		request.setIsMark(safePrivacy.isChecked()?"1":"0");
		
		new OpcLoadData<SaveResponse>(this, opcAplication, "com.dortalio.response.SaveResponse").execute(request);
	}

	@Override
	public void before() {
		// The dialog is created once and reused for later saves.
		if(dialog==null){
			dialog=new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		dialog.show();
	}

	@Override
	public void after(Object t) {
		
		isRequesting=false;
		
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		
		// A null result means no response arrived: the toggle is undone and nothing is stored.
		if(t==null){
			if(safePrivacy.isChecked()){
				safePrivacy.setChecked(false);
			}else{
				safePrivacy.setChecked(true);
			}
			return;
		}
		
		SaveResponse saveResponse=(SaveResponse) t;
		if(saveResponse!=null&&saveResponse.getResult()!=null&&saveResponse.getStatus().equals("1")){
			// Only a successful save updates the preference, so the stored value always matches
			// what the server accepted.
			pre.edit().putBoolean("IsAllowUpLocation", safePrivacy.isChecked()).commit();
		}else{
			if(safePrivacy.isChecked()){
				safePrivacy.setChecked(false);
			}else{
				safePrivacy.setChecked(true);
			}
		}
	}

}
