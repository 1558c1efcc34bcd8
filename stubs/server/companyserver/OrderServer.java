// Company server replacement (stand-in for the app's .NET SOAP service): orderserver calls.
package companyserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * orderserver: products to order for a point, the employee's draft order per point (collection
 * "Order"), submitting it and its approval flow (seed "OrderConfig": FixPrice, Flow[{FlowName,
 * EmployeeId, Employee, IsLast}]). Order status: 01 open, 02 awaiting approval, 03 approved, 04
 * rejected.
 */
public class OrderServer implements Handler {
	static final String FAIL = "捕获异常";

	public String handle(Call c) throws Exception {
		synchronized (c.store) {
			switch (c.method) {
			case "Init":
				return init(c);
			case "Find":
				return find(c);
			case "FindNew":
				return findNew(c);
			case "FindAll":
				return findAll(c);
			case "Save":
				return save(c);
			case "Submit":
				return submit(c);
			case "FindApprove":
				return findApprove(c);
			case "Approve":
				return approve(c);
			default:
				return Reply.fail("0", "not implemented: orderserver/" + c.method);
			}
		}
	}

	// ---- shared helpers (also used by the stock, check and report servers) ----

	/** an object of key/value pairs; null values are left out (the app's Gson would set them null) */
	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2)
			set(o, (String) kv[i], kv[i + 1]);
		return o;
	}

	static void set(JsonObject o, String key, Object v) {
		if (v == null)
			return;
		if (v instanceof JsonElement)
			o.add(key, (JsonElement) v);
		else
			o.add(key, new JsonPrimitive(String.valueOf(v)));
	}

	static String s(JsonObject o, String key) {
		return Call.str(o, key);
	}

	/** o's value at key, or def when absent or empty */
	static String s(JsonObject o, String key, String def) {
		String v = Call.str(o, key);
		return v == null || v.isEmpty() ? def : v;
	}

	static JsonArray arr(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	static List<JsonObject> objs(JsonArray a) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : a)
			if (e.isJsonObject())
				out.add(e.getAsJsonObject());
		return out;
	}

	static BigDecimal dec(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	/** an amount as text: 2 decimals at most, no trailing zeros */
	static String money(BigDecimal b) {
		b = b.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		return b.signum() == 0 ? "0" : b.toPlainString();
	}

	/** a date (y-M-d, yyyy/MM/dd, with or without time) as yyyy-MM-dd, or null */
	static String day(String s) {
		if (s == null)
			return null;
		String[] p = s.trim().split("[ T]")[0].split("[-/.]");
		try {
			if (p.length < 3)
				return null;
			return String.format("%04d-%02d-%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]),
					Integer.parseInt(p[2].length() > 2 ? p[2].substring(0, 2) : p[2]));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** day(d) within [min, max]; an empty bound is open */
	static boolean within(String d, String min, String max) {
		String x = day(d), a = day(min), b = day(max);
		if (x == null)
			return a == null && b == null;
		return (a == null || x.compareTo(a) >= 0) && (b == null || x.compareTo(b) <= 0);
	}

	/** text contains the search text (null or empty search matches everything) */
	static boolean like(String search, String... texts) {
		if (search == null || search.trim().isEmpty())
			return true;
		for (String t : texts)
			if (t != null && t.contains(search.trim()))
				return true;
		return false;
	}

	/** the caller's name */
	static String myName(Call c) {
		return s(c.me(), "Name", "");
	}

	/** list sorted by key descending (text order; dates are yyyy-MM-dd HH:mm:ss) */
	static void sortDesc(List<JsonObject> l, final String key) {
		l.sort((a, b) -> s(b, key, "").compareTo(s(a, key, "")));
	}

	static JsonArray toArray(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l)
			a.add(o);
		return a;
	}

	// ---- products ----

	static String statusName(String code) {
		switch (code == null ? "" : code) {
		case "01":
			return "开立";
		case "02":
			return "待审核";
		case "03":
			return "已审核";
		case "04":
			return "驳回";
		default:
			return code;
		}
	}

	/** the product's unit name (seed key Uom or UOM) */
	static String uom(JsonObject p) {
		return s(p, "UOM", s(p, "Uom", ""));
	}

	/** the product's units: its Units [{UOMId, UOM, Price}] or its own UOMId/UOM/Price */
	static List<JsonObject> units(JsonObject p) {
		List<JsonObject> u = objs(arr(p, "Units"));
		if (u.isEmpty())
			u.add(o("UOMId", s(p, "UOMId", ""), "UOM", uom(p), "Price", s(p, "Price", "0")));
		return u;
	}

	/** a unit's price for the point: the product's PriceList entry for the point's channel, else the unit price */
	static String price(JsonObject p, JsonObject unit, JsonObject point, JsonObject category) {
		if ("1".equals(s(category, "IsPriceZero")))
			return "0";
		String channel = s(point, "ChannelId");
		if (channel != null && s(unit, "UOMId", "").equals(s(p, "UOMId", "")))
			for (JsonObject cp : objs(arr(p, "PriceList")))
				if (channel.equals(s(cp, "ChannelId")))
					return s(cp, "Price", "0");
		return s(unit, "Price", "0");
	}

	/** order categories (enum OrderCategory) */
	static List<JsonObject> categories(Call c) {
		List<JsonObject> l = objs(c.store.where("Enum", "TypeCode", "OrderCategory"));
		if (l.isEmpty())
			l.add(o("Id", "", "Name", ""));
		return l;
	}

	static String fixPrice(Call c, JsonObject p) {
		return s(p, "FixPrice", "1");
	}

	/** the product's amount in the point's latest stock document (the first stock column), "0" when none */
	static String inv(Call c, String pointId, String productId) {
		JsonObject latest = null;
		for (JsonObject st : objs(c.store.where("Stock", "PointId", pointId)))
			if (latest == null || s(st, "DocDate", "").compareTo(s(latest, "DocDate", "")) > 0)
				latest = st;
		String col = StockServer.columns(c).isEmpty() ? null : s(StockServer.columns(c).get(0), "CategoryId");
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonObject line : objs(arr(latest, "Lines")))
			if (productId.equals(s(line, "ProductId")))
				for (JsonObject item : objs(arr(line, "Item")))
					if (col == null || col.equals(s(item, "CategoryId")))
						sum = sum.add(dec(s(item, "Amount", "0")));
		return money(sum);
	}

	/** products filtered by product line or category (CategoryId) and search text */
	static List<JsonObject> products(Call c, String category, String search) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject p : objs(c.store.list("Product"))) {
			if (category != null && !category.isEmpty() && !category.equals(s(p, "ProductLineId"))
					&& !category.equals(s(p, "CategoryId")))
				continue;
			if (like(search, s(p, "Name"), s(p, "Code"), s(p, "Spec"), s(p, "BarCode")))
				out.add(p);
		}
		return out;
	}

	// ---- orders ----

	/** the caller's open (01) or rejected (04) order for the point, or null */
	static JsonObject draft(Call c, String pointId) {
		JsonObject found = null;
		for (JsonObject or : objs(c.store.where("Order", "PointId", pointId))) {
			String st = s(or, "Status");
			if (c.employeeId() != null && c.employeeId().equals(s(or, "EmployeeId"))
					&& ("01".equals(st) || "04".equals(st))
					&& (found == null || s(or, "DocDate", "").compareTo(s(found, "DocDate", "")) > 0))
				found = or;
		}
		return found;
	}

	/** a new open order of the caller for the point (not stored); receiver defaults from the point */
	static JsonObject newOrder(Call c, JsonObject point) {
		JsonObject me = c.me();
		String now = c.store.now();
		int n = 1;
		for (JsonObject or : objs(c.store.list("Order")))
			if (s(or, "DocDate", "").startsWith(now.substring(0, 10)))
				n++;
		return o("Id", c.store.newId(), "DocNo", "SO" + now.substring(0, 10).replace("-", "") + String.format("%03d", n),
				"DocDate", now, "PointId", s(point, "Id"), "Point", s(point, "Name", ""), "EmployeeId", c.employeeId(),
				"Employee", s(me, "Name", ""), "OrgId", s(me, "OrgId", ""), "Org", s(me, "Org", ""), "Status", "01",
				"RcvPerson", s(point, "LinkPerson", ""), "RcvPhone", s(point, "TelePhone", s(point, "MobilePhone", "")),
				"RcvAddress", s(point, "Address", ""), "Description", "", "DiscountMoney", "0", "TotalMoney", "0",
				"TradeMoney", "0", "FlowIndex", "-1", "FlowRely", new JsonArray(), "Lines", new JsonArray());
	}

	/** an order line from a sent line (ProductId, CategoryId, UOMId, Price, Amount, FreeAmount); null for an unknown product */
	static JsonObject line(Call c, JsonObject sent, JsonObject point) {
		JsonObject p = c.store.find("Product", s(sent, "ProductId"));
		if (p == null)
			return null;
		String uomId = s(sent, "UOMId", s(p, "UOMId", ""));
		JsonObject unit = units(p).get(0);
		for (JsonObject u : units(p))
			if (uomId.equals(s(u, "UOMId")))
				unit = u;
		String catId = s(sent, "CategoryId", "");
		JsonObject cat = o("Id", catId, "Name", s(sent, "CategoryName", ""));
		for (JsonObject e : categories(c))
			if (catId.equals(s(e, "Id")))
				cat = e;
		String list = price(p, unit, point, cat);
		String fix = fixPrice(c, p);
		String price = "0".equals(fix) ? s(sent, "Price", list) : list;
		return o("Id", s(sent, "Id", c.store.newId()), "ProductId", s(p, "Id"), "ProductName", s(p, "Name", ""), "Spec",
				s(p, "Spec", ""), "UOMId", s(unit, "UOMId", ""), "UOM", s(unit, "UOM", ""), "CategoryId", catId,
				"CategoryName", s(cat, "Name", ""), "Price", money(dec(price)), "SalePrice", list, "Amount",
				money(dec(s(sent, "Amount", "0"))), "FreeAmount", money(dec(s(sent, "FreeAmount", "0"))), "FixPrice", fix);
	}

	/** recomputes TotalMoney (price x amount) and TradeMoney (total less discount) */
	static void totals(JsonObject order) {
		BigDecimal total = BigDecimal.ZERO;
		for (JsonObject l : objs(arr(order, "Lines")))
			total = total.add(dec(s(l, "Price", "0")).multiply(dec(s(l, "Amount", "0"))));
		order.addProperty("TotalMoney", money(total));
		order.addProperty("TradeMoney", money(total.subtract(dec(s(order, "DiscountMoney", "0")))));
	}

	/** an order line as the app reads it (entity.ProductForSo, pojo.SoInfo, SoService) */
	static JsonObject lineView(Call c, JsonObject l, String pointId) {
		String amount = s(l, "Amount", ""), free = s(l, "FreeAmount", "");
		return o("Id", s(l, "Id"), "ProductId", s(l, "ProductId"), "ProductName", s(l, "ProductName", ""), "Spec",
				s(l, "Spec", ""), "UOM", s(l, "UOM", ""), "UOMId", s(l, "UOMId", ""), "Amount", amount, "FreeAmount", free,
				"Price", s(l, "Price", "0"), "SalePrice", s(l, "SalePrice", ""), "FixPrice",
				s(l, "FixPrice", "1"), "CategoryId", s(l, "CategoryId", ""), "CategoryName", s(l, "CategoryName", ""),
				"Inv", inv(c, pointId, s(l, "ProductId", "")));
	}

	/** the current flow step of an order awaiting approval, or null */
	static JsonObject step(Call c, JsonObject order) {
		if (!"02".equals(s(order, "Status")))
			return null;
		List<JsonObject> flow = objs(arr(c.store.obj("OrderConfig"), "Flow"));
		int i = (int) dec(s(order, "FlowIndex", "0")).doubleValue();
		return i >= 1 && i <= flow.size() ? flow.get(i - 1) : null;
	}

	/** the caller may approve the step: it names the caller or nobody, or the caller is an administrator */
	static boolean mayApprove(Call c, JsonObject step) {
		String who = s(step, "EmployeeId", "");
		return step != null && (who.isEmpty() || who.equals(c.employeeId()) || "1".equals(s(c.me(), "IsAdmin")));
	}

	/** the order for display: entity.OrderConfirm and pojo.OrderApproveFlow keys (and the bare shape SoService reads) */
	static JsonObject view(Call c, JsonObject or) {
		JsonArray lines = new JsonArray();
		for (JsonObject l : objs(arr(or, "Lines")))
			lines.add(lineView(c, l, s(or, "PointId", "")));
		JsonObject v = o("Id", s(or, "Id", ""), "DocNo", s(or, "DocNo", ""), "DocDate", s(or, "DocDate", ""), "PointId",
				s(or, "PointId", ""), "Point", s(or, "Point", ""), "Employee", s(or, "Employee", ""), "Sender",
				s(or, "Sender", ""), "Status", s(or, "Status", "01"), "StatusName", statusName(s(or, "Status")),
				"DocTypeCode", s(or, "DocTypeCode", ""), "RcvPerson", s(or, "RcvPerson", ""), "RcvPhone",
				s(or, "RcvPhone", ""), "RcvAddress", s(or, "RcvAddress", ""), "Address", s(or, "RcvAddress", ""),
				"Description", s(or, "Description", ""), "TotalMoney", s(or, "TotalMoney", "0"), "DiscountMoney",
				s(or, "DiscountMoney", "0"), "TradeMoney", s(or, "TradeMoney", "0"));
		v.addProperty("FixPrice", s(c.store.obj("OrderConfig"), "FixPrice", "1"));
		v.add("Lines", lines);
		JsonArray rely = new JsonArray();
		for (JsonObject r : objs(arr(or, "FlowRely")))
			rely.add(o("Employee", s(r, "Employee", ""), "Status", s(r, "Status", ""), "CreatedOn",
					s(r, "CreatedOn", ""), "Reply", s(r, "Reply", "")));
		v.add("FlowRely", rely);
		v.add("Flow", flow(c, or));
		return v;
	}

	/** the Flow of an order for the caller: the step to approve, or FlowIndex -1 with the state as FlowName */
	static JsonObject flow(Call c, JsonObject or) {
		JsonObject step = step(c, or);
		if (step == null || !mayApprove(c, step)) {
			String name = statusName(s(or, "Status"));
			if (step != null)
				name = "待" + s(step, "Employee", s(step, "FlowName", "")) + "审批";
			return o("FlowIndex", "-1", "NextIndex", "-1", "FlowName", name, "IsLast", "0", "ThisLast", "0", "NextTo", "");
		}
		List<JsonObject> flow = objs(arr(c.store.obj("OrderConfig"), "Flow"));
		int i = (int) dec(s(or, "FlowIndex")).doubleValue();
		boolean last = i >= flow.size();
		JsonObject next = last ? null : flow.get(i);
		return o("FlowIndex", String.valueOf(i), "NextIndex", last ? "-1" : String.valueOf(i + 1), "FlowName",
				s(step, "FlowName", ""), "ThisLast", last ? "1" : "0", "IsLast", s(step, "IsLast", last ? "1" : "0"),
				"NextTo", next == null ? "" : s(next, "Employee", s(next, "FlowName", "")));
	}

	// ---- calls ----

	/** products for a point with the point's prices and what the caller's open order holds */
	String init(Call c) {
		String pointId = c.str("PointId");
		JsonObject point = c.store.find("Point", pointId);
		String last = c.str("LastPointId");
		if (point != null && last != null && !last.equals(pointId) && draft(c, pointId) == null) {
			JsonObject moved = draft(c, last);
			if (moved != null) {
				moved.addProperty("PointId", pointId);
				moved.addProperty("Point", s(point, "Name", ""));
			}
		}
		JsonObject order = draft(c, pointId);
		JsonArray out = new JsonArray();
		for (JsonElement e : c.page(toArray(products(c, c.str("CategoryId"), c.str("SearchText"))))) {
			JsonObject p = e.getAsJsonObject();
			JsonArray cats = new JsonArray();
			for (JsonObject cat : categories(c))
				for (JsonObject u : units(p)) {
					JsonObject held = null;
					for (JsonObject l : objs(arr(order, "Lines")))
						if (s(p, "Id").equals(s(l, "ProductId")) && s(cat, "Id", "").equals(s(l, "CategoryId", ""))
								&& s(u, "UOMId", "").equals(s(l, "UOMId", "")))
							held = l;
					String list = price(p, u, point, cat);
					String num = held == null ? "" : s(held, "Amount", "");
					cats.add(o("Id", held == null ? "" : s(held, "Id"), "CategoryId", s(cat, "Id", ""), "CategoryName",
							s(cat, "Name", ""), "Amount", num, "Price", held == null ? list : s(held, "Price", list),
							"SalePrice", list, "FixPrice", fixPrice(c, p), "UOM", s(u, "UOM", ""), "UOMId", s(u, "UOMId", "")));
				}
			JsonObject so = o("Id", "", "ProductId", s(p, "Id"), "ProductName", s(p, "Name", ""), "Spec", s(p, "Spec", ""),
					"UOM", uom(p), "UOMId", s(p, "UOMId", ""), "Inv", inv(c, pointId == null ? "" : pointId, s(p, "Id")));
			so.add("Lines", cats);
			out.add(so);
		}
		return c.isNewStyle() ? Reply.ok(out) : Reply.raw(out);
	}

	/** one order: new style for OrderInfoActivity and the confirm screens; bare for SoService (H3) */
	String find(Call c) {
		JsonObject or = c.store.find("Order", c.str("Id"));
		if (or == null)
			return c.isNewStyle() ? Reply.fail("0", "订单不存在") : "订单不存在";
		return c.isNewStyle() ? Reply.ok(view(c, or)) : Reply.raw(view(c, or));
	}

	/** the caller's open order for the point (empty lines when there is none) */
	String findNew(Call c) {
		String pointId = c.str("PointId");
		JsonObject point = c.store.find("Point", pointId);
		JsonObject or = draft(c, pointId);
		if (or == null) {
			if (point == null)
				point = o("Id", pointId);
			or = newOrder(c, point);
			or.addProperty("Id", "");
		}
		return c.isNewStyle() ? Reply.ok(view(c, or)) : Reply.raw(view(c, or));
	}

	/** order headers: awaiting the caller's approval (Auth), a point's orders (PointId), else the caller's own */
	String findAll(Call c) {
		String auth = c.str("Auth"), pointId = c.str("PointId"), search = c.str("SearchText");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject or : objs(c.store.list("Order"))) {
			if (auth != null && !auth.isEmpty()) {
				boolean agent = !s(or, "Sender", "").isEmpty();
				if (agent != "AgentApprove".equals(auth) || !mayApprove(c, step(c, or)))
					continue;
			} else if (pointId != null && !pointId.isEmpty()) {
				if (!pointId.equals(s(or, "PointId")))
					continue;
			} else if (c.employeeId() == null || !c.employeeId().equals(s(or, "EmployeeId")))
				continue;
			if (like(search, s(or, "Point"), s(or, "DocNo"), s(or, "Employee"), s(or, "Description")))
				l.add(or);
		}
		sortDesc(l, "DocDate");
		JsonArray out = new JsonArray();
		for (JsonElement e : c.page(toArray(l))) {
			JsonObject or = e.getAsJsonObject();
			String st = statusName(s(or, "Status"));
			JsonArray lines = new JsonArray();
			for (JsonObject ln : objs(arr(or, "Lines")))
				lines.add(lineView(c, ln, s(or, "PointId", "")));
			JsonObject h = o("Id", s(or, "Id"), "DocNo", s(or, "DocNo", ""), "DocDate", s(or, "DocDate", ""), "PointId",
					s(or, "PointId", ""), "PointName", s(or, "Point", ""), "Employee", s(or, "Employee", ""), "Org",
					s(or, "Org", ""), "Sender", s(or, "Sender", ""), "Status", st, "Description",
					s(or, "Description", ""), "TotalMoney", s(or, "TotalMoney", "0"), "TradeMoney",
					s(or, "TradeMoney", "0"), "IsCanSee", "开立驳回".contains(st) ? "1" : "0", "Open", "0");
			h.add("Lines", lines);
			out.add(h);
		}
		return Reply.ok(out);
	}

	/** one product's lines (all categories and units) into the caller's open order for the point; raw "1" */
	String save(Call c) {
		JsonObject point = c.store.find("Point", c.str("PointId"));
		if (point == null || !c.model.has("Lines"))
			return FAIL;
		JsonObject or = draft(c, s(point, "Id"));
		boolean fresh = or == null;
		if (fresh)
			or = newOrder(c, point);
		Set<String> products = new HashSet<String>();
		List<JsonObject> add = new ArrayList<JsonObject>();
		for (JsonObject sent : objs(arr(c.model, "Lines"))) {
			JsonObject l = line(c, sent, point);
			if (l == null)
				return FAIL;
			products.add(s(l, "ProductId"));
			if (dec(s(l, "Amount")).signum() > 0 || dec(s(l, "FreeAmount")).signum() > 0)
				add.add(l);
		}
		JsonArray lines = new JsonArray();
		for (JsonObject l : objs(arr(or, "Lines")))
			if (!products.contains(s(l, "ProductId")))
				lines.add(l);
		for (JsonObject l : add)
			lines.add(l);
		or.add("Lines", lines);
		or.addProperty("Status", "01");
		totals(or);
		if (!fresh || lines.size() > 0)
			c.store.put("Order", or);
		return "1";
	}

	/** saves (Status 01) or submits (02) the order with the receiver, discount and lines sent; raw "1" */
	String submit(Call c) {
		JsonObject or = c.store.find("Order", c.str("Id"));
		if (or == null)
			or = draft(c, c.str("PointId"));
		JsonObject point = c.store.find("Point", or == null ? c.str("PointId") : s(or, "PointId"));
		if (or == null) {
			if (point == null)
				return "客户不存在";
			or = newOrder(c, point);
		}
		String st = s(or, "Status");
		if ("02".equals(st) || "03".equals(st))
			return "订单已提交";
		for (String k : new String[] { "RcvPerson", "RcvPhone", "RcvAddress", "Description", "DocTypeCode", "Address",
				"LON", "LAT", "Province", "City", "County" })
			if (c.str(k) != null)
				or.addProperty(k, c.str(k));
		or.addProperty("DiscountMoney", money(dec(c.str("DiscountMoney", "0"))));
		JsonArray lines = new JsonArray();
		for (JsonObject sent : objs(arr(c.model, "Lines"))) {
			JsonObject l = line(c, sent, point);
			if (l != null && (dec(s(l, "Amount")).signum() > 0 || dec(s(l, "FreeAmount")).signum() > 0))
				lines.add(l);
		}
		or.add("Lines", lines);
		totals(or);
		if ("02".equals(c.str("Status"))) {
			if (lines.size() == 0)
				return "订单没有明细";
			boolean flow = arr(c.store.obj("OrderConfig"), "Flow").size() > 0;
			or.addProperty("Status", flow ? "02" : "03");
			or.addProperty("FlowIndex", flow ? "1" : "-1");
			or.add("FlowRely", new JsonArray());
			or.addProperty("SubmitOn", c.store.now());
		} else
			or.addProperty("Status", "01");
		c.store.put("Order", or);
		return "1";
	}

	/** the order with the caller's approval step */
	String findApprove(Call c) {
		JsonObject or = c.store.find("Order", c.str("Id"));
		return or == null ? Reply.fail("0", "订单不存在") : Reply.ok(view(c, or));
	}

	/** records the caller's decision (ok: next step or approved; last: approved; no: rejected) */
	String approve(Call c) {
		JsonObject or = c.store.find("Order", c.str("DocId"));
		if (or == null)
			return Reply.fail("0", "订单不存在");
		JsonObject step = step(c, or);
		if (step == null || !s(or, "FlowIndex", "").equals(c.str("FlowIndex")))
			return Reply.fail("0", "该订单已审批");
		if (!mayApprove(c, step))
			return Reply.fail("0", "您不是当前审批人");
		String result = c.str("FlowResult", ""), status;
		int i = (int) dec(s(or, "FlowIndex")).doubleValue();
		int n = arr(c.store.obj("OrderConfig"), "Flow").size();
		if (result.equals("ok") && i < n) {
			status = "同意";
			or.addProperty("FlowIndex", String.valueOf(i + 1));
		} else if (result.equals("ok") || result.equals("last")) {
			status = result.equals("ok") ? "同意" : "同意并终审";
			or.addProperty("Status", "03");
			or.addProperty("FlowIndex", "-1");
		} else if (result.equals("no")) {
			status = "不同意";
			or.addProperty("Status", "04");
			or.addProperty("FlowIndex", "-1");
		} else
			return Reply.fail("0", "审批结果无效");
		JsonArray rely = arr(or, "FlowRely");
		rely.add(o("FlowIndex", String.valueOf(i), "FlowName", s(step, "FlowName", ""), "EmployeeId", c.employeeId(),
				"Employee", myName(c), "Status", status, "Reply", c.str("Reply", ""), "CreatedOn", c.store.now()));
		or.add("FlowRely", rely);
		return Reply.saved();
	}
}
