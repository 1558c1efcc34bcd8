/*
 * Keeps offline request records in the offlinedata table, each holding a JSON payload and the
 * server and method names it targets, tagged with status, employee id, version, url and a uuid.
 * Inserts write every field, while updates change only the json column of the row with a matching
 * uuid. Readers select rows by status, employee and version, returning just the first match, or by
 * url, employee and version, returning every matching JSON string.
 */
package com.dortalio.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortalio.entity.OffLineData;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the offlinedata table. Rows are addressed by uuid for delete and update. A
 * failed insert throws to its caller; delete and update swallow every exception, so callers get no
 * signal that those failed.
 */
public class OffLineDataDao {

	/**
	 * Static, so every instance shares one helper, and each new instance reassigns it from
	 * DataBaseHelper.getInstance.
	 */
	private static DataBaseHelper dataBaseHelper;;
	private static int pageSize = 2;
	/**
	 * Projection used by both query methods; it is only filled by the constructor.
	 */
	String[] columns = null;

	public OffLineDataDao(Context c) {
		columns = new String[] { "_id", "json", "datastatus", "employeeid", "version", "url", "uuid", "servername",
				"methodname" };
		dataBaseHelper = DataBaseHelper.getInstance(c);
	}

	/**
	 * 根据UUID 删除指定数据
	 * 
	 * @param uuId
	 */
	public void deleteOffLineData(String uuId) {
		try {
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			db.execSQL("delete from offlinedata where uuid=?", new String[] { uuId });
		} catch (Exception e) {
		}
	}

	/**
	 * 插入一条数据
	 * 
	 * @param data
	 */
	public void insertOffLineData(OffLineData data) {
		try {
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			db.execSQL(
					"insert into  offlinedata(json,datastatus,employeeid,version,url,uuid,servername,methodname) values(?,?,?,?,?,?,?,?)",
					new String[] { data.getJson(), data.getDatastatus(), data.getEmployeeId(), data.getVersion(),
							data.getUrl(), data.getUuId(), data.getServer(), data.getMethod() });
		} catch (Exception e) {
			// Rethrown, so a failed insert reaches the caller while delete and update stay silent.
			throw e;
		}
	}

	/**
	 * 更新指定数据的JSON字符串
	 * 
	 * @param data
	 */
	public void updateOffLineData(OffLineData data) {
		try {
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			// Only json changes; status, url and the other columns keep their stored values, and a
			// uuid with no row changes nothing.
			db.execSQL("update offlinedata set json=? where uuid=?", new Object[] { data.getJson(), data.getUuId() });
		} catch (Exception e) {
		}
	}

	/**
	 * 取出指定状态的第一条数据
	 * 
	 * @param datastatus
	 *            状态
	 * @param employeeid
	 *            员工ID
	 * @param version
	 *            版本号
	 * @return OffLineData，没有数据或出错时为null
	 */
	public OffLineData getFirstOffLineDataByType(String datastatus, String employeeid, String version) {
		SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
		OffLineData data = null;
		// The limit "0,1" means offset 0 and count 1, so the loop below runs at most once. With no
		// order clause, which matching row counts as first is left to SQLite.
		Cursor cursor = db.query("offlinedata", columns, "datastatus=? and employeeid=? and version=?",
				new String[] { datastatus, employeeid, version }, null, null, null, "0,1");
		try {

			while (cursor.moveToNext()) {
				data = new OffLineData();
				String json = cursor.getString(cursor.getColumnIndex("json"));
				String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
				String servername = cursor.getString(cursor.getColumnIndex("servername"));
				String methodname = cursor.getString(cursor.getColumnIndex("methodname"));
				// Status comes from the argument rather than the row, and employee id, version and
				// url are never copied onto the result.
				data.setDatastatus(datastatus);
				data.setJson(json);
				data.setMethod(methodname);
				data.setServer(servername);
				data.setUuId(uuid);
			}
			cursor.close();
		} catch (Exception e) {
			// A read error discards any partly filled object, so the caller gets null just as when
			// nothing matched.
			cursor.close();
			data = null;
		}
		return data;
	}
	/**
	 * 根据条件获取json 字符串
	 * @param url
	 * @param employeeid
	 * @param version
	 * @return
	 */
	public List<String> getJsonList(String url, String employeeid, String version) {

		SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
		// The query sits outside the try, so an exception thrown while opening it reaches the
		// caller.
		Cursor cursor = db.query("offlinedata", columns, "url=? and employeeid=? and version=?", new String[] { url,
				employeeid, version }, null, null, null);
		List<String> jsonList = new ArrayList<String>();
		try {
			while (cursor.moveToNext()) {
				String json = cursor.getString(cursor.getColumnIndex("json"));
				jsonList.add( json);
			}

			cursor.close();
		} catch (Exception e) {
			// On a read error the strings gathered so far are still returned, so the list may be
			// partial rather than empty.
			cursor.close();
		}
		return jsonList;
	}
}
