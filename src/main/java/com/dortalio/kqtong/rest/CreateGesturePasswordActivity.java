package com.dortalio.kqtong.rest;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.myview.LockPatternUtils;
import com.dortalio.myview.LockPatternView;

import java.util.List;

/**
 * 设置手势密码：绘制两次相同的图案（至少4个点）后保存
 */
public class CreateGesturePasswordActivity extends BaseActivity implements
		LockPatternView.OnPatternListener {

	TextView text;
	LockPatternView lockView;
	LockPatternUtils mLockPatternUtils;
	// 第一次绘制的图案，为null时表示正在绘制第一次
	List<LockPatternView.Cell> firstPattern;

	Runnable clearPatternRunnable = new Runnable() {
		public void run() {
			lockView.clearPattern();
		}
	};

	@Override
	public void findView() {
		setContentView(R.layout.gesturepassword_create);
		text = (TextView) findViewById(R.id.gesturepwd_create_text);
		lockView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
		lockView.setOnPatternListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		mLockPatternUtils = new LockPatternUtils(opcAplication);
		showText("绘制解锁图案", false);
	}

	private void showText(String info, boolean isWrong) {
		text.setText(info);
		text.setTextColor(isWrong ? Color.RED : Color.DKGRAY);
	}

	// 提示错误，1秒后清除图案
	private void showWrong(String info) {
		showText(info, true);
		lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		lockView.removeCallbacks(clearPatternRunnable);
		lockView.postDelayed(clearPatternRunnable, 1000);
	}

	@Override
	public void onPatternStart() {
		lockView.removeCallbacks(clearPatternRunnable);
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		if (firstPattern == null) {
			if (pattern.size() < 4) {
				showWrong("至少连接4个点，请重新绘制");
				return;
			}
			firstPattern = pattern;
			showText("再次绘制图案进行确认", false);
			lockView.clearPattern();
			return;
		}
		if (!firstPattern.equals(pattern)) {
			firstPattern = null;
			showWrong("与第一次绘制的不一致，请重新绘制");
			return;
		}
		mLockPatternUtils.saveLockPattern(pattern);
		getSharedPreferences("loginvalue", Context.MODE_PRIVATE).edit()
				.putString("IsStartGesture", "1").commit();
		showToast("手势密码设置成功");
		finish();
	}
}
