package com.dortalio.kqtong.collecting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.util.GetWebService;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import companyserver.CompanyServer;

/** Job 39: a store inspection filled in with a photo and committed, found in the query, modified by its author and viewed by a colleague. */
@RunWith(RobolectricTestRunner.class)
public class StoreInspectionTest {
	static String photo;

	/** The gallery's media provider: every picked image is the test's small JPEG. */
	public static class Gallery extends ContentProvider {
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { photo });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		File f = File.createTempFile("shelf", ".jpg");
		f.deleteOnExit();
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", f);
		photo = f.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
	}

	@Test
	public void inspectionIsFilledFoundModifiedAndViewed() {
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		CollectionMainActivity hub = TestSupport.start(CollectionMainActivity.class);
		TestSupport.click(hub, R.id.collecting_main_xddj);
		ClientStoreChoiceActivity stores = TestSupport.next(ClientStoreChoiceActivity.class);
		TestSupport.click(stores, R.id.collecting_store_choice_RelativeLayout01);
		ClientStoreChoicePlanActivity plans = TestSupport.next(ClientStoreChoicePlanActivity.class);
		ListView pl = (ListView) plans.findViewById(R.id.collecting_store_choice_plan_listView);
		Steps.waitRows(pl, 1);
		TestSupport.click(Steps.row(pl, 0).findViewById(R.id.collecting_store_choice_plan_item_RelativeLayout));
		stores = TestSupport.next(ClientStoreChoiceActivity.class);
		ListView sl = (ListView) stores.findViewById(R.id.collecting_store_choice_listView);
		Steps.waitRows(sl, 3);
		TestSupport.click(Steps.row(sl, 0).findViewById(R.id.collecting_clicentmanage_listviewitem_LinearLayout));

		final ClientStoreAddActivity add = TestSupport.next(ClientStoreAddActivity.class);
		final ListView items = (ListView) add.findViewById(R.id.collecting_store_choice_add_step1_ListView);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Steps.rows(items) == 2; // 货架陈列: 排面整齐, 价签齐全
			}
		});
		TestSupport.click(Steps.row(items, 0).findViewById(R.id.collecting_store_choice_add_item_RadioButton));
		TestSupport.click(add, R.id.office_note_add_image_add);
		TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.iamge_select_select));
		Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		TestSupport.click(add, R.id.collecting_store_choice_add_step1_next);
		TestSupport.type(add, R.id.collecting_store_choice_add_step2_names, "王经理");
		TestSupport.type(add, R.id.collecting_store_choice_add_step2_comment, "价签缺失");
		TestSupport.click(add, R.id.collecting_store_choice_add_step2_commit);
		waitToast("成功");
		JsonObject doc = TestSupport.stored("CheckDoc").get(0).getAsJsonObject();
		assertEquals("门店陈列检查", doc.get("CheckProj").getAsString());
		assertEquals("02", doc.get("StatusValue").getAsString());
		assertEquals(1, doc.getAsJsonArray("Image").size());
		assertEquals(3, doc.getAsJsonArray("Lines").size());

		// the author finds it in the query and modifies it
		TestSupport.click(hub, R.id.collecting_main_xdcx);
		final ClientStoreModifyActivity edit = (ClientStoreModifyActivity) open();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "价签缺失".equals(((EditText) edit.findViewById(R.id.collecting_store_choice_add_step2_comment)).getText().toString())
						&& edit.spinner.getAdapter() != null;
			}
		});
		TestSupport.click(edit, R.id.collecting_store_choice_add_step1_next);
		TestSupport.type(edit, R.id.collecting_store_choice_add_step2_comment, "价签已补齐");
		ShadowToast.reset();
		TestSupport.click(edit, R.id.collecting_store_choice_add_step2_save);
		waitToast("成功");
		assertEquals("价签已补齐", TestSupport.stored("CheckDoc").get(0).getAsJsonObject().get("Info").getAsString());
		assertEquals("王经理", TestSupport.stored("CheckDoc").get(0).getAsJsonObject().get("DutyPerson").getAsString());

		// a colleague views it
		TestSupport.login("13900000002", TestSupport.PASSWORD);
		TestSupport.click(TestSupport.start(CollectionMainActivity.class), R.id.collecting_main_xdcx);
		final ClientStoreInfoActivity view = (ClientStoreInfoActivity) open();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.adapter != null;
			}
		});
		assertEquals(1, view.adapter.getGroupCount());
		assertEquals(1, ((com.dortalio.pojo.DotInfo) view.adapter.getGroup(0)).getSonImageList().size());
	}

	/** An item's score confirmed empty can be scored again. */
	@Test
	public void emptiedScoreIsScoredAgain() {
		ClientStoreAddActivity add = add();
		ListView items = (ListView) add.findViewById(R.id.collecting_store_choice_add_step1_ListView);
		for (String score : new String[] { "", "5" }) {
			TestSupport.click(Steps.row(items, 0).findViewById(R.id.collecting_store_choice_add_item_num));
			add.step1_store.setText(score);
			TestSupport.click(add.edialog.findViewById(R.id.input_ok));
		}
		assertEquals("5", add.dotAdapterList.get(0).getScore());
	}

	/** A cancelled camera adds no picture. */
	@Test
	public void cancelledCameraAddsNoPicture() {
		ClientStoreAddActivity add = add();
		Robolectric.setupContentProvider(TestSupport.MediaScanner.class, "media");
		TestSupport.click(add, R.id.office_note_add_image_add);
		TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.iamge_select_take));
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals(0, add.dotImagesList.size());
	}

	/** A save before the plan could load says it failed. */
	@Test
	public void saveWithoutThePlanSaysItFailed() {
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		String url = GetWebService.url;
		GetWebService.url = "http://localhost:1/";
		final ClientStoreAddActivity add = TestSupport.start(ClientStoreAddActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClientStoreAddActivity.class).putExtra("PlanId", "CP01"));
		TestSupport.waitFor(() -> !add.dialog.isShowing());
		GetWebService.url = url;
		TestSupport.click(add, R.id.collecting_store_choice_add_step1_save);
		waitToast("失败");
	}

	/** A search while the next page loads shows only the search's documents. */
	@Test
	public void searchWhileTheNextPageLoadsShowsOnlyTheSearch() {
		for (int i = 0; i < 21; i++) {
			JsonObject d = new JsonObject();
			d.addProperty("Id", "D" + i);
			d.addProperty("Point", i == 0 ? "东方批发部" : "超市" + i);
			d.addProperty("EmployeeId", "E001");
			CompanyServer.store().put("CheckDoc", d);
		}
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		final ClientStoreQueryActivity q = TestSupport.start(ClientStoreQueryActivity.class);
		ListView l = (ListView) q.findViewById(R.id.collecting_store_query_listView);
		Steps.waitRows(l, 20);
		synchronized (CompanyServer.store()) { // the server answers once both loads are asked
			l.smoothScrollToPosition(19);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertTrue(q.isContinueGoing);
			TestSupport.type(q, R.id.collecting_store_query_edittext, "东方");
			TestSupport.click(q, R.id.collecting_store_query_search);
		}
		TestSupport.waitFor(() -> !q.dialog.isShowing());
		assertEquals(1, q.checkList.size());
		assertEquals("东方批发部", q.checkList.get(0).getPoint());
	}

	/** The signed-in admin's inspection of a store with the seed's plan, its first group's 2 items listed. */
	static ClientStoreAddActivity add() {
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		ClientStoreAddActivity add = TestSupport.start(ClientStoreAddActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClientStoreAddActivity.class)
				.putExtra("PlanId", "CP01").putExtra("PlanName", "门店陈列检查").putExtra("PointId", "P001").putExtra("PointName", "华联超市(张江店)"));
		Steps.waitRows((ListView) add.findViewById(R.id.collecting_store_choice_add_step1_ListView), 2);
		return add;
	}

	/** Opens the first document of the query screen the hub started. */
	static Activity open() {
		ClientStoreQueryActivity q = TestSupport.next(ClientStoreQueryActivity.class);
		ListView l = (ListView) q.findViewById(R.id.collecting_store_query_listView);
		Steps.waitRows(l, 1);
		TestSupport.click(Steps.row(l, 0).findViewById(R.id.collecting_store_check_item_RelativeLayout));
		Intent i = shadowOf(q).peekNextStartedActivity();
		try {
			return TestSupport.next((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void waitToast(final String text) {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
