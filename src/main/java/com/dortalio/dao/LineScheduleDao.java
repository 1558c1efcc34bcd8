/*
 * Stores each employee's visit routes in SQLite and reads them back: a route row in line_schedule
 * plus its ordered stops in line_point, with stop details joined from the point table.
 * saveOrUpdate rewrites a route and all of its stops. findLineScheduleById rebuilds one route
 * together with its stops through findLinePointList. findLineOutList lists an employee's points
 * that are not yet used by any route. Every instance shares one static DataBaseHelper. Most
 * methods catch any exception and return whatever they had built so far.
 */
package com.dortalio.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dortalio.pojo.LinePoint;
import com.dortalio.pojo.LineSchedule;

import java.util.ArrayList;
import java.util.List;

public class LineScheduleDao {
	/**
	 * Static, so the helper assigned by the most recent constructor call is the one every instance
	 * uses.
	 */
	private static DataBaseHelper dataBaseHelper;

	public LineScheduleDao(Context context) {
		super();
		dataBaseHelper = DataBaseHelper.getInstance(context);
	}

	public void saveOrUpdate(LineSchedule lineSchedule, String employeeId) {
		try {
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			// The caller's object is bumped before the write, so it ends up holding the stored
			// version: a route at ver 3 is written with ver 4 and keeps 4 afterwards.
			lineSchedule.setVer(lineSchedule.getVer()+1);
			// The version is appended as a literal, not bound, so it goes into SQLite as a number,
			// while the other five values are bound as strings. "replace into" deletes any row
			// that clashes on a unique key and then inserts, so saving the same route again
			// overwrites it.
			StringBuffer sql = new StringBuffer("replace into line_schedule(id,employeeid,name,visit_type,visit_seq,ver) values(?,?,?,?,?,");
			sql.append(lineSchedule.getVer());
			sql.append(")");
			db.execSQL(sql.toString(), new Object[] {
					String.valueOf(lineSchedule.getId()),
					String.valueOf(employeeId),
					String.valueOf(lineSchedule.getName()),
					String.valueOf(lineSchedule.getVisitType()),
					String.valueOf(lineSchedule.getVisitSeq()) });

			// Clearing this employee's stops for the route before reinserting makes the stored
			// stops exactly match the current list, with nothing left over from an earlier save. A
			// null list therefore leaves the route with no stops.
			db.execSQL("delete from line_point where employeeid=? and line_id=?", new Object[] {
					String.valueOf(employeeId),
					String.valueOf(lineSchedule.getId()) });

			List<LinePoint> list = lineSchedule.getLinePointList();
			if (list != null) {
				String sqlPoint = "insert into line_point(pointid,employeeid,seqnum,line_id) values(?,?,?,?)";
				// Stops are inserted in list order with their own seqnum. Reads order them by
				// seqnum, not by insertion order.
				for (LinePoint linePoint : list) {
					db.execSQL(sqlPoint, new Object[] {
							String.valueOf(linePoint.getId()),
							String.valueOf(employeeId),
							String.valueOf(linePoint.getSeqNum()),
							String.valueOf(lineSchedule.getId()) });
				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Returns this employee's routes sorted by name, without their stops. Each route is marked
	 * with the code "Local" and as deletable.
	 */
	public List<LineSchedule> findLineList(String employeeId) {
		List<LineSchedule> list = new ArrayList<LineSchedule>();
		try {
			SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
			Cursor c = db.rawQuery("select * from line_schedule where employeeid=? order by name", new String[] { String.valueOf(employeeId) });
			while (c.moveToNext()) {
				LineSchedule lineSchedule = new LineSchedule();
				String id = c.getString(c.getColumnIndex("id"));
				String name = c.getString(c.getColumnIndex("name"));
				String visit_type = c.getString(c.getColumnIndex("visit_type"));
				String visit_seq = c.getString(c.getColumnIndex("visit_seq"));
				int ver = c.getInt(c.getColumnIndex("ver"));

				lineSchedule.setId(id);
				lineSchedule.setName(name);
				lineSchedule.setVer(ver);
				lineSchedule.setVisitSeq(visit_seq);
				lineSchedule.setVisitType(visit_type);
				lineSchedule.setCode("Local");
				lineSchedule.setCanDelete(true);
				list.add(lineSchedule);
			}
			// If an exception is thrown while reading, the cursor is not reached here, and the
			// routes read so far are returned.
			c.close();
			return list;
		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * Looks up the route by id alone, but loads its stops filtered by both id and employee.
	 */
	public LineSchedule findLineScheduleById(String id, String employeeId) {
		LineSchedule lineSchedule = new LineSchedule();
		lineSchedule.setId(id);
		// The version stays -2 when no route row matches or the lookup fails before a row is read.
		// The stop list is still loaded in the no-match case.
		lineSchedule.setVer(-2);
		try {
			SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
			Cursor c = db.rawQuery("select * from line_schedule where id=?", new String[] { String.valueOf(id) });
			if (c.moveToNext()) {
				String _id = c.getString(c.getColumnIndex("id"));
				String name = c.getString(c.getColumnIndex("name"));
				String visit_type = c.getString(c.getColumnIndex("visit_type"));
				String visit_seq = c.getString(c.getColumnIndex("visit_seq"));
				int ver = c.getInt(c.getColumnIndex("ver"));

				lineSchedule.setId(_id);
				lineSchedule.setName(name);
				lineSchedule.setVer(ver);
				lineSchedule.setVisitSeq(visit_seq);
				lineSchedule.setVisitType(visit_type);
				Log.i("Test", visit_type);
			}
			c.close();
			List<LinePoint> list = findLinePointList(id, employeeId);
			lineSchedule.setLinePointList(list);
		} catch (Exception e) {
		}
		return lineSchedule;
	}

	/**
	 * Returns the stops of one route for one employee, ordered by seqnum.
	 */
	private List<LinePoint> findLinePointList(String lineId, String employeeId) {
		List<LinePoint> list = new ArrayList<LinePoint>();
		try {
			SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
			// The left join keeps a stop even when its point row is missing; the name, contact,
			// phone and address then read as null.
			StringBuffer sql = new StringBuffer("select lp.*,p.name,p.linkperson,p.telephone,p.address  from line_point as lp left join point as p on p.id=lp.pointid where lp.employeeid=?");
			// Because seqnum is stored as text, multiplying by 1 makes SQLite compare it as a
			// number. Stops "2" and "10" come back as 2 then 10, not "10" before "2" as plain text
			// order would give.
			sql.append(" and lp.line_id=?").append(" order by lp.seqnum*1");
			Cursor c = db.rawQuery(sql.toString(), new String[] { String.valueOf(employeeId), String.valueOf(lineId) });
			while (c.moveToNext()) {
				LinePoint point = new LinePoint();
				String pointid = c.getString(c.getColumnIndex("pointid"));
				String seqnum = c.getString(c.getColumnIndex("seqnum"));
				String pointname = c.getString(c.getColumnIndex("name"));
				String linkperson = c.getString(c.getColumnIndex("linkperson"));
				String tel = c.getString(c.getColumnIndex("telephone"));
				String address = c.getString(c.getColumnIndex("address"));
				point.setId(pointid);
				point.setLineId(lineId);
				point.setSeqNum(seqnum);
				point.setAddress(address);
				point.setLinkperson(linkperson);
				point.setTel(tel);
				point.setPointName(pointname);
				list.add(point);
			}
			c.close();
			return list;
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Fills in point details on the given stops in place. Stops with no matching point keep their
	 * current values. The list must not be null, and exceptions here are not caught.
	 */
	public void fillLinePointList(List<LinePoint> list) {
		SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
		for (LinePoint point : list) {
			Cursor c = db.rawQuery("select name ,linkperson,telephone,address  from point  where id=?", new String[] { String.valueOf(point.getId()) });
			if (c.moveToNext()) {
				point.setAddress(c.getString(c.getColumnIndex("address")));
				point.setLinkperson(c.getString(c.getColumnIndex("linkperson")));
				point.setTel(c.getString(c.getColumnIndex("telephone")));
				point.setPointName(c.getString(c.getColumnIndex("name")));
			}
			c.close();
		}
	}

	/**
	 * Builds one exclusion set, with duplicates dropped, from the caller's ids, every point in
	 * this employee's route stops, and every point in the line table. It then returns this
	 * employee's points that are not in that set.
	 */
	public List<LinePoint> findLineOutList(String employee, List<String> list) {
		List<LinePoint> pointList = new ArrayList<LinePoint>();
		List<String> ids = new ArrayList<String>();
		if (list != null) {
			ids.addAll(list);
		}
		try {
			SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
			Cursor c = db.rawQuery("select pointid from line_point where employeeid=?", new String[] { String.valueOf(employee) });
			while (c.moveToNext()) {
				String id = c.getString(c.getColumnIndex("pointid"));
				if (!ids.contains(id)) {
					ids.add(id);
				}
			}
			c.close();
			c = db.rawQuery("select pointid from line where employeeid=?", new String[] { String.valueOf(employee) });
			while (c.moveToNext()) {
				String id = c.getString(c.getColumnIndex("pointid"));
				if (!ids.contains(id)) {
					ids.add(id);
				}
			}
			c.close();
			// Each id is quoted by sqlSafeString-style escaping (DatabaseUtils.sqlEscapeString)
			// and written into the SQL text, because the number of ids varies. Only employeeid is
			// bound as a parameter.
			StringBuffer sql = new StringBuffer("select id,name ,linkperson,telephone,address from point  where id not in(");
			// A comma follows every id except the one at the last index. For example, [a,
			// b, c] becomes 'a','b','c'.
			int size=ids.size()-1;
			for (int i = 0; i <= size; i++) {
				String id = ids.get(i);
				if(i<size ){
					sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(id))).append(",");	
				}else{
					sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(id)));
				}
				
			}
			sql.append(") and ").append("employeeid=?");
			c = db.rawQuery(sql.toString(), new String[] { String.valueOf(employee) });
			while (c.moveToNext()) {
				LinePoint point = new LinePoint();
				point.setId(c.getString(c.getColumnIndex("id")));
				point.setAddress(c.getString(c.getColumnIndex("address")));
				point.setLinkperson(c.getString(c.getColumnIndex("linkperson")));
				point.setTel(c.getString(c.getColumnIndex("telephone")));
				point.setPointName(c.getString(c.getColumnIndex("name")));
				pointList.add(point);
			}
			c.close();
			return pointList;
		} catch (Exception e) {

		}
		return pointList;
	}

	/**
	 * Deletes the route row and every line_point row with that line_id, whatever its employee.
	 */
	public void deleteLineSchedule(LineSchedule lineSchedule) {
		try {
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			 db.execSQL("delete from line_schedule where id=?", new Object[] { String.valueOf(lineSchedule.getId()) });
			 db.execSQL("delete from line_point where line_id=?", new Object[] { String.valueOf(lineSchedule.getId()) });
		} catch (Exception e) {

		}

	}
}
