// Company server replacement (stand-in for the app's .NET SOAP service): visitserver calls.
package companyserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * visitserver: visit steps (InitStep from the seed per channel, Init for one point and day),
 * uploaded steps (SaveItem) kept as part of the stored visit of that point, employee and day,
 * visits (FindAll, Find, Save), SaveCompete, Lost.
 */
public class VisitServer implements Handler {
	public String handle(Call c) throws Exception {
		switch (c.method) {
		case "InitStep": {
			synchronized (c.store) {
				JsonArray all = c.store.list("ChannelStep").deepCopy();
				for (JsonElement cs : all)
					competes(c.store, c.corpId(), cs.getAsJsonObject().getAsJsonArray("StepList"));
				return Reply.ok(all);
			}
		}
		case "Init":
			return init(c);
		case "SaveItem":
			return saveItem(c);
		case "FindAll":
			return Reply.ok(c.page(findAll(c)));
		case "Find": {
			JsonObject v = c.store.find("Visit", c.str("Id"));
			return v == null ? Reply.fail("0", "拜访记录不存在") : Reply.ok(v.deepCopy());
		}
		case "Save":
			return save(c);
		case "SaveCompete": {
			JsonObject o = strip(c.model);
			o.addProperty("EmployeeId", c.employeeId());
			o.addProperty("CorpId", c.corpId());
			o.addProperty("CreatedOn", c.store.now());
			c.store.put("Compete", o);
			return Reply.saved();
		}
		case "Lost": {
			JsonObject o = strip(c.model);
			o.addProperty("Id", c.store.newId());
			o.addProperty("EmployeeId", c.employeeId());
			o.addProperty("CorpId", c.corpId());
			o.addProperty("Reason", EnumServer.name(c.store, "ReasonType", c.str("ReasonId")));
			o.addProperty("DocDate", c.store.now());
			c.store.put("Lost", o);
			return Reply.raw("1");
		}
		default:
			return Reply.fail("0", "not implemented: visitserver/" + c.method);
		}
	}

	static JsonObject strip(JsonObject m) {
		JsonObject o = m.deepCopy();
		o.remove("ServerName");
		o.remove("MethorName");
		return o;
	}

	/** the seed's steps of the point's channel (or the default), marked "2" where that day's visit holds them */
	private String init(Call c) {
		Store s = c.store;
		JsonObject p = s.find("Point", c.str("PointId"));
		String day = Company.day(c.str("DocDate", s.today()));
		JsonArray template = competes(s, c.corpId(), steps(s, p == null ? null : Call.str(p, "ChannelId")));
		JsonObject visit = visitOf(s, c.str("PointId"), c.employeeId(), day);
		JsonArray out = new JsonArray();
		for (JsonElement el : template) {
			JsonObject st = el.getAsJsonObject().deepCopy();
			JsonObject kept = visit == null ? null : stepOf(visit, Call.str(st, "StepId"));
			if (kept != null) {
				for (String k : kept.keySet())
					st.add(k, kept.get(k).deepCopy());
				st.addProperty("StatusCode", "2");
			} else
				st.addProperty("StatusCode", "0");
			st.addProperty("PointId", c.str("PointId"));
			st.addProperty("DocDate", day);
			out.add(st);
		}
		return Reply.ok(out);
	}

	/** a copy of the step list of a channel, or of the default (ChannelId null) */
	static JsonArray steps(Store s, String channelId) {
		synchronized (s) {
			JsonArray def = new JsonArray();
			for (JsonElement e : s.list("ChannelStep")) {
				JsonObject cs = e.getAsJsonObject();
				String ch = Call.str(cs, "ChannelId");
				if (ch == null)
					def = cs.getAsJsonArray("StepList");
				else if (ch.equals(channelId))
					return cs.getAsJsonArray("StepList").deepCopy();
			}
			return def.deepCopy();
		}
	}

	/** each Visit.Compete step of the list gets one dot per competitor product saved (SaveCompete), its items from the step's SonCommonDot */
	static JsonArray competes(Store s, String corpId, JsonArray stepList) {
		for (JsonElement e : stepList) {
			JsonObject st = e.getAsJsonObject();
			if (!"Visit.Compete".equals(Call.str(st, "Form")))
				continue;
			JsonArray dots = new JsonArray();
			for (JsonElement ce : s.where("Compete", "CorpId", corpId)) {
				JsonObject p = ce.getAsJsonObject(), d = new JsonObject();
				for (String k : new String[] { "Id", "DotId", "Code" })
					d.addProperty(k, Call.str(p, "Id"));
				d.addProperty("DotName", Call.str(p, "Name"));
				d.addProperty("IsNull", "1");
				d.addProperty("IsPhoto", "0");
				d.add("Image", new JsonArray());
				d.add("Dot", st.has("SonCommonDot") ? st.getAsJsonArray("SonCommonDot").deepCopy() : new JsonArray());
				dots.add(d);
			}
			st.add("Dot", dots);
		}
		return stepList;
	}

