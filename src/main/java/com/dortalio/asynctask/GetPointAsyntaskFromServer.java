/*
 * Searches Point records through PointService's two-argument findByNameOrTelOrLink on a background
 * thread, then gives the list to afterAsyntask on the UI thread. preAsyntask runs first on the UI
 * thread. Subclasses supply both callbacks.
 */
package com.dortalio.asynctask;

import android.os.AsyncTask;

import com.dortalio.entity.Point;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.webservice.PointService;

import java.util.ArrayList;

public abstract class GetPointAsyntaskFromServer extends AsyncTask<String, Void, ArrayList<Point>> implements
		GetPointAsyntaskImp {
	OPCAplication opcAplication;

	public GetPointAsyntaskFromServer(OPCAplication opcAplication) {
		this.opcAplication = opcAplication;
	}

	@Override
	protected ArrayList<Point> doInBackground(String... params) {
		PointService service = PointService.getInstance(opcAplication);

		ArrayList<Point> pointList;
		// The first two execute arguments are passed in order; fewer than two throws an index
		// error in the background.
		pointList = service.findByNameOrTelOrLink(params[0], params[1]);
		return pointList;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		preAsyntask();
	}

	@Override
	protected void onPostExecute(ArrayList<Point> pointList) {
		super.onPostExecute(pointList);
		afterAsyntask(pointList);
	}
}
