/*
 * Keeps sales points and their route assignments in a local SQLite store and turns rows back into
 * Point objects for detail and list screens. The two saveOrReplace methods upsert each point and
 * its Line rows by looking them up first, and the list variant also records the latest modifiedOn
 * in SharedPreferences. The visit-update methods write lastvisit and seg3, which findPointById and
 * findPointList later pass to AllDate.getDisanceDayByDate to derive a visit status. findPointList
 * can first rewrite seg4 and seg5 on every point to cache a squared distance from the current
 * position, which it then uses for sorting and distance text.
 */
package com.dortalio.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.dortalio.dto.FindPointCondition;
import com.dortalio.entity.Header;
import com.dortalio.entity.Line;
import com.dortalio.entity.Point;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.util.AllDate;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.Parsent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PointDao {

	/**
	 * Static, so every PointDao shares one helper, and each new instance replaces it with whatever
	 * DataBaseHelper.getInstance returns for its context.
	 */
	private static DataBaseHelper dataBaseHelper;

	/**
	 * Needed for SharedPreferences, the ContentResolver, DisplayUtil.getVersion and
	 * Header.getInstance calls below.
	 */
	private OPCAplication context;

	/**
	 * The cast means the context passed in must be an OPCAplication instance, or construction
	 * throws ClassCastException.
	 */
	public PointDao(Context context) {
		dataBaseHelper = DataBaseHelper.getInstance(context);
		this.context = (OPCAplication) context;
	}

	/**
	 * Projection used by findPointById; the reads there fetch columns by name, so each name read
	 * must appear in this array.
	 */
	String[] columns = { "id", "code", "line", "createdon", "modifiedon",
			"name", "qq", "weixin", "mobilephone", "coverarea", "buyerperson",
			"buyerphone", "promotionpsn", "promotionphone", "opendate",
			"visitday", "visitseq", "visitrate", "linkperson", "telephone",
			"address", "housenumber", "channelid", "channel", "statusid",
			"status", "abcid", "abc", "province", "city", "county",
			"description", "lat", "lon", "employeeid", "employee",
			"orgfullname", "lastvisit", "orgid", "orgname", "isdelete",
			"isvalid", "seg1,seg2,seg3" };

	/**
	 * Projection for the existence checks on the line table; only whether a row comes back matters
	 * there, not its values.
	 */
	String[] columnsLine = { "lineid", "employeeid", "line", "pointid",
			"seqnum" };

	/**
	 * Bulk upsert of points from a list. Nulls are normalised first, then each point's Line rows
	 * and the point row are updated or inserted, and the newest modifiedOn is stored in
	 * preferences. Exceptions are caught and dropped here, so a failure part way leaves earlier
	 * points written and skips the rest and the preference update.
	 */
	public void saveOrReplace(List<Point> pointList) {
		try {
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();

			SQLiteDatabase dbRead = dataBaseHelper.getReadableDatabase();

			// The same "loginvalue" preferences file is written after the loop; it is read here
			// once so the loop does not reopen it.
			SharedPreferences pre = context.getSharedPreferences("loginvalue",
					Context.MODE_PRIVATE);

			// Running result of the modifiedOn fold; starts at the same 1990 placeholder used for
			// missing visit dates.
			String max = "1990-01-01 00:00:00";
			for (Point point : pointList) {

				// A missing or empty lastVisit becomes the 1990 placeholder; the update branch
				// below tests for "1990" to decide whether to touch lastvisit at all.
				if (point.getLastVisit() == null
						|| "".equals(point.getLastVisit()))
					point.setLastVisit("1990-01-01 00:00:00");

				// The status, ABC and channel IDs are forced to empty strings so they are never
				// null when bound below.
				if (point.getStatusId() == null) {
					point.setStatusId("");
				}
				if (point.getAbcId() == null) {
					point.setAbcId("");
				}
				if (point.getChannelId() == null) {
					point.setChannelId("");
				}

				// Folds each modifiedOn into max through AllDate.compare_date; with an empty list
				// max stays at the 1990 default, but then it is never saved.
				max = AllDate.compare_date(max, point.getModifiedOn());
				List<Line> lineList = point.getLine();
				if (lineList != null) {
					for (Line line : lineList) {

						// Upsert on the pair (lineid, pointid): a matching row gets its employee,
						// name and seqnum refreshed, otherwise a new row is inserted, so the same
						// point can sit on several lines.
						Cursor cursor = db.query("line", columnsLine,
								"lineid=? and pointid=?", new String[] {
										line.getLineId(), point.getId() },
								null, null, null);

						if (cursor.moveToNext()) {
							db.execSQL(
									"update line set employeeid=? ,line=? ,seqnum=? where lineid=? and pointid=?",
									new String[] { point.getEmployeeId(),
											line.getLine(), line.getSeqNum(),
											line.getLineId(), point.getId() });
						} else {
							db.execSQL(
									"INSERT INTO  line(lineid,employeeid,line,pointid,seqnum) values(?,?,?,?,?)",
									new String[] { line.getLineId(),
											point.getEmployeeId(),
											line.getLine(), point.getId(),
											line.getSeqNum() });
						}
						cursor.close();
					}

				}

				// Existence check for the point uses the readable handle; it decides between the
				// update and insert paths.
				Cursor c = dbRead.rawQuery("select * from point where id=?",
						new String[] { point.getId() });
				if (c.moveToNext()) {
					String lastVisitSql;

					// When lastVisit is the 1990 placeholder, the chosen UPDATE leaves the stored
					// lastvisit as it is, so a locally recorded visit date is kept. Otherwise
					// lastvisit is set to the incoming value, with single quotes doubled for the
					// SQL text.
					if (point.getLastVisit() == null
							|| point.getLastVisit().contains("1990")) {

						lastVisitSql = "update  point set code=?,line=?,createdon=?,"
								+ "modifiedon=?,name=?,qq=?,weixin=?,mobilephone=?,"
								+ "coverarea=?,buyerperson=?,buyerphone=?,promotionpsn=?,promotionphone=?,"
								+ "opendate=?,visitday=?,visitseq=?,visitrate=?,linkperson=?,telephone=?,"
								+ "address=?,housenumber=?,channelid=?,channel=?,statusid=?,status=?,abcid=?,"
								+ "abc=?,province=?,city=?,county=?,description=?,lat=?,lon=?,employeeid=?,"
								+ "employee=?,orgfullname=?,"
								+ "orgid=?,orgname=?,isdelete=?,isvalid=?,seg1=?,seg2=? where id=?";

					} else {

						lastVisitSql = "update  point set code=?,line=?,createdon=?,"
								+ "modifiedon=?,name=?,qq=?,weixin=?,mobilephone=?,"
								+ "coverarea=?,buyerperson=?,buyerphone=?,promotionpsn=?,promotionphone=?,"
								+ "opendate=?,visitday=?,visitseq=?,visitrate=?,linkperson=?,telephone=?,"
								+ "address=?,housenumber=?,channelid=?,channel=?,statusid=?,status=?,abcid=?,"
								+ "abc=?,province=?,city=?,county=?,description=?,lat=?,lon=?,employeeid=?,"
								+ "employee=?,orgfullname=?,lastvisit='"
								+ point.getLastVisit().replace("'", "''")
								+ "' ,"
								+ "orgid=?,orgname=?,isdelete=?,isvalid=?,seg1=?,seg2=? where id=?";

					}

					// Argument order must match the placeholder order of both UPDATE strings,
					// which are identical apart from lastvisit. The line column is always bound to
					// an empty string, and seg3 to seg9 are not updated on this path.
					db.execSQL(
							lastVisitSql,
							new String[] { point.getCode(), "",
									point.getCreatedOn(),
									point.getModifiedOn(), point.getName(),
									point.getQq(), point.getWeiXin(),
									point.getMobilePhone(),
									point.getCoverArea(),
									point.getBuyerPerson(),
									point.getBuyerPhone(),
									point.getPromotionPsn(),
									point.getPromotionPhone(),
									point.getOpenDate(), point.getVisitDay(),
									point.getVisitSeq(), point.getVisitRate(),
									point.getLinkPerson(),
									point.getTelePhone(), point.getAddress(),
									point.getDoorNum(), point.getChannelId(),
									point.getChannelName(),
									point.getStatusId(), point.getStatusName(),
									point.getAbcId(), point.getAbcName(),
									point.getProvince(), point.getCity(),
									point.getCounty(), point.getDescription(),
									point.getLatitude(), point.getLongitude(),
									point.getEmployeeId(),
									point.getEmployee(),
									point.getOrgFullName(), point.getOrgId(),
									point.getOrgName(), point.getIsDelete(),
									point.getIsValid(), point.getSeg1(),
									point.getSeg2(), point.getId() });
					c.close();
				} else {
					c.close();
					// New points get every column including lastvisit, which is the 1990
					// placeholder when none was supplied, and seg1 to seg9; 51 columns match 51
					// placeholders and 51 bound values.
					db.execSQL(
							"insert INTO  point(id,code,line,createdon,modifiedon,name,qq,weixin,mobilephone,"
									+ "coverarea,buyerperson,buyerphone,promotionpsn,"
									+ "promotionphone,opendate,visitday,visitseq,visitrate,linkperson,"
									+ "telephone,address,housenumber,channelid,channel,statusid,"
									+ "status,abcid,abc,province,city,county,description,lat,lon,"
									+ "employeeid,employee,orgfullname,lastvisit,orgid,orgname,"
									+ "isdelete,isvalid,seg1,seg2,seg3,seg4,seg5,seg6,seg7,seg8,seg9) values(?,?,?,?,?,?,"
									+ "?,?,?,?,?,?,?,?,?,"
									+ "?,?,?,?,?,?,?,?,?,"
									+ "?,?,?,?,?,?,?,?,?,"
									+ "?,?,?,?,?,?,?,?,?,"
									+ "?,?,?,?,?,?,?,?,?)",
							new String[] { point.getId(), point.getCode(), "",
									point.getCreatedOn(),
									point.getModifiedOn(), point.getName(),
									point.getQq(), point.getWeiXin(),
									point.getMobilePhone(),
									point.getCoverArea(),
									point.getBuyerPerson(),
									point.getBuyerPhone(),
									point.getPromotionPsn(),
									point.getPromotionPhone(),
									point.getOpenDate(), point.getVisitDay(),
									point.getVisitSeq(), point.getVisitRate(),
									point.getLinkPerson(),
									point.getTelePhone(), point.getAddress(),
									point.getDoorNum(), point.getChannelId(),
									point.getChannelName(),
									point.getStatusId(), point.getStatusName(),
									point.getAbcId(), point.getAbcName(),
									point.getProvince(), point.getCity(),
									point.getCounty(), point.getDescription(),
									point.getLatitude(), point.getLongitude(),
									point.getEmployeeId(),
									point.getEmployee(),
									point.getOrgFullName(),
									point.getLastVisit(), point.getOrgId(),
									point.getOrgName(), point.getIsDelete(),
									point.getIsValid(), point.getSeg1(),
									point.getSeg2(), point.getSeg3(),
									point.getSeg4(), point.getSeg5(),
									point.getSeg6(), point.getSeg7(),
									point.getSeg8(), point.getSeg9() });
				}
			}
			// Stored under a key built from "ModifiedOn", the app version and the logged-in
			// employee ID, so each version and employee pair keeps its own value; commit() writes
			// synchronously.
			if (pointList.size() > 0) {
				pre.edit()
						.putString(
								"ModifiedOn"
										+ DisplayUtil.getVersion(context)
										+ Header.getInstance(context)
												.getEmployeeId(), max).commit();
			}
		} catch (Exception e) {

		}
	}

	// 根据ID更新lastVisit
	public void updateLastVisitById(String pointId, String lastVisit) {

		// Sets lastvisit and clears seg3 for one point; exceptions are swallowed, so callers get
		// no signal if the write fails.
		try {
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			db.execSQL("update point set lastvisit=?,seg3='' where id=?",
					new String[] { lastVisit, pointId });
		} catch (Exception e) {

		}
	}

	public void updateVisitStatus(String pointId,String seg3,String date){
		try {
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			// Direct write of both visit fields with caller-supplied values; unlike
			// updateTodayVisitById it ignores visit steps.
			db.execSQL("update point set lastvisit=?,seg3=? where id=?",
					new String[] { date,seg3, pointId });
		} catch (Exception e) {
		}

	}
	
//	根据ID更新seg3和lastvisit
	public void updateTodayVisitById(String pointId, String today,String visitDailyId,String isUpLoad) {

		// Derives the point's visit fields from the visitstep rows of one visitdailyid. For
		// example, steps (status "1", ismuststep "1") and (status "0", ismuststep "0") give
		// isAllNoVisit false and isExitsMust true, so both lastvisit and seg3 become today.
		SQLiteDatabase dbRead = dataBaseHelper.getReadableDatabase();
		Cursor c = dbRead.rawQuery(
				"select * from visitstep where visitdailyid=?",
				new String[] { visitDailyId });
		
		// isExitsVisiting marks a step with status "-1"; isAllNoVisit stays true only while every
		// status is "0"; isExitsMust marks a step with ismuststep "0" that has status "0".
		boolean isExitsVisiting = false;
		boolean isAllNoVisit = true;
		boolean isExitsMust = false;
		while (c.moveToNext()) {

			String status = c.getString(c.getColumnIndex("status"));
			String ismuststep = c.getString(c.getColumnIndex("ismuststep"));
			// Read with getString and compared by equals, so a NULL status or ismuststep here
			// throws NullPointerException.
			if (!status.equals("0")) {
				isAllNoVisit = false;
			}
			// The first "-1" step decides the result, so the rest are not scanned.
			if (status.equals("-1")) {
				isExitsVisiting = true;
				break;
			} else {
				// Because the branch above breaks on "-1", only status "0" can reach this test in
				// practice.
				if(ismuststep.equals("0")&&(status.equals("0")||status.equals("-1"))){
					isExitsMust = true;
				}
					
			}

		}
		c.close();
		// The update goes through the ContentResolver and the point URI, not through the database
		// handle used above.
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = null;
		// Outcomes: a step in progress sets seg3 and lastvisit to today; some progress without one
		// in progress sets lastvisit to today and seg3 to today or empty, depending on
		// isExitsMust; no rows or all-"0" rows change nothing.
		if (isExitsVisiting) {// 存在拜访中的环节
			values = new ContentValues();
			values.put("seg3", today);
			values.put("lastvisit", today);
		} else if(!isAllNoVisit) {
			values = new ContentValues();
			values.put("lastvisit",today);
			if(isExitsMust){//存在没有拜访的必经环节
				values.put("seg3", today);
			}else{
				values.put("seg3","");
			}
		}

		// values stays null in the no-progress case, so no update is issued.
		if (values != null) {
			Uri uri = Uri.parse("content://com.dortalio.opc/point/" + pointId);
			resolver.update(uri, values, "id=?", new String[] { pointId });
		}

	}

	/**
	 * Single-point upsert in the same line-then-point order as the list variant, but without null
	 * normalisation, the 1990 handling or the preference update. It has no try/catch, so database
	 * exceptions reach the caller, and the update path always overwrites lastvisit.
	 */
	public void saveOrReplace(Point point) {

		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();

		SQLiteDatabase dbRead = dataBaseHelper.getReadableDatabase();

		List<Line> lineList = point.getLine();
		if (lineList != null) {
			for (Line line : lineList) {

				Cursor cursor = db.query("line", columnsLine,
						"lineid=? and pointid=?", new String[] {
								line.getLineId(), point.getId() }, null, null,
						null);

				if (cursor.moveToNext()) {
					db.execSQL(
							"update line set employeeid=?, line=?, seqnum=? where lineid=? and pointid=?",
							new String[] { point.getEmployeeId(),
									line.getLine(), line.getSeqNum(),
									line.getLineId(), point.getId() });
				} else {
					db.execSQL(
							"INSERT INTO  line(lineid,employeeid,line,pointid,seqnum) values(?,?,?,?,?)",
							new String[] { line.getLineId(),
									point.getEmployeeId(), line.getLine(),
									point.getId(), line.getSeqNum() });
				}
				cursor.close();
			}

		}
		Cursor c = dbRead.rawQuery("select * from point where id=?",
				new String[] { point.getId() });
		if (c.moveToNext()) {
			// Unlike the list version, lastvisit is bound as an ordinary parameter here, so a null
			// lastVisit binds null into that column.
			db.execSQL(
					"update  point set code=?,line=?,createdon=?,"
							+ "modifiedon=?,name=?,qq=?,weixin=?,mobilephone=?,"
							+ "coverarea=?,buyerperson=?,buyerphone=?,promotionpsn=?,promotionphone=?,"
							+ "opendate=?,visitday=?,visitseq=?,visitrate=?,linkperson=?,telephone=?,"
							+ "address=?,housenumber=?,channelid=?,channel=?,statusid=?,status=?,abcid=?,"
							+ "abc=?,province=?,city=?,county=?,description=?,lat=?,lon=?,employeeid=?,"
							+ "employee=?,orgfullname=?,lastvisit=?,orgid=?,orgname=?,isdelete=?,isvalid=?"
							+ ",seg1=?,seg2=? where id=?",
					new String[] { point.getCode(), "", point.getCreatedOn(),
							point.getModifiedOn(), point.getName(),
							point.getQq(), point.getWeiXin(),
							point.getMobilePhone(), point.getCoverArea(),
							point.getBuyerPerson(), point.getBuyerPhone(),
							point.getPromotionPsn(), point.getPromotionPhone(),
							point.getOpenDate(), point.getVisitDay(),
							point.getVisitSeq(), point.getVisitRate(),
							point.getLinkPerson(), point.getTelePhone(),
							point.getAddress(), point.getDoorNum(),
							point.getChannelId(), point.getChannelName(),
							point.getStatusId(), point.getStatusName(),
							point.getAbcId(), point.getAbcName(),
							point.getProvince(), point.getCity(),
							point.getCounty(), point.getDescription(),
							point.getLatitude(), point.getLongitude(),
							point.getEmployeeId(), point.getEmployee(),
							point.getOrgFullName(), point.getLastVisit(),
							point.getOrgId(), point.getOrgName(),
							point.getIsDelete(), point.getIsValid(),
							point.getSeg1(), point.getSeg2(), point.getId() });
			c.close();
		} else {
			c.close();
			db.execSQL(
					"insert INTO  point(id,code,line,createdon,modifiedon,name,qq,weixin,mobilephone,"
							+ "coverarea,buyerperson,buyerphone,promotionpsn,"
							+ "promotionphone,opendate,visitday,visitseq,visitrate,linkperson,"
							+ "telephone,address,housenumber,channelid,channel,statusid,"
							+ "status,abcid,abc,province,city,county,description,lat,lon,"
							+ "employeeid,employee,orgfullname,lastvisit,orgid,orgname,"
							+ "isdelete,isvalid,seg1,seg2,"
							+ "seg3,seg4,seg5,seg6,seg7,seg8,seg9) values(?,?,?,?,?,?,"
							+ "?,?,?,?,?,?,?,?,?,"
							+ "?,?,?,?,?,?,?,?,?,"
							+ "?,?,?,?,?,?,?,?,?,"
							+ "?,?,?,?,?,?,?,?,?,"
							+ "?,?,?,?,?,?,?,?,?)",
					new String[] { point.getId(), point.getCode(), "",
							point.getCreatedOn(), point.getModifiedOn(),
							point.getName(), point.getQq(), point.getWeiXin(),
							point.getMobilePhone(), point.getCoverArea(),
							point.getBuyerPerson(), point.getBuyerPhone(),
							point.getPromotionPsn(), point.getPromotionPhone(),
							point.getOpenDate(), point.getVisitDay(),
							point.getVisitSeq(), point.getVisitRate(),
							point.getLinkPerson(), point.getTelePhone(),
							point.getAddress(), point.getDoorNum(),
							point.getChannelId(), point.getChannelName(),
							point.getStatusId(), point.getStatusName(),
							point.getAbcId(), point.getAbcName(),
							point.getProvince(), point.getCity(),
							point.getCounty(), point.getDescription(),
							point.getLatitude(), point.getLongitude(),
							point.getEmployeeId(), point.getEmployee(),
							point.getOrgFullName(), point.getLastVisit(),
							point.getOrgId(), point.getOrgName(),
							point.getIsDelete(), point.getIsValid(),
							point.getSeg1(), point.getSeg2(), point.getSeg3(),
							point.getSeg4(), point.getSeg5(), point.getSeg6(),
							point.getSeg7(), point.getSeg8(), point.getSeg9() });
		}

	}

	/**
	 * Returns null only for a null ID. An unknown ID still yields a new Point whose row fields
	 * stay unset and whose previous-visit fields get the placeholders.
	 */
	public Point findPointById(String pointId) {
		if (pointId != null) {

			Point point = new Point();

			SQLiteDatabase db = dataBaseHelper.getReadableDatabase();

			// The limit "0,1" reads at most one row, so the while loop runs zero times or once.
			Cursor cursor = db.query("point", columns, "id=?",
					new String[] { pointId }, null, null, null, "0,1");

			while (cursor.moveToNext()) {

				String id = cursor.getString(cursor.getColumnIndex("id"));
				String code = cursor.getString(cursor.getColumnIndex("code"));
				String createdon = cursor.getString(cursor
						.getColumnIndex("createdon"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String qq = cursor.getString(cursor.getColumnIndex("qq"));
				String weixin = cursor.getString(cursor.getColumnIndex("weixin"));
				String mobilephone = cursor.getString(cursor
						.getColumnIndex("mobilephone"));
				String coverarea = cursor.getString(cursor
						.getColumnIndex("coverarea"));
				String buyerperson = cursor.getString(cursor
						.getColumnIndex("buyerperson"));
				String buyerphone = cursor.getString(cursor
						.getColumnIndex("buyerphone"));
				String promotionpsn = cursor.getString(cursor
						.getColumnIndex("promotionpsn"));
				String promotionphone = cursor.getString(cursor
						.getColumnIndex("promotionphone"));
				String opendate = cursor.getString(cursor
						.getColumnIndex("opendate"));
				String visitday = cursor.getString(cursor
						.getColumnIndex("visitday"));
				String visitseq = cursor.getString(cursor
						.getColumnIndex("visitseq"));
				String visitrate = cursor.getString(cursor
						.getColumnIndex("visitrate"));
				String linkperson = cursor.getString(cursor
						.getColumnIndex("linkperson"));
				String telephone = cursor.getString(cursor
						.getColumnIndex("telephone"));
				String address = cursor.getString(cursor
						.getColumnIndex("address"));
				String housenumber = cursor.getString(cursor
						.getColumnIndex("housenumber"));
				String channelid = cursor.getString(cursor
						.getColumnIndex("channelid"));
				String channel = cursor.getString(cursor
						.getColumnIndex("channel"));
				String statusid = cursor.getString(cursor
						.getColumnIndex("statusid"));
				String status = cursor.getString(cursor
						.getColumnIndex("status"));
				String abcid = cursor.getString(cursor.getColumnIndex("abcid"));
				String abc = cursor.getString(cursor.getColumnIndex("abc"));
				String province = cursor.getString(cursor
						.getColumnIndex("province"));
				String city = cursor.getString(cursor.getColumnIndex("city"));
				String county = cursor.getString(cursor.getColumnIndex("county"));
				String description = cursor.getString(cursor
						.getColumnIndex("description"));
				String lat = cursor.getString(cursor.getColumnIndex("lat"));
				String lon = cursor.getString(cursor.getColumnIndex("lon"));
				String employeeid = cursor.getString(cursor
						.getColumnIndex("employeeid"));
				String employee = cursor.getString(cursor
						.getColumnIndex("employee"));
				String orgfullname = cursor.getString(cursor
						.getColumnIndex("orgfullname"));
				String lastvisit = cursor.getString(cursor
						.getColumnIndex("lastvisit"));
				String orgid = cursor.getString(cursor.getColumnIndex("orgid"));
				String orgname = cursor.getString(cursor.getColumnIndex("orgname"));

				String seg1 = cursor.getString(cursor.getColumnIndex("seg1"));
				String seg2 = cursor.getString(cursor.getColumnIndex("seg2"));
				String seg3 = cursor.getString(cursor.getColumnIndex("seg3"));


				point.setAbcId(abcid);
				point.setAbcName(abc);

				point.setAddress(address);
				point.setBuyerPerson(buyerperson);
				point.setBuyerPhone(buyerphone);
				point.setChannelId(channelid);
				point.setChannelName(channel);
				point.setCity(city);
				point.setCreatedOn(createdon);
				point.setCode(code);
				point.setCounty(county);
				point.setCoverArea(coverarea);
				point.setDescription(description);
				point.setDoorNum(housenumber);
				point.setEmployee(employee);
				point.setEmployeeId(employeeid);
				point.setId(id);
				point.setLastVisit(lastvisit);
				point.setLatitude(lat);
				point.setLinkPerson(linkperson);
				point.setLongitude(lon);
				point.setMobilePhone(mobilephone);
				point.setName(name);
				point.setOpenDate(opendate);
				point.setOrgFullName(orgfullname);
				point.setOrgId(orgid);
				point.setOrgName(orgname);
				point.setPromotionPhone(promotionphone);
				point.setPromotionPsn(promotionpsn);
				point.setProvince(province);
				point.setQq(qq);
				point.setStatusName(status);
				point.setStatusId(statusid);
				point.setTelePhone(telephone);
				point.setVisitDay(visitday);
				point.setVisitRate(visitrate);
				point.setVisitSeq(visitseq);
				point.setWeiXin(weixin);
				point.setSeg1(seg1);
				point.setSeg2(seg2);
				point.setSeg3(seg3);
				// Visit status is computed from the stored lastvisit and seg3, the two fields the
				// visit-update methods maintain.
				point.setVisitStatus(AllDate.getDisanceDayByDate(lastvisit,
						seg3));

				// The point's Line list is rebuilt from every line row with this pointid, so it
				// includes all lines the point belongs to.
				Cursor cursorForLine = db.rawQuery(
						"select * from line where pointid=?",
						new String[] { id });
				List<Line> lineList= new ArrayList<Line>();
				while (cursorForLine.moveToNext()) {

					Line line = new Line();

					

					String lineId = cursorForLine.getString(cursorForLine
							.getColumnIndex("lineid"));
					String lineName = cursorForLine.getString(cursorForLine
							.getColumnIndex("line"));
					String seqNum = cursorForLine.getString(cursorForLine
							.getColumnIndex("seqnum"));
					
					
					line.setLine(lineName);
					line.setLineId(lineId);
					line.setSeqNum(seqNum);
					lineList.add(line);
				
				}
				cursorForLine.close();

				point.setLine(lineList);

			}
			cursor.close();

			// Latest visitdaily row for the point by createtime supplies the previous visit date,
			// its description and the next plan.
			Cursor cursor2 = db.rawQuery(
					"select * from visitdaily where  pointid=? order by createtime desc limit 0,1", new String[] { pointId });
			
			if (cursor2.moveToNext()) {
				
				String preDate = cursor2
						.getString(cursor2.getColumnIndex("docdate"));
				String preInfo = cursor2.getString(cursor2.getColumnIndex("description"));
				String nextplan = cursor2.getString(cursor2.getColumnIndex("nextplan"));
				
				point.setPreVisitDate(preDate);
				point.setPreVisitInfo(preInfo);
				point.setUnfinish(nextplan);
				
				
			} else {
				// Placeholder texts meaning no date and none, shown when the point has no
				// visitdaily row.
				point.setPreVisitDate("暂无日期");
				point.setPreVisitInfo("暂无");
				point.setUnfinish("暂无");
			}
			cursor2.close();

			return point;
		} else {
			return null;
		}
	}

	/**
	 * Builds one paged, filtered query over either line joined to point or point alone, then maps
	 * each row to a Point with distance text, lines and visit status. Any exception inside the try
	 * closes the cursor and returns the points collected so far.
	 */
	public List<Point> findPointList(FindPointCondition condition) {


		// pageIndex from the condition is 1-based; for example page 3 with size 20 gives offset 2
		// * 20 = 40, so "limit 40,20". These parses sit outside the try, so a non-numeric page
		// value throws to the caller.
		int pageIndex = Integer.parseInt(condition.getPageIndex()) - 1;
		int pageSize = Integer.parseInt(condition.getPageSize());
		List<Point> pointList = new ArrayList<Point>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dataBaseHelper.getReadableDatabase();

			// When asked and a current latitude is known, every point row's seg5 and seg4 are
			// rewritten before the query, so the distance sort and text reflect this position.
			if (condition.isUpdateDistance()) {
				if (condition.getCurrentLat() != null) {
					SQLiteDatabase dbwrite = dataBaseHelper
							.getWritableDatabase();
					// 0.01745329252 converts degrees to radians, so seg5 becomes the cosine of the
					// current latitude. It is one constant for every row and scales longitude
					// differences in the next statement.
					String s1 = "update point set seg5="
							+ Math.cos(Parsent.toDouble(condition
									.getCurrentLat()) * 0.01745329252);

					dbwrite.execSQL(s1);

					// seg4 gets the squared flat-earth distance in metres, scaled by 0.000001,
					// with 6370693.5 as the radius in metres: (R*cos*rad*dLon)^2 + (R*rad*dLat)^2.
					// It stays squared because the sort only needs order and the read side takes
					// the square root.
					String s = "update point set seg4=("
							+ "6370693.5 *point.seg5*0.01745329252*("
							+ "?"
							+ "- point.lon) * 6370693.5 *point.seg5*0.01745329252*("
							+ "?"
							+ "- point.lon) + "
							+ "6370693.5 * 0.01745329252*("
							+ "?"
							+ " - point.lat) * 6370693.5 * 0.01745329252*("
							+ "?" + " - point.lat))"
							+ "*0.000001";
					dbwrite.execSQL(s, new Object[] { condition.getCurrentLon(),
							condition.getCurrentLon(), condition.getCurrentLat(),
							condition.getCurrentLat() });

					// Rows whose lat or lon is NULL end up with NULL arithmetic; 999999 marks them
					// so they sort last and the read side shows unknown distance.
					dbwrite.execSQL("update point set seg4=999999 where seg4 is NULL");

				}
			}

			// Below, toDate is bound as the lower bound of lastvisit and fromDate as the upper
			// bound, and both are compared as text.
			String fromDate = AllDate.getDateBeforeNow(condition.getFrom());
			String toDate = AllDate.getDateBeforeNow(condition.getTo());
			// 未指定的日期边界用不限制范围的值代替
			if ("".equals(fromDate) && "".equals(toDate)) {
				// With neither bound given, the upper bound "9999" sorts after any date text whose
				// year is below 9999, so no recent visit is excluded.
				fromDate = "9999";
			}
			// With only fromDate given, the lower bound "1111" sorts before any year from 1111 on,
			// so the range is open toward the past.
			if (!"".equals(fromDate) && "".equals(toDate)) {
				toDate = "1111";
			}
			// With only toDate given, the upper bound is the current time, so the range runs from
			// toDate up to now.
			if ("".equals(fromDate) && !"".equals(toDate)) {
				fromDate = AllDate.getCurrentTime();
			}

			StringBuffer sb = new StringBuffer();
			List<String> args = new ArrayList<String>();
			String text = condition.getSearchText();

			// A weekday value switches to the line join, using it as a.lineid so only points on
			// that line are listed; this branch alone offers the "seq" order.
			if (condition.getWeekDay() != null
					&& !"".equals(condition.getWeekDay())) {
				sb.append(
						"select  * from line as a left join point as b on a.pointid=b.id where a.lineid=?");
				args.add(String.valueOf(condition.getWeekDay()));
				sb.append(" and b.employeeid=?")
						.append(" and b.isdelete='0'").append(" and b.isvalid='1'");
				args.add(String.valueOf(condition.getEmployeeId()));
				// getSearchText must not be null; one search text fills all three LIKE
				// placeholders, each wrapped in % so it matches anywhere in name, telephone or
				// link person.
				if (!text.equals("")) {
					sb.append(" and (b.name like ?")
							.append(" or b.telephone like ?")
							.append(" or b.linkperson like ?)");
					args.add("%" + text + "%");
					args.add("%" + text + "%");
					args.add("%" + text + "%");
				}

				// The ID filters also use LIKE with % on both sides, so an ID matches any stored
				// ID containing it, not only equal ones.
				if (condition.getChannelId() != null && !condition.getChannelId().equals("")) {
					sb.append(" and b.channelid like ?");
					args.add("%" + condition.getChannelId() + "%");

				}

				if (condition.getStatusId() != null && !condition.getStatusId().equals("")) {
					sb.append(" and b.statusid like ?");
					args.add("%" + condition.getStatusId() + "%");
				}

				if (condition.getAbcId() != null && !condition.getAbcId().equals("")) {
					sb.append(" and b.abcid like ?");
					args.add("%" + condition.getAbcId() + "%");
				}

				// Arguments are added in the same order the placeholders are appended, so this
				// pair must stay between the ABC filter and the province filter.
				sb.append(" and b.lastvisit>=?").append(" and b.lastvisit<=?");
				args.add(String.valueOf(toDate));
				args.add(String.valueOf(fromDate));

				if (condition.getProvice() != null && !condition.getProvice().equals("")) {
					sb.append(" and b.province like ?");
					args.add("%" + condition.getProvice() + "%");
				}

				if (condition.getCity() != null && !condition.getCity().equals("")) {
					sb.append(" and b.city like ?");
					args.add("%" + condition.getCity() + "%");
				}

				if (condition.getCounty() != null && !condition.getCounty().equals("")) {
					sb.append(" and b.county like ?");
					args.add("%" + condition.getCounty() + "%");
				}

				// "+0" makes SQLite compare seg4 and seqnum as numbers rather than text, so 10
				// sorts after 9. Any order type other than distance or seq falls back to newest
				// createdon first.
				if (condition.getOrderType().equals("distance")) {
					sb.append(" order by b.seg4+0 asc limit ").append(pageIndex * pageSize)
							.append(",").append(pageSize);
				} else if (condition.getOrderType().equals("seq")) {
					sb.append(" order by a.seqnum+0 limit ").append(pageIndex * pageSize)
							.append(",").append(pageSize);
				} else {
					sb.append(" order by  b.createdon desc limit ")
							.append(pageIndex * pageSize).append(",")
							.append(pageSize);
				}

			} else {

				// 查询条件
				sb.append("select * from point where employeeid=?")
						.append(" and isdelete='0'").append(" and isvalid='1'");
				// Same filters as the join branch, but over all of the employee's valid,
				// non-deleted points, without the column prefixes.
				args.add(String.valueOf(condition.getEmployeeId()));
				if (!text.equals("")) {
					sb.append(" and (name like ?")
							.append(" or telephone like ?")
							.append(" or linkperson like ?)");
					args.add("%" + text + "%");
					args.add("%" + text + "%");
					args.add("%" + text + "%");
				}

				if (condition.getChannelId() != null && !condition.getChannelId().equals("")) {
					sb.append(" and channelid like ?");
					args.add("%" + condition.getChannelId() + "%");

				}

				if (condition.getStatusId() != null && !condition.getStatusId().equals("")) {
					sb.append(" and statusid like ?");
					args.add("%" + condition.getStatusId() + "%");
				}

				if (condition.getAbcId() != null && !condition.getAbcId().equals("")) {
					sb.append(" and abcid like ?");
					args.add("%" + condition.getAbcId() + "%");
				}

				sb.append(" and lastvisit>=?")
						.append(" and lastvisit<=?");
				args.add(String.valueOf(toDate));
				args.add(String.valueOf(fromDate));

				if (condition.getProvice() != null && !condition.getProvice().equals("")) {
					sb.append(" and province like ?");
					args.add("%" + condition.getProvice() + "%");
				}

				if (condition.getCity() != null && !condition.getCity().equals("")) {
					sb.append(" and city like ?");
					args.add("%" + condition.getCity() + "%");
				}

				if (condition.getCounty() != null && !condition.getCounty().equals("")) {
					sb.append(" and county like ?");
					args.add("%" + condition.getCounty() + "%");
				}

				// Without a line join there is no seqnum, so only distance or createdon ordering
				// is offered here.
				if (condition.getOrderType().equals("distance")) {
					sb.append(" order by seg4+0 asc limit ")
							.append(pageIndex * pageSize).append(",")
							.append(pageSize);
				} else {
					sb.append(" order by createdon desc limit ")
							.append(pageIndex * pageSize).append(",")
							.append(pageSize);
				}

			}

			Log.i("Test", sb.toString());

			// The argument list lines up one to one with the ? marks appended above; every value
			// is bound as a String.
			cursor = db.rawQuery(sb.toString(),
					args.toArray(new String[args.size()]));

			// One decimal place, used only for distances from 1 km up to under 100 km.
			DecimalFormat fnum = new DecimalFormat("##0.0");

			while (cursor.moveToNext()) {

				Point point = new Point();
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String code = cursor.getString(cursor.getColumnIndex("code"));
				String createdon = cursor.getString(cursor
						.getColumnIndex("createdon"));
				String modifiedon = cursor.getString(cursor
						.getColumnIndex("modifiedon"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String qq = cursor.getString(cursor.getColumnIndex("qq"));
				String weixin = cursor.getString(cursor.getColumnIndex("weixin"));
				String mobilephone = cursor.getString(cursor
						.getColumnIndex("mobilephone"));
				String coverarea = cursor.getString(cursor
						.getColumnIndex("coverarea"));
				String buyerperson = cursor.getString(cursor
						.getColumnIndex("buyerperson"));
				String buyerphone = cursor.getString(cursor
						.getColumnIndex("buyerphone"));
				String promotionpsn = cursor.getString(cursor
						.getColumnIndex("promotionpsn"));
				String promotionphone = cursor.getString(cursor
						.getColumnIndex("promotionphone"));
				String opendate = cursor.getString(cursor
						.getColumnIndex("opendate"));
				String visitday = cursor.getString(cursor
						.getColumnIndex("visitday"));
				String visitseq = cursor.getString(cursor
						.getColumnIndex("visitseq"));
				String visitrate = cursor.getString(cursor
						.getColumnIndex("visitrate"));
				String linkperson = cursor.getString(cursor
						.getColumnIndex("linkperson"));
				String telephone = cursor.getString(cursor
						.getColumnIndex("telephone"));
				String address = cursor.getString(cursor
						.getColumnIndex("address"));
				String housenumber = cursor.getString(cursor
						.getColumnIndex("housenumber"));
				String channelid = cursor.getString(cursor
						.getColumnIndex("channelid"));
				String channel = cursor.getString(cursor
						.getColumnIndex("channel"));
				String statusid = cursor.getString(cursor
						.getColumnIndex("statusid"));
				String status = cursor.getString(cursor
						.getColumnIndex("status"));
				String abcid = cursor.getString(cursor.getColumnIndex("abcid"));
				String abc = cursor.getString(cursor.getColumnIndex("abc"));
				String province = cursor.getString(cursor
						.getColumnIndex("province"));
				String city = cursor.getString(cursor.getColumnIndex("city"));
				String county = cursor.getString(cursor.getColumnIndex("county"));
				String description = cursor.getString(cursor
						.getColumnIndex("description"));
				String lat = cursor.getString(cursor.getColumnIndex("lat"));
				String lon = cursor.getString(cursor.getColumnIndex("lon"));
				String employeeid = cursor.getString(cursor
						.getColumnIndex("employeeid"));
				String employee = cursor.getString(cursor
						.getColumnIndex("employee"));
				String orgfullname = cursor.getString(cursor
						.getColumnIndex("orgfullname"));
				String lastvisit = cursor.getString(cursor
						.getColumnIndex("lastvisit"));
				String orgid = cursor.getString(cursor.getColumnIndex("orgid"));
				String orgname = cursor.getString(cursor.getColumnIndex("orgname"));
				String isvalid = cursor.getString(cursor.getColumnIndex("isvalid"));
				String isdelete = cursor.getString(cursor
						.getColumnIndex("isdelete"));
				String seg1 = cursor.getString(cursor.getColumnIndex("seg1"));
				String seg2 = cursor.getString(cursor.getColumnIndex("seg2"));
				String seg3 = cursor.getString(cursor.getColumnIndex("seg3"));
				String seg4 = cursor.getString(cursor.getColumnIndex("seg4"));

				point.setAbcId(abcid);
				point.setIsDelete(isdelete);
				point.setIsValid(isvalid);
				point.setAbcName(abc);
				point.setAddress(address);
				point.setBuyerPerson(buyerperson);
				point.setBuyerPhone(buyerphone);
				point.setChannelId(channelid);
				point.setChannelName(channel);
				point.setCity(city);
				point.setCode(code);
				point.setCreatedOn(createdon);
				point.setModifiedOn(modifiedon);
				point.setCounty(county);
				point.setCoverArea(coverarea);
				point.setDescription(description);
				// A NULL house number becomes an empty string here; other text fields keep null.
				point.setDoorNum(housenumber == null ? "" : housenumber);
				point.setEmployee(employee);
				point.setEmployeeId(employeeid);
				point.setId(id);
				point.setLastVisit(lastvisit);
				point.setLatitude(lat);
				point.setLinkPerson(linkperson);
				point.setLongitude(lon);
				point.setMobilePhone(mobilephone);
				point.setName(name);
				point.setOpenDate(opendate);
				point.setOrgFullName(orgfullname);
				point.setOrgId(orgid);
				point.setOrgName(orgname);
				point.setPromotionPhone(promotionphone);
				point.setPromotionPsn(promotionpsn);
				point.setProvince(province);
				point.setQq(qq);
				point.setStatusName(status);
				point.setStatusId(statusid);
				point.setTelePhone(telephone);
				point.setVisitDay(visitday);
				point.setVisitRate(visitrate);
				point.setVisitSeq(visitseq);
				point.setWeiXin(weixin);
				point.setSeg1(seg1);
				point.setSeg2(seg2);
				point.setSeg3(seg3);

				// The marker 999999 from the distance update becomes the text meaning unknown
				// distance.
				if (seg4 != null && seg4.equals("999999")) {
					point.setDistanceInfo("距离未知");
				} else {
					int distance = (int) Math.sqrt(Parsent.toDouble(seg4) * 1000000);
					 if (distance < 1000) {
						point.setDistanceInfo(distance + "米");
				 } else {
				 float d = (float) distance / 1000;
				 if (d < 100) {// 100公里以内保留一位小数
				 point.setDistanceInfo(fnum.format(d) + "公里");
				 } else {
				 point.setDistanceInfo((distance / 1000) +
				 "公里");
						}
					}
				}

				// Each listed point runs one extra query to load its line memberships, so a page
				// of 20 points issues 20 line queries.
				Cursor cursorForLine = db.rawQuery(
						"select * from line where pointid=?",
						new String[] { id });
				List<Line> lineList= new ArrayList<Line>();
				while (cursorForLine.moveToNext()) {

					Line line = new Line();

					

					String lineId = cursorForLine.getString(cursorForLine
							.getColumnIndex("lineid"));
					String lineName = cursorForLine.getString(cursorForLine
							.getColumnIndex("line"));
					String seqNum = cursorForLine.getString(cursorForLine
							.getColumnIndex("seqnum"));
					
					
					line.setLine(lineName);
					line.setLineId(lineId);
					line.setSeqNum(seqNum);
					lineList.add(line);
				
				}
				cursorForLine.close();
				point.setLine(lineList);
				// Same visit-status derivation as findPointById, from the row's lastvisit and
				// seg3.
				point.setVisitStatus(AllDate.getDisanceDayByDate(lastvisit,seg3));
				pointList.add(point);
			}
			cursor.close();
			return pointList;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pointList;
	}

	
	/**
	 * <p>查询员工的全部线路</p>
	 * @param employeeId
	 * @return
	 */
	public List<Line> getAllLine(String employeeId){
		List<Line> list = new ArrayList<Line>();
		SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
		// Grouping by lineid returns one row per line for this employee, sorted by line name. The
		// seqnum read for each group comes from whichever row SQLite picks, so it is not tied to
		// any particular point.
		Cursor cursorForLine = db.rawQuery(
				"select  * from line where employeeid=? group by lineid order by line",
				new String[] { employeeId });
		
		try {

			while (cursorForLine.moveToNext()) {

				Line line = new Line();

				

				String lineId = cursorForLine.getString(cursorForLine
						.getColumnIndex("lineid"));
				String lineName = cursorForLine.getString(cursorForLine
						.getColumnIndex("line"));
				String seqNum = cursorForLine.getString(cursorForLine
						.getColumnIndex("seqnum"));
				
				
				line.setLine(lineName);
				line.setLineId(lineId);
				line.setSeqNum(seqNum);
				list.add(line);
			
			}
			cursorForLine.close();
			return list;
		} catch (Exception e) {
			// On failure the cursor is closed and the lines read so far are returned by the final
			// return.
			cursorForLine.close();
		}
		return list;
	}
}