	static JsonObject visitOf(Store s, String pointId, String employeeId, String day) {
		synchronized (s) {
			for (JsonElement e : s.where("Visit", "PointId", pointId)) {
				JsonObject v = e.getAsJsonObject();
				if (employeeId != null && employeeId.equals(Call.str(v, "EmployeeId")) && day.equals(Company.day(Call.str(v, "DocDate"))))
					return v;
			}
			return null;
		}
	}

	static JsonObject stepOf(JsonObject visit, String stepId) {
		if (stepId != null && visit.has("Step"))
			for (JsonElement e : visit.getAsJsonArray("Step"))
				if (stepId.equals(Call.str(e.getAsJsonObject(), "StepId")))
					return e.getAsJsonObject();
		return null;
	}

	/** one uploaded step: joins the stored visit of its point, employee and day (made on first step) */
	private String saveItem(Call c) {
		Store s = c.store;
		JsonObject st = strip(c.model);
		String pointId = Call.str(st, "PointId");
		if (pointId == null || pointId.isEmpty())
			return Reply.fail("0", "缺少客户");
		String docDate = Call.str(st, "DocDate");
		if (docDate == null || docDate.isEmpty())
			docDate = s.now();
		String day = Company.day(docDate), now = s.now();
		st.add("Image", Company.images(s, st.get("Image")));
		if (st.has("Dot") && st.get("Dot").isJsonArray())
			st.add("Dot", dots(s, st.getAsJsonArray("Dot")));
		st.addProperty("StatusCode", "2");
		synchronized (s) {
			JsonObject v = visitOf(s, pointId, c.employeeId(), day);
			if (v == null) {
				v = new JsonObject();
				v.addProperty("Id", s.newId());
				v.addProperty("PointId", pointId);
				v.addProperty("DocDate", docDate.length() == 10 ? docDate + " " + now.substring(11) : docDate);
				v.addProperty("CreatedOn", now);
				v.addProperty("CorpId", c.corpId());
				v.addProperty("EmployeeId", c.employeeId());
				JsonObject me = c.me();
				if (me != null) {
					v.addProperty("Employee", Call.str(me, "Name"));
					v.addProperty("Org", Call.str(me, "Org"));
					v.addProperty("OrgFullName", Call.str(me, "OrgFullName"));
				}
				JsonObject p = s.find("Point", pointId);
				if (p != null) {
					v.addProperty("Point", Call.str(p, "Name"));
					v.addProperty("LinkPerson", Call.str(p, "LinkPerson"));
					v.addProperty("TelePhone", Call.str(p, "TelePhone"));
					v.addProperty("PointAddr", Call.str(p, "Address"));
					v.addProperty("ChannelId", Call.str(p, "ChannelId"));
				}
				v.add("Item", new JsonArray());
				v.add("Image", new JsonArray());
				v.add("Step", new JsonArray());
				s.list("Visit").add(v);
			}
			JsonArray kept = v.getAsJsonArray("Step");
			JsonObject old = stepOf(v, Call.str(st, "StepId"));
			if (old != null)
				kept.remove(old);
			kept.add(st);
			String form = Call.str(st, "Form"), when = Call.str(st, "StepDate");
			if (when == null || when.isEmpty())
				when = now;
			for (String k : new String[] { "Description", "NextPlan", "NextDate", "CustStatusId" })
				if (Call.str(st, k) != null && !Call.str(st, k).isEmpty())
					v.addProperty(k, Call.str(st, k));
			if (Call.str(st, "VisitTypeId") != null && !Call.str(st, "VisitTypeId").isEmpty()) {
				v.addProperty("VisitTypeId", Call.str(st, "VisitTypeId"));
				v.addProperty("VisitType", EnumServer.name(s, "VisitType", Call.str(st, "VisitTypeId")));
			}
			if ("Visit.Sign".equals(form)) {
				String enter = Call.str(st, "EnterDate");
				v.addProperty("EnterDate", enter == null || enter.isEmpty() ? when : enter);
				for (String k : new String[] { "Address", "LAT", "LON", "Province", "City", "County" })
					v.addProperty(k, Call.str(st, k));
			} else if ("Visit.Leave".equals(form)) {
				v.addProperty("LeaveDate", when);
				v.addProperty("LeaveAddr", Call.str(st, "Address"));
				v.addProperty("InOutDate", when);
			}
			String enter = Call.str(v, "EnterDate"), leave = Call.str(v, "LeaveDate");
			if (enter != null && leave != null)
				v.addProperty("SpanTime", minutes(enter, leave) + "分钟");
			JsonArray images = v.getAsJsonArray("Image");
			for (JsonElement img : st.getAsJsonArray("Image"))
				images.add(img.deepCopy());
			if (st.has("Dot") && st.getAsJsonArray("Dot").size() > 0) {
				String name = Call.str(st, "Step");
				JsonArray items = v.getAsJsonArray("Item");
				for (int i = items.size() - 1; i >= 0; i--)
					if (name != null && name.equals(Call.str(items.get(i).getAsJsonObject(), "Name")))
						items.remove(i);
				JsonObject item = new JsonObject();
				item.addProperty("Name", name);
				item.add("Dots", st.getAsJsonArray("Dot").deepCopy());
				items.add(item);
			}
			v.addProperty("ModifiedOn", now);
		}
		return Reply.saved();
	}

