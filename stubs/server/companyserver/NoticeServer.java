// Company server replacement (stand-in for the app's .NET SOAP service): noticeserver calls.
package companyserver;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** noticeserver (legacy bare replies): FindAll [{Id, Caption, PubBeginDate}], Find {"Info"}. */
public class NoticeServer implements Handler {
	public String handle(Call c) throws Exception {
		switch (c.method) {
		case "FindAll": {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : c.store.where("Notice", "CorpId", c.corpId())) {
				JsonObject n = e.getAsJsonObject();
				if (!Company.matches(c.str("SearchText"), Call.str(n, "Caption"), Call.str(n, "Info")))
					continue;
				JsonObject o = new JsonObject();
				o.addProperty("Id", Call.str(n, "Id"));
				o.addProperty("Caption", Call.str(n, "Caption"));
				o.addProperty("PubBeginDate", Call.str(n, "PubBeginDate"));
				found.add(o);
			}
			found.sort((a, b) -> Call.str(b, "PubBeginDate").compareTo(Call.str(a, "PubBeginDate")));
			JsonArray out = new JsonArray();
			for (JsonObject o : found)
				out.add(o);
			return Reply.raw(c.page(out));
		}
		case "Find": {
			JsonObject n = c.store.find("Notice", c.str("Id"));
			if (n == null || !c.corpId().equals(Call.str(n, "CorpId")))
				return "公告不存在";
			JsonObject o = n.deepCopy();
			o.remove("ReadBy");
			synchronized (c.store) {
				TaskServer.markRead(c.store, n, c.employeeId());
			}
			return Reply.raw(o);
		}
		default:
			return "not implemented: noticeserver/" + c.method;
		}
	}
}
