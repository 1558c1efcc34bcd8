/*
 * Stores error notes in the error table and hands them back one at a time. saveError inserts a
 * note, getFirstErrorNote reads a single row, and delete removes a note by id, so a caller can
 * empty the table by reading the first note and deleting it, over and over. The constructor casts
 * its context to OPCAplication, which throws for any other Context.
 */
package com.dortalio.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortalio.entity.ErrorNote;
import com.dortalio.kqtong.common.OPCAplication;

public class ErrorDao {
	private static DataBaseHelper dataBaseHelper;
	private OPCAplication context;
	public ErrorDao(Context context) {
		dataBaseHelper = DataBaseHelper.getInstance(context);
		this.context=(OPCAplication)context;
	}
	public void saveError(ErrorNote errorNote) {
		try {
			SQLiteDatabase db=dataBaseHelper.getWritableDatabase();
			String sql="insert into  error(id,info,mobilemodel) values(?,?,?)";
			// id is the table's key, so a note whose id is already stored fails to insert and is
			// not saved.
			db.execSQL(sql,new String[]{errorNote.getId(),errorNote.getInfo(),errorNote.getMobileModel()});		
		} catch (Exception e) {
			
		}
	}
	public void delete(ErrorNote errorNote) {
		try {
			SQLiteDatabase db=dataBaseHelper.getWritableDatabase();
			String sql="delete from error where id=?";
			db.execSQL(sql,new String[]{errorNote.getId()});		
		} catch (Exception e) {
		}
	}
	public ErrorNote getFirstErrorNote() {
		try {		
			SQLiteDatabase db=dataBaseHelper.getReadableDatabase();
			// There is no ORDER BY, so SQLite decides which row comes back first; the method
			// returns null when the table is empty or the read throws.
			String sql="select * from error limit 0,1";
			Cursor cursor=db.rawQuery(sql, null);
			ErrorNote errorNote=null;		
			if(cursor.moveToNext()){
				errorNote=new ErrorNote();
				errorNote.setId(cursor.getString(cursor.getColumnIndex("id")));
				errorNote.setInfo(cursor.getString(cursor.getColumnIndex("info")));
				errorNote.setMobileModel(cursor.getString(cursor.getColumnIndex("mobilemodel")));
				cursor.close();
				return errorNote;
			}
			else{
				if (cursor != null) {
					cursor.close();
				}
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		
	}
	
}
