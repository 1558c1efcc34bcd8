/*
 * Hosts the task form as two fragments in fragment_container. SendRenwuFormFragment receives the
 * intent extras, such as the Id from the picker, and SendSelectFragment comes next. The OK button
 * checks each required row of the form; only when none is empty does it hide the form and add or
 * show the select fragment. The back key reverses that step, or finishes when the form is already
 * showing. The activity also passes picture results to the form fragment and builds date or time
 * pickers for a form row chosen by the dialog id.
 */
package com.dortalio.kqtong.message;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.dortalio.kqtong.R;
import com.dortalio.myview.SecnodProjectView;
import com.dortalio.util.PictureUtil;

import java.util.Calendar;
import java.util.List;

/**
 * 任务模版表单的主界面
 * */
public class SendMainRenwuActivity extends FragmentActivity implements
		View.OnClickListener {
	SendSelectFragment selectFragment;
	FragmentManager fragmentManager;
	/**
	 * Its activity_form_LinearLayout holds the SecnodProjectView rows that this activity validates
	 * and fills.
	 */
	public SendRenwuFormFragment fisrtFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_articles);

		fragmentManager = getSupportFragmentManager();
		if (findViewById(R.id.fragment_container) != null) {
			// After recreation the fragment manager restores the form fragment, so it is found by
			// tag instead of adding a second one.
			if (savedInstanceState != null) {
				fisrtFragment = (SendRenwuFormFragment) fragmentManager
						.findFragmentByTag("renwu_form");
				return;
			}
			fisrtFragment = new SendRenwuFormFragment();
			fisrtFragment.setArguments(getIntent()
					.getExtras());
			fragmentManager.beginTransaction()
					.add(R.id.fragment_container, fisrtFragment, "renwu_form").commit(); // fm.add
																			// 并commit
		}
	}

	//处理别的界面传来的值,图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is a gallery pick; the returned URI is resolved to a file path for the form.
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			String picturePath = PictureUtil.galleryPath(this, data.getData());
			fisrtFragment.showImage(picturePath);
		}
		// Request 1111 rebuilds the capture path from currentFileUrl under dortalio_picture on
		// external storage, where the fragment wrote it. It is shown only when the fragment
		// reports an sdcard.
		if(requestCode == 1111){
			if(fisrtFragment.isHasSdcard()){
				fisrtFragment.showImage(Environment.getExternalStorageDirectory()+"/dortalio_picture/"+fisrtFragment.currentFileUrl);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// 设置日期，时间选择器
		final Calendar c = Calendar.getInstance();
		final int year = c.get(Calendar.YEAR);
		// Calendar months are 0-based: March gives MONTH 2, month becomes 3, and month - 1 hands 2
		// back to the picker.
		final int month = c.get(Calendar.MONTH) + 1;
		final int day = c.get(Calendar.DAY_OF_MONTH);
		// The dialog id is used as the index of the form row that receives the picked value.
		final SecnodProjectView sv = (SecnodProjectView) fisrtFragment.activity_form_LinearLayout
				.getChildAt(id);
		AlertDialog dialog;
		// Input model "008" gets a date picker; every other model gets a 24-hour time picker.
		if ("008".equals(sv.getInputModel())) {
			dialog = new DatePickerDialog(SendMainRenwuActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is 0-based, hence the +1; day and month are not
							// zero-padded.
							String date = year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth;
							sv.getEdit().setText(date);
						}
					}, year, month - 1, day);
		} else {
			int mHour = c.get(Calendar.HOUR_OF_DAY);
			int mMinute = c.get(Calendar.MINUTE);
			dialog = new TimePickerDialog(SendMainRenwuActivity.this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker arg0, int hourOfDay,
								int minute) {
							// Only minutes are padded: hour 9 and minute 5 give "9:05".
							sv.getEdit().setText(
									hourOfDay
											+ ":"
											+ (minute < 10 ? ("0" + minute)
													: minute));
						}
					}, mHour, mMinute, true);
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_one_button__ok:
			// Created once and reused, so its state survives going back to the form and forward
			// again.
			if (selectFragment == null) {
				selectFragment = new SendSelectFragment();
			}
			// 如果上次的表单项是必填，但是没有内容，点击转跳下页的时候。先检查自身的项目
			if (!checkIsNull()) {
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				//采取hide的方式, 隐藏fisrtFragment, 添加或显示selectFragment
				if (!selectFragment.isAdded()) {
					fragmentTransaction.hide(fisrtFragment).add(
							R.id.fragment_container, selectFragment);
				} else {
					fragmentTransaction.hide(fisrtFragment).show(
							selectFragment);
				}
				fragmentTransaction.commit();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true at the first required row (isNull "0") that has no value, after shaking that
	 * row's widget; returns false when every required row is filled. Rows with other isNull values
	 * are skipped, and every child is cast to SecnodProjectView.
	 */
	private boolean checkIsNull() {
		LinearLayout linearLayout = fisrtFragment.activity_form_LinearLayout;
		int count = linearLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			SecnodProjectView view = (SecnodProjectView) linearLayout
					.getChildAt(i);
			if ("0".equals(view.getIsNull())) {
				String model = view.getInputModel();
				// "020" rows need at least one image, "001" rows need either checkbox ticked,
				// "006" and "007" rows need a non-empty id value, and every other row is checked
				// as text.
				if ("020".equals(model)) {// 图片
					List<String> list = view.getImgUrl();
					if (list == null || list.size() == 0) {
						Animation shake = AnimationUtils.loadAnimation(this,
								R.anim.shake);
						view.getAddImageView().startAnimation(shake);
						return true;
					}
				} else if ("001".equals(model)) {// 单选框
					if (!view.getCheckBox().isChecked()
							&& !view.getCheckBoxNot().isChecked()) {
						Animation shake = AnimationUtils.loadAnimation(this,
								R.anim.shake);
						LinearLayout ll = (LinearLayout) view.getCheckBox()
								.getParent();
						ll.startAnimation(shake);
						return true;
					}
				} else if ("006".equals(model) || "007".equals(model)) { // 按id取值的选择项
					String idv = view.getIdValue();
					if (idv == null || "".equals(idv)) {
						Animation shake = AnimationUtils.loadAnimation(this,
								R.anim.shake);
						LinearLayout ll = view.getLinearLayout();
						ll.startAnimation(shake);
						return true;
					}
				} else {// 其他文本框
					EditText edittext = view.getEdit();
					// Text made only of spaces counts as empty; a row without an EditText passes.
					if (edittext != null&&"".equals(edittext.getText().toString().trim())) {
						Animation shake = AnimationUtils.loadAnimation(this,
								R.anim.shake);
						edittext.startAnimation(shake);
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A hidden form means the select fragment is showing, so back returns to the form
			// instead of leaving; the key is consumed either way.
			if (fisrtFragment.isHidden()) {
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.hide(selectFragment).show(fisrtFragment);
				fragmentTransaction.commit();
			} else {
				this.finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
