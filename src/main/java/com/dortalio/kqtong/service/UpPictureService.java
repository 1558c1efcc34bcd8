package com.dortalio.kqtong.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.pojo.Image;
import com.dortalio.webservice.PictureService;

import java.util.ArrayList;

//上报照片

public class UpPictureService extends Service {
	OPCAplication opcAplication;
	boolean result = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new UpPictureThread().start();
		return super.onStartCommand(intent, flags, startId);
	}

	class UpPictureThread extends Thread {
		/**
		 * The resolver is taken when the thread object is built in onStartCommand, before run
		 * starts.
		 */
		ContentResolver c = getContentResolver();

		@Override
		public void run() {
			opcAplication = (OPCAplication) getApplication();
			String pointID = opcAplication.currentPointId;
			ArrayList<Image> pictureList = opcAplication.unFinnishedPictureList;
			if (pictureList != null) {
				// A second start waits for the pass under way, then finds the list emptied.
				synchronized (pictureList) {
					for (Image p : pictureList) {
					}
					PictureService service = new PictureService(opcAplication);

					ContentValues values = new ContentValues();
					// Each picture gets status "2" on success or "3" on failure. That status is
					// written to the provider row with the same name, under a URI built from the
					// current point id.
					for (Image p : pictureList) {
						result = service.savePictureToServer(p);
						Log.i("Test", "网点" + pointID + "后台服务上传了一张");
						if (result) {
							p.setStatus("2");
						} else {
							p.setStatus("3");
						}
						values.put("status", p.getStatus());
						c.update(Uri.parse("content://com.dortalio.opc/picture/"
								+ pointID + "pointid"), values, "name=?",
								new String[] { p.getName() });
					}

					// The shared list is emptied after one pass, failed pictures included, so their
					// only record is status "3" in the provider.
					pictureList.clear();
				}
				super.run();
			}
		}
	}
}
