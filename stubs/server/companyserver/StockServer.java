// Company server replacement (stand-in for the app's .NET SOAP service): stockserver calls.
package companyserver;

import static companyserver.OrderServer.arr;
import static companyserver.OrderServer.day;
import static companyserver.OrderServer.o;
import static companyserver.OrderServer.objs;
import static companyserver.OrderServer.s;
import static companyserver.OrderServer.uom;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * stockserver: a point's stock documents (collection "Stock": Id, PointId, Point, DocDate,
 * EmployeeId, Employee, Lines[StockInfo{ProductId, ProductName, Spec, UOM, Item[{Id, CategoryId,
 * Column, ColumnType, Amount, Price, SpanDate, ValidDate}]}]). The columns a product is counted in
 * come from the seed's "StockColumn" [{CategoryId, Column, ColumnType "1" amount+price / "2"
 * amount+date}].
 */
public class StockServer implements Handler {
	public String handle(Call c) throws Exception {
		synchronized (c.store) {
			switch (c.method) {
			case "Init":
				return init(c);
			case "Save":
				return save(c);
			case "FindAll":
				return findAll(c);
			case "Find":
				return find(c);
			default:
				return Reply.fail("0", "not implemented: stockserver/" + c.method);
			}
		}
	}

	/** the stock columns, amount+price columns before date columns (the app adds date rows after the last one) */
	static List<JsonObject> columns(Call c) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject col : objs(c.store.list("StockColumn")))
			if (!"2".equals(s(col, "ColumnType")))
				l.add(col);
		for (JsonObject col : objs(c.store.list("StockColumn")))
			if ("2".equals(s(col, "ColumnType")))
				l.add(col);
		return l;
	}

	/** the point's stock document of that day, or null */
	static JsonObject ofDay(Call c, String pointId, String date) {
		String d = day(date);
		for (JsonObject st : objs(c.store.where("Stock", "PointId", pointId)))
			if (d != null && d.equals(day(s(st, "DocDate"))))
				return st;
		return null;
	}

	/** the stock document of DocDate for PointId: per product the stored rows of each column, or an empty row */
	String init(Call c) {
		String pointId = c.str("PointId");
		JsonObject point = c.store.find("Point", pointId);
		JsonObject doc = ofDay(c, pointId, c.str("DocDate", c.store.today()));
		JsonArray lines = new JsonArray();
		for (JsonElement e : c.page(OrderServer.toArray(OrderServer.products(c, c.str("CategoryId"), c.str("SearchText"))))) {
			JsonObject p = e.getAsJsonObject();
			JsonObject held = null;
			for (JsonObject l : objs(arr(doc, "Lines")))
				if (s(p, "Id").equals(s(l, "ProductId")))
					held = l;
			JsonArray items = new JsonArray();
			for (JsonObject col : columns(c)) {
				boolean counted = false;
				for (JsonObject i : objs(arr(held, "Item")))
					if (s(col, "CategoryId", "").equals(s(i, "CategoryId", ""))) {
						items.add(i.deepCopy());
						counted = true;
					}
				if (!counted)
					items.add(o("Id", c.store.newId(), "CategoryId", s(col, "CategoryId", ""), "Column", s(col, "Column", ""),
							"ColumnType", s(col, "ColumnType", "1"), "Amount", "", "Price",
							"2".equals(s(col, "ColumnType")) ? "" : s(p, "Price", ""), "SpanDate", "", "ValidDate", ""));
			}
			JsonObject line = o("ProductId", s(p, "Id"), "ProductName", s(p, "Name", ""), "Spec", s(p, "Spec", ""), "UOM",
					uom(p));
			line.add("Item", items);
			lines.add(line);
		}
		JsonObject st = o("Id", doc == null ? c.store.newId() : s(doc, "Id"), "DocDate",
				doc == null ? day(c.str("DocDate", c.store.today())) : s(doc, "DocDate"), "PointId", pointId, "Point",
				doc == null ? s(point, "Name", "") : s(doc, "Point", ""));
		st.add("Lines", lines);
		return Reply.ok(st);
	}

	/** merges the sent lines (by ProductId) into the document with that Id, or the point's document of the day */
	String save(Call c) {
		String pointId = c.str("PointId");
		if (pointId == null || pointId.isEmpty())
			return Reply.fail("0", "没有客户");
		JsonObject doc = c.store.find("Stock", c.str("Id"));
		if (doc == null)
			doc = ofDay(c, pointId, c.str("DocDate", c.store.now()));
		if (doc == null)
			doc = o("Id", c.str("Id", c.store.newId()), "Lines", new JsonArray());
		JsonObject point = c.store.find("Point", pointId);
		doc.addProperty("PointId", pointId);
		doc.addProperty("Point", c.str("Point", s(point, "Name", "")));
		doc.addProperty("DocDate", c.str("DocDate", c.store.now()));
		doc.addProperty("EmployeeId", c.employeeId());
		doc.addProperty("Employee", OrderServer.myName(c));
		JsonArray lines = arr(doc, "Lines");
		for (JsonObject sent : objs(arr(c.model, "Lines"))) {
			String pid = s(sent, "ProductId");
			JsonObject p = c.store.find("Product", pid);
			if (p == null)
				continue;
			JsonArray items = new JsonArray();
			for (JsonObject i : objs(arr(sent, "Item"))) {
				String type = s(i, "ColumnType", "1"), span = s(i, "SpanDate", "");
				if (s(i, "Amount", "").isEmpty() && span.isEmpty())
					continue;
				items.add(o("Id", s(i, "Id", c.store.newId()), "CategoryId", s(i, "CategoryId", ""), "Column",
						s(i, "Column", ""), "ColumnType", type, "Amount", s(i, "Amount", ""), "Price", s(i, "Price", ""),
						"SpanDate", span, "ValidDate", s(i, "ValidDate", "2".equals(type) ? span : "")));
			}
			JsonObject line = o("ProductId", pid, "ProductName", s(p, "Name", ""), "Spec", s(p, "Spec", ""), "UOM",
					uom(p));
			line.add("Item", items);
			for (int k = lines.size() - 1; k >= 0; k--)
				if (pid.equals(s(lines.get(k).getAsJsonObject(), "ProductId")))
					lines.remove(k);
			if (items.size() > 0)
				lines.add(line);
		}
		doc.add("Lines", lines);
		c.store.put("Stock", doc);
		return Reply.saved();
	}

	/** the point's stock documents between StartDate and EndDate, newest first (headers) */
	String findAll(Call c) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject st : objs(c.store.where("Stock", "PointId", c.str("PointId"))))
			if (OrderServer.within(s(st, "DocDate"), c.str("StartDate"), c.str("EndDate")))
				l.add(o("Id", s(st, "Id"), "DocDate", s(st, "DocDate", ""), "PointId", s(st, "PointId"), "Point",
						s(st, "Point", ""), "Employee", s(st, "Employee", "")));
		OrderServer.sortDesc(l, "DocDate");
		return Reply.ok(c.page(OrderServer.toArray(l)));
	}

	/** one stock document with its lines */
	String find(Call c) {
		JsonObject st = c.store.find("Stock", c.str("Id"));
		return st == null ? Reply.fail("0", "库存单不存在") : Reply.ok(st);
	}
}
