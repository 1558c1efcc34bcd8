// Company server replacement (stand-in for the app's .NET SOAP service): pointserver calls.
package companyserver;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** pointserver: customers (FindAll sync/paged/legacy, Find, FindEdit, Save) and visit lines (FindLine, FindLineById, SaveLine). */
public class PointServer implements Handler {
	public String handle(Call c) throws Exception {
		switch (c.method) {
		case "FindAll": {
			JsonArray list = findAll(c);
			// the list rows show Address + HouseNumber (ClientManageAdapter): "" when unset, in both styles
			for (JsonElement e : list)
				if (!e.getAsJsonObject().has("HouseNumber") || e.getAsJsonObject().get("HouseNumber").isJsonNull())
					e.getAsJsonObject().addProperty("HouseNumber", "");
			if (c.isNewStyle())
				return Reply.ok(list);
			// the legacy reply carries every property the old parser reads (PointService.parseListJSON), "" when unset
			for (JsonElement e : list)
				for (String k : new String[] { "Description", "VisitStatus", "LastVisit" })
					if (!e.getAsJsonObject().has(k) || e.getAsJsonObject().get(k).isJsonNull())
						e.getAsJsonObject().addProperty(k, "");
			return Reply.raw(list);
		}
		case "Find":
		case "FindEdit": {
			JsonObject p = c.store.find("Point", c.str("Id"));
			if (p == null || !c.corpId().equals(Call.str(p, "CorpId")))
				return Reply.fail("0", "客户不存在");
			return Reply.ok(withVisit(c.store, p));
		}
		case "Save":
			return save(c);
		case "FindLine": {
			String emp = c.str("EmployeeId", c.employeeId());
			JsonArray out = new JsonArray();
			for (JsonElement e : c.store.where("Line", "EmployeeId", emp))
				out.add(e.deepCopy());
			return Reply.ok(out);
		}
		case "FindLineById": {
			JsonObject l = c.store.find("Line", c.str("Id"));
			return l == null ? Reply.fail("0", "线路不存在") : Reply.ok(l.deepCopy());
		}
		case "SaveLine":
			return saveLine(c);
		default:
			return Reply.fail("0", "not implemented: pointserver/" + c.method);
		}
	}

	/** sync (PageIndex -1: the employee's points changed after ModifiedOn, deleted ones included) or one filtered page */
	private JsonArray findAll(Call c) {
		Store s = c.store;
		boolean sync = c.num("PageIndex", -1) < 1;
		String emp = c.str("EmployeeId"), since = c.str("ModifiedOn");
		if (sync && (emp == null || emp.isEmpty()))
			emp = c.employeeId();
		String visited = c.str("VisitStatus"), monday = monday();
		JsonArray out = new JsonArray();
		for (JsonElement el : s.where("Point", "CorpId", c.corpId())) {
			JsonObject p = el.getAsJsonObject();
			if (emp != null && !emp.isEmpty() && !emp.equals(Call.str(p, "EmployeeId")))
				continue;
			if (sync) {
				if (since != null && !since.isEmpty() && Call.str(p, "ModifiedOn").compareTo(since) < 0)
					continue;
			} else {
				if ("1".equals(Call.str(p, "IsDelete")) || "0".equals(Call.str(p, "IsValid")))
					continue;
				if (!Company.matches(c.str("SearchText"), Call.str(p, "Name"), Call.str(p, "Code"), Call.str(p, "Address"),
						Call.str(p, "LinkPerson"), Call.str(p, "TelePhone")))
					continue;
				if (!same(c, p, "ChannelId") || !same(c, p, "StatusId") || !same(c, p, "AbcId") || !same(c, p, "Province")
						|| !same(c, p, "City") || !same(c, p, "County") || !same(c, p, "VisitDay"))
					continue;
				String line = c.str("LineId");
				if (line != null && !line.isEmpty() && !onLine(p, line))
					continue;
				if (visited != null && !visited.isEmpty() && !"全部".equals(visited)) {
					String last = lastVisit(s, Call.str(p, "Id"));
					boolean done = last != null && last.compareTo(monday) >= 0;
					if (done != "已拜访".equals(visited))
						continue;
				}
			}
			out.add(withVisit(s, p));
		}
		return sync ? out : c.page(out);
	}

	private static boolean same(Call c, JsonObject p, String key) {
		String want = c.str(key);
		return want == null || want.isEmpty() || want.equals(Call.str(p, key));
	}

	private static boolean onLine(JsonObject p, String lineId) {
		if (p.has("Line") && p.get("Line").isJsonArray())
			for (JsonElement l : p.getAsJsonArray("Line"))
				if (lineId.equals(Call.str(l.getAsJsonObject(), "LineId")))
					return true;
		return false;
	}

	private static String monday() {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return new SimpleDateFormat(Store.DATE).format(cal.getTime());
	}

	/** the DocDate of the point's last stored visit, or null */
	static String lastVisit(Store s, String pointId) {
		JsonObject v = lastVisitOf(s, pointId);
		return v == null ? null : Call.str(v, "DocDate");
	}

	static JsonObject lastVisitOf(Store s, String pointId) {
		JsonObject last = null;
		for (JsonElement e : s.where("Visit", "PointId", pointId)) {
			String d = Call.str(e.getAsJsonObject(), "DocDate");
			if (last == null || (d != null && d.compareTo(Call.str(last, "DocDate")) > 0))
				last = e.getAsJsonObject();
		}
		return last;
	}

