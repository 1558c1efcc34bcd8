/*
 * Fetches the employee's sign-in period from the server when the service is created and uses it to
 * schedule a repeating wake-up broadcast to CommandReceiver with action "openservice". onCreate
 * makes the server call on a worker thread, cancels any earlier alarm through closeAlarm and
 * re-arms it through openAlarm, which reads the loginResponse field for the interval; the service
 * stops itself on success and on failure. The other methods each pull one data set (dynamics,
 * points, products, visit steps, enum groups) through blocking OpcLoadData3 or PointService calls
 * and store it in a DAO, and some also mark completion in the "loginvalue" preferences and
 * broadcast a reload action.
 */
package com.dortalio.kqtong.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.dortalio.dao.DynamicDao;
import com.dortalio.dao.EnumDao;
import com.dortalio.dao.OrderDao;
import com.dortalio.dao.PointDao;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.broadcast.CommandReceiver;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.pojo.ChannelStep;
import com.dortalio.pojo.Dynamic;
import com.dortalio.request.BaseRequest;
import com.dortalio.request.FindDynamicRequest;
import com.dortalio.request.FindPointRequest;
import com.dortalio.response.FindDynamicResponse;
import com.dortalio.response.FindPointsResponse;
import com.dortalio.response.FindProductResponse;
import com.dortalio.response.InitStepResponse;
import com.dortalio.response.LoginResponse;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.GsonUtils;
import com.dortalio.webservice.EmployeeService;
import com.dortalio.webservice.OpcLoadData3;
import com.dortalio.webservice.PointService;

import java.util.List;

public class UpdatePointService extends Service {


