// Company server replacement (stand-in for the app's .NET SOAP service): employeeserver calls.
package companyserver;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** employeeserver: Find, FindAll, FindAllOrg, FindTrack (from stored sign marks), Save, SignMark. */
public class EmployeeServer implements Handler {
	public String handle(Call c) throws Exception {
		switch (c.method) {
		case "Find": {
			JsonObject e = c.store.find("Employee", c.str("Id"));
			if (e == null || !c.corpId().equals(Call.str(e, "CorpId")))
				return Reply.fail("0", "员工不存在");
			return Reply.ok(Company.contract(e));
		}
		case "FindAll": {
			JsonArray out = new JsonArray();
			String text = c.str("SearchText"), job = c.str("JobId");
			for (JsonElement el : Company.employees(c.store, c.corpId())) {
				JsonObject e = el.getAsJsonObject();
				if (job != null && !job.isEmpty() && !job.equals(Call.str(e, "JobId")))
					continue;
				if (Company.matches(text, Call.str(e, "Name"), Call.str(e, "MobilePhone"), Call.str(e, "Code"), Call.str(e, "Org")))
					out.add(Company.contract(e));
			}
			return Reply.ok(c.page(out));
		}
		case "FindAllOrg": {
			JsonArray out = new JsonArray();
			for (JsonElement el : c.store.where("Org", "CorpId", c.corpId())) {
				JsonObject g = el.getAsJsonObject();
				if (!Company.matches(c.str("SearchText"), Call.str(g, "Name"), Call.str(g, "FullName")))
					continue;
				JsonObject o = new JsonObject();
				o.addProperty("Id", Call.str(g, "Id"));
				o.addProperty("Name", Call.str(g, "Name"));
				o.addProperty("Code", Call.str(g, "Code"));
				o.addProperty("OrgFullName", Call.str(g, "FullName"));
				out.add(o);
			}
			return Reply.ok(c.page(out));
		}
		case "FindTrack":
			return Reply.ok(c.page(findTrack(c)));
		case "Save":
			return save(c);
		case "SignMark":
			return signMark(c);
		default:
			return Reply.fail("0", "not implemented: employeeserver/" + c.method);
		}
	}

	/**
	 * SignType "0" + DocDate: that day's sign-ins/outs of the company; EmployeeId + DocDate: that
	 * employee's marks of the day; otherwise (IsCurrent "1" or none): each employee's latest mark.
	 */
	private JsonArray findTrack(Call c) {
		String date = c.str("DocDate"), emp = c.str("EmployeeId"), text = c.str("SearchText");
		JsonArray out = new JsonArray();
		Map<String, JsonObject> staff = new LinkedHashMap<String, JsonObject>();
		for (JsonElement e : Company.employees(c.store, c.corpId()))
			staff.put(Call.str(e.getAsJsonObject(), "Id"), e.getAsJsonObject());
		JsonArray marks;
		synchronized (c.store) {
			marks = new JsonArray();
			java.util.List<JsonElement> sorted = new java.util.ArrayList<JsonElement>();
			for (JsonElement el : c.store.list("Sign"))
				sorted.add(el.deepCopy());
			sorted.sort((a, b) -> String.valueOf(Call.str(a.getAsJsonObject(), "DocDate")).compareTo(String.valueOf(Call.str(b.getAsJsonObject(), "DocDate"))));
			for (JsonElement el : sorted)
				marks.add(el);
		}
		if (c.str("SignType") != null || (emp != null && !emp.isEmpty())) {
			for (JsonElement el : marks) {
				JsonObject m = el.getAsJsonObject();
				JsonObject e = staff.get(Call.str(m, "EmployeeId"));
				if (e == null || (date != null && !date.isEmpty() && !Company.day(date).equals(Company.day(Call.str(m, "DocDate")))))
					continue;
				String type = Call.str(m, "Type");
				if (emp != null && !emp.isEmpty()) {
					if (!emp.equals(Call.str(m, "EmployeeId")))
						continue;
				} else if (!"0".equals(type) && !"1".equals(type))
					continue;
				if (Company.matches(text, Call.str(e, "Name"), Call.str(e, "MobilePhone")))
					out.add(track(e, m));
			}
			return out;
		}
		for (JsonObject e : staff.values()) {
			if (!Company.matches(text, Call.str(e, "Name"), Call.str(e, "MobilePhone")))
				continue;
			JsonObject last = null;
			for (JsonElement el : marks)
				if (Call.str(e, "Id").equals(Call.str(el.getAsJsonObject(), "EmployeeId")))
					last = el.getAsJsonObject();
			out.add(track(e, last));
		}
		return out;
	}

