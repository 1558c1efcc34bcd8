package com.dortalio.kqtong.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dortalio.dao.DynamicDao;
import com.dortalio.dao.EnumDao;
import com.dortalio.dao.OrderDao;
import com.dortalio.dao.PointDao;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.pojo.ChannelStep;
import com.dortalio.pojo.Dynamic;
import com.dortalio.request.BaseRequest;
import com.dortalio.request.FindDynamicRequest;
import com.dortalio.request.FindPointRequest;
import com.dortalio.response.FindDynamicResponse;
import com.dortalio.response.FindEnumByCodesResponse;
import com.dortalio.response.FindPointsResponse;
import com.dortalio.response.FindProductResponse;
import com.dortalio.response.InitStepResponse;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.GsonUtils;
import com.dortalio.webservice.OpcLoadData3;
import com.dortalio.webservice.PointService;

import java.util.List;

/**
 * Pulls steps, point enums, points and dynamics from the server on one worker thread when the
 * service is created. Each result is cached locally and reported by broadcast, then the service
 * stops itself.
 */
public class InitDataService extends Service {

	boolean isLoadDynamicSuccess;
	boolean isLoadPointSuccess;
	boolean isLoadEunmSuccess;
	boolean isLoadStepSuccess;
	LoadListener listener;
	LoadListener listener2;
	public OPCAplication opcAplication;
	SharedPreferences pre;
	boolean isPause = false;
	/**
	 * An "exit" broadcast sets isPause so the worker skips the loaders it has not started yet, and
	 * stops the service. A loader already running still finishes.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("InitDataService", "onReceive");
			isPause = true;
			InitDataService.this.stopSelf();
		}
	};
	public MyBinder myBinder = new MyBinder();

	/**
	 * Bound clients receive the service instance itself through getService.
	 */
	public class MyBinder extends Binder {
		public InitDataService getService() {
			return InitDataService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}
	
	
	@Override
	public void onRebind(Intent intent) {
		Log.i("init", "onRebind");
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("init", "onUnbind");
		return super.onUnbind(intent);
	}

	public interface LoadListener {
		public void loadFinishStatus(String errMsg, String status);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("exit");
			registerReceiver(receiver, mFilter);
			opcAplication = (OPCAplication) getApplicationContext();
			pre = getSharedPreferences("loginvalue", MODE_PRIVATE);
			// The loaders run in this fixed order: steps, enums, points, dynamics. Their return
			// values are ignored, so a failed loader does not stop the later ones. Only isPause,
			// checked before each one, skips the rest.
			new Thread() {
				public void run() {
							if(!isPause)
								initStep();
							if(!isPause)
								initEmunForPoint();
							if(!isPause)
								initPoints();
							
							if(!isPause)
								initDynamic();
							// Runs whether the loaders succeeded, failed or were skipped.
							InitDataService.this.stopSelf();
				};
			}.start();

		} catch (Exception e) {
			// If setup throws, the service stops at once.
			stopSelf();
		}

	}

