/*
 * Sends attendance sign records to the server, returning either a boolean or a parsed
 * SaveResponse. sign() copies each SignData field into a hand-built JSON model for
 * employeeserver's "SignMark" call. sign2() takes the service and method names from the request
 * object itself and serializes the whole request with Gson. It also adds a fourth "2.0" header and
 * parses the reply into SaveResponse. Both swallow all exceptions, so failure shows up only as
 * false or null.
 */
package com.dortalio.webservice;

import com.dortalio.entity.Header;
import com.dortalio.entity.SignData;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.request.SaveSignRequest;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.GetWebService;
import com.dortalio.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SignService {

	/**
	 * Application object handed to Header.getInstance for the three identity ids on each call.
	 */
	public OPCAplication opcAplication;

	public SignService(OPCAplication opcAplication) {
		super();
		this.opcAplication = opcAplication;
	}

	public boolean sign(SignData signData) {
		boolean flag = false;
		try {
			SoapService s = GetWebService.SoapService("employeeserver", "SignMark");
			// 设置主机头列表
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());

			// 组装参数
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("Type", signData.getSignType());
			param.put("DocDate", signData.getTime());
			param.put("Address", signData.getAddress());
			param.put("LAT", signData.getLatitude());
			param.put("LON", signData.getLongitude());
			param.put("Province", signData.getProvince());
			param.put("City", signData.getCity());
			param.put("County", signData.getCounty());
			param.put("Status", signData.getStatus());
			param.put("EmployeeId", signData.getEmployId());
			param.put("V", signData.getV());
			param.put("Stay", signData.getStay());
			param.put("Mode", signData.getModel());
			param.put("BaiduAddr", signData.getBaiduAddr());
			param.put("GaodeAddr", signData.getGaodeAddr());
			param.put("SimModel", signData.getSimModel());
			param.put("MobileModel", signData.getMobileModel());
			param.put("IsEqual", signData.getIsEqual());
			param.put("GaodeLAT", signData.getGaodeLAT());
			param.put("GaodeLON", signData.getGaodeLON());
			param.put("GaodeR", signData.getGdRadius());
			param.put("BaiduR", signData.getBdRadius());
			param.put("InOut", signData.getInOut());

			bodys.put("model", param.toString());
			String result = s.getResponseWebSerivce(headers, bodys);
			// The constant-first comparison makes a null reply give false without throwing. Only
			// the reply "1" counts as signed.
			if ("1".equals(result)) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}
	
	public SaveResponse sign2(SaveSignRequest request) {
		SaveResponse signResponse = null;
		try {
			// The request object chooses both the endpoint service and the method, so one method
			// serves different save calls.
			SoapService s = GetWebService.SoapService(request.getServerName(), request.getMethorName());
			// 设置主机头列表
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());
			// Fourth header "2.0", placed after the three identity ids. sign() sends only the
			// three ids.
			headers.add("2.0");

			// 组装参数
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			// The whole request is serialized with Gson, so its field names become the JSON keys
			// the server receives.
			String modelString = GsonUtils.toJson(request);
			bodys.put("model", modelString);

			String str = s.getResponseWebSerivce(headers, bodys);
			// Any exception, including one from the call or the Gson parse, leaves the response
			// null. Callers must check for null before reading it.
			signResponse = GsonUtils.fromJson(str, SaveResponse.class);
		} catch (Exception e) {
		}
		return signResponse;
	}
}
