/*
 * Fetches at most one Point in the background and delivers it, or null, to afterAsyntask on the UI
 * thread after preAsyntask has run. execute needs two strings, with the second selecting the mode.
 */
package com.dortalio.asynctask;

import android.os.AsyncTask;

import com.dortalio.entity.Point;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.webservice.PointService;

public abstract class GetPointAsyntask2 extends AsyncTask<String, Void, Point> implements GetPointAsyntaskImp2 {
	OPCAplication opcAplication;

	public GetPointAsyntask2(OPCAplication opcAplication) {
		this.opcAplication = opcAplication;
	}

	@Override
	protected Point doInBackground(String... params) {
		PointService service = PointService.getInstance(opcAplication);
		Point point = null;
		// params[1]为"0"时按params[0]取客户，其他取值不查询
		if (params[1].equals("0")) {
			point = service.getCurrentPointById(params[0]);
		}
		else if (params[1].equals("1")) {

		}
		else if (params[1].equals("2")) {

		}
		// For any mode other than "0", this is still null, and afterAsyntask receives null.
		return point;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		preAsyntask();
	}

	@Override
	protected void onPostExecute(Point point) {
		super.onPostExecute(point);
		afterAsyntask(point);
	}

}
