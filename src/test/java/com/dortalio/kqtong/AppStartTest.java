package com.dortalio.kqtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.view.LayoutInflater;
import android.view.View;

import com.dortalio.dao.DataBaseHelper;
import com.dortalio.kqtong.common.OPCAplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own Application starts from the manifest and a layout inflates from res/. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void applicationStartsAndInflatesLayout() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof OPCAplication);
		assertEquals("com.dortalio.kqtong", app.getPackageName());
		assertEquals(app.getString(R.string.app_name),
				app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString());

		View view = LayoutInflater.from(app).inflate(R.layout.activity_splash, null);
		assertNotNull(view);
	}

	/** an older install whose database upgrade fails keeps its old version, so the next start upgrades again */
	@Test
	public void failedUpgradeKeepsTheOldVersion() {
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = app.openOrCreateDatabase("dortalio.db", Context.MODE_PRIVATE, null);
		db.execSQL("create table visitstep(uuid varchar(20),iscommited varchar(5))");
		db.setVersion(10);
		db.close();
		TestSupport.forgetAppSingletons();
		try {
			DataBaseHelper.getInstance(app).getWritableDatabase();
		} catch (SQLiteException e) {
		}
		db = app.openOrCreateDatabase("dortalio.db", Context.MODE_PRIVATE, null);
		assertEquals(10, db.getVersion());
		db.close();
	}
}
