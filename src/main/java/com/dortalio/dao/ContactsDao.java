/*
 * Builds a user list from the device's contacts provider and keeps a per-contact invite flag in
 * the local contacts table. getContactList reads only the provider. findUser and saveOrUpdate key
 * the local table by the same contact id that getContactList sets on each user, so a listed user
 * can be looked up or stored directly. The database helper is the shared singleton that the other
 * DAOs also get.
 */
package com.dortalio.dao;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

import com.dortalio.entity.User;
import com.dortalio.kqtong.common.OPCAplication;

import java.util.ArrayList;
import java.util.List;

public class ContactsDao {
	/**
	 * Reassigned on every construction, but getInstance returns the same helper each time, so all
	 * instances share one helper.
	 */
	private static DataBaseHelper dataBaseHelper;
	OPCAplication opcAplication;
	public ContactsDao(OPCAplication opcAplication) {
		ContactsDao.dataBaseHelper = DataBaseHelper.getInstance(opcAplication);
		this.opcAplication=opcAplication;
	}

	public List<User> getContactList(){

		List<User> list=new ArrayList<User>();
		ContentResolver cr = opcAplication.getContentResolver(); 
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null,  
				null, null); 
		// Each phone row becomes its own user, so a contact with two numbers yields two users with
		// the same id and name, and a contact with no number yields none.
		while (cur.moveToNext()) { 
			int nameFieldColumnIndex = cur.getColumnIndex(PhoneLookup.DISPLAY_NAME); 
			String name = cur.getString(nameFieldColumnIndex); 
			String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID)); 
			Cursor phones= cr.query(Phone.CONTENT_URI, null,  
					Phone.CONTACT_ID + " = " + contactId, null, null);  
			while (phones.moveToNext()) { 
				String phoneNumber =phones.getString(phones.getColumnIndex(Phone.NUMBER)); 
				User user = new User(name, null, null, phoneNumber);
				// The provider's _ID text is parsed to an int; findUser and saveOrUpdate use this
				// id as the key of the local contacts table.
				user.setId(Integer.parseInt(contactId));
				list.add(user);
			} 
			phones.close();
		} 
		cur.close();
		return list;
	}

	public User findUser(User user) {
		try {
			SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
			String sql = "select * from contacts where _id="+user.getId();
			Cursor c = db.rawQuery(sql, null);
			try {
				if (c != null && c.moveToNext()) {
					String isinvite = c.getString(c.getColumnIndex("isinvite"));
					user.setIsinvite(isinvite);
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			db.close();
		} catch (Exception e) {
		}

		// Returns the object it was given; when no row matches or any step throws, isinvite keeps
		// whatever value the caller set.
		return user;	
	}

	public void saveOrUpdate(User user) {
		try {
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			String sql = "replace into contacts values (?,?)";
			// The two values fill _id and isinvite in the table's column order. REPLACE first
			// deletes any row with the same _id, so one call both inserts and updates.
			db.execSQL(sql, new String[] { user.getId() + "", user.getIsinvite() });
			db.close();
		} catch (Exception e) {
		}
		
	}
}
