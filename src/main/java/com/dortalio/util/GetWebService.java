package com.dortalio.util;

import com.dortalio.webservice.SoapService;

/**
 * 按服务名和方法名取得 SOAP 调用；url 由 OPCAplication 启动时从 R.string.url 设置
 */
public class GetWebService {

	public static String url;

	public static SoapService SoapService(String serverName, String methorName) {
		return new SoapService(methorName, url + serverName + ".asmx");
	}
}
