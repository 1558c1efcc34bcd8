package com.dortalio.kqtong.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalio.dao.OADao;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.kqtong.message.ComposeFormsTest;
import com.dortalio.kqtong.message.DynamicReplyActivity;
import com.dortalio.kqtong.message.SendWorkOutActivity;
import com.dortalio.pojo.Note;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import companyserver.CompanyServer;

/** Jobs 21-23: the feed query, the report lists and the office manager's lists. */
@RunWith(RobolectricTestRunner.class)
public class OaListsTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.forgetAppSingletons();
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
	}

	/** waits for the list's rows and taps the first one */
	static void tapFirst(final ListView lv) {
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		TestSupport.click(TestSupport.row(lv, lv.getHeaderViewsCount()));
	}

	@Test
	public void queryPagesTheCompanyFeed() {
		for (int i = 0; i < 21; i++) { // 21 messages a colleague sent, with the seeded notice 22 items
			JsonObject n = new JsonObject();
			n.addProperty("Id", "M" + i);
			n.addProperty("TaskId", "M" + i);
			n.addProperty("CorpId", "C001");
			n.addProperty("Typecode", "01");
			n.addProperty("Info", "消息" + i);
			n.addProperty("EmployeeId", "E002");
			n.addProperty("CreatedOn", String.format("2024-10-01 09:%02d:00", i));
			n.addProperty("ModifiedOn", String.format("2024-10-01 09:%02d:00", i));
			n.addProperty("StatusCode", "01");
			CompanyServer.store().put("Note", n);
		}
		DynamicQueryActivity a = TestSupport.start(DynamicQueryActivity.class);
		final ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.message_list);
		TestSupport.waitFor(() -> lv.getExpandableListAdapter() != null && lv.getExpandableListAdapter().getGroupCount() == 20);
		TestSupport.row(lv, lv.getCount() - 2); // the last message on screen, the footer (not selectable) below it
		TestSupport.click(lv.findViewById(R.id.xlistview_footer_content));
		TestSupport.waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 22);
		TestSupport.click(a, R.id.dongtai_LinearLayout); // by type: daily reports, none sent
		TestSupport.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.message_pop_rb));
		TestSupport.waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 0);
		assertEquals("日报", ((TextView) a.findViewById(R.id.dongtai_title)).getText().toString());
	}

	@Test
	public void reportListShowsTheSentReportAndOpensIt() {
		NoteAddActivity form = ComposeFormsTest.open(NoteAddActivity.class, "拜访3家客户");
		JsonObject n = ComposeFormsTest.send(form, "10");
		NoteActivity list = TestSupport.start(NoteActivity.class);
		tapFirst((ListView) list.findViewById(R.id.office_note_listView));
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DynamicReplyActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(n.get("TaskId").getAsString(), i.getStringExtra("DynamicId"));
	}

	/** Holds a finger on the view past the long-press time, then lifts it. */
	static void longPress(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A draft that the server lists with its id is deleted by a long press and OK: gone from the list and from the stored drafts. */
	static void longPressDeletesDraft(Class<? extends Activity> screen, String type) {
		Note draft = new Note();
		draft.setoAId("OA" + type);
		draft.setDocType(type);
		draft.setEmployeeId("E001");
		OADao dao = new OADao(RuntimeEnvironment.getApplication());
		dao.saveOrUpdate(draft);
		JsonObject n = new JsonObject();
		n.addProperty("Id", "N" + type);
		n.addProperty("oAId", "OA" + type);
		n.addProperty("CorpId", "C001");
		n.addProperty("Typecode", type);
		n.addProperty("Info", "草稿" + type);
		n.addProperty("EmployeeId", "E001");
		CompanyServer.store().put("Note", n);
		final ListView lv = (ListView) TestSupport.start(screen).findViewById(R.id.office_note_listView);
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == lv.getHeaderViewsCount() + 1 + lv.getFooterViewsCount());
		longPress(TestSupport.row(lv, lv.getHeaderViewsCount()));
		TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.exit_ok));
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		assertNull(dao.findNoteById("OA" + type).getoAId());
	}

	@Test
	public void longPressDeletesTheListedDraft() {
		longPressDeletesDraft(NoteActivity.class, "10");
		longPressDeletesDraft(MessageListActivity.class, "01");
		longPressDeletesDraft(RenWuListActivity.class, "02");
		longPressDeletesDraft(ShenPiListActivity.class, "03");
		longPressDeletesDraft(LeaveListActivity.class, "04");
		longPressDeletesDraft(ShareListActivity.class, "05");
		longPressDeletesDraft(WorkOutListActivity.class, "06");
	}

	@Test
	public void managerOpensTravelListWithTheSentTrip() {
		SendWorkOutActivity form = ComposeFormsTest.open(SendWorkOutActivity.class, "去苏州拜访经销商");
		ComposeFormsTest.send(form, "06");
		OAManagerActivity m = TestSupport.start(OAManagerActivity.class);
		final ListView menu = (ListView) m.findViewById(R.id.oa_manager_listView);
		TestSupport.waitFor(() -> menu.getAdapter() != null);
		for (int i = 0; i < menu.getCount(); i++) {
			View row = TestSupport.row(menu, i).findViewById(R.id.menu_LinearLayout);
			if ("Dynamic.TravelList".equals(row.getTag())) {
				TestSupport.click(row);
				break;
			}
		}
		WorkOutListActivity list = TestSupport.next(WorkOutListActivity.class);
		final ListView lv = (ListView) list.findViewById(R.id.office_note_listView);
		tapFirst(lv);
		assertEquals("去苏州拜访经销商", ((Note) lv.getAdapter().getItem(1)).getInfo());
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("06", i.getStringExtra("DynamicCode"));
	}
}
