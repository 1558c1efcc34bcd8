// Stand-in for the JPush SDK's JPushInterface: a push service without network; alias and tags are accepted and reported back as set.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JPushInterface {
	private static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<Integer, CustomPushNotificationBuilder>();

	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
	}

	/** Answers on the main thread with code 0 (success), as the push service does once it has stored them. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}

	public static void setPushNotificationBuilder(Integer notificationBuilderId, CustomPushNotificationBuilder builder) {
		builders.put(notificationBuilderId, builder);
	}
}
