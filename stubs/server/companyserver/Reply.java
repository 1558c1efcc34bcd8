// Company server replacement (stand-in for the app's .NET SOAP service): reply texts.
package companyserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/** Builders for the two reply styles: new style {"status","msg","result"} and legacy bare JSON. */
public final class Reply {
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private Reply() {
	}

	static JsonElement tree(Object o) {
		if (o == null)
			return JsonNull.INSTANCE;
		if (o instanceof JsonElement)
			return (JsonElement) o;
		return GSON.toJsonTree(o);
	}

	/** {"status":"1","msg":"","result":result} */
	public static String ok(Object result) {
		return ok(result, "");
	}

	/** {"status":"1","msg":msg,"result":result} */
	public static String ok(Object result, String msg) {
		return wrap("1", msg, result);
	}

	/** {"status":status,"msg":msg,"result":null} */
	public static String fail(String status, String msg) {
		return wrap(status, msg, null);
	}

	/** any status, msg and result */
	public static String wrap(String status, String msg, Object result) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("msg", msg == null ? "" : msg);
		o.add("result", tree(result));
		return GSON.toJson(o);
	}

	/** a save reply: status "1", result "1" */
	public static String saved() {
		return ok("1");
	}

	/** bare JSON of o (a String is sent as its text, not quoted) */
	public static String raw(Object o) {
		if (o instanceof String)
			return (String) o;
		return GSON.toJson(tree(o));
	}
}
