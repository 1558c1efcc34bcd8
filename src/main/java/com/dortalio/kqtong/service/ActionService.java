/*
 * Each start sends one action-log request to the user server in the background. The service stops
 * itself when that request reports back through after(), or right away when the start intent is
 * null or carries the extra Action set to exit.
 */
package com.dortalio.kqtong.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.request.ActionRequest;
import com.dortalio.webservice.OpcLoadDataOrSave;
import com.dortalio.webservice.imp.LoadDataFromServer;

/**
 * Action记录Service
 */
public class ActionService extends Service implements LoadDataFromServer {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * 服务启动请求调服务端
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		OPCAplication opcAplication = (OPCAplication) getApplication();
		ActionRequest request = new ActionRequest();
		request.setAction("退出");
		request.setMethorName("LogAction");
		request.setServerName("userserver");

		// Passing this service as the LoadDataFromServer callback ties the request to before() and
		// after() below; the response is parsed as the named SaveResponse class.
		new OpcLoadDataOrSave<>(this, opcAplication,
				"com.dortalio.response.SaveResponse").execute(request);

		if (intent == null || "exit".equals(intent.getStringExtra("Action"))) {
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void before() {
		// do nothing
	}

	@Override
	public void after(Object t) {
		stopSelf();
	}

}
