// Company server replacement (stand-in for the app's .NET SOAP service): one parsed request.
package companyserver;

import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** One SOAP request: server (lower case), method, SecurityToken fields, the model JSON. */
public class Call {
	public String server;
	public String method;
	public Map<String, String> header;
	/** the model parameter parsed; never null (empty when absent or not an object) */
	public JsonObject model;
	/** the model parameter's text, null when absent */
	public String raw;
	public Store store;
	/** this server's base URL as the app reached it, e.g. http://localhost:8086/ */
	public String base;

	/** model's value at key as a string; null when absent or null; numbers/booleans as text, objects as JSON */
	public String str(String key) {
		return str(model, key);
	}

	public static String str(JsonObject o, String key) {
		if (o == null)
			return null;
		JsonElement e = o.get(key);
		if (e == null || e.isJsonNull())
			return null;
		if (e.isJsonPrimitive())
			return e.getAsString();
		return e.toString();
	}

	/** model's value at key, or def when absent/empty */
	public String str(String key, String def) {
		String s = str(key);
		return s == null || s.isEmpty() ? def : s;
	}

	/** model's value at key as int, or def when absent/not a number */
	public int num(String key, int def) {
		try {
			return Integer.parseInt(str(key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** the header's EmployeeId ("" when absent) */
	public String employeeId() {
		String v = header.get("EmployeeId");
		return v == null ? "" : v;
	}

	/** the header's CorpId ("" when absent) */
	public String corpId() {
		String v = header.get("CorpId");
		return v == null ? "" : v;
	}

	public String accountId() {
		return header.get("AccountId");
	}

	/** the new-style (4-entry, H4) header or the pre-login (HN) header: it carries Version */
	public boolean isNewStyle() {
		return header.containsKey("Version");
	}

	/** the calling employee's record (store "Employee"), or null */
	public JsonObject me() {
		return store.find("Employee", employeeId());
	}

	/** one page of all by PageIndex (1-based) / PageSize (20 when absent); PageIndex -1 or absent gives everything */
	public JsonArray page(JsonArray all) {
		int index = num("PageIndex", -1), size = num("PageSize", -1);
		if (index < 1)
			return all;
		if (size < 1)
			size = 20;
		JsonArray out = new JsonArray();
		for (int i = (index - 1) * size; i < all.size() && i < index * size; i++)
			out.add(all.get(i));
		return out;
	}
}
