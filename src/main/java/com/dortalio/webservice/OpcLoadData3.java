/*
 * A synchronous variant of OpcLoadData: doInBackground runs on whichever thread calls it, makes
 * the SOAP call with the account, corp, employee and "2.0" headers, and returns the parsed reply
 * directly. It is not an AsyncTask and has no before or after callbacks. The result is null when
 * the reply lacks "{" or any step throws.
 */
package com.dortalio.webservice;

import android.util.Log;

import com.dortalio.entity.Header;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.request.BaseRequest;
import com.dortalio.response.BaseResponse;
import com.dortalio.util.GetWebService;
import com.dortalio.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OpcLoadData3<R extends BaseResponse>{
	
	private OPCAplication opcAplication;
	/**
	 * Must name a BaseResponse subclass matching R; the reply is parsed into that class.
	 */
	private String classNameUrl ;
	
	public OpcLoadData3(OPCAplication opcAplication,String classNameUrl) {
		this.opcAplication = opcAplication;
		this.classNameUrl  = classNameUrl;
	}
	
	public R doInBackground(BaseRequest baseRequest){
		BaseResponse baseResponse = null;
		try {
			SoapService soapService = GetWebService.SoapService(baseRequest.getServerName(),baseRequest.getMethorName());
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());//accountId
			headers.add(Header.getInstance(opcAplication).getCorpId());//corpId
			headers.add(Header.getInstance(opcAplication).getEmployeeId());//employeeId
			headers.add("2.0");//version
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			String json = GsonUtils.toJson(baseRequest);
			if(json!=null && !"".equals(json)){
				bodys.put("model", json);
				// Request and response bodies are written to the log under the tag "Test".
				Log.i("Test", "request---"+json);
				String result = soapService.getResponseWebSerivce(headers, bodys);
				Log.i("Test", "response---"+result);
				if(result.contains("{")){
					// The explicit cast fails with ClassCastException if the named class is not a
					// BaseResponse, and the catch turns that into a null result.
					baseResponse = (BaseResponse)GsonUtils.fromJson(result, Class.forName(classNameUrl));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unchecked cast to R; a mismatch surfaces only in the caller.
		return (R) baseResponse;
	}
	
}
