package com.dortalio.kqtong.office;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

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
