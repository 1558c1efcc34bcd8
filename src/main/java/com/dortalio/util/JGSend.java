package com.dortalio.util;

import android.util.Log;

import com.dortalio.entity.JGRequest;

/**
 * 按别名(手机号)给同事推送通知。
 * 本构建没有推送服务器：JPush 的替身只接受本机的别名和标签，不提供发送接口，所以这里只记下要推送的内容。
 */
public class JGSend {

	private static JGSend instance;

	private JGSend() {
	}

	public static synchronized JGSend getInstance() {
		if (instance == null)
			instance = new JGSend();
		return instance;
	}

	public void sendNotificationByAlias(JGRequest request) {
		Log.i("JGSend", "push to alias " + request.getAlias() + ": " + GsonUtils.toJson(request));
	}
}
