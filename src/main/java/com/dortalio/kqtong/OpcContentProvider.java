package com.dortalio.kqtong;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.dortalio.dao.DataBaseHelper;
import com.dortalio.kqtong.common.OPCAplication;

public class OpcContentProvider extends ContentProvider {
	OPCAplication opcAplication;
	private static final String baseUrl="com.dortalio.opc";
	private static final UriMatcher sURLMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	private static final int ALARMS = 1;
	private static final int ALARMS_POINTID = 2;
	
    static {
        sURLMatcher.addURI(baseUrl, "picture", ALARMS);
        sURLMatcher.addURI(baseUrl, "picture/*", ALARMS_POINTID);
        
        sURLMatcher.addURI(baseUrl, "visitstep/*", 3);
        sURLMatcher.addURI(baseUrl, "point/*", 4);
    }
	
	
	@Override
	public int delete(Uri arg0, String arg1, String[] arg2) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		  // visitstep and point URIs fall through to default here and throw.
		  int match = sURLMatcher.match(uri);
	        switch (match) {
	            case ALARMS:
	                return "vnd.android.cursor.dir/alarms";
	            case ALARMS_POINTID:
	                return "vnd.android.cursor.item/alarms";
	            default:
	                throw new IllegalArgumentException("Unknown URL");
	        }
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		// update depends on this field to reach the database helper.
		opcAplication=(OPCAplication) getContext();
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
	int match = sURLMatcher.match(uri);
	SQLiteDatabase db=DataBaseHelper.getInstance(opcAplication).getWritableDatabase();
	 switch (match) {
	case ALARMS_POINTID:
		break;
	case 3:
		count = db.update("visitstep", values, selection, selectionArgs);
		break;
	case 4:
		count = db.update("point", values, selection, selectionArgs);
		Log.i("Visit", "网点更新了拜访状态");
		break;
 
    default:
        throw new UnsupportedOperationException("Cannot update URL: " + uri);
	}
	  // Runs after any successful match, so observers hear of the change even when no rows were
	  // updated.
	  getContext().getContentResolver().notifyChange(uri, null);
	return count;
	}

}
