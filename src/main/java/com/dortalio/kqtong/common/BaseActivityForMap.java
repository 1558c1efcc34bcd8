/*
 * Base activity for screens built on a Baidu MapView. findView sets up the map controller, zoom
 * controls and offline map manager, and initData checks in the background whether the current city
 * has offline data. When the city is found but has none, a download prompt is laid over the bottom
 * of the map's parent layout. Its confirm button opens OfflineMap and its cancel button only
 * removes the prompt. The map view follows the activity's pause, resume and destroy events.
 */
package com.dortalio.kqtong.common;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.rest.OfflineMap;

import java.util.ArrayList;

public class BaseActivityForMap extends BaseActivity {

	public MapController mMapController = null;
	public MapView mMapView = null;
	public MKOfflineMap mOffline = null;
	public Button back;
	public RelativeLayout relativeLayout;
	public View view;

	@Override
	public void findView() {
		opcAplication = (OPCAplication) getApplicationContext();

		super.findView();
		// A subclass must assign mMapView in its own findView before calling super.findView,
		// because this line runs right after that call returns.
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapView.setBuiltInZoomControls(true);
		mOffline = new MKOfflineMap();
		mOffline.init(mMapController, new MKOfflineMapListener() {

			@Override
			public void onGetOfflineMapState(int arg0, int arg1) {

			}
		});
	}

	@Override
	public void setListenner() {
		// back must likewise be assigned by the subclass's findView, since setListenner runs after
		// findView.
		back.setOnClickListener(this);
		super.setListenner();
	}

	@Override
	public void initData() {
		super.initData();
		// Offer the offline map download when the current city has no offline data yet
		new AsyncTask<Void, Void, Void>() {

			MKOLUpdateElement element;
			MKOLSearchRecord record;
			ArrayList<MKOLSearchRecord> list;

			protected Void doInBackground(Void... arg0) {

				// The search runs in doInBackground, off the main thread. Only the first matching
				// city is checked for update info.
				list = mOffline.searchCity(opcAplication.city + "");
				if (list != null && list.size() > 0) {
					record = list.get(0);
					element = mOffline.getUpdateInfo(record.cityID);
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// A non-null record means the city was found, and a null element means no offline
				// data exists for it yet. Only this combination shows the prompt.
				if (record != null && element == null) {
					// The map view's parent must be a RelativeLayout, or this cast throws.
					relativeLayout = (RelativeLayout) mMapView.getParent();
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					LayoutInflater inflater = LayoutInflater
							.from(opcAplication);
					view = inflater.inflate(R.layout.dialog_loadmap, null);
					TextView edit = (TextView) view
							.findViewById(R.id.dialog_checkupdate_ok);
					Button bt = (Button) view
							.findViewById(R.id.dialog_checkupdate_cannel);
					edit.setOnClickListener(BaseActivityForMap.this);
					bt.setOnClickListener(BaseActivityForMap.this);
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					// Margins are left 10, top 10, right 0 and bottom 100, so the prompt sits 100
					// pixels above the bottom edge.
					lp.setMargins(10, 10, 0, 100);
					// -1 is RelativeLayout.TRUE, so the prompt is centered horizontally.
					lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
					relativeLayout.addView(view, lp);
				}
			}

		}.execute();

	}

	@Override
	public void onClick(View v) {
		Intent intentMap;
		switch (v.getId()) {
		case R.id.dialog_checkupdate_ok:
			// Both buttons exist only while the prompt is showing, so relativeLayout and view are
			// set whenever these cases run.
			relativeLayout.removeView(view);
			intentMap = new Intent(this, OfflineMap.class);
			startActivity(intentMap);

			break;
		case R.id.dialog_checkupdate_cannel:
			relativeLayout.removeView(view);
			break;
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {

		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Errors during map cleanup are swallowed, so super.onDestroy always runs.
		try {
			if (mOffline != null) {
				mOffline.destroy();
			}
			if (mMapView != null) {
				mMapView.destroy();
			}
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	/**
	 * 重写物理按键监听
	 * **/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity is finished, and the key event is still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
