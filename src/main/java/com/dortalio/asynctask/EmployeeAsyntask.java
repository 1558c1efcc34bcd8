/*
 * Runs a login request through EmployeeService off the UI thread and returns the response through
 * the Asyntask callbacks. preAsyntask runs on the UI thread before the work, and afterAsyntask
 * runs there afterwards with whatever Login returned. Subclasses supply both callbacks.
 */
package com.dortalio.asynctask;

import android.os.AsyncTask;

import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.response.LoginResponse;
import com.dortalio.webservice.EmployeeService;

public abstract class EmployeeAsyntask extends AsyncTask<String, Void, LoginResponse> implements Asyntask {
	OPCAplication opcAplication;

	public EmployeeAsyntask(OPCAplication opcAplication) {
		this.opcAplication = opcAplication;
	}

	@Override
	protected LoginResponse doInBackground(String... params) {
		// execute must be given at least two strings, passed to Login in order; fewer throws an
		// index error in the background.
		LoginResponse response = EmployeeService.getInstance(opcAplication).Login(params[0], params[1]);
		return response;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		preAsyntask();
	}

	@Override
	protected void onPostExecute(LoginResponse result) {
		super.onPostExecute(result);
		afterAsyntask(result);
	}
}
