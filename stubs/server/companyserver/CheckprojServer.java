// Company server replacement (stand-in for the app's .NET SOAP service): checkprojserver calls.
package companyserver;

import static companyserver.OrderServer.arr;
import static companyserver.OrderServer.o;
import static companyserver.OrderServer.objs;
import static companyserver.OrderServer.s;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * checkprojserver: the seed's inspection plans ("CheckProj": Id, Code, Name, Dot[{Id, Code, Name,
 * ParentId, ...}]).
 */
public class CheckprojServer implements Handler {
	public String handle(Call c) throws Exception {
		synchronized (c.store) {
			switch (c.method) {
			case "FindAll":
				List<JsonObject> l = new ArrayList<JsonObject>();
				for (JsonObject p : objs(c.store.list("CheckProj")))
					if (OrderServer.like(c.str("SearchText"), s(p, "Name"), s(p, "Code")))
						l.add(o("Id", s(p, "Id"), "Code", s(p, "Code", ""), "Name", s(p, "Name", "")));
				return Reply.ok(c.page(OrderServer.toArray(l)));
			case "Find":
				JsonObject p = c.store.find("CheckProj", c.str("Id"));
				if (p == null)
					return Reply.fail("0", "巡店方案不存在");
				JsonObject proj = o("Id", s(p, "Id"), "Code", s(p, "Code", ""), "Name", s(p, "Name", ""));
				proj.add("Dot", dots(p));
				return Reply.ok(proj);
			default:
				return Reply.fail("0", "not implemented: checkprojserver/" + c.method);
			}
		}
	}

	/** a dot's parent id (seed key ParentId or ParentNodeId), "" for a root */
	static String parent(JsonObject d) {
		return s(d, "ParentNodeId", s(d, "ParentId", ""));
	}

	/** the plan's dots as the app's Dot, each root followed by its descendants; roots carry no ParentNodeId, unscored dots no Score */
	static JsonArray dots(JsonObject proj) {
		List<JsonObject> all = objs(arr(proj, "Dot"));
		JsonArray out = new JsonArray();
		for (JsonObject d : all)
			if (parent(d).isEmpty())
				add(out, all, d, null);
		return out;
	}

	static void add(JsonArray out, List<JsonObject> all, JsonObject d, JsonObject up) {
		out.add(o("Id", s(d, "Id"), "Code", s(d, "Code", ""), "DotName", s(d, "Name", s(d, "DotName", "")), "ParentNodeId",
				up == null ? null : s(up, "Id"), "ParentNode", up == null ? null : s(up, "Name", s(up, "DotName", "")),
				"InputMode", s(d, "InputMode", ""), "IsPhoto", s(d, "IsPhoto", "0"), "IsNull", s(d, "IsNull", "0"),
				"Score", s(d, "Score"), "Info", "", "IsOk", "0"));
		for (JsonObject k : all)
			if (parent(k).equals(s(d, "Id")))
				add(out, all, k, d);
	}
}
