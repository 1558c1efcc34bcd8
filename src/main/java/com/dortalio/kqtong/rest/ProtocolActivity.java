/*
 * Shows the terms-of-service page in a WebView with JavaScript and file access enabled, loading
 * the URL from a string resource only when a network connection is present. getVersion returns the
 * installed version name, or an empty string if the lookup fails.
 */
package com.dortalio.kqtong.rest;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.util.DisplayUtil;

public class ProtocolActivity extends BaseActivity3{

	WebView webview;
	String phone;
	
	@Override
	public void findView() {
		// The layout must be set before the WebView lookup and before the base class resolves its
		// own views, such as the title used in initData.
		setContentView(R.layout.office_about);
		webview=(WebView) findViewById(R.id.office_about_webview);
		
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

	@Override
	public void initData() {
		super.initData();
		title.setText("服务条款");
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		// With no connection, nothing is loaded and the page stays blank.
		if(DisplayUtil.isConnect(opcAplication))
		webview.loadUrl(getString(R.string.protocol_url));
	}
	
	public String getVersion() {
		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			version = "";
			e.printStackTrace();
		}
		return version;
	}

}
