package com.dortalio.kqtong.rest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dortalio.kqtong.LoginActivity;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.service.UpdatePointService;
import com.dortalio.myview.LockPatternUtils;
import com.dortalio.myview.LockPatternView;

import java.util.List;

import cn.trinea.android.common.util.PreferencesUtils;

/**
 * 手势密码解锁：图案正确进入主界面（与已登录时启动页的去向相同），忘记手势密码则清除后用密码登录
 */
public class UnlockGesturePasswordActivity extends BaseActivity implements
		LockPatternView.OnPatternListener {

	TextView text;
	TextView forget;
	LockPatternView lockView;
	LockPatternUtils mLockPatternUtils;

	Runnable clearPatternRunnable = new Runnable() {
		public void run() {
			lockView.clearPattern();
		}
	};

	@Override
	public void findView() {
		setContentView(R.layout.gesturepassword_unlock);
		text = (TextView) findViewById(R.id.gesturepwd_unlock_text);
		forget = (TextView) findViewById(R.id.gesturepwd_unlock_forget);
		lockView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
		forget.setOnClickListener(this);
		lockView.setOnPatternListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		mLockPatternUtils = new LockPatternUtils(opcAplication);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.gesturepwd_unlock_forget:
			// 忘记手势密码：清除手势密码，改用账号密码登录
			mLockPatternUtils.clearLock();
			getSharedPreferences("loginvalue", Context.MODE_PRIVATE).edit()
					.putString("IsStartGesture", "0").commit();
			startActivity(new Intent(this, LoginActivity.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
			break;
		}
	}

	@Override
	public void onPatternStart() {
		lockView.removeCallbacks(clearPatternRunnable);
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		if (mLockPatternUtils.checkPattern(pattern)) {
			// 同登录：标记登录中，UpdatePointService 取签到周期后重设 "openservice" 闹钟
			PreferencesUtils.putBoolean(opcAplication, "IsLogining", true);
			startService(new Intent(this, UpdatePointService.class));
			startActivity(new Intent(this, MainActivity.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
		} else {
			text.setText("密码错误，请重新绘制");
			text.setTextColor(Color.RED);
			lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			lockView.postDelayed(clearPatternRunnable, 1000);
		}
	}
}
