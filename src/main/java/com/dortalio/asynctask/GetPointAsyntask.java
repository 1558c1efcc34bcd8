/*
 * Loads a list of Point records on a background thread and hands it to afterAsyntask on the UI
 * thread. preAsyntask runs on the UI thread first. Subclasses supply both callbacks, and the
 * returned list is passed on unchanged.
 */
package com.dortalio.asynctask;

import android.os.AsyncTask;

import com.dortalio.entity.Point;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.webservice.PointService;

import java.util.ArrayList;

public abstract class GetPointAsyntask extends AsyncTask<String, Void, ArrayList<Point>> implements GetPointAsyntaskImp {
	OPCAplication opcAplication;

	public GetPointAsyntask(OPCAplication opcAplication) {
		this.opcAplication = opcAplication;
	}

	@Override
	protected ArrayList<Point> doInBackground(String... params) {
		PointService service = PointService.getInstance(opcAplication);
		// Arguments given to execute are never read; the query is always the empty string.
		ArrayList<Point> pointList = service.findByNameOrTelOrLink("");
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
