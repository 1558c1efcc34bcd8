/*
 * Client for the "pointserver" point records and the "enumserver" lookup lists, held as a single
 * shared instance. Each search method puts a different set of filter fields into the JSON "model"
 * parameter, sends it with the three identity headers, and passes the reply text to parseListJSON.
 * A lookup by id goes through parsePointJSON instead. create() saves one Point, and the
 * getChanelList variants fetch enum entries, either parsed or as raw JSON. The instance keeps the
 * application object from its first getInstance call and a fixed page size of "10". Errors come
 * back as an empty list, a blank Point, null or the text "失败" ("failed") rather than as
 * exceptions.
 */
package com.dortalio.webservice;

import android.util.Log;

import com.dortalio.dto.FindPointCondition;
import com.dortalio.entity.Channel;
import com.dortalio.entity.Header;
import com.dortalio.entity.Point;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.response.FindPointEmumsResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.GetWebService;
import com.dortalio.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointService {

	/**
	 * Set only when getInstance first creates the instance. Later calls passing a different
	 * application object do not replace it.
	 */
	public OPCAplication opcAplication;

	private PointService() {
	}

	private static PointService pointService = null;
	/**
	 * Page size sent as the string "10" by findByNameOrTelOrLink and findByNameOrTelOrLink2.
	 * getAllPointByCondition and findByNameOrTelOrLinkForDistribute take the size from the caller
	 * instead.
	 */
	private static String PageSize = "10";

	/**
	 * Lazily creates the shared instance on first call, and every later call returns that same
	 * object.
	 */
	public static PointService getInstance(OPCAplication opcAplication) {
		if (pointService == null) {
			pointService = new PointService();
			pointService.opcAplication = opcAplication;
		}
		return pointService;
	}

	public String create(Point point) {
		String str;
		// Stays "失败" ("failed") if anything throws. Only the reply "1" turns it into "成功"
		// ("succeeded").
		String resultStr = "失败";
		try {
			SoapService s = GetWebService.SoapService("pointserver", "Save");
			// 设置主机头列表
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());

			// 组装参数
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("Address", point.getAddress());
			// LAT is filled from the latitude getter and LON from the longitude getter. Keep that
			// pairing if fields are reordered.
			param.put("LAT", point.getLatitude());
			param.put("LON", point.getLongitude());
			param.put("Province", point.getProvince());
			param.put("City", point.getCity());
			param.put("County", point.getCounty());
			param.put("ChannelId", point.getChannelId());
			param.put("Id", point.getId());
			param.put("Channel", point.getChannelName());
			param.put("HouseNumber", point.getDoorNum());
			param.put("LinkPerson", point.getLinkPerson());
			param.put("Name", point.getName());
			param.put("TelePhone", point.getTelePhone());
			bodys.put("model", param.toString());
			str = s.getResponseWebSerivce(headers, bodys);
			// A null reply throws here. The empty catch below then returns the default "失败".
			if (str.equals("1")) {
				resultStr = "成功";
			} else {
				resultStr = "失败";
			}
		} catch (Exception e) {
		}
		return resultStr;
	}

	/**
	 * Expects a JSON array of point objects. The "{" check makes an empty array "[]", null or
	 * plain-text reply yield an empty list.
	 */
	private ArrayList<Point> parseListJSON(String str) {
		ArrayList<Point> list = new ArrayList<Point>();
		try {
			if (str != null && str.contains("{")) {
				JSONArray jsonArray = new JSONArray(str);
				// A missing key in any element makes getString throw. The catch sits outside the
				// loop, so points parsed before the bad element are kept and the rest are dropped.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String id = jsonObject.getString("Id");
					String code = jsonObject.getString("Code");
					String name = jsonObject.getString("Name");
					String linkPerson = jsonObject.getString("LinkPerson");
					String telePhone = jsonObject.getString("TelePhone");
					String address = jsonObject.getString("Address");
					String doorNum = jsonObject.getString("HouseNumber");
					String channelId = jsonObject.getString("ChannelId");
					String channelName = jsonObject.getString("Channel");
					String statusId = jsonObject.getString("StatusId");
					String statusName = jsonObject.getString("Status");
					String abcId = jsonObject.getString("AbcId");
					String abcName = jsonObject.getString("Abc");
					String province = jsonObject.getString("Province");
					String city = jsonObject.getString("City");
					String county = jsonObject.getString("County");
					String description = jsonObject.getString("Description");
					// The value is discarded, but the key must still exist or parsing stops at
					// this element. The visit status actually stored is derived from LastVisit
					// below.
					jsonObject.getString("VisitStatus");
					String latitude = jsonObject.getString("LAT");
					String longitude = jsonObject.getString("LON");
					String employee = jsonObject.getString("Employee");
					String orgFullName = jsonObject.getString("OrgFullName");
					String lastVisit = jsonObject.getString("LastVisit");

					// Address and house number are joined with no separator. For example, "Main St
					// " + "12" becomes "Main St 12".
					Point temp = new Point(id, code, name, linkPerson,
							telePhone, address + doorNum, description,
							channelId, channelName, description, province,
							city, county, longitude, latitude);
					temp.setAbcId(abcId);
					temp.setAbcName(abcName);
					temp.setStatusId(statusId);
					temp.setStatusName(statusName);
					// Visit status is computed by AllDate.getDisanceDayByDate from the LastVisit
					// text, with an empty second argument.
					temp.setVisitStatus(AllDate.getDisanceDayByDate(lastVisit,
							""));
					temp.setEmployee(employee);
					temp.setOrgFullName(orgFullName);
					temp.setLastVisit(lastVisit);
					
					list.add(temp);
				}
			}

		} catch (Exception e) {
		}
		return list;
	}

	// 查找找人,设置参数
	public ArrayList<Point> findByNameOrTelOrLink(String... args) {
		String str;
		ArrayList<Point> list;
		try {
			SoapService s = GetWebService.SoapService("pointserver", "FindAll");
			// 设置主机头列表
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());
			

			// 组装参数
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("SearchText", args[0]);
			param.put("PageIndex", args[1]);
			// Restricts the search to the employee in the current identity headers.
			param.put("EmployeeId", Header.getInstance(opcAplication)
					.getEmployeeId());
			param.put("PageSize", PageSize);
			bodys.put("model", param.toString());
			str = s.getResponseWebSerivce(headers, bodys);
			list = parseListJSON(str);
		} catch (JSONException e1) {
			list = new ArrayList<Point>();
		}
		return list;
	}

	/**
	 * Filters depend on the argument count. Two arguments send text and page only. Four add
	 * VisitDay, VisitStatus and Type "Sub". Five add VisitDay, VisitStatus and args[4] as
	 * EmployeeId, without Type. Any other count behaves like two, though fewer than two still
	 * throws.
	 */
	public ArrayList<Point> findByNameOrTelOrLink2(String... args) {
		String str;
		ArrayList<Point> list;
		try {
			SoapService s = GetWebService.SoapService("pointserver", "FindAll");
			// 设置主机头列表
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());

			// 组装参数
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("SearchText", args[0]);
			param.put("PageIndex", args[1]);
			if (args.length == 2) {
				param.put("PageSize", PageSize);
			} else if (args.length == 4) {
				// The label "全部" ("all") is sent as an empty VisitDay. For example,
				// ("abc","1","全部","0") sends VisitDay "" and VisitStatus "0".
				param.put("VisitDay",
						"全部".equals(args[2]) == true ? "" : args[2]);
				param.put("VisitStatus", args[3]);
				param.put("PageSize", PageSize);
				param.put("Type", "Sub");
			} else if (args.length == 5) {
				param.put("VisitDay",
						"全部".equals(args[2]) == true ? "" : args[2]);
				param.put("VisitStatus", args[3]);
				param.put("EmployeeId", args[4]);
				param.put("PageSize", PageSize);
			} else {
				param.put("PageSize", PageSize);
			}
			bodys.put("model", param.toString());
			str = s.getResponseWebSerivce(headers, bodys);
			list = parseListJSON(str);
		} catch (JSONException e1) {
			list = new ArrayList<Point>();
		}
		return list;
	}

	// 查找找人,设置参数
	public List<Point> getAllPointByCondition(FindPointCondition condition) {
		String str;
		ArrayList<Point> list;
		try {
			SoapService s = GetWebService.SoapService("pointserver", "FindAll");
			// 设置主机头列表
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());

			// 组装参数
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("SearchText", condition.getSearchText());
			param.put("PageIndex", condition.getPageIndex());
			param.put("PageSize", condition.getPageSize());
			bodys.put("model", param.toString());
			str = s.getResponseWebSerivce(headers, bodys);
			list = parseListJSON(str);
		} catch (JSONException e1) {
			list = new ArrayList<Point>();
		}
		return list;
	}

	/**
	 * Needs five arguments in order: text, page index, page size, visit day, visit status. The
	 * employee id is taken from the identity headers, not from the arguments.
	 */
	public ArrayList<Point> findByNameOrTelOrLinkForDistribute(String... args) {
		String str;
		ArrayList<Point> list;
		try {
			SoapService s = GetWebService.SoapService("pointserver", "FindAll");
			// 设置主机头列表
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());

			// 组装参数
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("SearchText", args[0]);
			param.put("PageIndex", args[1]);
			param.put("PageSize", args[2]);
			param.put("VisitDay", "全部".equals(args[3]) == true ? "" : args[3]);
			param.put("VisitStatus", args[4]);
			param.put("EmloyeeId", Header.getInstance(opcAplication)
					.getEmployeeId());
			bodys.put("model", param.toString());
			str = s.getResponseWebSerivce(headers, bodys);
			list = parseListJSON(str);
		} catch (JSONException e1) {
			list = new ArrayList<Point>();
		}
		return list;
	}

	/**
	 * Searches by two corner coordinates, passed as longitude 1, latitude 1, longitude 2, latitude
	 * 2, with no paging fields.
	 */
	public ArrayList<Point> findByLON(String... args) {
		String str;
		ArrayList<Point> list;
		try {
			SoapService s = GetWebService.SoapService("pointserver", "FindAll");
			// 设置主机头列表
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());

			// 组装参数
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("LON1", args[0]);
			param.put("LAT1", args[1]);
			param.put("LON2", args[2]);
			param.put("LAT2", args[3]);
			bodys.put("model", param.toString());
			str = s.getResponseWebSerivce(headers, bodys);
			list = parseListJSON(str);
		} catch (JSONException e1) {
			list = new ArrayList<Point>();
		}
		return list;
	}

	/**
	 * Arguments are province, city and county, in that order.
	 */
	public ArrayList<Point> findByAdd(String... args) {
		String str;
		ArrayList<Point> list;
		try {
			SoapService s = GetWebService.SoapService("pointserver", "FindAll");
			// 设置主机头列表
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());

			// 组装参数
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("Provice", args[0]);
			param.put("City", args[1]);
			param.put("County", args[2]);
			bodys.put("model", param.toString());
			str = s.getResponseWebSerivce(headers, bodys);
			list = parseListJSON(str);
		} catch (JSONException e1) {
			list = new ArrayList<Point>();
		}
		return list;
	}

	/**
	 * Fetches one point by id. The reply is parsed as a single object, not an array.
	 */
	public Point getCurrentPointById(String id) {
		String str;
		Point point;
		try {
			SoapService s = GetWebService.SoapService("pointserver", "Find");
			// 设置主机头列表
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());

			// 组装参数
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("Id", id);
			bodys.put("model", param.toString());
			str = s.getResponseWebSerivce(headers, bodys);
			point = parsePointJSON(str);
		} catch (JSONException e1) {
			// Only a JSONException from building the request lands here. Parse failures are
			// absorbed inside parsePointJSON.
			point = new Point();
		}
		return point;
	}

	public ArrayList<Channel> getChanelList() {
		String str;
		ArrayList<Channel> list;
		try {
			list = new ArrayList<Channel>();

			SoapService s = GetWebService.SoapService("enumserver", "FindAll");
			// 设置主机头列表
			List<String> headers = new ArrayList<String>();

			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());

			// 组装参数
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("TypeCode", "Channel");
			bodys.put("model", param.toString());
			str = s.getResponseWebSerivce(headers, bodys);
			// A reply without "{" gives an empty list. A malformed entry throws and is caught
			// below, also giving an empty list rather than a partial one.
			if (str != null && str.contains("{")) {
				JSONArray jsonArray = new JSONArray(str);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String id = jsonObject.getString("Id");
					String name = jsonObject.getString("Name");
					list.add(new Channel(id, name));
				}
			} else {
				list = new ArrayList<Channel>();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = new ArrayList<Channel>();
		}
		return list;
	}

	/**
	 * Requests four enum groups in one call by joining their type codes with commas. The reply is
	 * mapped with Gson onto FindPointEmumsResponse.
	 */
	public FindPointEmumsResponse getChanelList2() {
		String str;
		FindPointEmumsResponse tempObject;
		try {
			SoapService s = GetWebService.SoapService("enumserver", "FindAll2");

			// 设置主机头列表
			List<String> headers = new ArrayList<String>();

			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());
			// This FindAll2 call sends a fourth, empty header. SignService.sign2 puts "2.0" in the
			// same position.
			headers.add("");

			// 组装参数
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("TypeCode", "Channel,CustStatus,CustABC,VisitFreq");
			bodys.put("model", param.toString());
			str = s.getResponseWebSerivce(headers, bodys);

			if (str != null && str.contains("{")) {
				tempObject = GsonUtils.fromJson(str,
						FindPointEmumsResponse.class);
			} else {
				// Null, not an empty object, when the reply holds no JSON object. Callers must
				// check for null.
				tempObject = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			tempObject = null;
		}
		return tempObject;
	}

	
	/**
	 * Same request as getChanelList2 but with a caller-chosen type code, returning the raw JSON
	 * text for the caller to parse. It also logs the reply under the tag "Test".
	 */
	public String getChanelList3(String type) {
		String str;
		try {
			SoapService s = GetWebService.SoapService("enumserver", "FindAll2");

			// 设置主机头列表
			List<String> headers = new ArrayList<String>();

			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());
			headers.add("");

			// 组装参数
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("TypeCode", type);
			bodys.put("model", param.toString());
			str = s.getResponseWebSerivce(headers, bodys);
			Log.i("Test", "----" + str);

			if (str != null && str.contains("{")) {
				return str;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Starts from a blank Point and replaces it only after every field has been read. A missing
	 * key therefore leaves the blank Point.
	 */
	private Point parsePointJSON(String str) {
		Point point = new Point();
		try {
			if (str != null && str.contains("{")) {
				JSONObject jsonObject = new JSONObject(str);
				String id = jsonObject.getString("Id");
				String code = jsonObject.getString("Code");
				String name = jsonObject.getString("Name");
				String linkPerson = jsonObject.getString("LinkPerson");
				String telePhone = jsonObject.getString("TelePhone");
				String address = jsonObject.getString("Address");
				String doorNum = jsonObject.getString("HouseNumber");
				String channelId = jsonObject.getString("ChannelId");
				String channelName = jsonObject.getString("Channel");
				String province = jsonObject.getString("Province");
				String city = jsonObject.getString("City");
				String county = jsonObject.getString("County");
				// The description is always empty for single lookups, even if the reply carries
				// one.
				String description = "";
				String latitude = jsonObject.getString("LAT");
				String longitude = jsonObject.getString("LON");
				point = new Point(id, code, name, linkPerson, telePhone,
						address, doorNum, channelId, channelName, description,
						province, city, county, longitude, latitude);
			} else {
				// 查询失败
				point.setErrorInfo(str);
			}

		} catch (Exception e) {

		}
		return point;
	}
}
