// Company server replacement (stand-in for the app's .NET SOAP service): checkdocserver calls.
package companyserver;

import static companyserver.OrderServer.arr;
import static companyserver.OrderServer.day;
import static companyserver.OrderServer.o;
import static companyserver.OrderServer.objs;
import static companyserver.OrderServer.s;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * checkdocserver: store inspection documents (collection "CheckDoc", SaveCheckDocRequest keys; Lines
 * are the checked dots, Image the photos with Url instead of Photo).
 */
public class CheckdocServer implements Handler {
	static final String[] HEAD = { "Id", "EmployeeId", "Employee", "Org", "OrgFullName", "DocDate", "CheckProjId",
			"CheckProj", "PointId", "Point", "DutyPerson", "Info", "Score", "StatusValue", "StautsName", "Address", "LON",
			"LAT", "Province", "City", "County" };

	public String handle(Call c) throws Exception {
		synchronized (c.store) {
			switch (c.method) {
			case "FindAll":
				return findAll(c);
			case "Find":
				return find(c);
			case "Save":
				return save(c);
			default:
				return Reply.fail("0", "not implemented: checkdocserver/" + c.method);
			}
		}
	}

	/** the document's header keys (no lines or images) */
	static JsonObject head(JsonObject d) {
		JsonObject h = new JsonObject();
		for (String k : HEAD)
			OrderServer.set(h, k, s(d, k));
		return h;
	}

	/** documents (newest first) matching SearchText on point, employee, plan or person on duty */
	String findAll(Call c) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject d : objs(c.store.list("CheckDoc")))
			if (OrderServer.like(c.str("SearchText"), s(d, "Point"), s(d, "Employee"), s(d, "CheckProj"), s(d, "DutyPerson")))
				l.add(d);
		l.sort((a, b) -> (s(b, "DocDate", "") + s(b, "CreatedOn", "")).compareTo(s(a, "DocDate", "") + s(a, "CreatedOn", "")));
		JsonArray out = new JsonArray();
		for (JsonElement e : c.page(OrderServer.toArray(l)))
			out.add(head(e.getAsJsonObject()));
		return Reply.ok(out);
	}

	/** one document; its lines in the plan's order (each root dot before its children), Image never null */
	String find(Call c) {
		JsonObject d = c.store.find("CheckDoc", c.str("Id"));
		if (d == null)
			return Reply.fail("0", "巡店单不存在");
		final List<String> order = new ArrayList<String>();
		for (JsonElement e : CheckprojServer.dots(c.store.find("CheckProj", s(d, "CheckProjId"))))
			order.add(s(e.getAsJsonObject(), "Id"));
		List<JsonObject> lines = new ArrayList<JsonObject>();
		for (JsonObject l : objs(arr(d, "Lines"))) {
			JsonObject x = l.deepCopy();
			if (s(x, "Score", "").isEmpty())
				x.remove("Score");
			lines.add(x);
		}
		lines.sort((a, b) -> rank(order, a) - rank(order, b));
		JsonObject out = head(d);
		out.add("Lines", OrderServer.toArray(lines));
		out.add("Image", arr(d, "Image").deepCopy());
		return Reply.ok(out);
	}

	static int rank(List<String> order, JsonObject line) {
		int i = order.indexOf(s(line, "CheckDotId", ""));
		return i < 0 ? order.size() : i;
	}

	/** adds or updates the document: header, lines by Id, new photos stored (Url) */
	String save(Call c) {
		String id = c.str("Id", c.store.newId());
		JsonObject d = c.store.find("CheckDoc", id);
		if (d == null)
			d = o("Id", id, "CreatedOn", c.store.now(), "Lines", new JsonArray(), "Image", new JsonArray());
		for (String k : HEAD)
			if (c.str(k) != null)
				d.addProperty(k, c.str(k));
		JsonObject me = c.me(), proj = c.store.find("CheckProj", s(d, "CheckProjId")),
				point = c.store.find("Point", s(d, "PointId"));
		d.addProperty("EmployeeId", c.employeeId());
		d.addProperty("Employee", s(me, "Name", ""));
		d.addProperty("Org", s(me, "Org", ""));
		d.addProperty("OrgFullName", s(me, "OrgFullName", s(me, "Org", "")));
		String date = day(s(d, "DocDate"));
		d.addProperty("DocDate", date == null ? c.store.today() : date);
		d.addProperty("CheckProj", s(d, "CheckProj", s(proj, "Name", "")));
		d.addProperty("Point", s(d, "Point", s(point, "Name", "")));
		d.addProperty("StatusValue", s(d, "StatusValue", "01"));
		d.addProperty("StautsName", "02".equals(s(d, "StatusValue")) ? "已提交" : "暂存");
		d.addProperty("ModifiedOn", c.store.now());
		List<JsonObject> dots = objs(CheckprojServer.dots(proj));
		JsonArray lines = arr(d, "Lines");
		for (JsonObject l : objs(arr(c.model, "Lines"))) {
			JsonObject x = l.deepCopy();
			x.remove("Image");
			OrderServer.set(x, "Id", s(x, "Id", c.store.newId()));
			OrderServer.set(x, "IsOk", s(x, "IsOk", "0"));
			String name = s(x, "DotName", "");
			for (JsonObject dot : dots)
				if (s(dot, "Id", "").equals(s(x, "CheckDotId")))
					name = s(dot, "DotName", name);
			x.addProperty("CheckDot", name);
			replace(lines, x);
		}
		d.add("Lines", lines);
		JsonArray images = arr(d, "Image");
		for (JsonObject i : objs(arr(c.model, "Image"))) {
			String photo = s(i, "Photo", "");
			if (photo.isEmpty())
				continue;
			JsonObject x = i.deepCopy();
			x.remove("Photo");
			x.remove("OldUrl");
			OrderServer.set(x, "Id", s(x, "Id", c.store.newId()));
			x.addProperty("Url", c.store.savePhoto(photo));
			replace(images, x);
		}
		d.add("Image", images);
		c.store.put("CheckDoc", d);
		return Reply.saved();
	}

	/** puts x into a, replacing the element with x's Id */
	static void replace(JsonArray a, JsonObject x) {
		for (int k = 0; k < a.size(); k++)
			if (s(x, "Id").equals(s(a.get(k).getAsJsonObject(), "Id"))) {
				a.set(k, x);
				return;
			}
		a.add(x);
	}
}
