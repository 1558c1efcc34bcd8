/*
 * Home screen of the position section. Two buttons and horizontal swipes switch to
 * CollectionMainActivity or MainActivity and finish this screen. Two images open
 * DistributeListActivity and EmployeeActivity on top of it. findView looks up the views and
 * setListenner wires them, so findView must run first; initData attaches a GestureDetector to the
 * root layout, whose onFling does the swipe switching. The Back key asks for confirmation before
 * ending the process.
 */
package com.dortalio.kqtong.position;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.CollectionMainActivity;
import com.dortalio.kqtong.collecting.DistributeListActivity;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.office.EmployeeActivity;
import com.dortalio.kqtong.MainActivity;

/**
 * 位置服务
 */
public class PositionActivity extends BaseActivity implements View.OnTouchListener, GestureDetector.OnGestureListener {

	EditText edit;
	Button xxcj;
	Button xtbg;
	GestureDetector mGestureDetector;

	ImageView imageView_khfb;
	ImageView imageView_rydw;

	@Override
	public void findView() {
		setContentView(R.layout.position_mainactivity);
		xxcj = (Button) findViewById(R.id.position_main_xxcj);
		xtbg = (Button) findViewById(R.id.position_main_xtbg);
		imageView_khfb = (ImageView) findViewById(R.id.position_main_khfb);
		imageView_rydw = (ImageView) findViewById(R.id.position_main_rydw);

	}

	@Override
	public void setListenner() {
		// The activity itself is the click listener for all four views, and onClick tells them
		// apart by id.
		xxcj.setOnClickListener(this);
		xtbg.setOnClickListener(this);
		imageView_khfb.setOnClickListener(this);
		imageView_rydw.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mGestureDetector = new GestureDetector(this);
		LinearLayout viewSnsLayout = (LinearLayout) findViewById(R.id.position_main);
		// Being long-clickable makes the layout take the down event. That way the moves and the up
		// event of the same gesture still reach onTouch. onDown returns false, so without this the
		// detector would not see a whole fling.
		viewSnsLayout.setOnTouchListener(this);
		viewSnsLayout.setLongClickable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.position_main_xxcj:
			Intent intent = new Intent(PositionActivity.this, CollectionMainActivity.class);
			startActivity(intent);
			// Both switching targets finish this activity, so Back from them does not return here.
			finish();
			break;
		case R.id.position_main_xtbg:
			Intent intent2 = new Intent(PositionActivity.this, MainActivity.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.position_main_khfb:
			// These two targets leave this activity on the back stack, so Back returns to it.
			Intent intent3 = new Intent(PositionActivity.this, DistributeListActivity.class);
			startActivity(intent3);
			break;
		case R.id.position_main_rydw:
			Intent intent4 = new Intent(PositionActivity.this, EmployeeActivity.class);
			startActivity(intent4);
			break;
		default:
			break;
		}
	}

	public boolean onDown(MotionEvent e) {

		return false;
	}

	// 左右滑动切换到信息采集或协同办公页面
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Without both events there is no start point to compare, so the fling is ignored.
		if (e1 == null || e2 == null)
			return false;
		// Only horizontal distance decides. A press at x=400 released at x=200 moves 200 px left,
		// past the 150 px threshold, and opens CollectionMainActivity; the mirrored swipe opens
		// MainActivity. The velocity test only rules out a speed of exactly zero.
		if (e1.getX() - e2.getX() > 150 && Math.abs(velocityX) > 0) {

			Intent intent = new Intent(PositionActivity.this, CollectionMainActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		} else if (e2.getX() - e1.getX() > 150 && Math.abs(velocityX) > 0) {
			Intent intent2 = new Intent(PositionActivity.this, MainActivity.class);
			startActivity(intent2);
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		// Returns false in every case, including after a screen switch.
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event == null) {
			// This only logs; the event is still handed to the detector below.
			Log.i("Test", "要报错了");
		}
		// The detector's result becomes the result of the touch.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens a translucent confirmation dialog and consumes the key event; other keys
		// are passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final Dialog exit = new Dialog(PositionActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
			exit.setContentView(R.layout.exit);
			Button ok = (Button) exit.findViewById(R.id.exit_ok);
			Button cannel = (Button) exit.findViewById(R.id.exit_canel);

			exit.show();
			ok.setOnClickListener(new View.OnClickListener() {

			@Override
				public void onClick(View v) {
				PositionActivity.this.finish();
				// After finishing, System.exit(0) ends the whole process, not just this screen.
				// The cancel button only dismisses the dialog.
				System.exit(0);
				}
			});
			cannel.setOnClickListener(new View.OnClickListener() {

			@Override
				public void onClick(View v) {
				exit.cancel();
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

}