	/** pojo.Track of an employee and one stored mark (null: no position yet) */
	static JsonObject track(JsonObject e, JsonObject m) {
		JsonObject t = new JsonObject();
		t.addProperty("EmployeeId", Call.str(e, "Id"));
		t.addProperty("EmployeeName", Call.str(e, "Name"));
		t.addProperty("MobilePhone", Call.str(e, "MobilePhone"));
		if (m == null) {
			t.addProperty("Status", "无位置");
			t.addProperty("StatusCode", "2");
			t.add("Images", new JsonArray());
			return t;
		}
		for (String k : new String[] { "DocDate", "Address", "LAT", "LON", "Info", "Type" })
			t.addProperty(k, Call.str(m, k));
		// the playback row reads Mode Status Stay V: a position (Type 2) carries them; a sign carries its fix's mode as Model
		// and neither stay nor speed, so it shows its mode and 0 minutes, 0 m/min
		String mode = Call.str(m, "Mode") != null ? Call.str(m, "Mode") : Call.str(m, "Model");
		t.addProperty("Mode", mode == null ? "" : mode);
		t.addProperty("Stay", Call.str(m, "Stay") != null ? Call.str(m, "Stay") : "0");
		t.addProperty("V", Call.str(m, "V") != null ? Call.str(m, "V") : "0");
		String type = Call.str(m, "Type");
		String moving = Call.str(m, "Status");
		if ("0".equals(type) || "1".equals(type)) {
			t.addProperty("StatusCode", "1");
			t.addProperty("Status", "0".equals(type) ? "签到" : "签退");
		} else {
			t.addProperty("StatusCode", "1".equals(moving) ? "1" : "0");
			t.addProperty("Status", "1".equals(moving) ? "移动" : "静止");
		}
		t.add("Images", m.has("Image") && m.get("Image").isJsonArray() ? m.get("Image") : new JsonArray());
		return t;
	}

	private String save(Call c) {
		Store s = c.store;
		String id = c.str("Id");
		synchronized (s) {
			JsonObject e = s.find("Employee", id);
			if (e == null) {
				String mobile = c.str("MobilePhone");
				if (mobile == null || !mobile.matches("1[3578]\\d{9}"))
					return Reply.fail("0", "手机号格式不正确");
				if (s.findBy("Employee", "MobilePhone", mobile) != null)
					return Reply.fail("0", "该手机号已存在");
				JsonObject me = c.me();
				e = new JsonObject();
				e.addProperty("Id", id == null || id.isEmpty() ? s.newId() : id);
				e.addProperty("CorpId", c.corpId());
				e.addProperty("MobilePhone", mobile);
				e.addProperty("PassWord", Company.md5("123456"));
				for (String k : new String[] { "OrgId", "Org", "OrgFullName" })
					e.addProperty(k, me == null ? null : Call.str(me, k));
				e.addProperty("LeaderId", me == null ? null : Call.str(me, "Id"));
				e.addProperty("Leader", me == null ? null : Call.str(me, "Name"));
				e.addProperty("IsAdmin", "0");
				e.addProperty("IsTrackRole", "0");
				e.addProperty("IsMark", "1");
				e.addProperty("CreatedOn", s.now());
				s.list("Employee").add(e);
			} else if (!c.corpId().equals(Call.str(e, "CorpId")))
				return Reply.fail("0", "员工不存在");
			for (String k : new String[] { "Name", "Code", "QQ", "Sex", "Description", "Position", "SellArea" })
				if (c.model.has(k))
					e.addProperty(k, c.str(k));
		}
		return Reply.saved();
	}

	/** a sign mark or position: H3 legacy (Type "2" positions; raw "1") or H4 SaveSignRequest (Type 0 in / 1 out; result "1") */
	private String signMark(Call c) {
		JsonObject m = c.model.deepCopy();
		m.addProperty("Id", c.store.newId());
		m.addProperty("EmployeeId", c.employeeId());
		m.addProperty("CorpId", c.corpId());
		String when = c.str("DateTime", c.str("DocDate", c.store.now()));
		m.addProperty("DocDate", when.length() == 16 ? when + ":00" : when);
		m.addProperty("CreatedOn", c.store.now());
		JsonArray images = new JsonArray();
		if (m.has("Image") && m.get("Image").isJsonArray()) {
			for (JsonElement el : m.getAsJsonArray("Image")) {
				JsonObject img = el.getAsJsonObject().deepCopy();
				if (img.has("Photo") && !img.get("Photo").isJsonNull()) {
					img.addProperty("Url", c.store.savePhoto(Call.str(img, "Photo")));
					img.remove("Photo");
				}
				images.add(img);
			}
		}
		m.add("Image", images);
		JsonObject e = c.me();
		m.addProperty("EmployeeName", e == null ? null : Call.str(e, "Name"));
		synchronized (c.store) {
			c.store.list("Sign").add(m);
		}
		return c.isNewStyle() ? Reply.saved() : Reply.raw("1");
	}
}
