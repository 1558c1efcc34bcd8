/*
 * Stores one row of check-in reminder settings per employee in the signset table: flags for seven
 * days, an on/off switch, sound, vibration and three "ahead" flags. checkInit creates a default
 * row the first time an employee is seen and otherwise loads the stored one. saveOrUpdateSignSet
 * writes a caller's settings by inserting or updating. SQL text comes from save and update, which
 * inline the integer fields and bind only the employee id.
 */
package com.dortalio.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortalio.dto.SignSet;

public class SignSetDao {

	private static DataBaseHelper dataBaseHelper;;

	public SignSetDao(Context c) {
		dataBaseHelper = DataBaseHelper.getInstance(c);
	}

	/**
	 * 判断签到设置 是否初始化
	 * 
	 * @param employeeId
	 */
	public SignSet checkInit(String employeeId) {
		// The result is null if anything throws, including the insert of the defaults.
		SignSet setOut = null;
		try {
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			SQLiteDatabase db2 = dataBaseHelper.getReadableDatabase();
			Cursor c = db2.rawQuery("select * from signset where employeeid=?",
					new String[] { String.valueOf(employeeId) });
			// No row yet: defaults are days 1 to 5 on, days 6 and 7 off, reminders open, sound
			// off, vibration on and all three ahead flags on. They are saved and returned without
			// reading back.
			if (!c.moveToNext()) {
				setOut = new SignSet();
				setOut.setEmployeeId(employeeId);
				setOut.setDay1(1);
				setOut.setDay2(1);
				setOut.setDay3(1);
				setOut.setDay4(1);
				setOut.setDay5(1);
				setOut.setDay6(0);
				setOut.setDay7(0);
				setOut.setIsopen(1);
				setOut.setAhead1(1);
				setOut.setAhead2(1);
				setOut.setAhead3(1);
				setOut.setSound(0);
				setOut.setVibration(1);
				StringBuffer sdf = save(setOut);
				// Concatenating with "" turns the StringBuffer into the SQL string; the one bound
				// value fills the employee id placeholder.
				db.execSQL("" + sdf + "", new Object[] { String.valueOf(employeeId) });
				c.close();
			}else{
				c.close();
				setOut = getSignSet(employeeId);
			}
		} catch (Exception e) {
			setOut = null;
		}
		return setOut;
	}

	/**
	 * Upsert keyed on employee id: an existing row is updated in place, otherwise one is inserted.
	 * Failures are swallowed and the caller gets no signal.
	 */
	public void saveOrUpdateSignSet(SignSet setIn) {
		try {
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			SQLiteDatabase db2 = dataBaseHelper.getReadableDatabase();
			Cursor c = db2.rawQuery("select * from signset where employeeid=?",
					new String[] { String.valueOf(setIn.getEmployeeId()) });
			if (c.moveToNext()) {
				StringBuffer sb = update(setIn);
				db.execSQL(sb.toString(), new Object[] { String.valueOf(setIn.getEmployeeId()) });
			} else {
				StringBuffer sdf = save(setIn);
				db.execSQL("" + sdf + "", new Object[] { String.valueOf(setIn.getEmployeeId()) });
			}
			c.close();
		} catch (Exception e) {
		}
	}

	// the employee id is bound as the single "?" argument
	private StringBuffer save(SignSet setIn) {
		// The values list must follow the column order above, which puts sound and vibration
		// before the ahead flags. For example, checkInit's defaults produce
		// "values(?,1,1,1,1,1,0,0,1,0,1,1,1,1)".
		StringBuffer sb = new StringBuffer(
				"insert into signset(");
		sb.append("employeeid,day1,day2,day3,day4,day5,day6,day7,isopen,sound,vibration,ahead1,ahead2,ahead3");
		sb.append(") values(?,");
		sb.append(setIn.getDay1()).append(",");
		sb.append(setIn.getDay2()).append(",");
		sb.append(setIn.getDay3()).append(",");
		sb.append(setIn.getDay4()).append(",");
		sb.append(setIn.getDay5()).append(",");
		sb.append(setIn.getDay6()).append(",");
		sb.append(setIn.getDay7()).append(",");
		sb.append(setIn.getIsopen()).append(",");
		sb.append(setIn.getSound()).append(",");
		sb.append(setIn.getVibration()).append(",");
		sb.append(setIn.getAhead1()).append(",");
		sb.append(setIn.getAhead2()).append(",");
		sb.append(setIn.getAhead3()).append(")");
		return sb;
	}

	// the employee id is bound as the single "?" argument
	private StringBuffer update(SignSet setIn) {
		// Every field is written as an integer literal, so all thirteen settings are overwritten
		// on each call.
		StringBuffer write = new StringBuffer("update signset set");

		write.append(" day1=").append(setIn.getDay1()).append(",");
		write.append(" day2=").append(setIn.getDay2()).append(",");
		write.append(" day3=").append(setIn.getDay3()).append(",");
		write.append(" day4=").append(setIn.getDay4()).append(",");
		write.append(" day5=").append(setIn.getDay5()).append(",");
		write.append(" day6=").append(setIn.getDay6()).append(",");
		write.append(" day7=").append(setIn.getDay7()).append(",");
		write.append(" isopen=").append(setIn.getIsopen()).append(",");
		write.append(" sound=").append(setIn.getSound()).append(",");
		write.append(" vibration=").append(setIn.getVibration()).append(",");
		write.append(" ahead1=").append(setIn.getAhead1()).append(",");
		write.append(" ahead2=").append(setIn.getAhead2()).append(",");
		write.append(" ahead3=").append(setIn.getAhead3());
		write.append(" where employeeid=?");
		return write;
	}

	/**
	 * With no row, the returned SignSet is never filled, and its employee id stays unset. With
	 * several rows, the last one read wins. A read error returns whatever was filled so far.
	 */
	public SignSet getSignSet(String employeeId) {
		// Opened outside the try, so a failure to get the database reaches the caller.
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		SignSet setOut = new SignSet();
		try {
			Cursor c = db.rawQuery("select * from signset where employeeid=?",
					new String[] { String.valueOf(employeeId) });
			while (c.moveToNext()) {
				int day1 = c.getInt(c.getColumnIndex("day1"));
				int day2 = c.getInt(c.getColumnIndex("day2"));
				int day3 = c.getInt(c.getColumnIndex("day3"));
				int day4 = c.getInt(c.getColumnIndex("day4"));
				int day5 = c.getInt(c.getColumnIndex("day5"));
				int day6 = c.getInt(c.getColumnIndex("day6"));
				int day7 = c.getInt(c.getColumnIndex("day7"));
				int isopen = c.getInt(c.getColumnIndex("isopen"));
				int ahead1 = c.getInt(c.getColumnIndex("ahead1"));
				int ahead2 = c.getInt(c.getColumnIndex("ahead2"));
				int ahead3 = c.getInt(c.getColumnIndex("ahead3"));
				int sound = c.getInt(c.getColumnIndex("sound"));
				int vibration = c.getInt(c.getColumnIndex("vibration"));

				setOut.setDay1(day1);
				setOut.setDay2(day2);
				setOut.setDay3(day3);
				setOut.setDay4(day4);
				setOut.setDay5(day5);
				setOut.setDay6(day6);
				setOut.setDay7(day7);
				setOut.setIsopen(isopen);
				setOut.setEmployeeId(employeeId);
				setOut.setAhead1(ahead1);
				setOut.setAhead2(ahead2);
				setOut.setAhead3(ahead3);
				setOut.setSound(sound);
				setOut.setVibration(vibration);
			}
			c.close();
		} catch (Exception e) {
		}
		return setOut;
	}

}