	/** dots with their photos kept (and their sub-dots) */
	private static JsonArray dots(Store s, JsonArray in) {
		JsonArray out = new JsonArray();
		for (JsonElement el : in) {
			JsonObject d = el.getAsJsonObject().deepCopy();
			d.add("Image", Company.images(s, d.get("Image")));
			if (d.has("Dot") && d.get("Dot").isJsonArray())
				d.add("Dot", dots(s, d.getAsJsonArray("Dot")));
			out.add(d);
		}
		return out;
	}

	static long minutes(String from, String to) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(Store.DATE_TIME);
			return Math.max(0, (f.parse(to).getTime() - f.parse(from).getTime()) / 60000);
		} catch (Exception e) {
			return 0;
		}
	}

	/** the company's visits, newest first, by point, day, text, point filters and length */
	private JsonArray findAll(Call c) {
		Store s = c.store;
		List<JsonObject> found = new ArrayList<JsonObject>();
		String pointId = c.str("PointId"), day = c.str("DocDate");
		int min = c.num("SpanMin", -1), max = c.num("SpanMax", -1);
		synchronized (s) {
			for (JsonElement el : s.where("Visit", "CorpId", c.corpId())) {
				JsonObject v = el.getAsJsonObject();
				if (pointId != null && !pointId.isEmpty() && !pointId.equals(Call.str(v, "PointId")))
					continue;
				if (day != null && !day.isEmpty() && !Company.day(day).equals(Company.day(Call.str(v, "DocDate"))))
					continue;
				if (!Company.matches(c.str("SearchText"), Call.str(v, "Point"), Call.str(v, "Employee"), Call.str(v, "Description")))
					continue;
				JsonObject p = s.find("Point", Call.str(v, "PointId"));
				boolean ok = true;
				for (String k : new String[] { "ChannelId", "StatusId", "AbcId", "Province", "City", "County" }) {
					String want = c.str(k);
					if (want != null && !want.isEmpty() && (p == null || !want.equals(Call.str(p, k))))
						ok = false;
				}
				long span = Company.toInt(Call.str(v, "SpanTime"));
				if ((min >= 0 && span < min) || (max > 0 && span > max))
					ok = false;
				if (ok)
					found.add(v.deepCopy());
			}
		}
		found.sort((a, b) -> String.valueOf(Call.str(b, "DocDate")).compareTo(String.valueOf(Call.str(a, "DocDate"))));
		JsonArray out = new JsonArray();
		for (JsonObject v : found)
			out.add(row(v));
		return out;
	}

	/** a visit as the query rows read it (VisitQueryListViewAdapter): Title (as edited, else the visit type) and Description
	 * as text, never null; enter and leave as times of day (HH:mm:ss), the day being the row's DocDate */
	static JsonObject row(JsonObject v) {
		if (Call.str(v, "Title") == null)
			v.addProperty("Title", Call.str(v, "VisitType") == null ? "" : Call.str(v, "VisitType"));
		if (Call.str(v, "Description") == null)
			v.addProperty("Description", "");
		for (String k : new String[] { "EnterDate", "LeaveDate" }) {
			String t = Call.str(v, k);
			if (t != null && t.length() >= 19)
				v.addProperty(k, t.substring(11, 19));
		}
		return v;
	}

	/** an edited visit (ClientVisitMotifyActivity): its summary fields and items */
	private String save(Call c) {
		Store s = c.store;
		synchronized (s) {
			JsonObject v = s.find("Visit", c.str("Id"));
			if (v == null)
				return Reply.fail("0", "拜访记录不存在");
			for (String k : new String[] { "Title", "Description", "NextPlan", "NextDate", "VisitTypeId", "CustStatusId" })
				if (c.model.has(k))
					v.addProperty(k, c.str(k));
			if (c.str("VisitTypeId") != null)
				v.addProperty("VisitType", EnumServer.name(s, "VisitType", c.str("VisitTypeId")));
			if (c.model.has("Item") && c.model.get("Item").isJsonArray()) {
				JsonArray items = new JsonArray();
				for (JsonElement it : c.model.getAsJsonArray("Item")) {
					JsonObject item = it.getAsJsonObject().deepCopy();
					if (item.has("Dots") && item.get("Dots").isJsonArray())
						item.add("Dots", dots(s, item.getAsJsonArray("Dots")));
					items.add(item);
				}
				v.add("Item", items);
			}
			if (c.model.has("Image") && c.model.get("Image").isJsonArray())
				v.add("Image", Company.images(s, c.model.get("Image")));
			v.addProperty("ModifiedOn", s.now());
		}
		return Reply.saved();
	}
}
