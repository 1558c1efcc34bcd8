/*
 * Client-side wrapper for the order service. Each request method builds a SoapService for one
 * remote method and sends three or four identity values from Header as SOAP header data. It also
 * sends a single body property, "model", holding a JSON string, then turns the reply text into
 * entity objects. Replies without a '{' are treated as no data; this includes the network-failure
 * text SoapService returns. Every request method catches all exceptions, so callers get an empty
 * list, an empty OrderConfirm or a fixed result string instead. One shared instance, made by
 * getInstance, holds the OPCAplication that each call hands to Header.
 */
package com.dortalio.webservice;

import android.util.Log;

import com.dortalio.entity.Category;
import com.dortalio.entity.Header;
import com.dortalio.entity.InvHeader;
import com.dortalio.entity.OrderConfirm;
import com.dortalio.entity.ProductForSo;
import com.dortalio.entity.SoListItem;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.pojo.SoHeader;
import com.dortalio.response.SoListResponse;
import com.dortalio.util.GetWebService;
import com.dortalio.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SoService {
	/** 每页显示条数 **/
	private static int PageSize = 20;

	/**
	 * Lazily created shared instance returned by getInstance.
	 */
	private static SoService soService;
	public OPCAplication opcAplication;

	private SoService() {
	}

	/**
	 * Only the first call creates the instance and stores its OPCAplication; later calls return
	 * the same object and ignore their argument.
	 */
	public static SoService getInstance(OPCAplication opcAplication) {
		if (soService == null) {
			soService = new SoService();
			soService.opcAplication = opcAplication;
		}
		return soService;
	}

	/**
	 * Calls Init for one page of products at a point, filtered by search text and category. The
	 * reply is a JSON array of products, each with a Lines array of per-category pricing that
	 * becomes Category objects on the ProductForSo. A missing key or a non-array reply throws
	 * inside the try, so the list keeps only the products parsed before the failure.
	 */
	public ArrayList<ProductForSo> getProductForSo(String pointId,
			String search, String pageIndex, String categoryId) {
		ArrayList<ProductForSo> productForSoList = new ArrayList<ProductForSo>();
		try {
			SoapService soap = GetWebService.SoapService("orderserver", "Init");
			// Order matters: SoapService reads entries 0, 1 and 2 as AccountId, CorpId and
			// EmployeeId, and a three-entry list gets no Version element.
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("PointId", pointId);
			param.put("SearchText", search);
			param.put("PageSize", PageSize + "");
			param.put("PageIndex", pageIndex);
			param.put("CategoryId", categoryId);
			// The whole query travels as one string body property named model, which SoapService
			// adds to the SOAP body.
			bodys.put("model", param.toString());
			String json = soap.getResponseWebSerivce(headers, bodys);
			// Non-JSON text, such as SoapService's network-failure message, takes this empty
			// branch and leaves the list empty.
			if (json == null || !json.contains("{")) {
			} else {
				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String productId = jsonObject.getString("ProductId");
					String productName = jsonObject.getString("ProductName");
					String spec = jsonObject.getString("Spec");
					String inv = jsonObject.getString("Inv");
					JSONArray jsonArrayson = jsonObject.getJSONArray("Lines");
					List<Category> list = new ArrayList<Category>();
					for (int j = 0; j < jsonArrayson.length(); j++) {
						Category c1 = new Category();
						JSONObject jsonObjectSon = jsonArrayson.getJSONObject(j);
						c1.setNum(jsonObjectSon.getString("Amount"));
						c1.setCategoryId(jsonObjectSon.getString("CategoryId"));
						c1.setName(jsonObjectSon.getString("CategoryName"));
						c1.setFixPrice(jsonObjectSon.getString("FixPrice"));
						c1.setPrice(jsonObjectSon.getString("Price"));
						c1.setSalePrice(jsonObjectSon.getString("SalePrice"));
						c1.setUom(jsonObjectSon.getString("UOM"));
						c1.setuOMId(jsonObjectSon.getString("UOMId"));
						list.add(c1);
					}
					// Id and the four trailing constructor fields are blank here, because the
					// prices live on the attached Category list instead.
					ProductForSo so = new ProductForSo("", productId, productName,
							spec, inv, "", "", "", "");
					so.setCategorys(list);
					productForSoList.add(so);
				}
			}
		} catch (Exception e) {
		}
		return productForSoList;
	}

	/**
	 * Calls Find for one page of lines of an existing order identified by soId. The reply is an
	 * object whose Lines array holds one flat row per product and category, each turned into a
	 * ProductForSo.
	 */
	public ArrayList<ProductForSo> getProductForSoById(String soId, String pageIndex) {
		ArrayList<ProductForSo> productForSoList = new ArrayList<ProductForSo>();
		try {
			SoapService soap = GetWebService.SoapService("orderserver", "Find");
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("Id", soId);
			param.put("PageIndex", pageIndex);
			param.put("PageSize", PageSize);
			bodys.put("model", param.toString());
			String json = soap.getResponseWebSerivce(headers, bodys);
			if (json == null || !json.contains("{")) {
			} else {
				JSONObject jsonO = new JSONObject(json);
				JSONArray jsonArray = jsonO.getJSONArray("Lines");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String id = jsonObject.getString("Id");
					String amount = jsonObject.getString("Amount");
					String productId = jsonObject.getString("ProductId");
					String productName = jsonObject.getString("ProductName");
					String freeAmount = jsonObject.getString("FreeAmount");
					String spec = jsonObject.getString("Spec");
					String inv = jsonObject.getString("Inv");
					String uom = jsonObject.getString("UOM");
					String price = jsonObject.getString("Price");
					String categoryId = jsonObject.getString("CategoryId");
					String categoryName = jsonObject.getString("CategoryName");
					String fixPrice = jsonObject.getString("FixPrice");
					// getString returns the text "null" for a JSON null, so amount and free amount
					// are blanked to empty strings; the other fields keep that text.
					ProductForSo so = new ProductForSo(id, productId, productName, spec,
							inv, uom, amount.equals("null")?"":amount, 
									freeAmount.equals("null")?"":freeAmount,
											price, categoryId, categoryName);
					so.setFixPrice(fixPrice);
					productForSoList.add(so);
				}
			}
		} catch (Exception e) {
		}
		return productForSoList;
	}

	/**
	 * params[0] is the point id and params[1] the page index. Fewer than two arguments throws
	 * inside the try, and the empty list is returned. The reply is mapped by Gson onto
	 * SoListResponse, and its result list replaces the empty one.
	 */
	public List<SoHeader> getSoList(String... params) {
		List<SoHeader> list = new ArrayList<SoHeader>();
		try {
			SoapService soap = GetWebService.SoapService("orderserver", "FindAll");
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());
			// A fourth entry makes SoapService add its own Version element; only the list size
			// matters there, not this value.
			headers.add(Header.getInstance(opcAplication).getVersion());
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("PointId", params[0]);
			param.put("PageIndex", params[1]);
			param.put("PageSize", PageSize);
			bodys.put("model", param.toString());
			String json = soap.getResponseWebSerivce(headers, bodys);
			if (json == null || !json.contains("{")) {
			} else {
				SoListResponse response = GsonUtils.fromJson(json,SoListResponse.class);
				list = response.getResult();
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Same FindAll call as getSoList with the arguments in another order: params[0] is the page
	 * index and params[1] the search text.
	 */
	public ArrayList<SoHeader> getSoList2(String... params) {
		ArrayList<SoHeader> list = new ArrayList<>();
		try {
			SoapService soap = GetWebService.SoapService("orderserver", "FindAll");
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());
			headers.add(Header.getInstance(opcAplication).getVersion());
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("PageIndex", params[0]);
			// org.json removes a key when its value is null, so no PointId is sent at all.
			param.put("PointId", null);
			param.put("SearchText", params[1]);
			param.put("PageSize", PageSize);
			bodys.put("model", param.toString());

			String json = soap.getResponseWebSerivce(headers, bodys);			
			if (json == null || !json.contains("{")) {
			} else {
				SoListResponse response = GsonUtils.fromJson(json,SoListResponse.class);
				// If the result is not an ArrayList, the cast throws, is caught, and the empty
				// list is returned.
				list = (ArrayList<SoHeader>) response.getResult();
			}
		} catch (Exception e) {
		}
		return list;
	}

	public ArrayList<SoListItem> getSoListItem(String... param) {
		ArrayList<SoListItem> list = new ArrayList<SoListItem>();
		return list;
	}

	/**
	 * Sends an order header and its product lines to Save. A reply of exactly "1" gives the
	 * success text; any other reply, including the network-failure text, gives the failure text
	 * that result starts with.
	 */
	public String save(InvHeader header, ArrayList<ProductForSo> list) {
		String result = "提交失败";
		try {
			SoapService soap = GetWebService.SoapService("orderserver", "Save");
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());

			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("Id", header.getId());
			param.put("PointId", header.getPointId());
			param.put("DocDate", header.getDocDate());
			param.put("Point", header.getPointName());
			param.put("Address", header.getAddress());
			param.put("LON", header.getLongitude());
			param.put("LAT", header.getLatitude());
			param.put("Province", header.getProvince());
			param.put("City", header.getCity());
			param.put("County", header.getCounty());
			JSONArray jsonArray = new JSONArray();
			// One line object per product; FreeAmount is taken from getZpNum, beside the ordinary
			// quantity in Amount.
			for (ProductForSo p : list) {
				JSONObject paramson = new JSONObject();
				paramson.put("Id", p.getId());
				paramson.put("ProductId", p.getProductId());
				paramson.put("ProductName", p.getProductName());
				paramson.put("Spec", p.getSpecName());
				paramson.put("UOM", p.getUnit());
				paramson.put("Amount", p.getNum());
				paramson.put("FreeAmount", p.getZpNum());
				jsonArray.put(paramson);
			}
			param.put("Lines", jsonArray);
			bodys.put("model", param.toString());
			String json = soap.getResponseWebSerivce(headers, bodys);
			return json.equals("1")?"提交成功":"提交失败";
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Saves the category lines of one product for the point id given. Each Category becomes a line
	 * carrying the product's ProductId. Only a reply equal to the fixed error text maps to the
	 * failure string; any other reply maps to the success string.
	 */
	public String saveOneOrder(String id,ProductForSo p) {
		String result = "提交失败";
		try {
			SoapService soap = GetWebService.SoapService("orderserver", "Save");
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());

			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("PointId", id);
			JSONArray jsonArray = new JSONArray();
			for(Category c:p.getCategorys()){
				JSONObject paramson = new JSONObject();
				paramson.put("CategoryId", c.getCategoryId());
				paramson.put("CategoryName", c.getName());
				paramson.put("Id", c.getId());
				paramson.put("Price", c.getPrice());
				paramson.put("Amount", c.getNum());
				paramson.put("ProductId", p.getProductId());
				paramson.put("SalePrice", c.getSalePrice());
				paramson.put("UOMId", c.getuOMId());
				jsonArray.put(paramson);
			}
			param.put("Lines", jsonArray);
			bodys.put("model", param.toString());
			Log.i("Test", param.toString());
			String json = soap.getResponseWebSerivce(headers, bodys);
			return json.equals("捕获异常")?"提交失败":"成功";
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * type is used as the remote method name. "FindNew" sends the value as PointId, and any other
	 * type sends the same value as the order Id.
	 */
	public OrderConfirm findNewOrder(String pointId,String type) {
		OrderConfirm confirm = new OrderConfirm();
		ArrayList<ProductForSo> productForSoList = new ArrayList<ProductForSo>();	
		try {
			SoapService soap = GetWebService.SoapService("orderserver", type);
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			if(type.equals("FindNew")){
				param.put("PointId", pointId);
			}else{
				param.put("Id", pointId);
			}
			bodys.put("model", param.toString());
			String json = soap.getResponseWebSerivce(headers, bodys);
			Log.i("Test", json);
			// When the reply has no '{', the confirm is returned with no fields and no line list
			// set.
			if (json == null || !json.contains("{")) {
			} else {
				JSONObject jsonO = new JSONObject(json);
				String rcvPerson = jsonO.getString("RcvPerson");
				String rcvPhone = jsonO.getString("RcvPhone");
				String rcvAddress = jsonO.getString("RcvAddress");
				String totalMoney = jsonO.getString("TotalMoney");
				String discountMoney = jsonO.getString("DiscountMoney");
				String tradeMoney = jsonO.getString("TradeMoney");
				String description = jsonO.getString("Description");
				String status = jsonO.getString("Status");
				String docDate = jsonO.getString("DocDate");
				String id = jsonO.getString("Id");		
				String pId = jsonO.getString("PointId");
				String fixPriceH = jsonO.getString("FixPrice");
				JSONArray jsonArray = jsonO.getJSONArray("Lines");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String oid = jsonObject.getString("Id");
					String productId = jsonObject.getString("ProductId");
					String amount = jsonObject.getString("Amount");
					String productName = jsonObject.getString("ProductName");
					String freeAmount = jsonObject.getString("FreeAmount");
					String spec = jsonObject.getString("Spec");
					String inv = jsonObject.getString("Inv");
					String uom = jsonObject.getString("UOM");
					String price = jsonObject.getString("Price");
					String categoryId = jsonObject.getString("CategoryId");
					String categoryName = jsonObject.getString("CategoryName");
					String fixPrice = jsonObject.getString("FixPrice");
					ProductForSo so = new ProductForSo(oid, productId, productName,
							spec, inv, uom,
							amount.equals("null") ? "" : amount,
							freeAmount.equals("null") ? "" : freeAmount, price,
							categoryId.equals("null") ? null : categoryId,
							categoryName);
					so.setFixPrice(fixPrice);
					productForSoList.add(so);
				}				
				// Header fields get the same "null"-to-empty treatment, but Status, Id, FixPrice
				// and PointId keep the raw text.
				confirm.setAddress(rcvAddress.equals("null")?"":rcvAddress);
				confirm.setDescription(description.equals("null")?"":description);
				confirm.setDocDate(docDate.equals("null")?"":docDate);
				confirm.setTotalMoney(totalMoney.equals("null")?"":totalMoney);
				confirm.setDiscountMoney(discountMoney.equals("null")?"":discountMoney);
				confirm.setTradeMoney(tradeMoney.equals("null")?"":tradeMoney);
				confirm.setStatus(status);
				confirm.setId(id);
				confirm.setFixPriceH(fixPriceH);
				confirm.setPointId(pId);
				confirm.setRcvPhone(rcvPhone.equals("null")?"":rcvPhone);
				confirm.setRcvPerson(rcvPerson.equals("null")?"":rcvPerson);
				confirm.setSoList(productForSoList);
				return confirm;
			}
		 }catch(Exception e){
			 confirm.setSoList(productForSoList);
		 }
		 return confirm;
	}

	/**
	 * Submits a confirmed order and returns the raw reply text. This is the server's answer,
	 * SoapService's network-failure text, or "0" when building the request throws.
	 */
	public String saveConfirm(OrderConfirm orderConfirm) {
		String result = "0";
		try {

			SoapService soap = GetWebService.SoapService("orderserver", "Submit");
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("PointId", orderConfirm.getPointId());
			// The submit type is sent as Status, not the Status value that findNewOrder read back.
			param.put("Status", orderConfirm.getSubmitType());
			param.put("DocDate", orderConfirm.getDocDate());
			param.put("Id", orderConfirm.getId());
			param.put("RcvPerson", orderConfirm.getRcvPerson());
			param.put("RcvPhone", orderConfirm.getRcvPhone());
			param.put("RcvAddress", orderConfirm.getRcvAddress());
			param.put("TotalMoney", orderConfirm.getTotalMoney());
			param.put("DiscountMoney", orderConfirm.getDiscountMoney());
			param.put("TradeMoney", orderConfirm.getTradeMoney());
			param.put("Description", orderConfirm.getDescription());
			param.put("Address", orderConfirm.getAddress());
			param.put("LON", orderConfirm.getLongitude());
			param.put("LAT", orderConfirm.getLatitude());
			param.put("Province", orderConfirm.getProvince());
			param.put("City", orderConfirm.getCity());
			param.put("County", orderConfirm.getCounty());
			param.put("DocTypeCode", orderConfirm.getDocTypeCode());
			JSONArray jsonArray = new JSONArray();
			// A null line list throws in the loop, and the method returns "0".
			ArrayList<ProductForSo> list = orderConfirm.getSoList();
			
			for (ProductForSo so : list) {							
				JSONObject paramson = new JSONObject();
				paramson.put("Id", so.getId());
				paramson.put("ProductId", so.getProductId());
				paramson.put("Price", so.getPrice());
				paramson.put("Amount", so.getNum());
				paramson.put("FreeAmount", so.getZpNum());
				paramson.put("CategoryId", so.getCategoryId());
				paramson.put("CategoryName", so.getCategoryName());
				paramson.put("UOMId", so.getUnitId());
				jsonArray.put(paramson);
			}
			param.put("Lines", jsonArray);
			bodys.put("model", param.toString());
			result = soap.getResponseWebSerivce(headers, bodys);

		} catch (Exception e) {
		}
		return result;
	}
}
