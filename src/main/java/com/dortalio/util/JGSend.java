package com.dortalio.util;

import com.dortalio.entity.JGRequest;

import cn.jpush.api.JPushClient;

/**
 * 按别名(手机号)给同事推送通知，通过推送服务(JPush)发送，附带 DynamicId、DynamicCode。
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
		new JPushClient().sendNotificationWithAlias(request.getAlias(), request.getTitle(), request.getMessage(), request.getMap());
	}
}
