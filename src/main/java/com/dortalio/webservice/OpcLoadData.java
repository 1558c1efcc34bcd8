/*
 * An AsyncTask that sends one BaseRequest to the SOAP server and method it names, then turns the
 * JSON reply into an object of the class named by classNameUrl. onPreExecute calls
 * server.before(), doInBackground serializes params[0] with Gson and makes the call, and
 * onPostExecute hands the result to server.after(). The result is null when the call fails or the
 * reply has no "{". Headers carry the account, corp and employee ids plus the version "2.0".
 */
package com.dortalio.webservice;

import android.os.AsyncTask;
import android.util.Log;

import com.dortalio.entity.Header;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.request.BaseRequest;
import com.dortalio.util.GetWebService;
import com.dortalio.util.GsonUtils;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OpcLoadData<K> extends AsyncTask<Object,Void,K>{
	
	private LoadDataFromServer server;
	private OPCAplication opcAplication;
	/**
	 * Fully qualified class name loaded with Class.forName; it must be the concrete type K stands
	 * for, since the cast is unchecked.
	 */
	private String classNameUrl ;
	
	public OpcLoadData(LoadDataFromServer server,OPCAplication opcAplication,String classNameUrl) {
		this.server = server;
		this.opcAplication = opcAplication;
		this.classNameUrl  = classNameUrl;
	}
	
	@Override
	protected K doInBackground(Object... params) {
		K k = null;
		try {
			// params[0] must be a BaseRequest: it supplies the server and method names and is also
			// the object serialized into the body.
			BaseRequest br = (BaseRequest) params[0];
			SoapService soapService = GetWebService.SoapService(br.getServerName(),br.getMethorName());
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());//accountId
			headers.add(Header.getInstance(opcAplication).getCorpId());//corpId
			headers.add(Header.getInstance(opcAplication).getEmployeeId());//employeeId
			headers.add("2.0");//version
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			String json = GsonUtils.toJson(params[0]);
			if(json!=null && !"".equals(json)){
				bodys.put("model", json);
				Log.i("Test", "request"+json);
				String result = soapService.getResponseWebSerivce(headers, bodys);
				Log.i("Test", "response"+result);
				// A null reply throws here and is caught, so server.after() receives null just as
				// for a reply without "{".
				if(result.contains("{")){
					// K is erased, so a wrong classNameUrl fails only where the caller uses the
					// result as its concrete type.
					k = (K)GsonUtils.fromJson(result, Class.forName(classNameUrl));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return k;
	}

	@Override
	protected void onPostExecute(K result) {
		super.onPostExecute(result);
		server.after(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		server.before();
	}
	
}
