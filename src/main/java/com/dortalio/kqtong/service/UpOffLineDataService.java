package com.dortalio.kqtong.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.dortalio.dao.OffLineDataDao;
import com.dortalio.entity.Header;
import com.dortalio.entity.OffLineData;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.DisplayUtil;
import com.dortalio.webservice.OpcUpOffLineData;

/**
 * On create, a thread uploads offline records of type "1" one at a time while the network is
 * connected.
 */
public class UpOffLineDataService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	OPCAplication opcAplication;
	
	@Override
	public void onCreate() {
		super.onCreate();
		opcAplication = (OPCAplication)this.getApplication();
		Thread mythread = new Thread(){
			@Override
			public void run() {
				try {
					OffLineDataDao offLineDataDao = new OffLineDataDao(opcAplication);
					OffLineData offLineData;
					PackageManager pm = opcAplication.getPackageManager();
					PackageInfo pi = pm.getPackageInfo(opcAplication.getPackageName(), 0);
					String versionName = pi.versionName;
					while(DisplayUtil.isConnect(opcAplication)){//有网络
						// A record that fails to upload is not deleted; the loop stops and it is
						// retried the next time the service starts.
						offLineData = offLineDataDao.getFirstOffLineDataByType("1",Header.getInstance(opcAplication).getEmployeeId(),versionName);	
						if(offLineData == null){
							break;
						}
						SaveResponse result = OpcUpOffLineData.upOffLineData(opcAplication,offLineData);
						if(result != null && "1".equals(result.getStatus())){
							Log.i("Test", "成功上传一条离线数据");
							offLineDataDao.deleteOffLineData(offLineData.getUuId());
						}else{
							Log.i("Test", "失败上传一条离线数据");
							break;
						}
						Thread.sleep(200);
					}
					// Stops when no records remain, when an upload fails, when the connection
					// drops, or on any exception.
					UpOffLineDataService.this.stopSelf();
				} catch (Exception e) {
					UpOffLineDataService.this.stopSelf();
				}
			}
		};
		mythread.start();
	}

}
