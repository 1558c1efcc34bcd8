/*
 * An AsyncTask that makes the same call as OpcLoadData, with the account, corp, employee and "2.0"
 * headers and a Gson body. It parses a reply containing "{" into the class named by classNameUrl.
 * Any other non-null reply is stored as an OffLineData row through OffLineDataDao, and a
 * SaveResponse with result and status "1" is returned. The stored row keeps the server and method
 * names, the JSON body, the employee id, the request class name, a random UUID and the app
 * version. OpcUpOffLineData.upOffLineData reads those same server, method and JSON fields to send
 * the request again.
 */
package com.dortalio.webservice;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.dortalio.dao.OffLineDataDao;
import com.dortalio.entity.Header;
import com.dortalio.entity.OffLineData;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.request.BaseRequest;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.GetWebService;
import com.dortalio.util.GsonUtils;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 加载数据或者本地保存
 */
public class OpcLoadDataOrSave<T, K> extends AsyncTask<T, Void, K> {

	private LoadDataFromServer server;
	private OPCAplication opcAplication;
	private String classNameUrl;

	public OpcLoadDataOrSave(LoadDataFromServer server, OPCAplication opcAplication, String classNameUrl) {
		this.server = server;
		this.opcAplication = opcAplication;
		this.classNameUrl = classNameUrl;
	}

	@Override
	protected K doInBackground(T... params) {
		K k = null;
		try {
			// params[0] must be a BaseRequest; T only says what execute() accepts.
			BaseRequest br = (BaseRequest) params[0];
			SoapService soapService = GetWebService
					.SoapService(br.getServerName(), br.getMethorName());
			List<String> headers = new ArrayList<String>();
			headers.add(Header.getInstance(opcAplication).getAccountId());// accountId
			headers.add(Header.getInstance(opcAplication).getCorpId());// corpId
			headers.add(Header.getInstance(opcAplication)
					.getEmployeeId());// employeeId
			headers.add("2.0");// version
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			String json = GsonUtils.toJson(params[0]);
			if (json != null && !"".equals(json)) {
				bodys.put("model", json);
				Log.i("Test", "request" + json);
				String result = soapService.getResponseWebSerivce(headers,
						bodys);
				Log.i("Test", "response" + result);
				// A null reply throws here and is caught, so it yields null and is not saved
				// locally.
				if (result.contains("{")) {
					k = (K) GsonUtils.fromJson(result,
							Class.forName(classNameUrl));
				} else {
					// 执行保存过程
					OffLineDataDao dao = new OffLineDataDao(opcAplication);
					OffLineData offLineData = new OffLineData();
					offLineData.setDatastatus("1");
					offLineData.setEmployeeId(Header.getInstance(opcAplication)
							.getEmployeeId());
					offLineData.setJson(json);
					offLineData.setMethod(br.getMethorName());
					offLineData.setServer(br.getServerName());
					// A fresh random UUID per stored request gives each offline row its own id.
					offLineData.setUuId(UUID.randomUUID().toString());
					offLineData.setUrl((br.getClass().getName()));
					// getPackageInfo can throw before the insert, in which case nothing is stored
					// and k stays null.
					PackageManager pm = opcAplication.getPackageManager();
					PackageInfo info = pm.getPackageInfo(
							opcAplication.getPackageName(), 0);
					String versionName = info.versionName;
					offLineData.setVersion(versionName);
					dao.insertOffLineData(offLineData);
					SaveResponse saveResponse = new SaveResponse();
					saveResponse.setMsg("已保存到本地,网络良好时 自动同步到服务器");
					saveResponse.setResult("1");
					saveResponse.setStatus("1");
					// K must accept a SaveResponse in this branch even when classNameUrl names
					// another class.
					k = (K) saveResponse;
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
