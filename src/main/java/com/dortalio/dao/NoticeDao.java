/*
 * Merges notices from the server with the read flags kept locally in the notice table, and records
 * when a notice is read. insert sets each notice's status from the local row, creating an unread
 * row when none exists. update marks one notice read.
 */
package com.dortalio.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortalio.entity.Notice;

import java.util.ArrayList;

public class NoticeDao {

	private static DataBaseHelper dataBaseHelper;

	public NoticeDao(Context context) {
		super();
		dataBaseHelper = DataBaseHelper.getInstance(context);
	}

	/**
	 * 根据本地记录设置公告的已读状态，本地没有的公告插入为未读
	 */

	public ArrayList<Notice> insert(ArrayList<Notice> noticeList) {
		SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
		Cursor curser;
		// One string holding both names. It is placed verbatim into the SELECT list, so the cursor
		// still has noticeid at index 0 and isread at index 1.
		String[] column = { "noticeid,isread" };
		// Status is "1" only when the stored flag is the string "1"; any other stored value gives
		// "0". The list passed in is changed and returned.
		for (Notice notice : noticeList) {
			curser = db.query("notice", column, "noticeid=?",
					new String[] { notice.getId() }, null, null, null);
			if (curser.getCount() > 0) {
				curser.moveToFirst();
				if (curser.getString(1).equals("1")) {// 已阅
					notice.setStatus("1");
				} else {
					notice.setStatus("0");
				}
			} else {// 后台有而手机里没有，则插入数据
				db.execSQL("insert into notice(isread,noticeid) values(0,?)",
						new String[] { notice.getId() });
				notice.setStatus("0");
			}
			curser.close();
		}
		return noticeList;
	}

	/**
	 * 更新
	 */
	public void update(Notice notice) {
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		db.execSQL("update notice set isread=1 where noticeid=?",
				new String[] { notice.getId() });
		notice.setStatus("1");
	}

	/**
	 * Returns every locally known notice with its id and stored read flag, in no set order.
	 */
	public ArrayList<Notice> getAllList() {
		ArrayList<Notice> noticeList = new ArrayList<Notice>();
		SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
		Cursor curser;
		String[] column = { "noticeid,isread" };
		curser = db.query("notice", column, null, null, null, null, null);
		while (curser.moveToNext()) {
			Notice notice = new Notice();
			notice.setId(curser.getString(0));
			notice.setStatus(curser.getString(1));
			noticeList.add(notice);
		}
		curser.close();
		return noticeList;
	}
}
