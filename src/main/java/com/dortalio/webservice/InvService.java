/*
 * Wraps the invserver SOAP operations for stock documents. It saves a header with its product
 * lines, loads the lines for a point and date, checks whether any line has been filled in, loads a
 * document by id and pages through document dates. Every call builds the same header list
 * (account, corp and employee ids read from Header) and a body map with a single "model" entry
 * holding a JSON string, then passes both to a SoapService from GetWebService. Responses are
 * parsed with org.json, and any exception is caught so the method returns whatever default or
 * partial value it holds. The class is a lazily created singleton whose opcAplication is fixed by
 * the first getInstance call.
 */
package com.dortalio.webservice;

import com.dortalio.entity.Header;
import com.dortalio.entity.InvHeader;
import com.dortalio.entity.InvListItem;
import com.dortalio.entity.ParentForInv;
import com.dortalio.entity.ProductForInv;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.util.AllDate;
import com.dortalio.util.GetWebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvService {

	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static InvService invService;
	/**
	 * Sent as PageSize with every FindAll request, so each page of document dates holds at most
	 * this many entries as a string value.
	 */
	private static String pageSize = "10";
	/**
	 * Source of the ids read through Header.getInstance; it is set only inside getInstance.
	 */
	public OPCAplication opcAplication;
	
	/**
	 * Private so the only instance is the one getInstance creates.
	 */
	private InvService() {
		
	}
	
	/**
	 * The argument is used only on the first call; later calls return the same object, still bound
	 * to the first application, whatever they pass.
	 */
	public static InvService getInstance(OPCAplication opcAplication) {
		if (invService == null) {
			invService = new InvService();
			invService.opcAplication = opcAplication;
		}
		return invService;
	}
	
	/**
	 *保存或者修改库存
	 *@param	invHeader		库存单据头(门店、时间、地址、位置)
	 *@param	ProductForInv		库存明细行
	*/
	public String saveInv(final InvHeader invHeader,ArrayList<ProductForInv> ProductForInv) {
		// Returned when an exception is thrown before the server reply is compared, for example
		// when ProductForInv is null and the loop throws.
		String result = "提交失败";
		try {
			SoapService soapService = GetWebService.SoapService("invserver", "Save");
			List<String> headers = new ArrayList<String>();
			// Header values are positional (account, corp, employee); unlike the OpcLoadData
			// classes, no version entry is added here.
			headers.add(Header.getInstance(opcAplication).getAccountId());//accountId
			headers.add(Header.getInstance(opcAplication).getCorpId());//corpId
			headers.add(Header.getInstance(opcAplication).getEmployeeId());//employeeId
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			
			// org.json drops a key whose value is null, so a null getter leaves that field out of
			// the request rather than sending it empty.
			JSONObject param = new JSONObject();
			param.put("Id", invHeader.getId());
			param.put("PointId", invHeader.getPointId());
			param.put("DocDate", invHeader.getDocDate());
			param.put("Point", invHeader.getPointName());
			param.put("Address", invHeader.getAddress());
			param.put("LON", invHeader.getLongitude());
			param.put("LAT", invHeader.getLatitude());
			param.put("Province", invHeader.getProvince());
			param.put("City", invHeader.getCity());
			param.put("County", invHeader.getCounty());

			// One JSON object per product line, in list order; an empty list still sends "Lines"
			// as an empty array.
			JSONArray jsonArray = new JSONArray();
			JSONObject paramson;
			for(ProductForInv p : ProductForInv){
				paramson= new JSONObject();
				paramson.put("Id",p.getId());
				paramson.put("ProductId",p.getProductId());
				paramson.put("ProductName",p.getProductName());
				paramson.put("Spec",p.getSpecName());
				paramson.put("UOM",p.getUnit());
				// The local invNum maps to InvAmount and marketNum to SaleAmount, which the read
				// methods below map back the same way.
				paramson.put("InvAmount",p.getInvNum());
				paramson.put("ValidDate",p.getAvailabilityTime());
				paramson.put("SaleAmount",p.getMarketNum());
				jsonArray.put(paramson);
			}
			param.put("Lines", jsonArray);
			// The whole document, lines included, travels as one JSON string under "model", not as
			// a nested structure.
			bodys.put("model", param.toString());
			// Only a reply exactly equal to "1" gives the success text; any other reply gives a
			// shorter failure text than result, and a null reply throws and falls to result.
			return soapService.getResponseWebSerivce(headers, bodys).equals("1")?"提交成功":"失败";
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 依据日期返回库存的详细内容
	 * @param pointId 门店id
	 * @param date 时间
	*/
	public ArrayList<ProductForInv> getProductForInvByDate(String pointId, String date) {
		// Calls Init for a point and date; the returned list's element 0 is a placeholder holding
		// only the document Id, and the product lines follow from index 1.
		ArrayList<ProductForInv> list ;
		try {
			list = new ArrayList<ProductForInv>();
			SoapService soapService = GetWebService.SoapService("invserver", "Init");
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());//accountId
			headers.add(Header.getInstance(opcAplication).getCorpId());//corpId
			headers.add(Header.getInstance(opcAplication).getEmployeeId());//employeeId
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			
			JSONObject param = new JSONObject();
			param.put("PointId", pointId);
			param.put("DocDate", date);
			bodys.put("model", param.toString());
			String json = soapService.getResponseWebSerivce(headers, bodys);
			// A reply without "{" (null, empty or plain text) leaves the list empty, so size 0
			// means no document and size 1 means a document with no lines.
			if (json != null && json.contains("{")) {
				JSONObject jsonObject;
				JSONObject jsonObjectHeader = new JSONObject(json);
				// A missing "Id" or "Lines" throws here, and the catch block replaces the list
				// with an empty one.
				String headerId = jsonObjectHeader.getString("Id");
				JSONArray jsonArray = jsonObjectHeader.getJSONArray("Lines");
				ProductForInv p ;
				String id;
				String productId;
				String productName;
				String specName;
				String unit;
				String marketNum;
				String invNum;
				String availabilityTime;
				// The header placeholder is added before any line so it stays at index 0.
				p = new ProductForInv(headerId);
				list.add(p);
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					id = jsonObject.getString("Id");
					productId = jsonObject.getString("ProductId");
					productName = jsonObject.getString("ProductName");
					specName = jsonObject.getString("Spec");
					unit = jsonObject.getString("UOM");
					marketNum = jsonObject.getString("SaleAmount");
					invNum = jsonObject.getString("InvAmount");
					availabilityTime = jsonObject.getString("ValidDate");
					// The text "null" becomes "" for both amounts and the current time for
					// ValidDate; e.g. SaleAmount null, InvAmount "5", ValidDate null gives "",
					// "5", AllDate.getCurrentTime().
					p = new ProductForInv(id, 
							productId, productName, specName, unit, marketNum.equals("null")?"":marketNum, invNum.equals("null")?"":invNum,availabilityTime.equals("null")?AllDate.getCurrentTime():availabilityTime);
					list.add(p);
				}
			}
		} catch (Exception e) {
			// Discards any elements already added, so a failure on the third line still returns an
			// empty list rather than a partial one.
			list = new ArrayList<ProductForInv>();
		}
		return list;
	}
	
	/**
	 * 依据日期判断是否已填写库存数据
	 * @param pointId 门店id
	 * @param date 时间
	 * @return "have" 已有数据, "nohave" 没有数据, 出错时为空
	*/
	public String getProductForInvResultByDate(String pointId, String date) {
		// Also the result when the reply contains no "{", so "" covers both errors and an
		// unparseable reply.
		String result = "";
		try {
			SoapService soapService = GetWebService.SoapService("invserver", "Init");
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());//accountId
			headers.add(Header.getInstance(opcAplication).getCorpId());//corpId
			headers.add(Header.getInstance(opcAplication).getEmployeeId());//employeeId
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			
			JSONObject param = new JSONObject();
			param.put("PointId", pointId);
			param.put("DocDate", date);
			bodys.put("model", param.toString());
			String json = soapService.getResponseWebSerivce(headers, bodys);
			// Uses the same Init call as getProductForInvByDate but only inspects the three
			// fillable fields of each line.
			if (json != null && json.contains("{")) {
				JSONObject jsonObjectHeader = new JSONObject(json);
				JSONArray jsonArray = jsonObjectHeader.getJSONArray("Lines");
				JSONObject jsonObject;
				String marketNum;
				String invNum;
				String availabilityTime;
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					marketNum = jsonObject.getString("SaleAmount");
					invNum = jsonObject.getString("InvAmount");
					availabilityTime = jsonObject.getString("ValidDate");
					// A line counts as filled when any one of the three fields is not the text
					// "null"; e.g. lines [null,null,null] then ["3",null,null] return "have" at
					// the second line.
					if(!marketNum.equals("null") || !invNum.equals("null") || !availabilityTime.equals("null")){
						return "have";
					}
				}
				// Reached only after every line had all three fields equal to "null", or when
				// "Lines" is empty.
				result = "nohave";
			}
		} catch (Exception e) {
			result = "";
		}
		return result;
	}
	
	/**
	 * 返回库存的详细内容
	 * @param dateId 库存单据id
	*/
	public ArrayList<ProductForInv> getProductForInvById(String dateId) {
		// Created before the try, so an exception partway through the loop returns the placeholder
		// and the lines already added, unlike the Init variant, which resets to empty.
		ArrayList<ProductForInv> productForInvList = new ArrayList<ProductForInv>(); 
		try {
			// Find looks a document up by its id and yields the same shape: placeholder at index
			// 0, then one element per line.
			SoapService soapService = GetWebService.SoapService("invserver", "Find");
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());//accountId
			headers.add(Header.getInstance(opcAplication).getCorpId());//corpId
			headers.add(Header.getInstance(opcAplication).getEmployeeId());//employeeId
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			
			JSONObject param = new JSONObject();
			param.put("Id", dateId);
			bodys.put("model", param.toString());
			String json = soapService.getResponseWebSerivce(headers, bodys);
			if (json != null && json.contains("{")) {
				JSONObject jsonObject;
				JSONObject jsonObjectHeader = new JSONObject(json);
				String headerId = jsonObjectHeader.getString("Id");
				JSONArray jsonArray = jsonObjectHeader.getJSONArray("Lines");
				ProductForInv p ;
				String id;
				String productId;
				String productName;
				String specName;
				String unit;
				String marketNum;
				String invNum;
				String availabilityTime;
				p = new ProductForInv(headerId);
				productForInvList.add(p);
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					id = jsonObject.getString("Id");
					productId = jsonObject.getString("ProductId");
					productName = jsonObject.getString("ProductName");
					specName = jsonObject.getString("Spec");
					unit = jsonObject.getString("UOM");
					marketNum = jsonObject.getString("SaleAmount");
					invNum = jsonObject.getString("InvAmount");
					availabilityTime = jsonObject.getString("ValidDate");
					// Same "null" substitution as getProductForInvByDate: blank amounts and the
					// current time for a missing validity date.
					p = new ProductForInv(id, 
							productId, productName, specName, unit, marketNum.equals("null")?"":marketNum, invNum.equals("null")?"":invNum,availabilityTime.equals("null")?AllDate.getCurrentTime():availabilityTime);
					productForInvList.add(p);
				}
			}
		} catch (Exception e) {
		}
		return productForInvList;
	}
	
	/**
	 * 返回库存日期列表
	 * @param pointIdAndPindex 门店Id, 页号
	*/
	public ArrayList<ParentForInv> getInvDateList(String... pointIdAndPindex) {
		ArrayList<ParentForInv> pList = new ArrayList<ParentForInv>(); 
		try {
			SoapService soapService = GetWebService.SoapService("invserver", "FindAll");
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());//accountId
			headers.add(Header.getInstance(opcAplication).getCorpId());//corpId
			headers.add(Header.getInstance(opcAplication).getEmployeeId());//employeeId
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			// The varargs need at least two entries, point id then page index; fewer throws inside
			// the try and the method returns an empty list.
			param.put("PointId", pointIdAndPindex[0]);
			param.put("PageIndex", pointIdAndPindex[1]);
			param.put("PageSize", pageSize);
			bodys.put("model", param.toString());
			String json = soapService.getResponseWebSerivce(headers, bodys);
			// The reply is parsed as a JSON array; "[]" contains no "{", so an empty page skips
			// parsing and returns the empty list.
			if (json != null && json.contains("{")) {
				JSONObject jsonObject;
				JSONArray jsonArray = new JSONArray(json);
				ParentForInv p ;
				String id;
				String docDate;
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					id = jsonObject.getString("Id");
					docDate = jsonObject.getString("DocDate");
					p = new ParentForInv(id,docDate);
					pList.add(p);
				}
			}
		} catch (Exception e) {
		}
		return pList;
	}
	
	/**
	 * 返回库存列表数据(当前总是空列表)
	*/
	public ArrayList<InvListItem> getInvListItem(String... timeAndPointId) {
		// Ignores its arguments and makes no server call, so callers always receive a new empty
		// list.
		ArrayList<InvListItem> list = new ArrayList<InvListItem>(); 
		return list;
	}
}
