/*
 * Loads every VisitLine via VisitLineService.findAll off the UI thread and delivers the list to
 * afterAsyntask on the UI thread. preAsyntask runs on the UI thread before the work begins.
 * Subclasses supply both callbacks.
 */
package com.dortalio.asynctask;

import android.os.AsyncTask;

import com.dortalio.entity.VisitLine;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.webservice.VisitLineService;

import java.util.ArrayList;

public abstract class GetVisLineAsyntask extends AsyncTask<String, Void, ArrayList<VisitLine>> implements
		GetVisLineAsyntaskImp {

	OPCAplication opcAplication;

	public GetVisLineAsyntask(OPCAplication opcAplication) {
		this.opcAplication = opcAplication;
	}

	@Override
	protected ArrayList<VisitLine> doInBackground(String... params) {
		VisitLineService service = VisitLineService.getInstance(opcAplication);
		// execute's arguments are ignored; this always asks for the full set.
		ArrayList<VisitLine> visitLineList = service.findAll();
		return visitLineList;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		preAsyntask();

	}

	@Override
	protected void onPostExecute(ArrayList<VisitLine> list) {
		super.onPostExecute(list);
		afterAsyntask(list);
	}

}