	OPCAplication opcAplication;
	AlarmManager alarmMgr;
	/**
	 * Result of initSign, written on the worker thread in onCreate and read by openAlarm for the
	 * repeat interval; it stays null if initSign threw before returning.
	 */
	LoginResponse loginResponse;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		opcAplication = ((OPCAplication) getApplication());
		alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// initSign is called off the main thread, and everything after it in run, including the
		// alarm setup and stopSelf, also happens on this worker thread.
		new Thread(){
			public void run() {
				SharedPreferences pre = opcAplication.getSharedPreferences("loginvalue", Context.MODE_PRIVATE);
				try {
					loginResponse = EmployeeService.getInstance(opcAplication).initSign();
					Log.i("Test", "更新为" + loginResponse.getSignTimer());
					// A response that carries error info is turned into an exception so it takes
					// the same recovery path as a failed call.
					if (loginResponse.getErrorInfo() != null) {
						throw new Exception(loginResponse.getErrorInfo());
					}
					// Cancelling first and then re-arming makes the newly fetched sign period
					// replace whatever interval an earlier run scheduled.
					closeAlarm();
					openAlarm();
					stopSelf();
				} catch (Exception e) {
					Log.e("Test", "签到周期获取失败", e);
					// On failure the point-init flag for this app version and employee is set to
					// "1", the same key initPoints writes after a successful load. The alarm is
					// still armed, and openAlarm falls back to 10 minutes when no valid period is
					// available.
					pre.edit().putString("InitPoint" + DisplayUtil.getVersion(opcAplication) + Header.getInstance(opcAplication).getEmployeeId(), "1")
					.commit();
					openAlarm();
					stopSelf();
				}
			};
		}.start();

	}
	
	/**
	 * Requests all dynamics changed since the timestamp stored under "ModifiedOnDynamic" plus
	 * employee id (null when none is stored) and saves them with the response message. It then
	 * sets the "InitDynamic" flag and broadcasts "ReLoadDynamic"; the flag and broadcast happen
	 * even when the call returns null and nothing was saved.
	 */
	protected void initDynamic(final SharedPreferences pre) {
		FindDynamicRequest request = new FindDynamicRequest();
		request.setPageIndex("-1");
		request.setPageSize("-1");
		request.setStatus("");
		request.setDocType("");
		request.setModifiedOn(pre.getString("ModifiedOnDynamic"
				+ Header.getInstance(opcAplication).getEmployeeId(), null));
		request.setMethorName("FindAll");
		request.setServerName("taskserver");
		FindDynamicResponse result = new OpcLoadData3<FindDynamicResponse>(
				opcAplication, "com.dortalio.response.FindDynamicResponse").doInBackground(request);
		if (result != null) {
			List<Dynamic> list = result.getResult();
			DynamicDao dao = new DynamicDao(opcAplication);
			// 存储数据到数据库
			dao.saveOrUpdateDynamicList(list, Header.getInstance(opcAplication).getEmployeeId(), result.getMsg());
		}
		pre.edit().putString("InitDynamic"+ Header.getInstance(opcAplication).getEmployeeId(), "1").commit();
		Intent intent_Main = new Intent();
		intent_Main.setAction("ReLoadDynamic");
		sendBroadcast(intent_Main);
	}

	/**
	 * Follows the same pattern as initDynamic for points, but the ModifiedOn and InitPoint keys
	 * also include the app version. A new version therefore starts with no stored timestamp and
	 * the flag unset. The method ends by broadcasting "ReLoadPoint".
	 */
	private void initPoints(final SharedPreferences pre) {
		FindPointRequest request = new FindPointRequest();

		request.setMethorName("FindAll");
		request.setServerName("pointserver");
		request.setPageIndex("-1");
		request.setPageSize("-1");
		request.setModifiedOn(pre.getString("ModifiedOn"
				+ DisplayUtil.getVersion(opcAplication)
				+ Header.getInstance(opcAplication).getEmployeeId(), null));
		request.setEmployeeId(Header.getInstance(opcAplication)
				.getEmployeeId());
		FindPointsResponse result = new OpcLoadData3<FindPointsResponse>(
				opcAplication, "com.dortalio.response.FindPointsResponse").doInBackground(request);
		PointDao dao = new PointDao(opcAplication);
		//存储数据到数据库
		dao.saveOrReplace(result.getResult());
		pre.edit().putString("InitPoint" + DisplayUtil.getVersion(opcAplication) + Header.getInstance(opcAplication).getEmployeeId(), "1").commit();
		Intent intent_Main = new Intent();
		intent_Main.setAction("ReLoadPoint");
		sendBroadcast(intent_Main);
	}
	
	

	/**
	 * Loads products from productserver using a FindPointRequest, keyed by the
	 * version-and-employee "ModifiedOnProduct" timestamp, and saves them per employee; unlike the
	 * other loaders it writes no flag and sends no broadcast.
	 */
	private void initProducts(final SharedPreferences pre){
		FindPointRequest request = new FindPointRequest();

		request.setMethorName("FindAll");
		request.setServerName("productserver");
		request.setPageIndex("-1");
		request.setPageSize("-1");
		request.setModifiedOn(pre.getString("ModifiedOnProduct"
				+ DisplayUtil.getVersion(opcAplication)
				+ Header.getInstance(opcAplication).getEmployeeId(), null));
		request.setEmployeeId(Header.getInstance(opcAplication)
				.getEmployeeId());
		FindProductResponse result = new OpcLoadData3<FindProductResponse>(
				opcAplication, "com.dortalio.response.FindProductResponse").doInBackground(request);
		OrderDao dao = new OrderDao(opcAplication);
		//存储数据到数据库
		dao.saveOrReplace(result.getResult(),Header.getInstance(opcAplication).getEmployeeId());
	}

	/**
	 * Fetches visit steps and stores the whole response as JSON under the "InitStep" enum key. It
	 * then fills the application's mapStep by channel id and broadcasts "ReLoadStep".
	 */
	private void initStep() {
		// 获取或更新拜访步骤
		BaseRequest request1 = new BaseRequest();
		request1.setServerName("visitserver");
		request1.setMethorName("InitStep");

		InitStepResponse result = new OpcLoadData3<InitStepResponse>(opcAplication,
				"com.dortalio.response.InitStepResponse").doInBackground(request1);

		EnumDao dao = new EnumDao(opcAplication);
		dao.insertEmum(GsonUtils.toJson(result), "InitStep",
				"com.dortalio.response.InitStepResponse");
		List<ChannelStep> list = result.getResult();
		if (list != null && list.size() > 0) {
			for (ChannelStep cs : list) {

				// A null channel id is stored under the empty-string key; a repeated channel id
				// overwrites the earlier entry.
				opcAplication.mapStep.put(cs.getChannelId()==null?"":cs.getChannelId(), cs.getStepList());
			}
		}
		Intent intent_Main = new Intent();
		intent_Main.setAction("ReLoadStep");
		sendBroadcast(intent_Main);
	}

	// 更新客户分配的枚举值
	private void initEmunForPoint() {
		// 客户分配枚举
		EnumDao dao = new EnumDao(opcAplication);

		// Each index runs one case in order: customer-list enums, visit enums, then order enums. A
		// reply is saved only if it is non-null and contains "{", so an empty or non-JSON reply
		// leaves the stored enums unchanged.
		for (int i = 0; i < 3; i++) {
			switch (i) {
			case 0:
				// 客户列表的枚举
				String json = PointService.getInstance(opcAplication).getChanelList3(
						"Channel,CustStatus,CustABC,VisitFreq");
				if (json != null && json.contains("{"))
					dao.insertEmum(
							json,
							"Channel,CustStatus,CustABC,VisitFreq",
							"com.dortalio.response.FindPointEmumsResponse");
				break;
			case 1:
				// 拜访枚举
				String jsonForVisitLeave = PointService.getInstance(opcAplication).getChanelList3(
						"VisitType,CustStatus");
				if (jsonForVisitLeave != null && jsonForVisitLeave.contains("{"))
					dao.insertEmum(
							jsonForVisitLeave,
							"VisitType,CustStatus",
							"com.dortalio.response.FindPointEmumsResponse");
				break;
			case 2:
				// 订单枚举存储到数据库中
				String jsonForOrder = PointService.getInstance(opcAplication)
						.getChanelList3("ProductLine,OrderCategory");
				if (jsonForOrder != null && jsonForOrder.contains("{")) {
					dao.insertEmum(
							jsonForOrder,
							"ProductLine,OrderCategory",
							"com.dortalio.response.FindPointEmumsResponse");
				}
				break;
			default:
				break;
			}

		}

	}

	// 开启定时广播
	private void openAlarm() {
		//定时服务:
		Intent intent = new Intent(UpdatePointService.this, CommandReceiver.class);
		intent.setAction("openservice");
		// Request code 0 together with the same receiver class and action makes this the same
		// PendingIntent that closeAlarm builds and cancels.
		PendingIntent pendIntent = PendingIntent
				.getBroadcast(UpdatePointService.this, 0, intent, 0);
		// 15秒后首次触发
		long startTime = SystemClock.elapsedRealtime() + 15 * 1000;
		// 间隔为签到周期(分钟)，不足1分钟或无效时改为10分钟
		long triggerTime = 0;
		try {
			// Converts the sign period from minutes to milliseconds, so "5" gives 300000 ms. A
			// null loginResponse passes null to parseInt, which throws NumberFormatException and
			// leaves triggerTime at 0.
			triggerTime = 60 * 1000 * Integer.parseInt(loginResponse == null ? null : loginResponse.getSignTimer());
		} catch (NumberFormatException e) {
			Log.e("Test", "签到周期无效", e);
		}
		// Anything under one minute, including the 0 left by a failed parse, becomes 600000 ms (10
		// minutes).
		if(triggerTime<60*1000){
			triggerTime = 10*60*1000;
		}

		//使用硬件唤醒，类型为定时周期性触发
		alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime,
				triggerTime, pendIntent);
	}

	/**
	 * Builds a PendingIntent equal to openAlarm's (same receiver, action and request code 0) so
	 * AlarmManager.cancel matches it and removes the repeating alarm.
	 */
	private void closeAlarm() {
		Intent intent = new Intent(UpdatePointService.this,
				CommandReceiver.class);
		intent.setAction("openservice");
		PendingIntent pendIntent = PendingIntent.getBroadcast(
				UpdatePointService.this, 0, intent, 0);
		alarmMgr.cancel(pendIntent);
	}

}
