// Company server replacement (stand-in for the app's .NET SOAP service): taskserver calls.
package companyserver;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * taskserver: the Dynamic feed built from the stored notes (WorkrepServer) and notices, as each
 * employee sees them (FindAll sync/query, Find), and replies on them (Reply types 1-6).
 * StatusCode per viewer: "01" receiver of an open task/application, author of a report, or its
 * recipient until that recipient has reviewed it (点评); "02" creator of an open task; "04" deleted;
 * "03" received and not yet read; "00" otherwise. IsAlarm "01": an open task past its due day.
 * A note's own StatusCode: "01" open, "02" done/agreed, "03" rejected, "04" deleted.
 */
public class TaskServer implements Handler {
	public String handle(Call c) throws Exception {
		switch (c.method) {
		case "FindAll":
			return findAll(c);
		case "Find": {
			Store s = c.store;
			String id = c.str("Id");
			synchronized (s) {
				JsonObject n = note(s, id);
				if (n != null && c.corpId().equals(Call.str(n, "CorpId"))) {
					markRead(s, n, c.employeeId());
					return Reply.ok(dynamic(s, n, c.employeeId()));
				}
				JsonObject notice = s.find("Notice", id);
				if (notice != null) {
					markRead(s, notice, c.employeeId());
					return Reply.ok(notice(s, notice, c.employeeId()));
				}
			}
			return Reply.fail("0", "动态不存在");
		}
		case "Reply":
			return reply(c);
		default:
			return Reply.fail("0", "not implemented: taskserver/" + c.method);
		}
	}

	/** the note behind a Dynamic: its Id is the note's TaskId (the id the app sends and opens) */
	static JsonObject note(Store s, String id) {
		JsonObject n = s.findBy("Note", "TaskId", id);
		return n != null ? n : s.find("Note", id);
	}

	/** a note's status text */
	static String statusText(JsonObject n) {
		String code = Call.str(n, "Typecode"), st = Call.str(n, "StatusCode");
		if ("04".equals(st))
			return "已删除";
		if ("02".equals(code))
			return "02".equals(st) ? "已完成" : "进行中";
		if ("03".equals(code) || "04".equals(code) || "06".equals(code))
			return "02".equals(st) ? "已同意" : "03".equals(st) ? "已驳回" : "待审批";
		return "";
	}

	static void markRead(Store s, JsonObject n, String emp) {
		if (!n.has("ReadBy") || !n.get("ReadBy").isJsonArray())
			n.add("ReadBy", new JsonArray());
		JsonArray r = n.getAsJsonArray("ReadBy");
		for (JsonElement e : r)
			if (e.getAsString().equals(emp))
				return;
		r.add(emp);
		n.addProperty("ModifiedOn", s.now());
	}

	static boolean read(JsonObject n, String emp) {
		if (n.has("ReadBy") && n.get("ReadBy").isJsonArray())
			for (JsonElement e : n.getAsJsonArray("ReadBy"))
				if (e.getAsString().equals(emp))
					return true;
		return false;
	}

