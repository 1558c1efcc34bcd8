/*
 * Stores OA documents locally in the oa table: it creates or updates one row by oa_id, pages
 * through an employee's documents with optional filters, loads one by id or the newest of a type,
 * and deletes rows. The nested SaveNoteRequest is kept as JSON in the savenote column and is
 * parsed back on every read. Errors are caught and give empty or partial results.
 */
package com.dortalio.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortalio.dto.OACondition;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.pojo.Note;
import com.dortalio.request.SaveNoteRequest;
import com.dortalio.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class OADao {

	private static DataBaseHelper dataBaseHelper;

	private OPCAplication context;

	public OADao(Context context) {
		super();
		dataBaseHelper = DataBaseHelper.getInstance(context);
		// The context passed in must be an OPCAplication, or this cast throws.
		this.context = (OPCAplication) context;
	}

	/**
	 * 已存在则更新，否则插入
	 */
	public void saveOrUpdate(Note oA) {
		try {
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			SQLiteDatabase read = dataBaseHelper.getReadableDatabase();
			// Checks whether a row with this oa_id exists, to choose between update and insert.
			Cursor c = read.rawQuery("select * from oa where oa_id=?",
					new String[] { oA.getoAId() });
			if (c.moveToNext()) {
				// An update leaves employee, type and creation time as they were. Appending ""
				// turns a null approver name into the text "null".
				db.execSQL(
						"update oa set info=?,zsrid=?,zsrname=?,savenote=?,leavestartdate=?,leavestarttime=?,leaveenddate=?,leaveendtime=? where oa_id=?",
						new String[] { oA.getInfo(), oA.getZsrId(),
								oA.getZsrName() + "",
								GsonUtils.toJson(oA.getNoteSave()),
								oA.getLeaveStartDate(), oA.getLeaveStartTime(),
								oA.getLeaveEndDate(), oA.getLeaveEndTime(),
								oA.getoAId() });
			} else {
				// The insert is positional, so these thirteen values must follow the table's
				// column order exactly.
				db.execSQL(
						"insert into oa values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new String[] { oA.getoAId(), oA.getEmployeeId(),
								oA.getEmployee(), oA.getInfo(),
								GsonUtils.toJson(oA.getNoteSave()),
								oA.getDocType(), oA.getZsrId(),
								oA.getZsrName() + "", oA.getLeaveStartDate(),
								oA.getLeaveStartTime(), oA.getLeaveEndDate(),
								oA.getLeaveEndTime(), oA.getCreateTime() });
			}
			c.close();

		} catch (Exception e) {

		}
	}

	/**
	 * 获取oalist
	 */

	public List<Note> getList(OACondition condition) {
		List<com.dortalio.pojo.Note> oAList = new ArrayList<com.dortalio.pojo.Note>();
		try {
			// Page numbers start at 1. Each page holds 20 rows, so page "3" gives offset (3-1)*20
			// = 40. A page index that is not a number throws and yields an empty list.
			int pageIndex = Integer.parseInt(condition.getPageIndex()) - 1;
			SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
			StringBuffer sb = new StringBuffer();
			List<String> args = new ArrayList<String>();
			sb
					.append("select * from oa where employeeid=?");
			args.add(String.valueOf(condition.getEmployeeId()));
			// The type and search filters are added only when they are non-null. The search text
			// is wrapped in % so it matches anywhere in info.
			if (condition.getDocType() != null) {
				sb.append(" and oatype=?");
				args.add(condition.getDocType());
			}
			if (condition.getSearchText() != null) {
				sb.append(" and info like ?");
				args.add("%" + condition.getSearchText() + "%");
			}
			sb.append(" order by createtime desc limit ?,?");
			args.add(String.valueOf(pageIndex * 20));
			args.add("20");

			Cursor c = db.rawQuery(sb.toString(),
					args.toArray(new String[args.size()]));
			try {
			while (c.moveToNext()) {
				Note oA = new Note();

				SaveNoteRequest noteRequest = GsonUtils.fromJson(c
						.getString(c.getColumnIndex("savenote")),
						SaveNoteRequest.class);
				oA.setNoteSave(noteRequest);
				if (noteRequest != null) {
				oA.setMoney(noteRequest.getMoney());
				 // A null type2, or the literal text "null", becomes an empty string.
				 String type2=noteRequest.getType2()==null?"":noteRequest.getType2();
				oA.setType2(type2.equals("null")?"":type2);
				oA.setDocDate(noteRequest.getDocDate());
				oA.setDocDate2(noteRequest.getDocDate2());
				}
				oA.setDocType(c.getString(c.getColumnIndex("oatype")));
				oA.setCreateTime(c.getString(c.getColumnIndex("createtime")));
				oA.setCreatedOn(oA.getCreateTime());
				oA.setoAId(c.getString(c.getColumnIndex("oa_id")));
				oA.setInfo(c.getString((c.getColumnIndex("info"))));
				// Every listed document gets the same fixed status label.
				oA.setStatus("\u957f\u6309\u5220\u9664");
				oA.setZsrName(c.getString(c.getColumnIndex("zsrname")));
				oA.setEmployee(c.getString(c.getColumnIndex("employeename")));
				oAList.add(oA);
			}
			} finally {
				c.close();
			}
			return oAList;
		} catch (Exception e) {

		}
		return oAList;

	}

	/**
	 * 根据ID进行查询
	 */
	public Note findNoteById(String id) {
		Note oA = new Note();
		try {
			SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
			String sql = "select * from oa where oa_id=?";
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(id) });
			try {
			if (c.moveToNext()) {
				SaveNoteRequest noteRequest = GsonUtils.fromJson(c.getString(c
						.getColumnIndex("savenote")), SaveNoteRequest.class);
				oA.setNoteSave(noteRequest);
				if (noteRequest != null) {
					oA.setType2Id(noteRequest.getType2Id());
					oA.setDocDate(noteRequest.getDocDate());
				}
				oA.setCreateTime(c.getString(c.getColumnIndex("createtime")));
				oA.setCreatedOn(oA.getCreateTime());
				oA.setoAId(c.getString(c.getColumnIndex("oa_id")));
				oA.setInfo(c.getString((c.getColumnIndex("info"))));
				oA.setStatus("\u8349\u7a3f.\u957f\u6309\u5220\u9664");
				oA.setZsrId(c.getString(c.getColumnIndex("zsrid")));
				oA.setZsrName(c.getString(c.getColumnIndex("zsrname")));
				oA.setEmployee(c.getString(c.getColumnIndex("employeename")));
				oA.setLeaveStartDate(c.getString(c.getColumnIndex("leavestartdate")));
				oA.setLeaveStartTime(c.getString(c.getColumnIndex("leavestarttime")));
				oA.setLeaveEndDate(c.getString(c.getColumnIndex("leaveenddate")));
				oA.setLeaveEndTime(c.getString(c.getColumnIndex("leaveendtime")));
			}
			} finally {
				c.close();
			}
		} catch (Exception e) {
		}
		return oA;
	}
	
	/**
	 * 根据类型查询最新的一条
	 */
	public Note findNoteByType(String type) {
		Note oA = null;
		try {
			SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
			String sql = "select * from oa where oatype=? order by createtime desc limit 0,1";
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(type) });
			if (c.moveToNext()) {
				oA = new Note();
				SaveNoteRequest noteRequest = GsonUtils.fromJson(c.getString(c
						.getColumnIndex("savenote")), SaveNoteRequest.class);
				oA.setNoteSave(noteRequest);
				if (noteRequest != null) {
					oA.setType2Id(noteRequest.getType2Id());
					oA.setDocDate(noteRequest.getDocDate());
				}
				oA.setCreateTime(c.getString(c.getColumnIndex("createtime")));
				oA.setCreatedOn(oA.getCreateTime());
				oA.setoAId(c.getString(c.getColumnIndex("oa_id")));
				oA.setInfo(c.getString((c.getColumnIndex("info"))));
				oA.setStatus("\u8349\u7a3f.\u957f\u6309\u5220\u9664");
				oA.setZsrId(c.getString(c.getColumnIndex("zsrid")));
				oA.setZsrName(c.getString(c.getColumnIndex("zsrname")));
				oA.setEmployee(c.getString(c.getColumnIndex("employeename")));
				oA.setLeaveStartDate(c.getString(c.getColumnIndex("leavestartdate")));
				oA.setLeaveStartTime(c.getString(c.getColumnIndex("leavestarttime")));
				oA.setLeaveEndDate(c.getString(c.getColumnIndex("leaveenddate")));
				oA.setLeaveEndTime(c.getString(c.getColumnIndex("leaveendtime")));
			}
			c.close();
		} catch (Exception e) {
		}
		return oA;
	}

	/**
	 * 按ID或类型删除
	 */
	public void delete(com.dortalio.pojo.Note oA) {
		try {
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			db.execSQL("delete  from oa where oa_id=? or oatype=?",
					new String[] { oA.getoAId(), oA.getDocType() });
		} catch (Exception e) {

		}
	}

	/**
	 * Empties the whole oa table for all employees.
	 */
	public void deleteAll() {
		try {
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			db.execSQL("delete from 'oa'");
		} catch (Exception e) {

		}
	}

}
