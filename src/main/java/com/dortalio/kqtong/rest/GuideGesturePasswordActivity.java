/*
 * Guards the gesture lock screen. If no pattern is saved, it clears the lock state, opens
 * CreateGesturePasswordActivity and finishes. Otherwise the stop button clears the saved pattern,
 * writes "0" under IsStartGesture in the "loginvalue" preferences, and closes the screen.
 */
package com.dortalio.kqtong.rest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.myview.LockPatternUtils;

public class GuideGesturePasswordActivity extends Activity {
	Button stop;
	SharedPreferences pre;
	OPCAplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The window feature request has to come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		app=(OPCAplication)getApplicationContext();
		setContentView(R.layout.gesturepassword_guide);
		stop = (Button) this.findViewById(R.id.gesturepwd_guide_stop);
		pre=getSharedPreferences("loginvalue", Context.MODE_PRIVATE);
		final LockPatternUtils mLockPatternUtils = new LockPatternUtils(app);
		if (!mLockPatternUtils.savedPatternExists()) {
			mLockPatternUtils.clearLock();
			Intent intent = new Intent(GuideGesturePasswordActivity.this,
					CreateGesturePasswordActivity.class);
			startActivity(intent);
			// finish() does not end onCreate, so the click listener below is still attached.
			finish();
		}
		stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the pattern is gone by the time of the click, the button does nothing and the
				// screen stays open.
				if (mLockPatternUtils.savedPatternExists()) {
					mLockPatternUtils.clearLock();
					pre.edit().putString("IsStartGesture", "0").commit();
					GuideGesturePasswordActivity.this.finish();
				}

			}
		});
	}

}