	/** a copy of the point with its last visit (LastVisit, PreVisitDate, PreVisitInfo, Unfinish) */
	static JsonObject withVisit(Store s, JsonObject p) {
		JsonObject o = p.deepCopy();
		JsonObject v = lastVisitOf(s, Call.str(p, "Id"));
		if (v != null) {
			o.addProperty("LastVisit", Call.str(v, "DocDate"));
			o.addProperty("PreVisitDate", Company.day(Call.str(v, "DocDate")));
			o.addProperty("PreVisitInfo", Call.str(v, "Description"));
			o.addProperty("Unfinish", Call.str(v, "NextPlan"));
		}
		return o;
	}

	private String save(Call c) {
		Store s = c.store;
		JsonObject p = c.model.deepCopy();
		p.remove("ServerName");
		p.remove("MethorName");
		synchronized (s) {
			JsonObject old = s.find("Point", Call.str(p, "Id"));
			if (old != null && !c.corpId().equals(Call.str(old, "CorpId")))
				return Reply.fail("0", "客户不存在");
			if (old != null) {
				JsonObject merged = old.deepCopy();
				for (String k : p.keySet())
					if (!p.get(k).isJsonNull())
						merged.add(k, p.get(k));
				p = merged;
			} else {
				p.addProperty("CreatedOn", s.now());
				if (Call.str(p, "EmployeeId") == null || Call.str(p, "EmployeeId").isEmpty()) {
					JsonObject me = c.me();
					p.addProperty("EmployeeId", c.employeeId());
					p.addProperty("Employee", me == null ? null : Call.str(me, "Name"));
					p.addProperty("OrgId", me == null ? null : Call.str(me, "OrgId"));
					p.addProperty("OrgName", me == null ? null : Call.str(me, "Org"));
					p.addProperty("OrgFullName", me == null ? null : Call.str(me, "OrgFullName"));
				}
				if (Call.str(p, "IsDelete") == null)
					p.addProperty("IsDelete", "0");
				if (Call.str(p, "IsValid") == null)
					p.addProperty("IsValid", "1");
			}
			// disabling (ClientInfoMotifyActivity sends IsDelete2 "1") makes the customer invalid: the next sync drops it
			if ("1".equals(Call.str(p, "IsDelete2")))
				p.addProperty("IsValid", "0");
			p.addProperty("CorpId", c.corpId());
			name(s, p, "ChannelId", "Channel", "Channel");
			name(s, p, "StatusId", "Status", "CustStatus");
			name(s, p, "AbcId", "Abc", "CustABC");
			if (!p.has("Line") || !p.get("Line").isJsonArray())
				p.add("Line", new JsonArray());
			p.addProperty("ModifiedOn", s.now());
			s.put("Point", p);
		}
		return Reply.saved();
	}

	private static void name(Store s, JsonObject p, String idKey, String nameKey, String typeCode) {
		String n = EnumServer.name(s, typeCode, Call.str(p, idKey));
		if (n != null)
			p.addProperty(nameKey, n);
	}

	private String saveLine(Call c) {
		Store s = c.store;
		JsonObject l = c.model.deepCopy();
		l.remove("ServerName");
		l.remove("MethorName");
		synchronized (s) {
			JsonObject old = s.find("Line", Call.str(l, "Id"));
			l.addProperty("Ver", old == null ? 1 : Company.toInt(Call.str(old, "Ver")) + 1);
			if (Call.str(l, "EmployeeId") == null)
				l.addProperty("EmployeeId", old != null ? Call.str(old, "EmployeeId") : c.employeeId());
			l.addProperty("CorpId", c.corpId());
			if (!l.has("Point") || !l.get("Point").isJsonArray())
				l.add("Point", new JsonArray());
			String lineId = s.put("Line", l);
			String name = Call.str(l, "Name");
			// the points carry their lines (entity.Line: LineId, Line, SeqNum)
			for (JsonElement e : s.list("Point")) {
				JsonObject p = e.getAsJsonObject();
				if (!c.corpId().equals(Call.str(p, "CorpId")))
					continue;
				JsonArray lines = p.has("Line") && p.get("Line").isJsonArray() ? p.getAsJsonArray("Line") : new JsonArray();
				JsonArray kept = new JsonArray();
				boolean was = false;
				for (JsonElement x : lines) {
					if (lineId.equals(Call.str(x.getAsJsonObject(), "LineId")))
						was = true;
					else
						kept.add(x);
				}
				String seq = null;
				for (JsonElement lp : l.getAsJsonArray("Point"))
					if (Call.str(p, "Id").equals(Call.str(lp.getAsJsonObject(), "Id")))
						seq = Call.str(lp.getAsJsonObject(), "SeqNum");
				if (seq != null) {
					JsonObject x = new JsonObject();
					x.addProperty("LineId", lineId);
					x.addProperty("Line", name);
					x.addProperty("SeqNum", seq);
					kept.add(x);
				}
				if (was || seq != null) {
					p.add("Line", kept);
					p.addProperty("ModifiedOn", s.now());
				}
			}
		}
		return Reply.saved();
	}
}
