/*
 * Sends one Point to PointService.create on a background thread and passes the returned string to
 * afterAsyntask on the UI thread. No callback runs before the work starts.
 */
package com.dortalio.asynctask;

import android.os.AsyncTask;

import com.dortalio.entity.Point;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.webservice.PointService;

public abstract class SavePointToServerAsyntask extends AsyncTask<Point, Void, String> implements
		SavePointAsyntaskImp2 {
	OPCAplication opcAplication;

	public SavePointToServerAsyntask(OPCAplication opcAplication) {
		this.opcAplication = opcAplication;
	}

	@Override
	protected String doInBackground(Point... params) {
		// Only the first Point given to execute is sent; any further ones are ignored, and an
		// empty call throws.
		String result = PointService.getInstance(opcAplication).create(params[0]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		afterAsyntask(result);
	}
}