	/** pojo.Dynamic of a note as the viewer sees it */
	static JsonObject dynamic(Store s, JsonObject n, String viewer) {
		String code = Call.str(n, "Typecode"), st = Call.str(n, "StatusCode");
		boolean sender = viewer.equals(Call.str(n, "EmployeeId")), receiver = viewer.equals(Call.str(n, "RcvPsnId"));
		String mine;
		if ("04".equals(st))
			mine = "04";
		else if ("02".equals(code))
			mine = !"01".equals(st) ? "00" : receiver ? "01" : sender ? "02" : "00";
		else if ("03".equals(code) || "04".equals(code) || "06".equals(code))
			mine = "01".equals(st) && receiver ? "01" : "00";
		else if ("10".equals(code))
			mine = sender || receiver && !reviewed(n, viewer) ? "01" : "00";
		else
			mine = "00";
		if ("00".equals(mine) && !sender && !read(n, viewer))
			mine = "03";
		JsonObject d = new JsonObject();
		d.addProperty("Id", Call.str(n, "TaskId") != null ? Call.str(n, "TaskId") : Call.str(n, "Id"));
		d.addProperty("SourceId", Call.str(n, "Id"));
		d.addProperty("EmployeeId", Call.str(n, "EmployeeId"));
		d.addProperty("Employee", Call.str(n, "Employee"));
		d.addProperty("CreatedOn", Call.str(n, "CreatedOn"));
		d.addProperty("TypeCode", code);
		d.addProperty("DocType", WorkrepServer.typeName(code));
		d.addProperty("Status", statusText(n));
		d.addProperty("StatusCode", mine);
		d.addProperty("StatusCode2", Call.str(n, "Status2Id"));
		String info = Call.str(n, "Info") == null ? "" : Call.str(n, "Info");
		if ("04".equals(code) || "06".equals(code))
			info = (Call.str(n, "Type2") == null ? "" : Call.str(n, "Type2") + " ") + Call.str(n, "DocDate") + " 至 "
					+ Call.str(n, "DocDate2") + " " + info;
		d.addProperty("TaskInfo", info);
		d.addProperty("RcvPsnId", Call.str(n, "RcvPsnId"));
		d.addProperty("RcvPsn", Call.str(n, "RcvPsn"));
		StringBuilder ccNames = new StringBuilder();
		for (JsonElement e : WorkrepServer.cc(n)) {
			String id = WorkrepServer.ccId(e.getAsJsonObject());
			JsonObject emp = s.find("Employee", id);
			if (emp == null)
				emp = s.find("Org", id);
			if (emp != null)
				ccNames.append(ccNames.length() > 0 ? "," : "").append(Call.str(emp, "Name"));
		}
		d.addProperty("CcInfo", ccNames.toString());
		String rcvInfo = Call.str(n, "RcvPsn") == null ? "" : "主送:" + Call.str(n, "RcvPsn");
		if (ccNames.length() > 0)
			rcvInfo += (rcvInfo.isEmpty() ? "" : " ") + "抄送:" + ccNames;
		d.addProperty("RcvInfo", rcvInfo);
		d.addProperty("IsCcMe", WorkrepServer.isCc(s, n, viewer) ? "1" : "0");
		d.addProperty("IsRead", sender || read(n, viewer) ? "1" : "0");
		int count = n.has("ReadBy") ? n.getAsJsonArray("ReadBy").size() : 0;
		d.addProperty("ReadCount", String.valueOf(count));
		d.addProperty("ReadInfo", count + "人已阅");
		d.addProperty("IsAlarm", overdue(n, s.today()) ? "01" : "00");
		d.add("Reply", n.has("Reply") ? n.get("Reply").deepCopy() : new JsonArray());
		d.add("RcvReply", n.has("RcvReply") ? n.get("RcvReply").deepCopy() : null);
		d.add("Image", n.has("Images") ? n.get("Images").deepCopy() : new JsonArray());
		d.add("Flex", n.has("Flexs") ? n.get("Flexs").deepCopy() : new JsonArray());
		d.addProperty("ModifiedOn", Call.str(n, "ModifiedOn"));
		return d;
	}

	/** true when the viewer has reviewed the report: the recipient's reply kept on it is the viewer's */
	static boolean reviewed(JsonObject n, String viewer) {
		JsonElement r = n.get("RcvReply");
		return r != null && r.isJsonObject() && viewer.equals(Call.str(r.getAsJsonObject(), "EmployeeId"));
	}

	/** an open task whose due day (DocDate2 once postponed, else DocDate) is before today */
	static boolean overdue(JsonObject n, String today) {
		if (!"02".equals(Call.str(n, "Typecode")) || !"01".equals(Call.str(n, "StatusCode")))
			return false;
		String due = Company.normDay(Call.str(n, "DocDate2"));
		if (due.isEmpty())
			due = Company.normDay(Call.str(n, "DocDate"));
		return !due.isEmpty() && due.compareTo(today) < 0;
	}

	/** a notice as a Dynamic of type "20" */
	static JsonObject notice(Store s, JsonObject notice, String viewer) {
		JsonObject d = new JsonObject();
		d.addProperty("Id", Call.str(notice, "Id"));
		d.addProperty("SourceId", Call.str(notice, "Id"));
		d.addProperty("Employee", Call.str(notice, "Employee"));
		d.addProperty("CreatedOn", Call.str(notice, "PubBeginDate"));
		d.addProperty("TypeCode", "20");
		d.addProperty("DocType", WorkrepServer.typeName("20"));
		d.addProperty("Status", "");
		d.addProperty("StatusCode", read(notice, viewer) ? "00" : "03");
		d.addProperty("TaskInfo", Call.str(notice, "Caption"));
		d.addProperty("IsCcMe", "0");
		d.addProperty("IsRead", read(notice, viewer) ? "1" : "0");
		d.addProperty("IsAlarm", "00");
		d.add("Reply", new JsonArray());
		d.add("Image", new JsonArray());
		d.addProperty("ModifiedOn", Call.str(notice, "PubBeginDate"));
		return d;
	}

