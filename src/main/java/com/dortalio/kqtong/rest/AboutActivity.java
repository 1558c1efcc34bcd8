/*
 * Shows the about screen as a web page. findView inflates the layout and finds the WebView before
 * the base setup runs. initData sets the title, turns on JavaScript and file access, and registers
 * a bridge object under the name "about". When DisplayUtil.isConnect reports a connection, it
 * loads the about URL with the app's version name appended. The page can call takePhone, which
 * saves the number in the phone field and shows a confirm dialog; confirming removes every
 * non-digit and starts a call intent.
 */
package com.dortalio.kqtong.rest;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.util.DisplayUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：关于界面
 */
public class AboutActivity extends BaseActivity3{

	WebView webview;
	@Override
	public void findView() {
		setContentView(R.layout.office_about);
		webview=(WebView)findViewById(R.id.office_about_webview);
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initData() {
		super.initData();
		title.setText("关于");
		WebSettings set=webview.getSettings();
		
		set.setJavaScriptEnabled(true);
		set.setAllowFileAccess(true);
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void takePhone(String phone){
				// The number is kept in a field, not a local, because the OK listener reads it
				// later when clicked; each takePhone call overwrites it.
				AboutActivity.this.phone=phone;
				
				final Dialog lDialog = new Dialog(AboutActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
				
				lDialog.setContentView(R.layout.exit);
				Button ok;
				ok = (Button) lDialog.findViewById(R.id.exit_ok);
				TextView title;
				TextView textview;
				title = (TextView) lDialog.findViewById(R.id.exit_sign);
				
				textview = (TextView) lDialog.findViewById(R.id.office_dialog_text);
				
				title.setText("拨打电话");
				textview.setText("确定拨打吗？");
				Button cannel = (Button) lDialog.findViewById(R.id.exit_canel);
				
				
				lDialog.show();
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Matches any single character that is not 0-9, so replaceAll turns
						// "010-1234 5678" into "01012345678".
						String regEx="[^0-9]"; 
				        Pattern p = Pattern.compile(regEx); 
				        Matcher m = p.matcher(AboutActivity.this.phone);  
						// ACTION_CALL places the call directly instead of opening the dialer with
						// the number filled in.
						Intent intent2 = new Intent(  
						          Intent.ACTION_CALL, Uri.parse("tel:" + m.replaceAll("").trim())  
						        );     
						
						 startActivity(intent2);   
						lDialog.cancel();
					}
				});
				cannel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lDialog.cancel();
					}
				});
				
				
				
			}
		}, "about");
		// With no connection nothing is loaded, so the WebView stays blank.
		if(DisplayUtil.isConnect(opcAplication)){
			webview.loadUrl(getString(R.string.abouturl)+this.getVersion());
		}
	}
String phone;
	/**
	 * 取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public String getVersion() {
		// Stays empty if the package lookup throws, so the about URL then has nothing appended.
		String version="";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(),
					0);
			 version = info.versionName;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}
