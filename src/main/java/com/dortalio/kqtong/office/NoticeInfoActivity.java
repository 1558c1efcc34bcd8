/*
 * Shows a notice page in a WebView, built from the notice base URL resource, the "DynamicId"
 * intent extra as taskId and the current employee id as psnId. The page loads once in initData and
 * only when DisplayUtil.isConnect reports a connection; otherwise the WebView stays empty.
 */
package com.dortalio.kqtong.office;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.util.DisplayUtil;

public class NoticeInfoActivity extends BaseActivity3 {

	WebView webview;

	@Override
	public void findView() {
		setContentView(R.layout.office_about);
		webview = (WebView) findViewById(R.id.office_about_webview);

		super.findView();
	}

	@Override
	public void setListenner() {

		super.setListenner();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("通知公告");
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 设置可以访问文件
		webSettings.setAllowFileAccess(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setDefaultTextEncodingName("utf-8");

		Intent intent = getIntent();
		if (DisplayUtil.isConnect(opcAplication) && intent != null) {
			// If the DynamicId extra is missing, getStringExtra returns null and string
			// concatenation puts the text "null" into taskId.
			String url = getString(R.string.noticeurl)
					+ "/base/pubnotice/get?taskId="
					+ intent.getStringExtra("DynamicId") + "&psnId="
					+ Header.getInstance(opcAplication).getEmployeeId();
			Log.i("Test", url);
			webview.loadUrl(url);

		}
	}

}
