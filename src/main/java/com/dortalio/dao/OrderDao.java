/*
 * Caches products and their per-channel prices for an employee, and pages through them for order
 * entry. saveOrReplace writes each product's channel prices, then the product row, and stamps a
 * "last modified" time in shared preferences. findProduct reads them back with a left join, so
 * each product carries the price of the requested channel when one exists. Both methods swallow
 * exceptions: saving gives no signal, and searching returns null.
 */
package com.dortalio.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortalio.entity.ChannelPrice;
import com.dortalio.entity.FindProductCondition;
import com.dortalio.entity.Header;
import com.dortalio.entity.Product;
import com.dortalio.entity.ProductForSo;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.util.AllDate;
import com.dortalio.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderDao {
	private static DataBaseHelper dataBaseHelper;
	/**
	 * The constructor casts its Context to OPCAplication, so passing any other Context fails with
	 * ClassCastException.
	 */
	private OPCAplication context;

	public OrderDao(Context c) {
		dataBaseHelper = DataBaseHelper.getInstance(c);
		this.context = (OPCAplication) c;
	}

	/**
	 * 保存产品
	 * 
	 * @param productList
	 */
	public void saveOrReplace(List<Product> productList, String employeeId) {
		try {
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			SharedPreferences pre = context.getSharedPreferences("loginvalue", Context.MODE_PRIVATE);

			for (Product o : productList) {
				List<ChannelPrice> priceList = o.getPriceList();
				if (priceList != null) {
					for (ChannelPrice p : priceList) {
						// Select-then-write upsert keyed on employee, product and channel. An
						// existing row gets price and channel name updated, and a missing one is
						// inserted.
						Cursor cursor = db
								.rawQuery(
										"select * from channelprice where  employeeid=? and produceid=? and channelid=?",
										new String[] { employeeId, o.getId(), p.getChannelId() });
						if (cursor.moveToNext()) {
							db.execSQL(
									"update channelprice set price=?,channel=? where employeeid=? and produceid=? and channelid=?",
									new String[] { p.getPrice(), p.getChannel(), employeeId, o.getId(),
											p.getChannelId() });
						} else {
							db.execSQL(
									"INSERT INTO  channelprice(produceid,channelid,channel,price,employeeid) values(?,?,?,?,?)",
									new String[] { o.getId(), p.getChannelId(), p.getChannel(), p.getPrice(),
											employeeId });
						}
						cursor.close();
					}
				}
				// The product row is written after its prices; an exception here leaves those
				// price rows already stored, since no transaction wraps the loop.
				db.execSQL(
						"REPLACE INTO  product(id,code,name,employeeid,categoryid,category,spec,uom,price) values(?,?,?,?,?,?,?,?,?)",
						new String[] { o.getId(), o.getCode(), o.getName(), employeeId, o.getCategoryId(),
								o.getCategory(), o.getSpec(), o.getUom(), o.getPrice() });
			}
			// The stamp key joins "ModifiedOnProduct", the app version and the employee id from
			// Header, not the employeeId argument. It is written only for a non-empty list and
			// skipped when any write above throws.
			if (productList.size() > 0)
				pre.edit().putString("ModifiedOnProduct" + DisplayUtil.getVersion(context) + Header.getInstance(context).getEmployeeId(), AllDate.get24DateTime()).commit();
		} catch (Exception e) {
		}
	}

	public List<ProductForSo> findProduct(FindProductCondition condition) {
		List<ProductForSo> list = null;
		try {
			list = new ArrayList<ProductForSo>();
			// Page numbers are 1-based: pageIndex "3" with pageSize "20" gives offset 40 and count
			// 20. Non-numeric text throws and makes the method return null.
			int pageIndex = Integer.parseInt(condition.getPageIndex()) - 1;
			int pageSize = Integer.parseInt(condition.getPageSize());

			SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
			// If the employee has no price row for the requested channel, the channel id is
			// cleared on the caller's condition object, and the join below then matches channel id
			// "" instead.
			if (!condition.getChannelId().equals("")) {
				Cursor c = db.rawQuery("select * from channelprice where employeeid=? and channelid=?",
						new String[] { condition.getEmployeeId(), condition.getChannelId() });
				// 判断通道
				if (!c.moveToNext()) {
					condition.setChannelId("");
				}
				c.close();
			}
			StringBuffer sb = new StringBuffer();
			// The left join keeps products that have no price for the channel; their cpprice is
			// null.
			sb.append(
					"select p.*,cp.price as cpprice from product as p left join channelprice as cp on p.id=cp.produceid and cp.channelid=? where p.employeeid=? and p.name like ?");
			String[] selectionArgs;
			if (condition.getCatId() != null && !condition.getCatId().equals("")) {
				sb.append(" and p.categoryid=?");
				// Arguments must follow placeholder order: channel, employee, name pattern,
				// category, then offset and count. A null search text becomes the pattern
				// "%null%".
				selectionArgs = new String[] { condition.getChannelId(), condition.getEmployeeId(),
						"%" + condition.getSearchText() + "%", condition.getCatId(), pageIndex * pageSize + "",
						pageSize + "" };
			} else {
				selectionArgs = new String[] { condition.getChannelId(), condition.getEmployeeId(),
						"%" + condition.getSearchText() + "%", pageIndex * pageSize + "", pageSize + "" };
			}
			sb.append(" limit ?,?");
			Cursor cursor = db.rawQuery(sb.toString(), selectionArgs);
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String code = cursor.getString(cursor.getColumnIndex("code"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String categoryId = cursor.getString(cursor.getColumnIndex("categoryid"));
				String category = cursor.getString(cursor.getColumnIndex("category"));
				String spec = cursor.getString(cursor.getColumnIndex("spec"));
				String uom = cursor.getString(cursor.getColumnIndex("uom"));
				// The price shown is the channel price, not the product's own price column, so it
				// is null when no channel row matched.
				String price = cursor.getString(cursor.getColumnIndex("cpprice"));
				ProductForSo pfs = new ProductForSo();
				pfs.setCategoryId(categoryId);
				pfs.setCategoryName(category);
				pfs.setPrice(price);
				pfs.setProductId(id);
				pfs.setProductName(name);
				pfs.setSpecName(spec);
				pfs.setUnit(uom);
				list.add(pfs);
			}
			cursor.close();
		} catch (Exception e) {
			// Any failure returns null rather than an empty list, so callers must tell "error"
			// from "no results".
			list = null;
		}
		return list;
	}

}
