package com.dortalio.kqtong.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListAdapter;

import com.dortalio.dao.OADao;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.kqtong.common.BaseActivityForSend;
import com.dortalio.kqtong.office.NoteAddActivity;
import com.dortalio.pojo.Contracts;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Job 20: the seven compose forms save a report with workrepserver/Save to the chosen recipient; their own checks and drafts. */
@RunWith(RobolectricTestRunner.class)
public class ComposeFormsTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.forgetAppSingletons();
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
	}

	/** the stored note of this type, or null */
	public static JsonObject note(String typecode) {
		for (JsonElement e : TestSupport.stored("Note"))
			if (typecode.equals(e.getAsJsonObject().get("Typecode").getAsString()))
				return e.getAsJsonObject();
		return null;
	}

	/** opens the form as MessageMain's add-popup does and types the text */
	public static <T extends BaseActivityForSend> T open(Class<T> cls, String text) {
		T a = TestSupport.start(cls);
		TestSupport.settle(300);
		if (text != null)
			TestSupport.type(a, R.id.office_note_add_info, text);
		return a;
	}

	/** picks an employee on the person page reached by the header row (主送 or 抄送) and returns to the form */
	public static void pick(final BaseActivityForSend a, int row, String employeeId) {
		TestSupport.click(a, row);
		TestSupport.waitFor(() -> a.sp.isInited);
		ListAdapter ad = a.sp.seclectLinkmanlist.getAdapter();
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) instanceof Contracts && employeeId.equals(((Contracts) ad.getItem(i)).getId()))
				TestSupport.click(TestSupport.row(a.sp.seclectLinkmanlist, i).findViewById(R.id.linkman_item_linear));
		TestSupport.click(a.sp.linkman_complete);
	}

	/** sends the form and returns the stored note */
	public static JsonObject send(BaseActivityForSend a, final String typecode) {
		TestSupport.click(a.send);
		TestSupport.waitFor(() -> note(typecode) != null && a.isFinishing());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(next.getComponent().getClassName().contains("DynamicReply"));
		return note(typecode);
	}

	/** a photo file offered by a gallery provider, as the gallery's pick returns it */
	public static Uri galleryPhoto() {
		final File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		ShadowContentResolver.registerProviderInternal("gallery", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(p);
				c.addRow(new Object[] { f.getPath() });
				return c;
			}
			public String getType(Uri u) { return "image/png"; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		return Uri.parse("content://gallery/1");
	}

	static boolean ccHas(JsonObject n, String employeeId) {
		return n.getAsJsonObject("Workflow").get("Cc").toString().contains("\"" + employeeId + "\"");
	}

	@Test
	public void workReportGoesToLeaderWithPhoto() {
		NoteAddActivity a = open(NoteAddActivity.class, "拜访3家客户");
		TestSupport.click(a, R.id.office_note_add_image_add);
		TestSupport.click(a.select);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(galleryPhoto()));
		TestSupport.waitFor(() -> a.imgUrl.size() == 1);
		JsonObject n = send(a, "10");
		assertEquals("E002", n.get("RcvPsnId").getAsString());
		assertEquals(1, n.getAsJsonArray("Images").size());
	}

	@Test
	public void workReportCameraPhotoReachesTheServerAsTaken() throws Exception {
		NoteAddActivity a = open(NoteAddActivity.class, "门店陈列照片");
		TestSupport.click(a, R.id.office_note_add_image_add);
		TestSupport.click(a.take);
		TestSupport.camera(a);
		TestSupport.waitFor(() -> a.imgUrl.size() == 1);
		JsonObject image = send(a, "10").getAsJsonArray("Images").get(0).getAsJsonObject();
		assertTrue(TestSupport.isCameraPicture(image.get("Url").getAsString()));
	}

	@Test
	public void taskToChosenExecutor() {
		SendRenwuActivity a = open(SendRenwuActivity.class, "本周完成铺货");
		pick(a, R.id.scsend_zend_zsRelativeLayout, "E002");
		assertEquals("E002", send(a, "02").get("RcvPsnId").getAsString());
	}

	@Test
	public void applicationToLeader() {
		ShenPiActivity a = open(ShenPiActivity.class, "申请促销费用");
		assertEquals("李娜", a.zsNameTextView.getText().toString());
		assertEquals("E002", send(a, "03").get("RcvPsnId").getAsString());
	}

	@Test
	public void leaveToLeader() {
		SendLeaveActivity a = open(SendLeaveActivity.class, "家中有事");
		assertEquals("E002", send(a, "04").get("RcvPsnId").getAsString());
	}

	@Test
	public void shareToChosenColleague() {
		SendShareActivity a = open(SendShareActivity.class, "新品陈列");
		pick(a, R.id.scsend_zend_csRelativeLayout, "E002");
		assertTrue(ccHas(send(a, "05"), "E002"));
	}

	@Test
	public void messageToChosenColleague() {
		SendMessageActivity a = open(SendMessageActivity.class, "明天开会");
		pick(a, R.id.scsend_zend_csRelativeLayout, "E002");
		assertTrue(ccHas(send(a, "01"), "E002"));
	}

	@Test
	public void travelToLeader() {
		SendWorkOutActivity a = open(SendWorkOutActivity.class, "去苏州拜访经销商");
		assertEquals("E002", send(a, "06").get("RcvPsnId").getAsString());
	}

	@Test
	public void emptyTextIsRefused() {
		SendMessageActivity a = open(SendMessageActivity.class, "  ");
		TestSupport.click(a.send);
		TestSupport.settle(300);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertNull(note("01"));
	}

	@Test
	public void draftIsKeptAndReopened() {
		ActivityController<SendMessageActivity> c = Robolectric.buildActivity(SendMessageActivity.class).setup();
		TestSupport.settle(300);
		TestSupport.type(c.get(), R.id.office_note_add_info, "草稿内容");
		c.pause().stop().destroy();
		TestSupport.waitFor(() -> new OADao(RuntimeEnvironment.getApplication()).findNoteByType("01") != null);
		SendMessageActivity b = open(SendMessageActivity.class, null);
		TestSupport.waitFor(() -> "草稿内容".equals(((android.widget.TextView) b.findViewById(R.id.office_note_add_info)).getText().toString()));
	}
}
