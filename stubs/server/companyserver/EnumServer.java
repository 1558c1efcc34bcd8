// Company server replacement (stand-in for the app's .NET SOAP service): enumserver calls.
package companyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** enumserver: FindAll (new style wrapped / legacy bare by the Version header) and FindAll2 (several codes). */
public class EnumServer implements Handler {
	public String handle(Call c) throws Exception {
		switch (c.method) {
		case "FindAll": {
			JsonArray list = values(c.store, c.str("TypeCode"));
			return c.isNewStyle() ? Reply.ok(list) : Reply.raw(list);
		}
		case "FindAll2": {
			JsonArray out = new JsonArray();
			String codes = c.str("TypeCode", "");
			for (String code : codes.split(",")) {
				if (code.trim().isEmpty())
					continue;
				JsonObject o = new JsonObject();
				o.addProperty("TypeCode", code.trim());
				o.add("Value", values(c.store, code.trim()));
				out.add(o);
			}
			return Reply.ok(out);
		}
		default:
			return Reply.fail("0", "not implemented: enumserver/" + c.method);
		}
	}

	/** the entries of one list: {Id, Name, IsPriceZero} */
	static JsonArray values(Store s, String typeCode) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.where("Enum", "TypeCode", typeCode)) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			o.remove("TypeCode");
			if (!o.has("IsPriceZero"))
				o.addProperty("IsPriceZero", 0);
			out.add(o);
		}
		return out;
	}

	/** the Name of an entry, or null */
	static String name(Store s, String typeCode, String id) {
		for (JsonElement e : s.where("Enum", "TypeCode", typeCode))
			if (id != null && id.equals(Call.str(e.getAsJsonObject(), "Id")))
				return Call.str(e.getAsJsonObject(), "Name");
		return null;
	}
}
