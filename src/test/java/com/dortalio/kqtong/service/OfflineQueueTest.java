package com.dortalio.kqtong.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.dortalio.dao.ErrorDao;
import com.dortalio.dao.OffLineDataDao;
import com.dortalio.entity.ErrorNote;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.kqtong.broadcast.CommandReceiver;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.pojo.Image;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.GetWebService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import companyserver.CompanyServer;

/** Part J: what could not reach the server is kept and sent later: actions (ActionService, OpcLoadDataOrSave, UpOffLineDataService), error notes (UpOffLinePositionService), pictures (UpPictureService). */
@RunWith(RobolectricTestRunner.class)
public class OfflineQueueTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.loginToMain();
	}

	@Test
	public void exitLoggedWhileUnreachableAndErrorNoteAreSentAtTheNextAlarm() throws Exception {
		String url = GetWebService.url;
		GetWebService.url = "http://localhost:1/";
		Bg.app().sendBroadcast(new Intent(Bg.app(), CommandReceiver.class).setAction("exit"));
		TestSupport.settle(50);
		Bg.run(ActionService.class);
		final OffLineDataDao queue = new OffLineDataDao(Bg.app());
		final String version = DisplayUtil.getVersion(Bg.app());
		TestSupport.waitFor(() -> queue.getFirstOffLineDataByType("1", "E001", version) != null);
		ErrorNote note = new ErrorNote();
		note.setId("crash-1");
		note.setInfo("NullPointerException");
		final ErrorDao errors = new ErrorDao(Bg.app());
		errors.saveError(note);
		GetWebService.url = url;

		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		Bg.fire("openservice");
		Bg.run(UpOffLinePositionService.class);
		Bg.run(UpOffLineDataService.class);
		TestSupport.waitFor(() -> TestSupport.stored("Action").size() == 1 && TestSupport.stored("Error").size() == 1
				&& queue.getFirstOffLineDataByType("1", "E001", version) == null && errors.getFirstErrorNote() == null);
		assertEquals("退出", TestSupport.stored("Action").get(0).getAsJsonObject().get("Action").getAsString());
		JsonObject e = TestSupport.stored("Error").get(0).getAsJsonObject();
		assertEquals("NullPointerException", e.get("Info").getAsString());
		assertEquals("E001", e.get("EmployeeId").getAsString());
	}

	/** a picture a visit screen left unsent, as the app keeps it */
	static Image picture(String file) {
		JsonObject o = new JsonObject();
		o.addProperty("Id", "img-1");
		o.addProperty("Name", file);
		o.addProperty("PointId", "P001");
		o.addProperty("TypeId", "all");
		return new Gson().fromJson(o, Image.class);
	}

	/** a small photo in the app's picture folder */
	static String photoFile() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "dortalio_picture/p1.jpg");
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, o);
		}
		return f.getPath();
	}

	@Test
	public void unfinishedPictureIsUploadedWhenTheNetworkIsBack() throws Exception {
		Image p = picture(photoFile());
		OPCAplication app = (OPCAplication) Bg.app();
		app.currentPointId = "P001";
		app.unFinnishedPictureList = new ArrayList<Image>();
		app.unFinnishedPictureList.add(p);
		final boolean[] changed = { false };
		app.getContentResolver().registerContentObserver(Uri.parse("content://com.dortalio.opc/picture/P001pointid"), false,
				new ContentObserver(null) {
					public void onChange(boolean self) {
						changed[0] = true;
					}
				});

		Bg.run(NetListenerService.class);
		Bg.network(false);
		Bg.network(true);
		Bg.run(UpPictureService.class);
		TestSupport.waitFor(() -> TestSupport.stored("Photo").size() == 1 && changed[0]);
		JsonObject photo = TestSupport.stored("Photo").get(0).getAsJsonObject();
		assertEquals("P001", photo.get("PointId").getAsString());
		assertTrue(CompanyServer.store().photo(photo.get("Url").getAsString()).length > 0);
		assertEquals("2", p.getStatus());
		assertTrue(app.unFinnishedPictureList.isEmpty());
	}

	@Test
	public void networkBackTwiceSendsThePictureOnce() throws Exception {
		OPCAplication app = (OPCAplication) Bg.app();
		app.currentPointId = "P001";
		app.unFinnishedPictureList = new ArrayList<Image>();
		app.unFinnishedPictureList.add(picture(photoFile()));
		final int[] sent = { 0 };
		app.getContentResolver().registerContentObserver(Uri.parse("content://com.dortalio.opc/picture/P001pointid"), false,
				new ContentObserver(null) {
					public void onChange(boolean self) {
						sent[0]++;
					}
				});
		Bg.run(NetListenerService.class);
		Bg.network(false);
		Bg.network(true);
		Bg.network(true);
		UpPictureService s = Bg.run(UpPictureService.class);
		s.onStartCommand(Bg.started(UpPictureService.class), 0, 2);
		TestSupport.waitFor(() -> app.unFinnishedPictureList.isEmpty());
		TestSupport.settle(500);
		assertEquals(1, sent[0]);
	}

	@Test
	public void unreachableServerKeepsThePictureAsFailed() throws Exception {
		Image p = picture("/nowhere.jpg");
		OPCAplication app = (OPCAplication) Bg.app();
		app.unFinnishedPictureList = new ArrayList<Image>();
		app.unFinnishedPictureList.add(p);
		GetWebService.url = "http://localhost:1/";
		Bg.run(NetListenerService.class);
		Bg.network(true);
		Bg.run(UpPictureService.class);
		TestSupport.waitFor(() -> app.unFinnishedPictureList.isEmpty());
		assertEquals("3", p.getStatus());
		assertEquals(0, TestSupport.stored("Photo").size());
	}
}