	/** sync (PageIndex -1: what changed since ModifiedOn; msg = the next stamp) or a query page (Auth "Org": the whole company) */
	private String findAll(Call c) {
		Store s = c.store;
		String me = c.employeeId(), since = c.str("ModifiedOn"), type = c.str("DocType");
		boolean sync = c.num("PageIndex", -1) < 1, org = "Org".equals(c.str("Auth"));
		String stamp = s.now();
		List<JsonObject> found = new ArrayList<JsonObject>();
		synchronized (s) {
			for (JsonElement el : s.where("Note", "CorpId", c.corpId())) {
				JsonObject n = el.getAsJsonObject();
				if (!org && !WorkrepServer.involves(s, n, me))
					continue;
				if (sync && since != null && !since.isEmpty() && Call.str(n, "ModifiedOn").compareTo(since) < 0)
					continue;
				if (type != null && !type.isEmpty() && !type.equals(Call.str(n, "Typecode")))
					continue;
				JsonObject d = dynamic(s, n, me);
				if (!sync && "04".equals(Call.str(d, "StatusCode")))
					continue;
				if (!sync && !status(c.str("Status"), d, me))
					continue;
				found.add(d);
			}
			if (type == null || type.isEmpty() || "20".equals(type))
				for (JsonElement el : s.list("Notice")) {
					JsonObject n = el.getAsJsonObject();
					if (Call.str(n, "CorpId") != null && !c.corpId().equals(Call.str(n, "CorpId")))
						continue;
					if (sync && since != null && !since.isEmpty() && Call.str(n, "PubBeginDate").compareTo(since) < 0)
						continue;
					JsonObject d = notice(s, n, me);
					if (!sync && !status(c.str("Status"), d, me))
						continue;
					found.add(d);
				}
		}
		found.sort((a, b) -> String.valueOf(Call.str(b, "CreatedOn")).compareTo(String.valueOf(Call.str(a, "CreatedOn"))));
		JsonArray out = new JsonArray();
		for (JsonObject d : found)
			out.add(d);
		return Reply.ok(sync ? out : c.page(out), stamp);
	}

	/** the feed tabs as dao.DynamicDao reads them: Task "01", YB "00", Send mine, Read the rest received; empty = all */
	static boolean status(String tab, JsonObject d, String me) {
		if (tab == null || tab.isEmpty())
			return true;
		boolean mine = me.equals(Call.str(d, "EmployeeId"));
		String st = Call.str(d, "StatusCode");
		switch (tab) {
		case "Task":
			return "01".equals(st);
		case "Read":
			return !mine && !"00".equals(st) && !"01".equals(st);
		case "Send":
			return mine;
		case "YB":
			return "00".equals(st);
		default:
			return true;
		}
	}

	/** Type 1 approve (Result 1/0) or review a report (点评: the recipient's is kept as its RcvReply), 2 reply, 3 postpone (NewDate), 4 delete, 5 report (Status2Id), 6 hand over (EmployeeId) */
	private String reply(Call c) {
		Store s = c.store;
		String type = c.str("Type", "2"), me = c.employeeId();
		synchronized (s) {
			JsonObject n = note(s, c.str("TaskId"));
			if (n == null || !c.corpId().equals(Call.str(n, "CorpId")))
				return Reply.fail("0", "动态不存在");
			if (!WorkrepServer.involves(s, n, me) && !"1".equals(Call.str(c.me(), "IsAdmin")))
				return Reply.fail("0", "无权操作");
			JsonObject emp = c.me();
			JsonObject r = new JsonObject();
			r.addProperty("EmployeeId", me);
			r.addProperty("Employee", emp == null ? null : Call.str(emp, "Name"));
			r.addProperty("Reply", c.str("Reply", ""));
			r.addProperty("CreatedOn", s.now());
			r.addProperty("Address", c.str("Address"));
			r.add("Image", Company.images(s, c.model.get("Image")));
			switch (type) {
			case "1":
				if ("10".equals(Call.str(n, "Typecode"))) {
					if (me.equals(Call.str(n, "RcvPsnId")))
						n.add("RcvReply", r);
					break;
				}
				if (!me.equals(Call.str(n, "RcvPsnId")))
					return Reply.fail("0", "只有审批人可以审批");
				n.addProperty("StatusCode", "0".equals(c.str("Result")) ? "03" : "02");
				r.addProperty("Reply", ("0".equals(c.str("Result")) ? "不同意 " : "同意 ") + c.str("Reply", ""));
				break;
			case "3":
				n.addProperty("DocDate2", c.str("NewDate"));
				r.addProperty("Reply", "延期至" + c.str("NewDate") + " " + c.str("Reply", ""));
				break;
			case "4":
				if (!me.equals(Call.str(n, "EmployeeId")))
					return Reply.fail("0", "只能删除自己发起的动态");
				n.addProperty("StatusCode", "04");
				break;
			case "5":
				n.add("RcvReply", r);
				if (c.str("Status2Id") != null) {
					n.addProperty("Status2Id", c.str("Status2Id"));
					if ("TS02".equals(c.str("Status2Id")) || "1".equals(c.str("Result")))
						n.addProperty("StatusCode", "02");
				}
				break;
			case "6": {
				JsonObject to = s.find("Employee", c.str("EmployeeId"));
				if (to == null)
					return Reply.fail("0", "请选择转交人");
				n.addProperty("RcvPsnId", Call.str(to, "Id"));
				n.addProperty("RcvPsn", Call.str(to, "Name"));
				r.addProperty("Reply", "转交给" + Call.str(to, "Name") + " " + c.str("Reply", ""));
				break;
			}
			default:
				break;
			}
			if (!"4".equals(type)) {
				if (!n.has("Reply") || !n.get("Reply").isJsonArray())
					n.add("Reply", new JsonArray());
				n.getAsJsonArray("Reply").add(r);
			}
			n.addProperty("Status", statusText(n));
			markRead(s, n, me);
			n.addProperty("ModifiedOn", s.now());
		}
		return Reply.saved();
	}
}
