// Company server replacement (stand-in for the app's .NET SOAP service): layoutserver calls.
package companyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** layoutserver: the seed's forms; FindAll [IdName] by FormCode, Find one Form with its Line. */
public class LayoutServer implements Handler {
	public String handle(Call c) throws Exception {
		switch (c.method) {
		case "FindAll": {
			JsonArray out = new JsonArray();
			for (JsonElement e : c.store.list("Form")) {
				JsonObject f = e.getAsJsonObject();
				String code = c.str("FormCode");
				if (code != null && !code.isEmpty() && !code.equals(Call.str(f, "FormCode")))
					continue;
				JsonObject o = new JsonObject();
				o.addProperty("Id", Call.str(f, "Id"));
				o.addProperty("Name", Call.str(f, "Name"));
				out.add(o);
			}
			return Reply.ok(out);
		}
		case "Find": {
			JsonObject f = c.store.find("Form", c.str("Id"));
			if (f == null && c.str("FormCode") != null)
				f = c.store.findBy("Form", "FormCode", c.str("FormCode"));
			return f == null ? Reply.fail("0", "表单不存在") : Reply.ok(f.deepCopy());
		}
		default:
			return Reply.fail("0", "not implemented: layoutserver/" + c.method);
		}
	}
}
