/*
 * Reads notices from the noticeserver SOAP service: one page of notice summaries matching a search
 * text, and the full Info text of a single notice. Both methods send the account, corp and
 * employee ids as headers and a body whose "model" entry is a JSON string, then parse the reply
 * with org.json. Exceptions are caught, so callers get a list holding whatever was parsed before
 * the failure, or an empty string. Instances come only from a lazily created singleton bound to
 * the application passed on the first getInstance call.
 */
package com.dortalio.webservice;

import com.dortalio.entity.Header;
import com.dortalio.entity.Notice;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.util.GetWebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeService {
	
	public OPCAplication opcAplication;
	private static NoticeService noticeService = null;
	/**
	 * Sent as PageSize with every FindAll request, so a page holds at most fifteen notices.
	 */
	private static String PageSize = "15";
	
	private NoticeService(){
		
	}
	
	/**
	 * Only the first call stores its argument; later calls return the existing instance unchanged.
	 */
	public static NoticeService getInstance(OPCAplication opcAplication){
		if (noticeService == null) {
			noticeService = new NoticeService();
			noticeService.opcAplication = opcAplication;
		}
		return noticeService;
	}

	/**
	 * 根据关键字及PageIndex返回Header列表
	 * @param searchTextAndIndex 关键字, 页号
	 * @return ArrayList<Notice>  
	*/
	public ArrayList<Notice> getNoticeHeaderList(String... searchTextAndIndex) {
		// Created before the try, so a failure on a later element returns the notices already
		// parsed.
		ArrayList<Notice> noticeList = new ArrayList<Notice>(); 
		try {
			SoapService soapService = GetWebService.SoapService("noticeserver", "FindAll");
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());//accountId
			headers.add(Header.getInstance(opcAplication).getCorpId());//corpId
			headers.add(Header.getInstance(opcAplication).getEmployeeId());//employeeId
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			// The varargs need at least two entries, search text then page index; fewer throws and
			// yields an empty list.
			param.put("SearchText", searchTextAndIndex[0]);//搜索框
			param.put("PageIndex", searchTextAndIndex[1]);//页号
			param.put("PageSize", PageSize);//每页数量
			bodys.put("model", param.toString());
			String json = soapService.getResponseWebSerivce(headers, bodys);
			// The reply is read as a JSON array; "[]" has no "{" and returns the empty list
			// without parsing.
			if (json != null && json.contains("{")) {
				JSONObject jsonObject;
				JSONArray jsonArray = new JSONArray(json);
				String id;
				String caption;
				String pubBeginDate;
				Notice notice ;
				for(int i = 0; i < jsonArray.length(); i++){
					jsonObject = jsonArray.getJSONObject(i);
					id = jsonObject.getString("Id");
					caption = jsonObject.getString("Caption");
					pubBeginDate = jsonObject.getString("PubBeginDate");
					notice = new Notice(id,caption,pubBeginDate);
					noticeList.add(notice);
				}
			}
		} catch (Exception e) {
		}
		return noticeList;
	}
	
	/**
	 * 根据ID返回Notice
	 * @param id 公告ID
	 * @return String info内容  
	*/
	public String getNoticeInfoById(String id) {
		// Stays empty when the reply has no "{" or when "Info" is missing, since getString throws
		// and the exception is caught.
		String info = "";
		try {
			SoapService soapService = GetWebService.SoapService("noticeserver", "Find");
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());//accountId
			headers.add(Header.getInstance(opcAplication).getCorpId());//corpId
			headers.add(Header.getInstance(opcAplication).getEmployeeId());//employeeId
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("Id",id);
			bodys.put("model", param.toString());
			String json = soapService.getResponseWebSerivce(headers, bodys);
			if (json != null && json.contains("{")) {
				JSONObject jsonObject = new JSONObject(json);
				info = jsonObject.getString("Info");
			}
		} catch (Exception e) {
		}
		return info;
	}
	
}
