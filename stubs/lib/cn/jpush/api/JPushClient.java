// Stand-in for the JPush push service's sending side: no network; each notification pushed to an alias is kept in sent() instead of being delivered.
package cn.jpush.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JPushClient {
	private static final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

	/** Takes a notification for the devices registered under alias; its extras travel with it. */
	public boolean sendNotificationWithAlias(String alias, String title, String message, Map<String, String> extras) {
		Map<String, String> push = new HashMap<String, String>(extras);
		push.put("alias", alias);
		push.put("title", title);
		push.put("message", message);
		synchronized (sent) {
			sent.add(push);
		}
		return true;
	}

	/** The notifications pushed so far in this process (alias, title, message and the extras). */
	public static List<Map<String, String>> sent() {
		synchronized (sent) {
			return new ArrayList<Map<String, String>>(sent);
		}
	}
}
