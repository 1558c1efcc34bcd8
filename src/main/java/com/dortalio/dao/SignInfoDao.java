package com.dortalio.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortalio.dto.SignInfoDto;
import com.dortalio.util.AllDate;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到时段(signinfo 表)：每行一个签到或签退时段，issigned 记录当天是否已签，docdate 是该记录所属的日期。
 */
public class SignInfoDao {

	private static DataBaseHelper dataBaseHelper;

	public SignInfoDao(Context c) {
		dataBaseHelper = DataBaseHelper.getInstance(c);
	}

	public List<SignInfoDto> findAll() {
		List<SignInfoDto> list = new ArrayList<SignInfoDto>();
		try {
			SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
			Cursor c = db.rawQuery("select * from signinfo order by _id", null);
			while (c.moveToNext()) {
				list.add(read(c));
			}
			c.close();
		} catch (Exception e) {
		}
		return list;
	}

	public SignInfoDto findSignInfoDtoByCode(String employeeId, String actionCode) {
		SignInfoDto dto = null;
		try {
			SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
			Cursor c = db.rawQuery("select * from signinfo where employeeid=? and actioncode=?",
					new String[] { String.valueOf(employeeId), String.valueOf(actionCode) });
			if (c.moveToNext()) {
				dto = read(c);
			}
			c.close();
		} catch (Exception e) {
		}
		return dto;
	}

	public void deleteAll() {
		try {
			dataBaseHelper.getWritableDatabase().execSQL("delete from signinfo");
		} catch (Exception e) {
		}
	}

	public void saveSignInfoDtoList(List<SignInfoDto> list) {
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (SignInfoDto d : list) {
				db.execSQL("insert into signinfo(employeeid,docdate,starttime,endtime,signtype,actioncode,issigned,isclosealert) values(?,?,?,?,?,?,?,?)",
						new Object[] { d.getEmployeeId(), d.getDocdate(), d.getStartTime(), d.getEndTime(),
								d.getSignType(), d.getActionCode(), d.getIsSigned(), d.getIsCloseAlert() });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 新的一天：日期不是今天的记录改为今天，并清除已签标记。
	 */
	public void updateAllDocDate() {
		String today = AllDate.getCurrentTime();
		try {
			dataBaseHelper.getWritableDatabase().execSQL(
					"update signinfo set issigned=0,docdate=? where docdate is null or docdate<>?",
					new Object[] { today, today });
		} catch (Exception e) {
		}
	}

	/**
	 * 签到成功后，把当前时刻(HH:mm)所在的该类型("In"/"Out")时段记为今天已签。
	 */
	public void updateSignInfoByTimeAndType(String employeeId, String time, String signType) {
		try {
			dataBaseHelper.getWritableDatabase().execSQL(
					"update signinfo set issigned=1,docdate=? where employeeid=? and signtype=? and starttime<=? and endtime>=?",
					new Object[] { AllDate.getCurrentTime(), employeeId, signType, time, time });
		} catch (Exception e) {
		}
	}

	private SignInfoDto read(Cursor c) {
		SignInfoDto d = new SignInfoDto();
		d.setEmployeeId(c.getString(c.getColumnIndex("employeeid")));
		d.setDocdate(c.getString(c.getColumnIndex("docdate")));
		d.setStartTime(c.getString(c.getColumnIndex("starttime")));
		d.setEndTime(c.getString(c.getColumnIndex("endtime")));
		d.setSignType(c.getString(c.getColumnIndex("signtype")));
		d.setActionCode(c.getString(c.getColumnIndex("actioncode")));
		d.setIsSigned(c.getInt(c.getColumnIndex("issigned")));
		d.setIsCloseAlert(c.getInt(c.getColumnIndex("isclosealert")));
		return d;
	}
}
