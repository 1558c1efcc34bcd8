// Company server replacement (stand-in for the app's .NET SOAP service): workrepserver calls.
package companyserver;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * workrepserver: reports, tasks, applications, leave, share, travel and messages (Typecode 01-06, 10)
 * kept in the store's "Note" list. A saved note shows in its sender's and recipients' lists and as a
 * Dynamic in their taskserver/FindAll feed (TaskServer).
 */
public class WorkrepServer implements Handler {
	/** Typecode names (Dynamic.DocType) */
	static String typeName(String code) {
		switch (code == null ? "" : code) {
		case "01": return "消息";
		case "02": return "任务";
		case "03": return "申请";
		case "04": return "请假";
		case "05": return "分享";
		case "06": return "出差";
		case "10": return "日报";
		case "20": return "公告";
		default: return "动态";
		}
	}

	public String handle(Call c) throws Exception {
		switch (c.method) {
		case "FindAll":
			return Reply.ok(c.page(findAll(c)));
		case "Find": {
			JsonObject n = c.store.find("Note", c.str("Id"));
			if (n == null || !c.corpId().equals(Call.str(n, "CorpId")))
				return Reply.fail("0", "记录不存在");
			return Reply.ok(note(n));
		}
		case "Save":
			return save(c);
		default:
			return Reply.fail("0", "not implemented: workrepserver/" + c.method);
		}
	}

	/** true when the employee sent, receives or is copied on the note */
	static boolean involves(Store s, JsonObject n, String emp) {
		return emp.equals(Call.str(n, "EmployeeId")) || emp.equals(Call.str(n, "RcvPsnId")) || isCc(s, n, emp);
	}

	/** true when a copy goes to the employee or to a department the employee is in (SelectLinkOrgPage sends its Id as EmployeeId) */
	static boolean isCc(Store s, JsonObject n, String emp) {
		JsonObject e = s.find("Employee", emp);
		JsonObject own = e == null ? null : s.find("Org", Call.str(e, "OrgId"));
		for (JsonElement el : cc(n)) {
			String id = ccId(el.getAsJsonObject());
			if (emp.equals(id))
				return true;
			for (JsonObject org = own; org != null && id != null; org = s.find("Org", Call.str(org, "ParentId")))
				if (id.equals(Call.str(org, "Id")))
					return true;
		}
		return false;
	}

	/** a copy's recipient: an employee's or a department's Id (a saved draft may carry a department as OrgId only) */
	static String ccId(JsonObject cc) {
		String id = Call.str(cc, "EmployeeId");
		return id != null ? id : Call.str(cc, "OrgId");
	}

	static JsonArray cc(JsonObject n) {
		JsonElement wf = n.get("Workflow");
		if (wf != null && wf.isJsonObject() && wf.getAsJsonObject().has("Cc") && wf.getAsJsonObject().get("Cc").isJsonArray())
			return wf.getAsJsonObject().getAsJsonArray("Cc");
		return new JsonArray();
	}

	/** a stored note as the lists show it (pojo.Note / SaveNoteRequest keys) */
	static JsonObject note(JsonObject n) {
		JsonObject o = n.deepCopy();
		o.remove("ReadBy");
		return o;
	}

