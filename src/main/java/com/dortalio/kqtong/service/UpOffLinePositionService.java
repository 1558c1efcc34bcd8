package com.dortalio.kqtong.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dortalio.dao.ErrorDao;
import com.dortalio.dao.LocationDao;
import com.dortalio.entity.ErrorNote;
import com.dortalio.entity.SignData;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.response.BaseResponse;
import com.dortalio.util.DisplayUtil;
import com.dortalio.webservice.OpcLoadData3;
import com.dortalio.webservice.SignService;

//上报离线保存的位置
public class UpOffLinePositionService extends Service {

	OPCAplication opcAplication;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		opcAplication = (OPCAplication) getApplication();
		// Uploads run off the main thread because both loops make network calls and sleep.
		// stopSelf is reached on success and on any exception, so the service always ends after
		// one pass.
		new Thread() {
			@Override
			public void run() {
				try {
					upPosition();
					//同时也检查上报错误信息
					upError();	
					
					stopSelf();
				} catch (Exception e) {
					stopSelf();
				}

			}
		}.start();

	}

	private void upPosition() throws InterruptedException {
		
		LocationDao dao = new LocationDao(opcAplication);
		
		SignService signService = new SignService(opcAplication);
		
		// Runs until the connection drops or no record is left. A record is deleted only when sign
		// returns true; a failed one stays stored and ends this pass, to be sent on a later run.
		while(DisplayUtil.isConnect(opcAplication)){
			
			Log.i("Test", "UpOffLinePositionService");
			SignData signData = dao.getFirstSignData();
			if(signData == null){
				break;
			}
			boolean result = signService.sign(signData);
			if(result){
				dao.deleteLocation(signData);
			}else{
				break;
			}
			
			Thread.sleep(2000);
		}
	}
	
	private void upError() throws InterruptedException{
		ErrorDao dao = new ErrorDao(opcAplication);
		while(DisplayUtil.isConnect(opcAplication)){
			
			ErrorNote note = dao.getFirstErrorNote();
			if(note == null){
				break;
			}
			
			note.setServerName("userserver");
			note.setMethorName("LogError");
			
			OpcLoadData3<BaseResponse> thread = new OpcLoadData3<BaseResponse>(opcAplication, "com.dortalio.response.BaseResponse");
			BaseResponse response = thread.doInBackground(note);
			// An error note is removed only on status "1"; otherwise it stays stored and ends this
			// pass, to be sent on a later run.
			if(response != null && response.getStatus().equals("1") ){
				dao.delete(note);
			}else{
				break;
			}
			Thread.sleep(2000);
		}
	}
}
