/*
 * Decides whether to show a clock-in or clock-out reminder for the action carried by the start
 * intent. onStartCommand loads the employee's SignSet and the matching SignInfoDto on a background
 * thread, then sends the main-thread handler what 1 if a record exists that is neither signed nor
 * has its alert closed, and 0 otherwise. On 1, the handler shows a notification when the action
 * contains "_In" or "_Out" and today is enabled in the set. A delayed run() sends what 0 after 20
 * seconds, and the service stops on the first message it handles.
 */
package com.dortalio.kqtong.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.dortalio.dao.SignInfoDao;
import com.dortalio.dao.SignSetDao;
import com.dortalio.dto.SignInfoDto;
import com.dortalio.dto.SignSet;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.kqtong.office.SignActivity;
import com.dortalio.util.AllDate;

/**
 * 打卡警告提示
 * 
 */
public class SignAlertService extends Service implements Runnable {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// A null intent carries no action, so the service stops without querying.
		if (intent == null) {
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		final String action = intent.getAction();
		this.action = action;

		// Timeout: if the query has not answered within 20 seconds, run() sends a message that
		// stops the service.
		hander.postDelayed(this, 20 * 1000);
		// 查询一次信息
		new Thread() {
			@Override
			public void run() {
				OPCAplication opcApplication = (OPCAplication) getApplicationContext();
				SignSetDao signSetDao = new SignSetDao(getApplicationContext());
				set = signSetDao.getSignSet(Header.getInstance(opcApplication)
						.getEmployeeId());
				SignInfoDao signInfoDao = new SignInfoDao(
						getApplicationContext());
				signInfoDao.updateAllDocDate();
				SignInfoDto dto;
				// For "_once_" actions, the code is the text before the first 'o' in the action,
				// less one more character; e.g. "ab_once_1" has its first 'o' at index 3, giving
				// "ab".
				if (action.contains("_once_")) {
					dto = signInfoDao.findSignInfoDtoByCode(Header
							.getInstance(opcApplication).getEmployeeId(),
							action.subSequence(0, action.indexOf("o") - 1)
									.toString());
				} else {
					dto = signInfoDao.findSignInfoDtoByCode(Header
							.getInstance(opcApplication).getEmployeeId(),
							action);
				}
				Message message = Message.obtain();
				message.obj = action;
				// A missing record, a closed alert or an already signed record all mean no
				// reminder.
				if (dto == null || dto.getIsCloseAlert() == 1
						|| dto.getIsSigned() == 1) {
					message.what = 0;
				} else {
					message.what = 1;
				}
				hander.sendMessage(message);
			};
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}

	/** 打卡设置 */
	SignSet set;
	/** 当前需要打卡的动作 */
	String action;
	/**
	 * Made when the service is constructed on the main thread, so handleMessage runs there and can
	 * post the notification.
	 */
	Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				if (msg.what == 1) {
					String day = AllDate.getDayInWeek();
					String action = (String) msg.obj;
					if (action.contains("_In")) {
						send(day, "0");
					} else if (action.contains("_Out")) {
						send(day, "1");
					}

				}
			}
			// Every message stops the service, so whichever arrives first, query result or
			// timeout, ends it.
			stopSelf();
		}

		// Each weekday name is matched by its Chinese numeral, with 日 for Sunday checked against
		// day7; state "0" means clock-in and "1" means clock-out, and it is passed to SignActivity
		// as SignType.
		private void send(String day, String state) {
			if (day.contains("日")
					&& 1 == set.getDay7()) {
				showNotification(state);
			}
			if (day.contains("六")
					&& 1 == set.getDay6()) {
				showNotification(state);
			}
			if (day.contains("五")
					&& 1 == set.getDay5()) {
				showNotification(state);
			}
			if (day.contains("四")
					&& 1 == set.getDay4()) {
				showNotification(state);
			}
			if (day.contains("三")
					&& 1 == set.getDay3()) {
				showNotification(state);
			}
			if (day.contains("二")
					&& 1 == set.getDay2()) {
				showNotification(state);
			}
			if (day.contains("一")
					&& 1 == set.getDay1()) {
				showNotification(state);
			}
		}
	};

	/** 显示打卡消息提醒 */
	private void showNotification(String state) {
		// 获得NotificationManager对象
		NotificationManager nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 创建通知
		Notification nf = new Notification(R.drawable.notify_icon, "提示",
				System.currentTimeMillis());
		nf.flags |= Notification.FLAG_SHOW_LIGHTS;
		nf.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后自动清除
		nf.ledARGB = Color.BLUE;
		nf.ledOnMS = 5000;// 闪光时间，毫秒
		// Any nonzero vibration setting replaces the defaults with vibrate only.
		if (set.getVibration() != 0) {
			nf.defaults = Notification.DEFAULT_VIBRATE;
		}
		// Sound setting 0 plays the app's own sound URI, 1 adds the system default sound, and any
		// other value plays none.
		if (set.getSound() == 0) {
			nf.sound = Uri.parse(getString(R.string.sign_sound_url));
		} else if (set.getSound() == 1) {
			nf.defaults |= Notification.DEFAULT_SOUND;
		} else {
			nf.sound = null;
		}

		RemoteViews contentView = new RemoteViews(getApplicationContext().getPackageName(),R.layout.notification_sign);
		contentView.setTextViewText(R.id.notify_title, "打卡通知");
		contentView.setTextViewText(R.id.notify_info, "考勤时间到,请点击我进入考勤打卡");
		nf.contentView = contentView;
		// 用来设置通知被点击(并不是被删除)时发出的Intent
		Intent i = new Intent(this, SignActivity.class);
		i.putExtra("SignType", state);
		// With request code 0 and FLAG_UPDATE_CURRENT, a later notification reuses this
		// PendingIntent and replaces its SignType extra.
		PendingIntent pi = PendingIntent.getActivity(this, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		nf.contentIntent = pi;
		// 向系统注册该通知
		int id = 0;// 每个单位时间只发一次,所以一直为0
		// The fixed id 0 means a new reminder replaces any earlier one still shown.
		nm.notify(id, nf);
	}

	@Override
	public void run() {
		Message message = Message.obtain();
		// 0 为继续不打卡，1需要打卡
		message.what = 0;
		hander.sendMessage(message);
	}
}