	private JsonArray findAll(Call c) {
		Store s = c.store;
		String type = c.str("DocType"), emp = c.str("EmployeeId"), day = Company.normDay(c.str("DocDate")),
				before = Company.normDay(c.str("PreDate")), me = c.employeeId();
		List<JsonObject> found = new ArrayList<JsonObject>();
		synchronized (s) {
			for (JsonElement el : s.where("Note", "CorpId", c.corpId())) {
				JsonObject n = el.getAsJsonObject();
				String code = Call.str(n, "Typecode");
				if (type != null && !type.isEmpty()) {
					if (!type.equals(code) || !involves(s, n, me))
						continue;
				} else {
					// work reports: the given employee's, or the caller's and those sent to the caller
					if (!"10".equals(code))
						continue;
					if (emp != null && !emp.isEmpty() ? !emp.equals(Call.str(n, "EmployeeId")) : !involves(s, n, me))
						continue;
				}
				String d = Company.normDay(Call.str(n, "DocDate"));
				if (!day.isEmpty() && !day.equals(d))
					continue;
				if (!before.isEmpty() && d.compareTo(before) > 0)
					continue;
				if (!Company.matches(c.str("SearchText"), Call.str(n, "Info"), Call.str(n, "Employee"), Call.str(n, "RcvPsn"),
						Call.str(n, "PointName")))
					continue;
				found.add(note(n));
			}
		}
		found.sort((a, b) -> (Call.str(b, "DocDate") + Call.str(b, "CreatedOn")).compareTo(Call.str(a, "DocDate") + Call.str(a, "CreatedOn")));
		JsonArray out = new JsonArray();
		for (JsonObject n : found)
			out.add(n);
		return out;
	}

	private String save(Call c) {
		Store s = c.store;
		JsonObject m = VisitServer.strip(c.model);
		String code = Call.str(m, "Typecode");
		synchronized (s) {
			JsonObject old = s.find("Note", Call.str(m, "Id"));
			// NoteLookActivity saves a work report without its type: the stored note's, else a work report (as FindAll without DocType)
			if (code == null || code.isEmpty()) {
				code = old != null ? Call.str(old, "Typecode") : "10";
				m.addProperty("Typecode", code);
			}
			if (old != null && !c.employeeId().equals(Call.str(old, "EmployeeId")))
				return Reply.fail("0", "只能修改自己的记录");
			JsonObject n = old != null ? old : new JsonObject();
			for (String k : m.keySet())
				if (!"Images".equals(k))
					n.add(k, m.get(k));
			JsonArray images = Company.images(s, m.get("Images"));
			if (old == null || images.size() > 0)
				n.add("Images", images);
			JsonObject me = c.me();
			if (old == null) {
				n.addProperty("CorpId", c.corpId());
				n.addProperty("EmployeeId", c.employeeId());
				n.addProperty("Employee", me == null ? null : Call.str(me, "Name"));
				n.addProperty("MobilePhone", me == null ? null : Call.str(me, "MobilePhone"));
				n.addProperty("CreatedOn", s.now());
				n.addProperty("StatusCode", "01");
				n.add("Reply", new JsonArray());
				n.add("ReadBy", new JsonArray());
			}
			if (Call.str(n, "DocDate") == null || Call.str(n, "DocDate").isEmpty())
				n.addProperty("DocDate", s.today());
			JsonElement wf = n.get("Workflow");
			String rcv = wf != null && wf.isJsonObject() ? Call.str(wf.getAsJsonObject(), "RcvPsnId") : null;
			if ((rcv == null || rcv.isEmpty()) && "10".equals(code) && me != null)
				rcv = Call.str(me, "LeaderId");
			n.addProperty("RcvPsnId", rcv);
			JsonObject r = rcv == null ? null : s.find("Employee", rcv);
			n.addProperty("RcvPsn", r == null ? null : Call.str(r, "Name"));
			n.addProperty("DocType", typeName(code));
			if (Call.str(n, "Type2Id") != null) {
				String t2 = EnumServer.name(s, "04".equals(code) ? "LeaveType" : "05".equals(code) ? "ShareType" : "ApplyType",
						Call.str(n, "Type2Id"));
				if (t2 != null)
					n.addProperty("Type2", t2);
			}
			n.addProperty("Status", TaskServer.statusText(n));
			if (Call.str(n, "Id") == null || Call.str(n, "Id").isEmpty())
				n.addProperty("Id", s.newId());
			if (Call.str(n, "TaskId") == null || Call.str(n, "TaskId").isEmpty())
				n.addProperty("TaskId", Call.str(n, "Id"));
			n.addProperty("ModifiedOn", s.now());
			s.put("Note", n);
		}
		return Reply.saved();
	}
}
