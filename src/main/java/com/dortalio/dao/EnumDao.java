/*
 * Caches enumeration data in two tables. emumdata holds one json text per enum type, and emumdata2
 * holds each value of a type as its own row with an id, a name and a price-zero flag. insertEmum
 * and getEnumDataByType write and read the json form, while insertEmum2 and getEnumByTypeCode
 * handle the row form; deleteEnum clears only the json table. Every write catches and discards its
 * exceptions, so a failed save returns normally.
 */
package com.dortalio.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortalio.pojo.TypeCodeEnum;
import com.dortalio.pojo.TypeCodeEnums;

import java.util.ArrayList;
import java.util.List;

public class EnumDao {
	private static DataBaseHelper dataBaseHelper;
	public EnumDao(Context context) {
		dataBaseHelper = DataBaseHelper.getInstance(context);
	}
	String[] columns = new String[]{"enumtype","json","url"};
	
	public void deleteEnum(){
		try {
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			db.execSQL("delete from emumdata");
		} catch (Exception e) {
		}		
	}
	public void insertEmum(String json,String enumtype,String URL){
		try {
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			// enumtype is the key, so a second call for the same type replaces the stored json
			// rather than adding a row.
			String sql = "REPLACE into  emumdata(json,enumtype,url) values(?,?,?)";
			db.execSQL(sql,new String[]{json,enumtype,URL});
		} catch (Exception e) {
		}
	}
	public void insertEmum2(List<TypeCodeEnums> typeCodeEnums){
		try {
			if (typeCodeEnums != null) 
			{	
				SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
				String baseInsertSql = "insert into emumdata2(id,name,ispricezero,enumtype) values(?,?,?,?)";
				// A type's old rows are deleted before its new values are inserted, so each listed
				// type is replaced wholesale and types absent from the list keep their rows. Each
				// statement commits on its own, and an exception ends the loop with the rows
				// written so far left in place.
				for (TypeCodeEnums t : typeCodeEnums) 
				{
					String typeCode=t.getTypeCode();
					// A null typeCode skips the delete, and its values are inserted with a null
					// enumtype.
					if(typeCode!=null){
						db.execSQL("delete from emumdata2 where enumtype=?", new Object[]{typeCode});
					}
					List<TypeCodeEnum> vals=t.getValues();
					if(vals!=null){
						for (TypeCodeEnum ce : vals) {
							// id is the table's key across all types, so a duplicate id makes this
							// insert throw and ends the whole batch.
							db.execSQL(baseInsertSql, new Object[]{ce.getId(), ce.getName(), ce.getIsPriceZero(), typeCode});
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
	public List<TypeCodeEnum> getEnumByTypeCode(String typeCode){
		List<TypeCodeEnum> list=new ArrayList<TypeCodeEnum>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from emumdata2 where enumtype=?", new String[]{typeCode});
			TypeCodeEnum ce;
			// The list stays empty when nothing matches or the query throws.
			while(cursor!=null && cursor.moveToNext()){
				ce=new TypeCodeEnum();
				ce.setId(cursor.getString(cursor.getColumnIndex("id")));
				ce.setName(cursor.getString(cursor.getColumnIndex("name")));
				ce.setIsPriceZero(cursor.getInt(cursor.getColumnIndex("ispricezero")));
				list.add(ce);
			}
			cursor.close();			
		} catch (Exception e) {
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	public String getEnumDataByType(String enumtype){
		// Opened outside the try, so a failure to open the database reaches the caller instead of
		// returning null.
		SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
		// The limit "0,1" returns at most one row, so the loop runs at most once; json stays null
		// when the type is missing.
		Cursor  cursor = db.query("emumdata",columns,"enumtype=?",new String[]{enumtype},null,null,null,"0,1");
		String json=null;
		try {
			
			while(cursor.moveToNext()){
				json = cursor.getString(cursor.getColumnIndex("json"));
			}
			cursor.close();
			return json;
		} catch (Exception e) {
			if(cursor!=null)
				cursor.close();
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
