package com.dortalio.webservice;

import com.dortalio.entity.VisitLine;
import com.dortalio.kqtong.common.OPCAplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitLineService {
	private static VisitLineService visitLineService = null;
	public OPCAplication opcAplication;

	/**
	 * The OPCAplication from the first call is kept; arguments on later calls are ignored.
	 */
	public static VisitLineService getInstance(OPCAplication opcAplication) {
		if (visitLineService == null) {
			visitLineService = new VisitLineService();
			visitLineService.opcAplication = opcAplication;
		}
		return visitLineService;
	}

	public ArrayList<VisitLine> findAll() {
		ArrayList<VisitLine> arrayList = null;
		try {
			SoapService soapService = new SoapService();

			soapService.setMethodName("VisitLineList");
			soapService.setSoapAction("http://tempuri.org/VisitLineList");

			List<String> head = new ArrayList<String>();

			// An empty header list and null params are passed, so this request carries no account,
			// corp or employee values.
			String result = soapService.getResponseWebSerivce(head, null);

			// A request failure, including a null result, ends in the empty catch and findAll
			// returns null. Parse errors end the same way.
			arrayList = parseListJSON(result.toString());
		} catch (Exception e) {
		}
		return arrayList;
	}

	private ArrayList<VisitLine> parseListJSON(String json) throws Exception {
		ArrayList<VisitLine> arrayList = new ArrayList<VisitLine>();
		try {
			// Any missing field or unparsable number stops the loop and is passed to the caller;
			// no partial list is returned.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String id = object.getString("Id");
				String code = object.getString("Code");
				String name = object.getString("Name");
				String week = object.getString("Week");
				String description = object.getString("Description");
				String seqNumber = object.getString("SeqNumber");
				// the server sends the sequence number as a decimal; keep only the integer part
				float seqValue = Float.parseFloat(seqNumber);
				// The cast truncates toward zero, so "12.0" becomes 12 and "2.7" becomes 2.
				int seqInt = (int) seqValue;
				VisitLine visitLine = new VisitLine(id, code, name, week,
						description, seqInt + "");
				arrayList.add(visitLine);
			}
		} catch (Exception e) {
			throw e;
		}
		return arrayList;
	}

	public String visitModify(List<VisitLine> listLine) {
		String result = "";
		try {
			SoapService soapService = new SoapService();
			soapService.setMethodName("VisitLineModify");
			soapService.setSoapAction("http://tempuri.org/VisitLineModify");
			List<String> head = new ArrayList<String>();
			// 赋值
			HashMap<String, Object> params = new HashMap<String, Object>();

			JSONArray array = new JSONArray();
			JSONObject object;
			for (VisitLine visitLine : listLine) {
				object = new JSONObject();
				object.put("Id", visitLine.getId());
				// Only Id and SeqNumber are sent for each line.
				object.put("SeqNumber", visitLine.getSeqNumber());
				array.put(object);
			}

			params.put("model", array.toString());

			result = soapService.getResponseWebSerivce(head, params);

			// The raw server response is returned as is; "Fail" stands for both a null response
			// and any exception.
			if (result == null) {
				result = "Fail";
			}
		} catch (Exception e) {
			result = "Fail";
		}
		return result;
	}
}
