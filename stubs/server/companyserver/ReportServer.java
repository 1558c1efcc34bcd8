// Company server replacement (stand-in for the app's .NET SOAP service): reportserver calls.
package companyserver;

import static companyserver.OrderServer.arr;
import static companyserver.OrderServer.dec;
import static companyserver.OrderServer.day;
import static companyserver.OrderServer.like;
import static companyserver.OrderServer.money;
import static companyserver.OrderServer.o;
import static companyserver.OrderServer.objs;
import static companyserver.OrderServer.s;
import static companyserver.OrderServer.within;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * reportserver: reports computed from the store: the weekly sign table from "Sign", deal rates and
 * order statistics from "Order" (submitted or approved orders) and "Point", receivables per point
 * from approved orders and "Receipt" ({PointId, DocDate, Money}).
 */
public class ReportServer implements Handler {
	public String handle(Call c) throws Exception {
		synchronized (c.store) {
			switch (c.method) {
			case "GetCheckingTable":
				return checkingTable(c);
			case "GetEmployeeTradeRate":
				return employeeTradeRate(c);
			case "GetPointTradeRate":
				return pointTradeRate(c);
			case "GetOrderStatistics":
				return orderStatistics(c);
			case "GetPointMoney":
				return pointMoney(c);
			default:
				return Reply.fail("0", "not implemented: reportserver/" + c.method);
			}
		}
	}

	/** the employee and everyone reporting to them (LeaderId chain); an administrator's team is the whole company */
	static List<JsonObject> team(Call c, String rootId) {
		JsonObject root = c.store.find("Employee", rootId);
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (root == null)
			return out;
		String corp = s(root, "CorpId", "");
		boolean all = "1".equals(s(root, "IsAdmin"));
		for (JsonObject e : objs(c.store.where("Employee", "CorpId", corp))) {
			boolean in = all;
			Set<String> seen = new HashSet<String>();
			for (JsonObject x = e; !in && x != null && seen.add(s(x, "Id", "")); x = c.store.find("Employee", s(x, "LeaderId")))
				in = rootId.equals(s(x, "Id"));
			if (in)
				out.add(e);
		}
		out.sort((a, b) -> s(a, "Code", "").compareTo(s(b, "Code", "")));
		return out;
	}

	static Set<String> ids(List<JsonObject> l) {
		Set<String> s = new HashSet<String>();
		for (JsonObject o : l)
			s.add(s(o, "Id", ""));
		return s;
	}

