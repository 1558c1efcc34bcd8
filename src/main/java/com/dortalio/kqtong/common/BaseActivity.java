/*
 * Base activity for the app. onCreate hides the title bar, records the activity in the
 * application's activityList, and then calls the hooks findView, setListenner and initData in that
 * order, which subclasses override. The activity is removed from the list in onDestroy, and resume
 * and pause are reported to MobclickAgent.
 */
package com.dortalio.kqtong.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

/**
 * 基类(只初始化了三个方法，没有设置监听)
 * 
 * */
public class BaseActivity extends Activity implements View.OnClickListener {
	public OPCAplication opcAplication;
	public PowerManager.WakeLock wl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is added, which is why it comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		opcAplication = (OPCAplication) this.getApplicationContext();
		opcAplication.activityList.add(this);
		// These hooks run inside onCreate, so a subclass must call setContentView before
		// super.onCreate, or findViewById in findView returns null.
		findView();
		setListenner();
		initData();
		
	}

	/**
	 * 初始化，控件得到id
	 * **/
	public void findView()
	{
		
	}
	/**
	 * 为控件设置要监听的东西
	 * */
	public void setListenner()
	{
		
	}
	/**
	 * 初始化，参数定义
	 * */
	public void initData()
	{
		
	}

	/**
	 * 提示信息
	 * 
	 * @param info
	 *            要提示的内容
	 * */
	public void showToast(String info) {
		Toast toast = Toast.makeText(this.getApplicationContext(), info,
				Toast.LENGTH_LONG);
		// Places the long toast at the center of the screen instead of the default bottom
		// position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}
	/**
	 * 点击事件的相应
	 * */
	@Override
	public void onClick(View v) {

	}
	
	public void setLocationOption() {
	}

	@Override
	protected void onDestroy() {
		if(opcAplication.activityList.contains(this)){
			opcAplication.activityList.remove(this);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() 
	{ 
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