	@Override
	public void onDestroy() {
		Log.i("InitDataService", "onDestroy");
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public LoadListener getListener() {
		return listener;
	}

	public void setListener(LoadListener listener) {
		this.listener = listener;
	}

	protected boolean initDynamic() {

		FindDynamicRequest request = new FindDynamicRequest();
		request.setPageIndex("-1");
		request.setPageSize("-1");
		request.setStatus("");
		request.setDocType("");
		// The incremental timestamp is read per employee under "ModifiedOnDynamic" plus the
		// employee id. It is null when nothing has been stored. This class only reads the key.
		request.setModifiedOn(pre.getString(
				"ModifiedOnDynamic"
						+ Header.getInstance(opcAplication).getEmployeeId(),
				null));
		request.setMethorName("FindAll");
		request.setServerName("taskserver");
		OpcLoadData3<FindDynamicResponse> oc = new OpcLoadData3<FindDynamicResponse>(
				opcAplication, "com.dortalio.response.FindDynamicResponse");
		FindDynamicResponse response = null;
		Intent intent_Main = new Intent();
		intent_Main.setAction("InitDataService_initDynamic");
		// Called directly, so the request runs synchronously on the worker thread. A null response
		// is the only failure case.
		response = oc.doInBackground(request);
		if (response != null) {
			List<Dynamic> list = response.getResult();
			DynamicDao dao = new DynamicDao(opcAplication);
			dao.saveOrUpdateDynamicList(list, Header.getInstance(opcAplication)
					.getEmployeeId(), response.getMsg());
			isLoadDynamicSuccess = true;
			// The flag is committed synchronously before the broadcast. On failure nothing is
			// written, so a true stored by an earlier run stays.
			pre.edit().putBoolean("IsLoadDynamicSuccess", true).commit();
			intent_Main.putExtra("IsLoadDynamicSuccess", true);
			sendBroadcast(intent_Main);
			return true;
		}

		intent_Main.putExtra("IsLoadDynamicSuccess", false);
		sendBroadcast(intent_Main);
		isLoadDynamicSuccess = false;
		return false;
	}

	private boolean initPoints() {

		FindPointRequest request = new FindPointRequest();
		request.setMethorName("FindAll");
		request.setServerName("pointserver");
		request.setPageIndex("-1");
		request.setPageSize("-1");
		// The key also holds the app version, so after a version change it reads null until
		// written under the new key.
		request.setModifiedOn(pre.getString(
				"ModifiedOn" + DisplayUtil.getVersion(opcAplication)
						+ Header.getInstance(opcAplication).getEmployeeId(),
				null));
		request.setEmployeeId(Header.getInstance(opcAplication).getEmployeeId());
		OpcLoadData3<FindPointsResponse> oc = new OpcLoadData3<FindPointsResponse>(
				opcAplication, "com.dortalio.response.FindPointsResponse");
		FindPointsResponse response = null;
		Intent intent_Main = new Intent();
		intent_Main.setAction("InitDataService_initPoints");
		response = oc.doInBackground(request);
		if (response != null) {
			PointDao dao = new PointDao(opcAplication);
			dao.saveOrReplace(response.getResult());
			isLoadPointSuccess = true;
			intent_Main.putExtra("IsLoadPointSuccess", true);
			sendBroadcast(intent_Main);
			pre.edit().putBoolean("IsLoadPointSuccess", true).commit();
			return true;
		}
		isLoadPointSuccess = false;
		intent_Main.putExtra("IsLoadPointSuccess", false);
		sendBroadcast(intent_Main);
		return false;
	}

	private void initProducts() {
		FindPointRequest request = new FindPointRequest();
		request.setMethorName("FindAll");
		request.setServerName("productserver");
		request.setPageIndex("-1");
		request.setPageSize("-1");
		request.setModifiedOn(pre.getString(
				"ModifiedOnProduct" + DisplayUtil.getVersion(opcAplication)
						+ Header.getInstance(opcAplication).getEmployeeId(),
				null));
		request.setEmployeeId(Header.getInstance(opcAplication).getEmployeeId());
		OpcLoadData3<FindProductResponse> oc = new OpcLoadData3<FindProductResponse>(
				opcAplication, "com.dortalio.response.FindProductResponse");
		FindProductResponse response = null;
		response = oc.doInBackground(request);
		OrderDao dao = new OrderDao(opcAplication);
		dao.saveOrReplace(response.getResult(), Header.getInstance(
				opcAplication).getEmployeeId());
	}

	private boolean initStep() {
		BaseRequest request = new BaseRequest();
		request.setServerName("visitserver");
		request.setMethorName("InitStep");
		OpcLoadData3<InitStepResponse> oc = new OpcLoadData3<InitStepResponse>(
				opcAplication, "com.dortalio.response.InitStepResponse");
		InitStepResponse response = null;
		Intent intent_Main = new Intent();
		intent_Main.setAction("InitDataService_initStep");
		response = oc.doInBackground(request);
		if (response != null) {
			EnumDao dao = new EnumDao(opcAplication);
			// The whole response is stored as JSON under "InitStep" together with its class name,
			// before the step map is filled.
			dao.insertEmum(GsonUtils.toJson(response), "InitStep",
					"com.dortalio.response.InitStepResponse");
			List<ChannelStep> list = response.getResult();
			if (list != null && list.size() > 0) {
				for (ChannelStep cs : list) {
					// Keyed by channel id, with a null id stored under "". A later entry for the
					// same channel replaces the earlier one. A null or empty list leaves the map
					// unchanged but still counts as success.
					opcAplication.mapStep.put((cs.getChannelId() == null ? ""
							: cs.getChannelId()), cs.getStepList());
				}
			}
			isLoadStepSuccess = true;
			pre.edit().putBoolean("IsLoadStepSuccess", true).commit();
			intent_Main.putExtra("IsLoadStepSuccess", true);
			sendBroadcast(intent_Main);
			return true;
		} else {
			isLoadStepSuccess = false;
			intent_Main.putExtra("IsLoadStepSuccess", false);
			sendBroadcast(intent_Main);
		}
		return false;
	}

	private boolean initEmunForPoint() {
		EnumDao dao = new EnumDao(opcAplication);
		String jsonForPoint;
		String jsonForVisitLeave;
		String jsonForOrder;
		String lineType;
		Intent intent_Main = new Intent();
		intent_Main.setAction("InitDataService_initEmunForPoint");
		// The four enum groups are fetched in this order. The first failure broadcasts false and
		// returns, so later groups are not fetched, while groups already inserted stay. A reply
		// with no "{" counts as a failure.
		for (int i = 0; i < 4; i++) {
			switch (i) {
			case 0:
				jsonForPoint = PointService.getInstance(opcAplication)
						.getChanelList3(
								"Channel,CustStatus,CustABC,VisitFreq");
				if (jsonForPoint == null || !jsonForPoint.contains("{")) {
					isLoadEunmSuccess = false;
					intent_Main.putExtra("IsLoadEunmSuccess", false);
					sendBroadcast(intent_Main);
					return false;
				} else {
					dao.insertEmum(jsonForPoint,
							"Channel,CustStatus,CustABC,VisitFreq",
							"com.dortalio.response.FindPointEmumsResponse");
				}
				break;
			case 1:
				jsonForVisitLeave = PointService.getInstance(opcAplication)
						.getChanelList3("VisitType,CustStatus");
				if (jsonForVisitLeave == null
						|| !jsonForVisitLeave.contains("{")) {
					isLoadEunmSuccess = false;
					intent_Main.putExtra("IsLoadEunmSuccess", false);
					sendBroadcast(intent_Main);
					return false;
				} else {
					dao.insertEmum(jsonForVisitLeave, "VisitType,CustStatus",
							"com.dortalio.response.FindPointEmumsResponse");
				}
				break;
			case 2:
				jsonForOrder = PointService.getInstance(opcAplication)
						.getChanelList3("ProductLine,OrderCategory");
				if (jsonForOrder == null || !jsonForOrder.contains("{")) {
					isLoadEunmSuccess = false;
					intent_Main.putExtra("IsLoadEunmSuccess", false);
					sendBroadcast(intent_Main);
					return false;
				} else {
					dao.insertEmum(jsonForOrder, "ProductLine,OrderCategory",
							"com.dortalio.response.FindPointEmumsResponse");
				}
				break;
			case 3:
				// Only this group is parsed here and stored through insertEmum2. A parse exception
				// counts as failure. A null parse result skips the insert but still counts as
				// success.
				try {
					lineType = PointService.getInstance(opcAplication)
							.getChanelList3(
									"VisitMode,TaskSubStatus");
					if (lineType == null || !lineType.contains("{")) {
						isLoadEunmSuccess = false;
						intent_Main.putExtra("IsLoadEunmSuccess", false);
						sendBroadcast(intent_Main);
						return false;
					} else {
						FindEnumByCodesResponse response = GsonUtils
								.fromJson(lineType,
										FindEnumByCodesResponse.class);
						if (response != null)
							dao.insertEmum2(response.getResult());
					}
				} catch (Exception e) {
					isLoadEunmSuccess = false;
					intent_Main.putExtra("IsLoadEunmSuccess", false);
					sendBroadcast(intent_Main);
					return false;
				}
				break;
			}

		}

		// Reached only after all four groups were stored.
		pre.edit().putBoolean("IsLoadEunmSuccess", true).commit();
		isLoadEunmSuccess = true;
		intent_Main.putExtra("IsLoadEunmSuccess", true);
		sendBroadcast(intent_Main);
		return true;
	}

	public LoadListener getListener2() {
		return listener2;
	}

	public void setListener2(LoadListener listener2) {
		this.listener2 = listener2;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

}