	/** submitted or approved orders dated in [min, max] */
	static List<JsonObject> deals(Call c, String min, String max) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject or : objs(c.store.list("Order"))) {
			String st = s(or, "Status", "");
			if ((st.equals("02") || st.equals("03")) && within(s(or, "SubmitOn", s(or, "DocDate")), min, max))
				out.add(or);
		}
		return out;
	}

	static String rate(int part, int whole) {
		if (whole == 0)
			return "0%";
		return money(BigDecimal.valueOf(part * 100L).divide(BigDecimal.valueOf(whole), 1, RoundingMode.HALF_UP)) + "%";
	}

	static JsonObject deal(JsonArray list, JsonObject total) {
		JsonObject d = new JsonObject();
		d.add("list", list);
		d.add("total", total);
		return d;
	}

	/** one row per employee with D1..D7: first sign-in and last sign-out time of each day from DocDateMin */
	String checkingTable(Call c) {
		String min = day(c.str("DocDateMin"));
		LocalDate first = min == null ? LocalDate.now() : LocalDate.parse(min);
		List<JsonObject> emps = new ArrayList<JsonObject>();
		for (JsonObject e : team(c, c.employeeId()))
			if (like(c.str("SearchText"), s(e, "Name"), s(e, "Org"), s(e, "OrgFullName")))
				emps.add(e);
		JsonArray out = new JsonArray();
		for (JsonElement x : c.page(OrderServer.toArray(emps))) {
			JsonObject e = x.getAsJsonObject();
			JsonObject week = new JsonObject();
			for (int k = 0; k < 7; k++) {
				String d = first.plusDays(k).toString(), in = null, outTime = null;
				for (JsonObject sg : objs(c.store.where("Sign", "EmployeeId", s(e, "Id")))) {
					String t = s(sg, "DocDate", ""), hm = hm(t);
					if (!d.equals(day(t)) || hm == null)
						continue;
					if ("0".equals(s(sg, "Type")) && (in == null || hm.compareTo(in) < 0))
						in = hm;
					if ("1".equals(s(sg, "Type")) && (outTime == null || hm.compareTo(outTime) > 0))
						outTime = hm;
				}
				week.addProperty("D" + (k + 1), in == null && outTime == null ? ""
						: (in == null ? "" : in) + "-" + (outTime == null ? "" : outTime));
			}
			JsonArray sign = new JsonArray();
			sign.add(week);
			JsonObject row = o("EmployeeId", s(e, "Id"), "Employee", s(e, "Name", ""), "OrgFullName",
					s(e, "OrgFullName", s(e, "Org", "")));
			row.add("Sign", sign);
			out.add(row);
		}
		return Reply.ok(out);
	}

	/** the time of a date-time text as HH:mm, or null */
	static String hm(String t) {
		String[] p = t.trim().split("[ T]");
		try {
			String[] x = p[p.length - 1].split(":");
			return p.length < 2 || x.length < 2 ? null
					: String.format("%02d:%02d", Integer.parseInt(x[0]), Integer.parseInt(x[1]));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** per employee of the team: their points, points that ordered in the period, and the rate */
	String employeeTradeRate(Call c) {
		List<JsonObject> orders = deals(c, c.str("StartTime"), c.str("EndTime"));
		int allPoints = 0, allTraded = 0, allCount = 0;
		BigDecimal allMoney = BigDecimal.ZERO;
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject e : team(c, c.str("EmployeeId", c.employeeId()))) {
			if (!like(c.str("SearchText"), s(e, "Name"), s(e, "Org")))
				continue;
			String id = s(e, "Id");
			int points = c.store.where("Point", "EmployeeId", id).size(), count = 0;
			Set<String> traded = new HashSet<String>();
			BigDecimal m = BigDecimal.ZERO;
			for (JsonObject or : orders)
				if (id.equals(s(or, "EmployeeId"))) {
					traded.add(s(or, "PointId", ""));
					count++;
					m = m.add(dec(s(or, "TradeMoney", "0")));
				}
			allPoints += points;
			allTraded += traded.size();
			allCount += count;
			allMoney = allMoney.add(m);
			rows.add(o("EmployeeId", id, "Employee", s(e, "Name", ""), "LinePoint", points, "TradePoint", traded.size(),
					"TradeRate", rate(traded.size(), points), "TradeCount", count, "TradeMoney", money(m)));
		}
		return Reply.ok(deal(c.page(OrderServer.toArray(rows)), o("Employee", "合计", "LinePoint", allPoints, "TradePoint", allTraded, "TradeRate",
				rate(allTraded, allPoints), "TradeCount", allCount, "TradeMoney", money(allMoney))));
	}

	/** per point of EmployeeId: its orders in the period (count, quantity, money) */
	String pointTradeRate(Call c) {
		List<JsonObject> orders = deals(c, c.str("StartTime"), c.str("EndTime"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		int allCount = 0, traded = 0;
		BigDecimal allAmount = BigDecimal.ZERO, allMoney = BigDecimal.ZERO;
		for (JsonObject p : objs(c.store.where("Point", "EmployeeId", c.str("EmployeeId", c.employeeId())))) {
			if (!like(c.str("SearchText"), s(p, "Name"), s(p, "Code"), s(p, "LinkPerson")))
				continue;
			int count = 0;
			BigDecimal amount = BigDecimal.ZERO, m = BigDecimal.ZERO;
			for (JsonObject or : orders)
				if (s(p, "Id", "").equals(s(or, "PointId"))) {
					count++;
					m = m.add(dec(s(or, "TradeMoney", "0")));
					for (JsonObject l : objs(arr(or, "Lines")))
						amount = amount.add(dec(s(l, "Amount", "0")));
				}
			allCount += count;
			traded += count > 0 ? 1 : 0;
			allAmount = allAmount.add(amount);
			allMoney = allMoney.add(m);
			rows.add(o("PointId", s(p, "Id"), "Point", s(p, "Name", ""), "LinkPerson", s(p, "LinkPerson", ""), "VisitDay",
					s(p, "VisitDay", ""), "TradeCount", count, "TradeAmount", money(amount), "TradeMoney", money(m)));
		}
		return Reply.ok(deal(c.page(OrderServer.toArray(rows)), o("Point", "合计", "LinePoint", rows.size(), "TradePoint",
				traded, "TradeRate", rate(traded, rows.size()), "TradeCount", allCount, "TradeAmount", money(allAmount),
				"TradeMoney", money(allMoney))));
	}

	/** per point: quantity and money of the team's order lines in the period, by channel, order category and product line */
	String orderStatistics(Call c) {
		Set<String> team = ids(team(c, c.str("EmployeeId", c.employeeId())));
		String channel = c.str("ChannelId", ""), out = c.str("DealOutId", ""), line = c.str("CatId", "");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		BigDecimal allAmount = BigDecimal.ZERO, allMoney = BigDecimal.ZERO;
		for (JsonObject p : objs(c.store.list("Point"))) {
			if (!channel.isEmpty() && !channel.equals(s(p, "ChannelId")))
				continue;
			int count = 0;
			BigDecimal amount = BigDecimal.ZERO, m = BigDecimal.ZERO;
			for (JsonObject or : deals(c, c.str("StartTime"), c.str("EndTime"))) {
				if (!s(p, "Id", "").equals(s(or, "PointId")) || !team.contains(s(or, "EmployeeId", "")))
					continue;
				boolean hit = false;
				for (JsonObject l : objs(arr(or, "Lines"))) {
					JsonObject prod = c.store.find("Product", s(l, "ProductId"));
					if (!out.isEmpty() && !out.equals(s(l, "CategoryId")) || !line.isEmpty()
							&& !line.equals(s(prod, "ProductLineId")) && !line.equals(s(prod, "CategoryId")))
						continue;
					hit = true;
					amount = amount.add(dec(s(l, "Amount", "0")));
					m = m.add(dec(s(l, "Price", "0")).multiply(dec(s(l, "Amount", "0"))));
				}
				count += hit ? 1 : 0;
			}
			if (count == 0)
				continue;
			allAmount = allAmount.add(amount);
			allMoney = allMoney.add(m);
			rows.add(o("PointId", s(p, "Id"), "Point", s(p, "Name", ""), "LinkPerson", s(p, "LinkPerson", ""), "VisitDay",
					s(p, "VisitDay", ""), "Employee", s(p, "Employee", ""), "TradeCount", count, "TradeAmount",
					money(amount), "TradeMoney", money(m)));
		}
		rows.sort((a, b) -> dec(s(b, "TradeMoney")).compareTo(dec(s(a, "TradeMoney"))));
		return Reply.ok(deal(c.page(OrderServer.toArray(rows)),
				o("Point", "合计", "TradeAmount", money(allAmount), "TradeMoney", money(allMoney))));
	}

	static final String[] SORT = { null, "OrderMoney", "ArMoney", "CashMoney", "InitMoney", "LostMoney" };

	/** per point of the filters: orders and agent orders in the period, opening balance, receivable, received, closing balance */
	String pointMoney(Call c) {
		String min = c.str("DocDateMin"), max = c.str("DocDateMax"), before = null;
		if (day(min) != null)
			before = LocalDate.parse(day(min)).minusDays(1).toString();
		Set<String> team = ids(team(c, c.employeeId()));
		String emp = c.str("EmployeeId", "");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		BigDecimal[] sum = new BigDecimal[6];
		Arrays.fill(sum, BigDecimal.ZERO);
		for (JsonObject p : objs(c.store.list("Point"))) {
			if (emp.isEmpty() ? !team.contains(s(p, "EmployeeId", "")) : !emp.equals(s(p, "EmployeeId")))
				continue;
			if (!is(c, "ChannelId", p, "ChannelId") || !is(c, "AbcId", p, "AbcId") || !is(c, "StatusId", p, "StatusId")
					|| !has(c, "Province", p) || !has(c, "City", p) || !has(c, "County", p)
					|| !like(c.str("SearchText"), s(p, "Name"), s(p, "Code"), s(p, "LinkPerson")))
				continue;
			String lineId = c.str("LineId", "");
			boolean onLine = lineId.isEmpty();
			for (JsonObject l : objs(arr(p, "Line")))
				onLine |= lineId.equals(s(l, "LineId"));
			if (!onLine)
				continue;
			BigDecimal[] v = new BigDecimal[6];
			Arrays.fill(v, BigDecimal.ZERO);
			v[4] = dec(s(p, "InitMoney", "0"));
			for (JsonObject or : objs(c.store.where("Order", "PointId", s(p, "Id")))) {
				String st = s(or, "Status", ""), d = s(or, "SubmitOn", s(or, "DocDate"));
				BigDecimal m = dec(s(or, "TradeMoney", "0"));
				boolean dealt = st.equals("02") || st.equals("03");
				int k = s(or, "Sender", "").isEmpty() ? 1 : 0;
				if (dealt && within(d, min, max))
					v[k] = v[k].add(m);
				if (st.equals("03") && within(d, min, max))
					v[2] = v[2].add(m);
				if (st.equals("03") && before != null && within(d, null, before))
					v[4] = v[4].add(m);
			}
			for (JsonObject r : objs(c.store.where("Receipt", "PointId", s(p, "Id")))) {
				BigDecimal m = dec(s(r, "Money", "0"));
				if (within(s(r, "DocDate"), min, max))
					v[3] = v[3].add(m);
				if (before != null && within(s(r, "DocDate"), null, before))
					v[4] = v[4].subtract(m);
			}
			v[5] = v[4].add(v[2]).subtract(v[3]);
			for (int k = 0; k < 6; k++)
				sum[k] = sum[k].add(v[k]);
			rows.add(income(s(p, "Employee", ""), s(p, "Id"), s(p, "Name", ""), v));
		}
		String sort = c.str("Sort", "");
		if (sort.length() == 2 && sort.charAt(0) >= '1' && sort.charAt(0) <= '5') {
			final String key = SORT[sort.charAt(0) - '0'];
			final int dir = sort.charAt(1) == '1' ? -1 : 1;
			rows.sort((a, b) -> dir * dec(s(a, key)).compareTo(dec(s(b, key))));
		}
		JsonArray list = c.page(OrderServer.toArray(rows));
		JsonObject total = income("", "", "合计", sum);
		return Reply.ok(deal(list, total));
	}

	/** v: agent orders, orders, receivable, received, opening, closing */
	static JsonObject income(String employee, String pointId, String point, BigDecimal[] v) {
		return o("Employee", employee, "PointId", pointId, "Point", point, "AgentMoney", money(v[0]), "OrderMoney",
				money(v[1]), "ArMoney", money(v[2]), "CashMoney", money(v[3]), "InitMoney", money(v[4]), "LostMoney",
				money(v[5]));
	}

	/** the filter key is empty or equals the point's key */
	static boolean is(Call c, String key, JsonObject p, String pointKey) {
		String v = c.str(key, "");
		return v.isEmpty() || v.equals(s(p, pointKey));
	}

	/** the region filter is empty or contained in the point's region */
	static boolean has(Call c, String key, JsonObject p) {
		String v = c.str(key, "").trim();
		return v.isEmpty() || s(p, key, "").contains(v);
	}
}
