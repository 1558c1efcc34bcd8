/*
 * Wraps the server's SOAP operations for field visits. A single lazily created instance keeps the
 * application object. Each call sent to the server uses that object through Header to build a
 * three-entry header of account, corp and employee ids. Channel lookup sends a TypeCode model and
 * turns the JSON array it gets back into Id/Name pairs. The two save methods send a JSON model of
 * location and description fields, then map the response to a success or failure text. The two
 * other list methods return empty lists without contacting the server.
 */
package com.dortalio.webservice;

import com.dortalio.entity.Channel;
import com.dortalio.entity.DayVisitItem;
import com.dortalio.entity.EmployeeVisitData;
import com.dortalio.entity.Header;
import com.dortalio.entity.PointLoseUp;
import com.dortalio.entity.PointVisit;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.util.GetWebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitService {

	private static VisitService visitService;
	public OPCAplication opcAplication;

	private VisitService() {
	}

	/**
	 * The application object is stored only when the instance is first created; later calls ignore
	 * their argument and return that same instance.
	 */
	public static VisitService getInstance(OPCAplication opcAplication) {
		if (visitService == null) {
			visitService = new VisitService();
			visitService.opcAplication = opcAplication;
		}
		return visitService;
	}

	// 获取当天员工拜访数据
	public ArrayList<DayVisitItem> getDayVisitData(String... strings) {
		// The arguments are never read; each call returns a new empty list.
		ArrayList<DayVisitItem> arrayList = new ArrayList<DayVisitItem>();
		return arrayList;
	}

	// 根据ID 获取员工拜访轨迹
	public ArrayList<EmployeeVisitData> getEmployeeVisitListByEmployeeId(
			String... strings) {
		// Like getDayVisitData, this returns a fresh empty list regardless of the arguments.
		ArrayList<EmployeeVisitData> arrayList = new ArrayList<EmployeeVisitData>();
		return arrayList;
	}

	// 获取渠道数据
	public ArrayList<Channel> getChanelList(String type) {

		ArrayList<Channel> arrayList;
		try {
			arrayList = new ArrayList<Channel>();

			SoapService soapService = GetWebService.SoapService("enumserver",
					"FindAll");

			List<String> head = new ArrayList<String>();
			// Header entries go in a fixed order (account, corp, employee); the same order is used
			// by both save methods.
			head.add(Header.getInstance(opcAplication).getAccountId());
			head.add(Header.getInstance(opcAplication).getCorpId());
			head.add(Header.getInstance(opcAplication).getEmployeeId());

			HashMap<String, Object> params = new HashMap<String, Object>();
			JSONObject data = new JSONObject();
			data.put("TypeCode", type);
			params.put("model", data.toString());

			String result = soapService
					.getResponseWebSerivce(head, params);

			// A response with no "{" is returned as an empty list without parsing, e.g. null, "[]"
			// or a bare status string.
			if (result != null && result.contains("{")) {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					String id = object.getString("Id");
					String name = object.getString("Name");
					arrayList.add(new Channel(id, name));
				}
			} else {
				arrayList = new ArrayList<Channel>();
			}

		} catch (JSONException e) {
			// A missing Id or Name in any element throws here, so entries parsed before it are
			// dropped and an empty list is returned.
			e.printStackTrace();
			arrayList = new ArrayList<Channel>();
		}

		return arrayList;
	}

	// 保存拜访信息
	public String saveVisitInfo(PointVisit pointVisit) {
		// Stays the failure text when building the JSON model throws; only JSONException is
		// caught.
		String result = "提交失败";
		try {
			SoapService soapService = GetWebService.SoapService("visitserver",
					"Save");
			List<String> head = new ArrayList<String>();
			head.add(Header.getInstance(opcAplication).getAccountId());
			head.add(Header.getInstance(opcAplication).getCorpId());
			head.add(Header.getInstance(opcAplication).getEmployeeId());
			HashMap<String, Object> params = new HashMap<String, Object>();
			JSONObject data = new JSONObject();
			data.put("LAT", pointVisit.getLatitude());
			data.put("LON", pointVisit.getLongitude());
			data.put("Address", pointVisit.getAddress());
			// The point's channel id is sent under the key VisitTypeId.
			data.put("VisitTypeId", pointVisit.getChannelId());
			data.put("City", pointVisit.getCity());
			data.put("PointId", pointVisit.getPointId());
			data.put("County", pointVisit.getCounty());
			data.put("Province", pointVisit.getProvince());
			data.put("Description",pointVisit.getDescription());
			params.put("model", data.toString());
			String response = soapService
					.getResponseWebSerivce(head, params);
			// Only an exact "1" counts as success; a null response counts as failure.
			if("1".equals(response)){
				result = "提交成功";
			}
			else{
				result = "提交失败";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 保存客户流失信息
	public String saveLose(PointLoseUp pointLoseUp) {
		// Same header, model and "1"-means-success check as saveVisitInfo, but sent to the Lost
		// operation.
		String result = "提交失败";
		try {
			SoapService soapService = GetWebService.SoapService("visitserver",
					"Lost");
			List<String> head = new ArrayList<String>();
			head.add(Header.getInstance(opcAplication).getAccountId());
			head.add(Header.getInstance(opcAplication).getCorpId());
			head.add(Header.getInstance(opcAplication).getEmployeeId());
			HashMap<String, Object> params = new HashMap<String, Object>();
			JSONObject data = new JSONObject();
			data.put("LAT", pointLoseUp.getLatitude());
			data.put("LON", pointLoseUp.getLongitude());
			data.put("Address", pointLoseUp.getAddress());
			// Here the channel id is sent as the loss reason, under the key ReasonId.
			data.put("ReasonId", pointLoseUp.getChannelId());
			data.put("City", pointLoseUp.getCity());
			data.put("PointId", pointLoseUp.getPointId());
			data.put("County", pointLoseUp.getCounty());
			data.put("Province", pointLoseUp.getProvince());
			data.put("Description", pointLoseUp.getDescription());
			params.put("model", data.toString());
			String response = soapService
					.getResponseWebSerivce(head, params);
			// Only an exact "1" counts as success; a null response counts as failure.
			if("1".equals(response)){
				result = "提交成功";
			}
			else{
				result = "提交失败";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
