package com.dortalio.kqtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalio.kqtong.collecting.ClientInfoActivity;
import com.dortalio.kqtong.collecting.ClientInfoMotifyActivity;
import com.dortalio.kqtong.collecting.ClientVisitQueryActivity;
import com.dortalio.kqtong.collecting.Steps;
import com.dortalio.kqtong.message.DynamicReplyActivity;
import com.dortalio.kqtong.message.DynamicReplyCommitActivity;
import com.dortalio.kqtong.message.DynamicReplyRenWuActivity;
import com.dortalio.kqtong.message.FeedRepliesTest;
import com.dortalio.kqtong.office.TrackActivity;
import com.dortalio.kqtong.visit.MyPointActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import companyserver.CompanyServer;

/** Replies of the server replacement as the screens read them: reviews, copies to a department, disabled customers, list rows, overdue tasks. */
@RunWith(RobolectricTestRunner.class)
public class ServerRepliesTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.forgetAppSingletons();
	}

	/** a note as workrepserver/Save keeps it, from one employee (to another, or to nobody) */
	static JsonObject note(String id, String type, String info, String from, String to) {
		JsonObject n = new JsonObject();
		n.addProperty("Id", id);
		n.addProperty("TaskId", id);
		n.addProperty("CorpId", "C001");
		n.addProperty("Typecode", type);
		n.addProperty("DocType", type.equals("10") ? "日报" : type.equals("02") ? "任务" : "消息");
		n.addProperty("Info", info);
		n.addProperty("EmployeeId", from);
		n.addProperty("Employee", CompanyServer.store().find("Employee", from).get("Name").getAsString());
		if (to != null) {
			n.addProperty("RcvPsnId", to);
			n.addProperty("RcvPsn", CompanyServer.store().find("Employee", to).get("Name").getAsString());
		}
		n.addProperty("StatusCode", "01");
		n.addProperty("DocDate", today());
		n.addProperty("CreatedOn", today() + " 09:00:00");
		n.addProperty("ModifiedOn", today() + " 09:00:00");
		CompanyServer.store().put("Note", n);
		return n;
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** the text of a view in a list row (headers count), once the list has that row */
	static String rowText(final ListView list, int row, int id) {
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() > row);
		return ((TextView) TestSupport.row(list, row).findViewById(id)).getText().toString();
	}

	@Test
	public void recipientReviewsReportAndTheReviewShowsOnIt() {
		JsonObject n = note("R1", "10", "拜访3家客户", "E001", "E002");
		TestSupport.login("13900000002", TestSupport.PASSWORD);
		final DynamicReplyActivity report = FeedRepliesTest.openItem(DynamicReplyActivity.class, n, "01");
		TestSupport.waitFor(() -> report.findViewById(R.id.top_one_button__ok).isShown());
		assertEquals("点评", ((TextView) report.findViewById(R.id.top_one_button__ok)).getText().toString());
		TestSupport.click(report, R.id.top_one_button__ok);
		DynamicReplyCommitActivity review = TestSupport.next(DynamicReplyCommitActivity.class);
		TestSupport.type(review, R.id.office_note_add_info, "写得很好");
		TestSupport.click(review, R.id.top_one_button__ok);
		TestSupport.waitFor(() -> review.isFinishing());
		final DynamicReplyActivity reviewed = TestSupport.next(DynamicReplyActivity.class);
		final TextView kept = (TextView) reviewed.findViewById(R.id.dynamic_item_parent_zsong_info);
		TestSupport.waitFor(() -> "写得很好".equals(kept.getText().toString()));
		assertEquals("李娜:", ((TextView) reviewed.findViewById(R.id.dynamic_item_parent_zsong)).getText().toString());
		assertTrue(!reviewed.findViewById(R.id.top_one_button__ok).isShown());
		JsonObject reply = TestSupport.obj("Note", "Id", "R1").getAsJsonArray("Reply").get(0).getAsJsonObject();
		assertEquals("写得很好", reply.get("Reply").getAsString());
	}

	@Test
	public void messageCopiedToDepartmentShowsInItsEmployeesFeed() {
		JsonObject n = note("M1", "01", "周五部门例会", "E001", null);
		JsonObject cc = new JsonObject();
		cc.addProperty("EmployeeId", "O01"); // 销售一部, as SelectLinkOrgPage gives it
		JsonObject wf = new JsonObject();
		wf.add("Cc", new JsonArray());
		wf.getAsJsonArray("Cc").add(cc);
		n.add("Workflow", wf);
		MainActivity main = TestSupport.loginToMain("13900000002");
		TestSupport.click(main, R.id.main_dt_LinearLayout);
		TestSupport.click(main, R.id.activity_message_dy); // 已阅: received by the viewer, not waiting for it
		ListView feed = (ListView) main.findViewById(R.id.message_list);
		assertEquals("周五部门例会", rowText(feed, feed.getHeaderViewsCount(), R.id.dynamic_item_parent_taskInfo));
	}

	@Test
	public void disabledCustomerIsGoneFromTheNextList() {
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		ClientInfoActivity info = TestSupport.start(ClientInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ClientInfoActivity.class).putExtra("PointId", "P002").putExtra("IsShowVisit", "1"));
		TestSupport.waitFor(() -> "好德便利店".equals(((TextView) info.findViewById(R.id.collecting_clientinfo_name)).getText().toString()));
		TestSupport.click(info, R.id.collecting_clientinfo_xg);
		final ClientInfoMotifyActivity edit = TestSupport.next(ClientInfoMotifyActivity.class);
		TestSupport.waitFor(() -> "好德便利店".equals(((TextView) edit.findViewById(R.id.collecting_clientinfo_motify_pointname)).getText().toString()));
		TestSupport.click(edit, R.id.top_one_button_delete);
		TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_posmitify_ok));
		TestSupport.waitFor(() -> edit.isFinishing());
		assertEquals("0", TestSupport.obj("Point", "Id", "P002").get("IsValid").getAsString());

		MyPointActivity list = TestSupport.start(MyPointActivity.class);
		final ListView lv = (ListView) list.findViewById(R.id.position_distribute_listView);
		TestSupport.waitFor(() -> Steps.rows(lv) > 0);
		assertEquals(2, Steps.rows(lv));
		for (int r = 0; r < 2; r++)
			assertTrue(!"好德便利店".equals(rowText(lv, lv.getHeaderViewsCount() + r, R.id.collecting_clicentmanage_listviewitem_pointname)));
	}

	@Test
	public void customerRowReadsItsAddress() {
		MainActivity main = TestSupport.loginToMain();
		TestSupport.click(main, R.id.main_visit_LinearLayout);
		TestSupport.settle(100);
		TestSupport.click(main.getWindow().getDecorView().findViewWithTag("Point.MyList"));
		MyPointActivity list = TestSupport.next(MyPointActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.position_distribute_listView);
		assertEquals("浦东新区张江路100号", rowText(lv, lv.getHeaderViewsCount(), R.id.collecting_clicentmanage_listviewitem_address));
	}

	@Test
	public void signInPlaysBackWithItsModeAndNoNulls() {
		// a sign-in as SignActivity saves it (employeeserver/SignMark, SaveSignRequest): no Mode, Stay or V
		JsonObject m = new JsonObject();
		m.addProperty("Id", "S1");
		m.addProperty("CorpId", "C001");
		m.addProperty("EmployeeId", "E001");
		m.addProperty("Type", "0");
		m.addProperty("DocDate", today() + " 08:30:00");
		m.addProperty("Address", "浦东新区张江路100号");
		m.addProperty("LAT", "31.2050");
		m.addProperty("LON", "121.5900");
		m.addProperty("Model", "GPS");
		CompanyServer.store().list("Sign").add(m);
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TrackActivity.class);
		i.putExtra("Id", "E001");
		i.putExtra("DocDate", today() + " 08:30:00");
		i.putExtra("EmployName", "张伟");
		TrackActivity track = TestSupport.start(TrackActivity.class, i);
		TestSupport.click(track, R.id.position_track_listButton);
		ListView lv = (ListView) track.findViewById(R.id.position_track_listview);
		assertEquals("GPS 签到 0 0", rowText(lv, 0, R.id.position_track_one_listview_locationinfo));
	}

	@Test
	public void visitRowShowsTitleAndTimes() {
		JsonObject v = new JsonObject();
		v.addProperty("Id", "V1");
		v.addProperty("CorpId", "C001");
		v.addProperty("PointId", "P001");
		v.addProperty("Point", "华联超市(张江店)");
		v.addProperty("EmployeeId", "E001");
		v.addProperty("Employee", "张伟");
		v.addProperty("DocDate", "2024-10-08 09:05:00");
		v.addProperty("EnterDate", "2024-10-08 09:05:00");
		v.addProperty("LeaveDate", "2024-10-08 09:40:00");
		v.addProperty("SpanTime", "35分钟");
		v.addProperty("VisitTypeId", "VT01");
		v.addProperty("VisitType", "例行拜访");
		v.addProperty("Description", "补货饮料");
		CompanyServer.store().list("Visit").add(v);
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		ClientVisitQueryActivity q = TestSupport.start(ClientVisitQueryActivity.class);
		ListView lv = (ListView) q.findViewById(R.id.collecting_visit_query_listView);
		int row = lv.getHeaderViewsCount();
		assertEquals("例行拜访 补货饮料", rowText(lv, row, R.id.collecting_visit_query_item_info));
		assertEquals("09:05", rowText(lv, row, R.id.collecting_visit_query_item_entertime));
		assertEquals("09:40", rowText(lv, row, R.id.collecting_visit_query_item_leavetime));
	}

	@Test
	public void overdueTaskShowsAsOverdue() {
		JsonObject n = note("T1", "02", "上周完成铺货", "E002", "E001");
		n.addProperty("DocDate", "2024-10-01");
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		final DynamicReplyRenWuActivity task = FeedRepliesTest.openItem(DynamicReplyRenWuActivity.class, n, "01");
		final TextView status = (TextView) task.findViewById(R.id.dynamic_item_parent_status);
		TestSupport.waitFor(() -> "进行中".equals(status.getText().toString()));
		assertEquals(task.getResources().getColor(R.color.red), status.getCurrentTextColor());
	}
}
