/*
 * Lets the user edit attendance reminder settings and turns them into daily repeating AlarmManager
 * alarms aimed at SignAlertService. initData loads the stored SignSet off the main thread, and
 * fillSet shows it in the checkboxes and radio buttons. Each click then copies widget state into
 * the same shared set field. The save button hands off to a background thread that first cancels
 * and re-registers the alarms for every stored SignInfoDto, based on that set, and then persists
 * the set through SignSetDao.
 */
package com.dortalio.kqtong.rest;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.dortalio.dao.SignInfoDao;
import com.dortalio.dao.SignSetDao;
import com.dortalio.dto.SignInfoDto;
import com.dortalio.dto.SignSet;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.kqtong.service.SignAlertService;
import com.dortalio.util.AllDate;

import java.util.List;

public class SignAlertActivity extends BaseActivityForOneButton {
	CheckBox box1;
	CheckBox box2;
	CheckBox box3;
	CheckBox box4;
	CheckBox box5;
	CheckBox box6;
	CheckBox box7;
	CheckBox isopen;

	RadioButton s_yy; //声音
	RadioButton s_def;
	RadioButton s_no;

	RadioButton v_y;	//震动
	RadioButton v_n;

	CheckBox time1;
	CheckBox time2;
	CheckBox time3;

	AlarmManager alarmMgr;
	/**
	 * Shared settings object. It is replaced by the loaded value in initSignSets, changed by
	 * onClick and read by the save thread; it stays unassigned if the load returns null.
	 */
	SignSet set;
	SignSetDao signDao;


