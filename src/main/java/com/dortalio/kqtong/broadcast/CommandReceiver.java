package com.dortalio.kqtong.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.trinea.android.common.util.PreferencesUtils;

import com.dortalio.kqtong.service.ActionService;
import com.dortalio.kqtong.service.NetListenerService;
import com.dortalio.kqtong.service.TimerService;
import com.dortalio.kqtong.service.UpOffLineDataService;
import com.dortalio.kqtong.service.UpOffLinePositionService;
import com.dortalio.kqtong.service.UpPictureService;
import com.dortalio.kqtong.service.UpPositionService;
import com.dortalio.kqtong.service.UpVisitDataService;
import com.dortalio.kqtong.service.UpdatePointService;
import com.dortalio.util.DisplayUtil;

/**
 * 后台服务的开关。
 * "openservice"：定时闹钟，登录中时启动一次位置上报(TimerService)，有网时顺带上传离线保存的位置和数据。
 * 网络恢复(CONNECTIVITY_CHANGE)：登录中时上传离线数据，并更新签到设置(UpdatePointService 会重设闹钟)。
 * "exit"：记录退出动作并停止后台服务。
 */
public class CommandReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null)
			return;
		boolean isLogining = PreferencesUtils.getBoolean(context, "IsLogining");
		if (action.equals("openservice")) {
			if (!isLogining)
				return;
			start(context, TimerService.class);
			if (DisplayUtil.isConnect(context)) {
				start(context, UpOffLinePositionService.class);
				start(context, UpOffLineDataService.class);
			}
		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (!isLogining || !DisplayUtil.isConnect(context))
				return;
			start(context, UpOffLinePositionService.class);
			start(context, UpOffLineDataService.class);
			start(context, UpVisitDataService.class);
			start(context, UpPictureService.class);
			start(context, UpdatePointService.class);
		} else if (action.equals("exit")) {
			Intent log = new Intent(context, ActionService.class);
			log.putExtra("Action", "exit");
			context.startService(log);
			Intent net = new Intent(context, NetListenerService.class);
			net.putExtra("Action", "exit");
			context.startService(net);
			stop(context, TimerService.class);
			stop(context, UpPositionService.class);
			stop(context, UpOffLinePositionService.class);
			stop(context, UpOffLineDataService.class);
			stop(context, UpVisitDataService.class);
			stop(context, UpPictureService.class);
			stop(context, UpdatePointService.class);
		}
	}

	private void start(Context context, Class<?> service) {
		context.startService(new Intent(context, service));
	}

	private void stop(Context context, Class<?> service) {
		context.stopService(new Intent(context, service));
	}
}
