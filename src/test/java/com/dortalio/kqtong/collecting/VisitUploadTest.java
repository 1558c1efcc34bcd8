package com.dortalio.kqtong.collecting;

import static com.dortalio.kqtong.collecting.VisitSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.ContentObserver;
import android.net.Uri;

import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.kqtong.service.UpVisitDataService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VisitUploadTest {
	@Before
	public void setUp() {
		TestSupport.server();
		fresh();
	}

	@After
	public void tearDown() {
		done();
	}

	/** Job 46, 42, 40: a visit signed in where the device is, photographed and left (the provider notifies visitstep/status) is uploaded by UpVisitDataService (visitserver/SaveItem) and shows in the customer's visit history. */
	@Test
	public void finishedVisitUploadedAndInHistory() {
		TestSupport.loginToMain();
		place(31.2101, 121.6001, "碧波路200号");
		locate();
		// an optional photo step left half-filled at another customer does not hold this visit back
		ActivityController<VisitPhotoActivity> half = tap(hub("P001"), "Visit.Photo", VisitPhotoActivity.class);
		TestSupport.type(half.get(), R.id.visit_sign_project_comment, "门头待拍");
		leave(half);
		final boolean[] notified = { false };
		app().getContentResolver().registerContentObserver(Uri.parse("content://com.dortalio.opc/visitstep/status"), false, new ContentObserver(null) {
			public void onChange(boolean self) {
				notified[0] = true;
			}
		});
		VisitStepActivity hub = hub("P002");
		final ActivityController<VisitSignActivity> sign = tap(hub, "Visit.Sign", VisitSignActivity.class);
		locate();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sign.get().bdLat != null;
			}
		});
		TestSupport.click(sign.get(), R.id.visiting_top_next);
		leave(sign);
		ActivityController<VisitPhotoActivity> photo = open(VisitPhotoActivity.class);
		TestSupport.click(photo.get(), R.id.visiting_top_next);
		leave(photo);
		ActivityController<ClientVisitActivity> leave = tap(hub, "Visit.Leave", ClientVisitActivity.class);
		TestSupport.type(leave.get(), R.id.collecting_clientvisit_bfzj, "新品已上架");
		TestSupport.click(leave.get(), R.id.visiting_top_next);
		leave(leave);
		open(MainActivity.class);
		assertTrue(notified[0]);
		final UpVisitDataService up = run(UpVisitDataService.class);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				JsonObject v = stored("Visit", "PointId", "P002");
				return v != null && v.getAsJsonArray("Step").size() == 3;
			}
		});
		assertTrue(stored("Visit", "PointId", "P002").get("LAT").getAsString().startsWith("31.2"));
		hub = hub("P002");
		assertEquals("已上传", status(hub, "Visit.Leave"));
		TestSupport.click(TestSupport.row(hub.listView, hub.listView.getCount() - 1).findViewById(R.id.visiting_step_footer_bfls));
		final ClientVisitHistoryActivity history = open(ClientVisitHistoryActivity.class).get();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return history.visitList.size() > 0;
			}
		});
		assertEquals("新品已上架", history.visitList.get(0).getDescription());
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(up).isStoppedBySelf();
			}
		});
	}
}