	@Override
	public void findView() {
		// The layout must be set before findViewById, which searches the inflated view tree.
		setContentView(R.layout.activity_sign_alert);
		box1 = (CheckBox) findViewById(R.id.sign_alert_1);
		box2 = (CheckBox) findViewById(R.id.sign_alert_2);
		box3 = (CheckBox) findViewById(R.id.sign_alert_3);
		box4 = (CheckBox) findViewById(R.id.sign_alert_4);
		box5 = (CheckBox) findViewById(R.id.sign_alert_5);
		box6 = (CheckBox) findViewById(R.id.sign_alert_6);
		box7 = (CheckBox) findViewById(R.id.sign_alert_7);
		isopen = (CheckBox) findViewById(R.id.sign_alert_isopen);

		s_yy = (RadioButton) findViewById(R.id.sign_alert_yy);
		s_def = (RadioButton) findViewById(R.id.sign_alert_default);
		s_no = (RadioButton) findViewById(R.id.sign_alert_silence);

		v_y = (RadioButton) findViewById(R.id.sign_alert_vibration_y);
		v_n = (RadioButton) findViewById(R.id.sign_alert_vibration_n);

		time1 = (CheckBox) findViewById(R.id.sign_alert_time_1);
		time2 = (CheckBox) findViewById(R.id.sign_alert_time_2);
		time3 = (CheckBox) findViewById(R.id.sign_alert_time_3);
		alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
		box1.setOnClickListener(this);
		box2.setOnClickListener(this);
		box3.setOnClickListener(this);
		box4.setOnClickListener(this);
		box5.setOnClickListener(this);
		box6.setOnClickListener(this);
		box7.setOnClickListener(this);
		isopen.setOnClickListener(this);

		s_yy.setOnClickListener(this);
		s_def.setOnClickListener(this);
		s_no.setOnClickListener(this);

		v_y.setOnClickListener(this);
		v_n.setOnClickListener(this);

		time1.setOnClickListener(this);
		time2.setOnClickListener(this);
		time3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Checkbox cases store 1 when checked and 0 otherwise, the same encoding fillSet reads
		// back with ==1.
		switch (v.getId()) {
		// Saving runs on another thread, so finish() does not wait for the alarm rebuild or the
		// database write to complete.
		case R.id.top_one_button__ok:
			saveSets();
			this.finish();
			break;
		case R.id.sign_alert_time_1:
			if(time1.isChecked()){
				set.setAhead1(1);
			}else{
				set.setAhead1(0);
			}
			break;
		case R.id.sign_alert_time_2:
			if(time2.isChecked()){
				set.setAhead2(1);
			}else{
				set.setAhead2(0);
			}
			break;
		case R.id.sign_alert_time_3:
			if(time3.isChecked()){
				set.setAhead3(1);
			}else{
				set.setAhead3(0);
			}
			break;
		case R.id.sign_alert_1:
			if(box1.isChecked()){
				set.setDay1(1);
			}else{
				set.setDay1(0);
			}
			break;
		case R.id.sign_alert_2:
			if(box2.isChecked()){
				set.setDay2(1);
			}else{
				set.setDay2(0);
			}
			break;
		case R.id.sign_alert_3:
			if(box3.isChecked()){
				set.setDay3(1);
			}else{
				set.setDay3(0);
			}
			break;
		case R.id.sign_alert_4:
			if(box4.isChecked()){
				set.setDay4(1);
			}else{
				set.setDay4(0);
			}
			break;
		case R.id.sign_alert_5:
			if(box5.isChecked()){
				set.setDay5(1);
			}else{
				set.setDay5(0);
			}
			break;
		case R.id.sign_alert_6:
			if(box6.isChecked()){
				set.setDay6(1);
			}else{
				set.setDay6(0);
			}
			break;
		case R.id.sign_alert_7:
			if(box7.isChecked()){
				set.setDay7(1);
			}else{
				set.setDay7(0);
			}
			break;
		case R.id.sign_alert_isopen:
			if(isopen.isChecked()){
				set.setIsopen(1);
			}else{
				set.setIsopen(0);
			}
			break;
		// Sound is encoded as 0, 1 and 2 for these three buttons; fillSet treats any value other
		// than 0 or 1 as silence.
		case R.id.sign_alert_yy:
			set.setSound(0);
			break;
		case R.id.sign_alert_default:
			set.setSound(1);
			break;
		case R.id.sign_alert_silence:
			set.setSound(2);
			break;
		case R.id.sign_alert_vibration_y:
			set.setVibration(1);
			break;
		case R.id.sign_alert_vibration_n:
			set.setVibration(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void initData() {
		super.initData();
		// The DAO must exist before initSignSets, whose background task uses it.
		signDao = new SignSetDao(opcAplication);
		title.setText("考勤提醒设置");
		topButton.setText("保存");
		initSignSets();
	}
	private void initSignSets(){
		// The query runs in doInBackground, and the widgets are touched only in onPostExecute on
		// the UI thread.
		AsyncTask<Void, Void, SignSet>  task = new AsyncTask<Void, Void, SignSet>(){
			@Override
			protected SignSet doInBackground(Void... params) {
				SignSet set = signDao.getSignSet(Header.getInstance(opcAplication)
						.getEmployeeId());
				return set;
			}
			@Override
			protected void onPostExecute(SignSet result) {
				super.onPostExecute(result);
				// A null result leaves set and the widgets as they were.
				if(result!=null){
					set = result;
					fillSet(set);
				}
			}
		};
		task.execute();
	}
	private void fillSet(SignSet set){
		//填充周重复
		box1.setChecked(set.getDay1()==1);
		box2.setChecked(set.getDay2()==1);
		box3.setChecked(set.getDay3()==1);
		box4.setChecked(set.getDay4()==1);
		box5.setChecked(set.getDay5()==1);
		box6.setChecked(set.getDay6()==1);
		box7.setChecked(set.getDay7()==1);

		isopen.setChecked(set.getIsopen()==1);
		time1.setChecked(set.getAhead1()==1);
		time2.setChecked(set.getAhead2()==1);
		time3.setChecked(set.getAhead3()==1);

		// Vibration 0 selects "no"; any other value selects "yes".
		if(set.getVibration()==0){
			v_y.setChecked(false);//震动
			v_n.setChecked(true);
		}else{
			v_y.setChecked(true);//震动
			v_n.setChecked(false);
		}

		if(set.getSound()==0){//声音
			s_yy.setChecked(true);
		}else if(set.getSound()==1){
			s_def.setChecked(true);
		}else{
			s_no.setChecked(true);
		}
	}
	/**
	 * Alarms are rebuilt before the settings are written, and both use the in-memory set, so the
	 * alarms match what was on screen when save was pressed.
	 */
	private void saveSets(){
		new Thread(){
			@Override
			public void run() {
				reInitSignAlert();
				signDao.saveOrUpdateSignSet(set);
			}
		}.start();
	}

	/**
	 * Every stored sign record has its alarms cancelled first. Turning isopen off therefore leaves
	 * no alarms, and turning it on replaces the old alarms instead of adding duplicates.
	 */
	protected void reInitSignAlert() {
		SignInfoDao infoDao = new SignInfoDao(opcAplication);
		List<SignInfoDto> list = infoDao.findAll();
		for (SignInfoDto signInfoDto : list) {
			closeSignAlert(signInfoDto.getActionCode());
			if(set.getIsopen()!=0){
				openSignAlert(signInfoDto);
			}
		}
	}

	/**
	 * Registers up to five daily alarms for one record: the main one at the record's trigger time,
	 * plus optional extras shifted from the same base time through AllDate.calTimePlusLong.
	 */
	private void openSignAlert(SignInfoDto info){
		String baseTime = null;
		int once_1,once_2,once_3,once_0;
		String signType = info.getSignType();
		// For "In" records the base is the end time, the extras come before it (-10, -20, -30) and
		// a fixed follow-up comes after it (+10). For any other type the base is the start time,
		// the extras come after it (+10, +20, +30), and once_0 stays 0, so no follow-up is set.
		if(signType.equals("In")){
			once_1 = -10;
			once_2 = -20;
			once_3 = -30;
			once_0 = 10;
			baseTime = info.getEndTime();
		}else{
			once_1 = 10;
			once_2 = 20;
			once_3 = 30;
			once_0 = 0;
			baseTime = info.getStartTime();
		}

		Intent intent = new Intent(this, SignAlertService.class);
		// Distinct actions ("code" and "code_once_0" to "code_once_3") keep these PendingIntents
		// apart, because Android matches them by action and request code. closeSignAlert rebuilds
		// exactly these to cancel them.
		intent.setAction(info.getActionCode());
		PendingIntent pend = PendingIntent.getService(this,
				2, intent,
				2);
		long start = AllDate.getTriggerTime(baseTime);

		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, start,
				AlarmManager.INTERVAL_DAY, pend);

		if (set != null) {
			// 提前一次
			if (set.getAhead1() == 1) {
				Intent intent_once = new Intent(this, SignAlertService.class);
				intent_once.setAction(info.getActionCode() + "_once_"
						+ 1);
				PendingIntent pendIntent_once = PendingIntent.getService(
						this, 3, intent_once,
						3);
				alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
						AllDate.calTimePlusLong(baseTime, once_1),
						AlarmManager.INTERVAL_DAY, pendIntent_once);
			}
			if (set.getAhead2() == 1) {
				Intent intent_once = new Intent(this, SignAlertService.class);
				intent_once.setAction(info.getActionCode() + "_once_"
						+ 2);
				PendingIntent pendIntent_once = PendingIntent.getService(
						this, 3, intent_once,
						3);
				alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
						AllDate.calTimePlusLong(baseTime, once_2),
						AlarmManager.INTERVAL_DAY, pendIntent_once);
			}
			if (set.getAhead3() == 1) {
				Intent intent_once = new Intent(this, SignAlertService.class);
				intent_once.setAction(info.getActionCode() + "_once_"
						+ 3);
				PendingIntent pendIntent_once = PendingIntent.getService(
						this, 3, intent_once,
						3);
				alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
						AllDate.calTimePlusLong(baseTime, once_3),
						AlarmManager.INTERVAL_DAY, pendIntent_once);
			}
		}
		// Only "In" records reach this branch, because other types set once_0 to 0.
		if (once_0 != 0) {
			Intent intent_once = new Intent(this, SignAlertService.class);
			intent_once.setAction(info.getActionCode() + "_once_"
					+ 0);
			PendingIntent pendIntent_once = PendingIntent
					.getService(this, 3, intent_once,
							3);
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
					AllDate.calTimePlusLong(baseTime, once_0),
					AlarmManager.INTERVAL_DAY, pendIntent_once);
		}
	}

	/**
	 * Cancels by recreating the intents and request codes used in openSignAlert: code 2 for the
	 * main alarm and code 3 for suffixes 0 to 3. This covers both sign types whether or not each
	 * extra was set.
	 */
	private void closeSignAlert(String actionCode){
		Intent intent = new Intent(this, SignAlertService.class);
		intent.setAction(actionCode);
		PendingIntent pendIntent = PendingIntent.getService(this,
				2, intent,
				2);
		alarmMgr.cancel(pendIntent);

		for (int i = 0; i < 4; i++) {
			Intent i_once = new Intent(this, SignAlertService.class);
			i_once.setAction(actionCode + "_once_"
					+ i);
			PendingIntent p_once = PendingIntent.getService(this, 3,
					i_once,
					3);
			alarmMgr.cancel(p_once);
		}
	}
}
