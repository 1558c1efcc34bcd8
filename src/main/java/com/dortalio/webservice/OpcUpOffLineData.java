/*
 * Static helpers that send a payload synchronously and parse the reply as a SaveResponse.
 * upOffLineData resends a stored OffLineData row using its saved server, method and JSON with
 * version "2.0". upVisitData serializes a Step and sends it with an empty version header. Both
 * return null when any step throws.
 */
package com.dortalio.webservice;

import android.util.Log;

import com.dortalio.entity.Header;
import com.dortalio.entity.OffLineData;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.pojo.Step;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.GetWebService;
import com.dortalio.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OpcUpOffLineData {

	/**
	 * Runs the network call on the calling thread and returns null if no call was made or parsing
	 * failed.
	 */
	public static SaveResponse upOffLineData(OPCAplication opcAplication,OffLineData offLineData) {
		SaveResponse saveResponse = null;
		try {
			SoapService soapService = GetWebService.SoapService(offLineData.getServer(), offLineData.getMethod());
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());// accountId
			headers.add(Header.getInstance(opcAplication).getCorpId());// corpId
			headers.add(Header.getInstance(opcAplication).getEmployeeId());// employeeId
			headers.add("2.0");// version
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			// A null or empty stored body skips the call entirely and returns null.
			if (offLineData.getJson() != null && !"".equals(offLineData.getJson())) {
				bodys.put("model", offLineData.getJson());
				String result = soapService.getResponseWebSerivce(headers,bodys);
				// The reply is parsed without checking for "{", unlike the OpcLoadData classes.
				saveResponse = GsonUtils.fromJson(result, SaveResponse.class);
			}
		} catch (Exception e) {
		}
		return saveResponse;
	}

	public static SaveResponse upVisitData(OPCAplication opcAplication,Step step) {
		SaveResponse saveResponse = null;
		try {
			// The Step names its own server and method and is also the serialized body.
			SoapService soapService = GetWebService.SoapService(step.getServerName(), step.getMethorName());
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());// accountId
			headers.add(Header.getInstance(opcAplication).getCorpId());// corpId
			headers.add(Header.getInstance(opcAplication).getEmployeeId());// employeeId
			// The version header is an empty string here, where the other senders use "2.0".
			headers.add("");// version
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			String json = GsonUtils.toJson(step);
			Log.i("Test", json);
			bodys.put("model",json);
			String result = soapService.getResponseWebSerivce(headers,bodys);
			Log.i("Test", result);
			saveResponse = GsonUtils.fromJson(result, SaveResponse.class);
		} catch (Exception e) {
		}
		return saveResponse;
	}

}
