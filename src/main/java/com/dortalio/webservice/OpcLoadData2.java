/*
 * Works like OpcLoadData, as an AsyncTask that wraps before(), the SOAP call and after(), but
 * sends no header list at all. The request is serialized with Gson, and the reply becomes an
 * instance of the class named by classNameUrl, or null. The opcAplication field is stored but
 * never read by the shown methods.
 */
package com.dortalio.webservice;

import android.os.AsyncTask;
import android.util.Log;

import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.request.BaseRequest;
import com.dortalio.util.GetWebService;
import com.dortalio.util.GsonUtils;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.HashMap;

public class OpcLoadData2<K> extends AsyncTask<Object,Void,K>{
	
	private LoadDataFromServer server;
	private OPCAplication opcAplication;
	private String classNameUrl ;
	
	public OpcLoadData2(LoadDataFromServer server,OPCAplication opcAplication,String classNameUrl) {
		this.server = server;
		this.opcAplication = opcAplication;
		this.classNameUrl  = classNameUrl;
	}
	
	@Override
	protected K doInBackground(Object... params) {
		K k = null;
		try {
			// params[0] must be a BaseRequest; its server and method names pick the SOAP endpoint.
			BaseRequest br = (BaseRequest) params[0];
			SoapService soapService = GetWebService.SoapService(br.getServerName(),br.getMethorName());
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			String json = GsonUtils.toJson(params[0]);
			if(json!=null && !"".equals(json)){
				bodys.put("model", json);
				Log.i("Test", "request"+json);
				// Passes null instead of a header list, so no account, corp, employee or version
				// values are supplied.
				String result = soapService.getResponseWebSerivce(null, bodys);
				Log.i("Test", "response"+result);
				// A reply without "{", or a null reply that throws, leaves k null for
				// server.after().
				if(result.contains("{")){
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
