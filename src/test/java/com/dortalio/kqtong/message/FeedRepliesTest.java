package com.dortalio.kqtong.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.kqtong.common.BaseActivityForSend;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.kqtong.office.NoticeInfoActivity;
import com.dortalio.kqtong.service.RequestCurrentLocation;
import com.dortalio.pojo.Dynamic;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Jobs 8-14: the work feed, an item's reply screen, approval, task extension and report, the notice. */
@RunWith(RobolectricTestRunner.class)
public class FeedRepliesTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.forgetAppSingletons();
	}

	/** the colleague (E002) logs in and sends the form to the admin (E001) as its main recipient; returns the stored note */
	static JsonObject colleagueSends(Class<? extends BaseActivityForSend> form, String typecode, String text) {
		TestSupport.login("13900000002", TestSupport.PASSWORD);
		BaseActivityForSend a = ComposeFormsTest.open(form, text);
		ComposeFormsTest.pick(a, R.id.scsend_zend_zsRelativeLayout, "E001");
		JsonObject n = ComposeFormsTest.send(a, typecode);
		TestSupport.forgetAppSingletons();
		return n;
	}

	/** the item's screen as MessageMain opens it */
	public static <T extends Activity> T openItem(Class<T> cls, JsonObject n, String statusCode) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		i.putExtra("DynamicId", n.get("TaskId").getAsString());
		i.putExtra("DynamicType", n.get("DocType").getAsString());
		i.putExtra("DynamicCode", n.get("Typecode").getAsString());
		i.putExtra("StatusCode", statusCode);
		return TestSupport.start(cls, i);
	}

	static JsonObject stored(JsonObject n) {
		return CompanyServer().find("Note", n.get("Id").getAsString());
	}

	static companyserver.Store CompanyServer() {
		return companyserver.CompanyServer.store();
	}

	/** runs the location service the screen started, as the device would */
	static void locate() {
		final OPCAplication app = (OPCAplication) RuntimeEnvironment.getApplication();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null)
			if (RequestCurrentLocation.class.getName().equals(i.getComponent().getClassName())) {
				Robolectric.buildService(RequestCurrentLocation.class, i).create().startCommand(0, 1);
				TestSupport.waitFor(() -> app.currentLocation == null || app.currentLocation.isOver);
				TestSupport.settle(500);
			}
	}

	@Test
	public void feedShowsReceivedApplicationAndApprovalPasses() {
		JsonObject n = colleagueSends(ShenPiActivity.class, "03", "申请促销费用");
		MainActivity m = TestSupport.loginToMain();
		TestSupport.click(m, R.id.main_dt_LinearLayout);
		final ExpandableListView lv = (ExpandableListView) m.findViewById(R.id.message_list);
		TestSupport.waitFor(() -> lv.getExpandableListAdapter() != null && lv.getExpandableListAdapter().getGroupCount() > 0);
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		assertEquals("申请促销费用", ((Dynamic) ad.getGroup(0)).getTaskInfo());
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0));
		TestSupport.click(TestSupport.row(lv, flat).findViewById(R.id.dynamic_item_parent_LinearLayout));
		final DynamicReplyActivity reply = TestSupport.next(DynamicReplyActivity.class);
		TestSupport.waitFor(() -> reply.topButton.getVisibility() == View.VISIBLE);
		assertEquals("申请促销费用", ((TextView) reply.findViewById(R.id.dynamic_item_parent_taskInfo)).getText().toString());
		TestSupport.click(reply.topButton);
		DynamicApproveCommitActivity approve = TestSupport.next(DynamicApproveCommitActivity.class);
		TestSupport.click(approve.topButton);
		TestSupport.waitFor(() -> "02".equals(stored(n).get("StatusCode").getAsString()));
		assertEquals("已同意", stored(n).get("Status").getAsString());
	}

	@Test
	public void feedTitleFiltersByType() {
		MainActivity m = TestSupport.loginToMain();
		TestSupport.click(m, R.id.main_dt_LinearLayout);
		TestSupport.click(m, R.id.dongtai_LinearLayout);
		View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TestSupport.click(filter.findViewById(R.id.message_pop_rb));
		assertEquals("日报", ((TextView) m.findViewById(R.id.dongtai_title)).getText().toString());
	}

	@Test
	public void addButtonOffersTheGrantedForms() {
		MainActivity m = TestSupport.loginToMain();
		TestSupport.click(m, R.id.main_dt_LinearLayout);
		TestSupport.click(m, R.id.dongtai_button_add);
		View add = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TestSupport.click(add.findViewById(R.id.dongtai_popmessage));
		TestSupport.next(SendMessageActivity.class);
	}

	@Test
	public void replyIsPostedAndShownButEmptyReplyRefused() {
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		SendMessageActivity form = ComposeFormsTest.open(SendMessageActivity.class, "明天开会");
		ComposeFormsTest.pick(form, R.id.scsend_zend_csRelativeLayout, "E002");
		TestSupport.click(form.send);
		TestSupport.waitFor(() -> form.isFinishing());
		final DynamicReplyActivity a = TestSupport.next(DynamicReplyActivity.class);
		TestSupport.waitFor(() -> "明天开会".equals(((TextView) a.findViewById(R.id.dynamic_item_parent_taskInfo)).getText().toString()));
		TestSupport.click(a, R.id.dynamic_reply_send);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		TestSupport.type(a, R.id.dynamic_reply_msg, "收到");
		TestSupport.click(a, R.id.dynamic_reply_send);
		final com.dortalio.myview.XListView list = (com.dortalio.myview.XListView) a.findViewById(R.id.dynamic_reply_listView);
		TestSupport.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertEquals("收到", ComposeFormsTest.note("01").getAsJsonArray("Reply").get(0).getAsJsonObject().get("Reply").getAsString());
	}

	@Test
	public void taskExtensionIsSent() {
		final JsonObject n = colleagueSends(SendRenwuActivity.class, "02", "本周完成铺货");
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		final DynamicReplyRenWuActivity task = openItem(DynamicReplyRenWuActivity.class, n, "01");
		TestSupport.waitFor(() -> task.findViewById(R.id.reply_renwu_change).isShown());
		TestSupport.click(task, R.id.reply_renwu_change);
		DynamicRenWuChangeActivity change = TestSupport.next(DynamicRenWuChangeActivity.class);
		TestSupport.type(change, R.id.renwu_change_info, "客户出差");
		String newDate = ((TextView) change.findViewById(R.id.renwu_change_newDate)).getText().toString();
		TestSupport.click(change.topButton);
		TestSupport.waitFor(() -> change.isFinishing());
		assertEquals(newDate, stored(n).get("DocDate2").getAsString());
		TestSupport.next(DynamicReplyRenWuActivity.class);
	}

	/** The task's 汇报结果 screen, opened by its recipient at a located place. */
	static DynamicReplyCommitActivity reportScreen(JsonObject n) {
		TestSupport.loginToMain(); // the first download brings the task sub-states the report offers
		TestSupport.location(31.2304, 121.4737);
		android.location.Address place = new android.location.Address(java.util.Locale.CHINA);
		place.setAddressLine(0, "上海市黄浦区人民大道200号");
		shadowOf(standin.DeviceLocation.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(java.util.Collections.singletonList(place));
		final DynamicReplyRenWuActivity task = openItem(DynamicReplyRenWuActivity.class, n, "01");
		TestSupport.waitFor(() -> task.findViewById(R.id.reply_renwu_huibao).isShown());
		TestSupport.click(task, R.id.reply_renwu_huibao);
		DynamicReplyCommitActivity report = TestSupport.next(DynamicReplyCommitActivity.class);
		locate();
		return report;
	}

	@Test
	public void taskResultIsReportedWithPhotoAndPlace() {
		final JsonObject n = colleagueSends(SendRenwuActivity.class, "02", "本周完成铺货");
		DynamicReplyCommitActivity report = reportScreen(n);
		assertEquals("上海市黄浦区人民大道200号", ((TextView) report.findViewById(R.id.reply_address)).getText().toString());
		TestSupport.type(report, R.id.office_note_add_info, "已完成");
		TestSupport.click(report, R.id.office_note_add_image_add);
		TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.iamge_select_select));
		shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(ComposeFormsTest.galleryPhoto()));
		TestSupport.settle(500);
		TestSupport.click(report, R.id.reply_progress_commit);
		TestSupport.waitFor(() -> stored(n).has("RcvReply"));
		JsonObject r = stored(n).getAsJsonObject("RcvReply");
		assertEquals("已完成", r.get("Reply").getAsString());
		assertEquals(1, r.getAsJsonArray("Image").size());
	}

	@Test
	public void plainReplyAfterRefusedReportIsNoReport() {
		final JsonObject n = colleagueSends(SendRenwuActivity.class, "02", "本周完成铺货");
		final DynamicReplyCommitActivity report = reportScreen(n);
		TestSupport.click(report, R.id.reply_progress_commit); // 汇报结果 with nothing typed
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		TestSupport.type(report, R.id.office_note_add_info, "收到");
		TestSupport.click(report.topButton); // 完成: a plain reply (Type 1), not a report (Type 5)
		TestSupport.waitFor(() -> report.isFinishing());
		assertFalse("kept as the task's report", stored(n).has("RcvReply"));
	}

	@Test
	public void tappedImageOpensBigImage() {
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		com.dortalio.kqtong.office.NoteAddActivity form = ComposeFormsTest.open(com.dortalio.kqtong.office.NoteAddActivity.class, "拜访3家客户");
		TestSupport.click(form, R.id.office_note_add_image_add);
		TestSupport.click(form.select);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(ComposeFormsTest.galleryPhoto()));
		TestSupport.waitFor(() -> form.imgUrl.size() == 1);
		JsonObject n = ComposeFormsTest.send(form, "10");
		String photo = n.getAsJsonArray("Images").get(0).getAsJsonObject().get("Url").getAsString();
		DynamicReplyActivity reply = openItem(DynamicReplyActivity.class, n, "01");
		View image = reply.findViewById(R.id.dynamic_item_parent_image_one);
		TestSupport.waitFor(() -> image.isShown());
		TestSupport.click(image);
		DynamicBigImgActivity big = TestSupport.next(DynamicBigImgActivity.class);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.photourl) + photo, big.getIntent().getStringExtra("Url"));
		assertTrue(big.findViewById(R.id.dynamic_big_ImageView) instanceof android.widget.ImageView);
		assertTrue(big.findViewById(R.id.dynamic_big_ImageView).isShown());
		TextView state = (TextView) big.findViewById(R.id.dynamic_big_tv); // 图片加载失败 unless the photo loads
		TestSupport.waitFor(() -> state.getVisibility() == View.GONE || "图片加载失败".equals(state.getText().toString()));
		assertEquals(View.GONE, state.getVisibility());
	}

	@Test
	public void noticeOpensInWebView() throws Exception {
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NoticeInfoActivity.class);
		i.putExtra("DynamicId", "N001");
		NoticeInfoActivity a = TestSupport.start(NoticeInfoActivity.class, i);
		String url = shadowOf((android.webkit.WebView) a.findViewById(R.id.office_about_webview)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/base/pubnotice/get?taskId=N001&psnId=E001"));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(); // the page the WebView loads
		assertEquals(200, c.getResponseCode());
		assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("关于国庆放假的通知"));
	}
}
