/*
 * Keeps offline sign-in location records in the SQLite location table: it inserts a SignData,
 * reads one stored row back, and deletes a row by its id. The private fields are scratch space
 * that getFirstSignData overwrites on each call, so the class is not meant to be shared between
 * threads.
 */
package com.dortalio.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dortalio.entity.SignData;

public class LocationDao {

	private static DataBaseHelper dataBaseHelper;
	private String id;
	private String employId;
	private String lat;
	private String lon;
	private String province;
	private String city;
	private String county;
	private String address;
	private String time;
	private String signType;
	private String status;
	private String v;
	private String stay;
	
	/**
	 * Columns fetched by getFirstSignData. They are read by name, not by position, so their order
	 * here does not matter.
	 */
	String[] columns={"_id","lat","lon","province","city","county","address","time","id","employeid","signtype","status","v","stay"};
	public LocationDao(Context context) {
		dataBaseHelper = DataBaseHelper.getInstance(context);
	}

	/**
	 * 删除一条位置
	 */
	public void deleteLocation(SignData signData) {
		try {
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			// Matches on the record's own id column, not on _id.
			db.execSQL("delete from location where id=?",
					new String[] { signData.getId() });
			Log.i("Test", "删除了一条离线的位置数据");
		} catch (Exception e) {
			Log.i("Test","deleteLocation"+e.getMessage());
		}
	}
	/**
	 * 增加一个位置
	 */
	public void insertLocation(SignData signData) {
		try {
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
				// _id is not supplied, so the thirteen placeholders line up with the thirteen
				// columns listed. If the insert fails, the exception is dropped.
				db.execSQL(
						"insert into  location(lat,lon,province,city,county,address,time,id,employeid,signtype,status,v,stay) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new String[]{
				signData.getLatitude(),signData.getLongitude(),signData.getProvince(),signData.getCity(),signData.getCounty(),signData.getAddress(),signData.getTime(),signData.getId(),signData.getEmployId(),signData.getSignType(),signData.getStatus(),signData.getV(),signData.getStay()	
							});
		} catch (Exception e) {
		}
	}

	/**
	 * 获取第一条数据
	 */
	public SignData getFirstSignData() {
		SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
		// The limit "0,1" means offset 0 and count 1. With no ORDER BY, "first" is whichever row
		// SQLite returns first. The method returns null when the table is empty.
		Cursor cursor = db.query("location", columns, null,
				null, null,null, null,"0,1");
		SignData signData=null;
		try {
			while (cursor.moveToNext()) {//查询限制为一条，循环最多执行一次
				signData=new SignData();
				id=cursor.getString(cursor.getColumnIndex("id"));
				employId=cursor.getString(cursor.getColumnIndex("employeid"));
				lat=cursor.getString(cursor
						.getColumnIndex("lat"));
				lon=cursor.getString(cursor
						.getColumnIndex("lon"));
				province=cursor.getString(cursor
						.getColumnIndex("province"));
				city=cursor.getString(cursor
						.getColumnIndex("city"));
				county=cursor.getString(cursor
						.getColumnIndex("county"));
				address=cursor.getString(cursor
						.getColumnIndex("address"));
				time=cursor.getString(cursor.getColumnIndex("time"));
				signType=cursor.getString(cursor.getColumnIndex("signtype"));
				status=cursor.getString(cursor.getColumnIndex("status"));
				v=cursor.getString(cursor
						.getColumnIndex("v"));
				stay=cursor.getString(cursor
						.getColumnIndex("stay"));
				
				signData.setAddress(address);
				signData.setCity(city);
				signData.setCounty(county);
				signData.setEmployId(employId);
				signData.setId(id);
				signData.setLatitude(lat);
				signData.setLongitude(lon);
				signData.setProvince(province);
				signData.setTime(time);
				signData.setSignType(signType);
				signData.setStatus(status);
				signData.setV(v);
				signData.setStay(stay);
			}
			cursor.close();
			return signData;
		} catch (Exception e) {
			// On a read error the database itself is also closed. The success path leaves it open.
			if (cursor != null)
				cursor.close();
			db.close();
			return signData;
		}
	}
}
