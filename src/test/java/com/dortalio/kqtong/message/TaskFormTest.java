package com.dortalio.kqtong.message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.myview.SecnodProjectView;
import com.dortalio.pojo.Contracts;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import cn.jpush.api.JPushClient;
import companyserver.CompanyServer;

/** Part I, the task-form screens no menu opens: form list, the two-page form that sends a task (workrepserver/Save 02) and pushes it, the one-page form. */
@RunWith(RobolectricTestRunner.class)
public class TaskFormTest {
	@Before
	public void setUp() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		TestSupport.server();
		TestSupport.loginToMain();
	}

	@After
	public void tearDown() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	static SecnodProjectView field(LinearLayout form, String code) {
		for (int i = 0; i < form.getChildCount(); i++)
			if (code.equals(((SecnodProjectView) form.getChildAt(i)).getCode()))
				return (SecnodProjectView) form.getChildAt(i);
		throw new AssertionError("no field " + code);
	}

	@Test
	public void taskFormFromTheListIsFilledAndSent() {
		final RenWuFormActivity list = TestSupport.start(RenWuFormActivity.class);
		TestSupport.waitFor(() -> list.adapter != null && list.adapter.getCount() == 1);
		TestSupport.click(TestSupport.row(list.listView, list.listView.getHeaderViewsCount()).findViewById(R.id.idname_RelativeLayout));
		final SendMainRenwuActivity a = TestSupport.next(SendMainRenwuActivity.class);
		final LinearLayout form = a.fisrtFragment.activity_form_LinearLayout;
		TestSupport.waitFor(() -> form.getChildCount() == 3);
		// the required task text is empty: the form stays
		TestSupport.click(a, R.id.top_one_button__ok);
		assertNull(a.selectFragment.getView());
		field(form, "Info").getEdit().setText("盘点本周库存");
		field(form, "Seg1").getSpinner().setSelection(1);
		field(form, "Seg2").getEdit().setText("2024-3-8");
		TestSupport.click(a, R.id.top_one_button__ok);
		TestSupport.settle(100);
		final SendSelectFragment s = a.selectFragment;
		// main recipient picked from the grouped colleagues
		TestSupport.click(s.getView().findViewById(R.id.scsend_zsend_btn));
		TestSupport.waitFor(() -> s.linkmanAdapter != null && s.linkmanAdapter.getGroupCount() == 1);
		for (int i = 0; i < s.linkmanAdapter.getChildrenCount(0); i++)
			if ("李娜".equals(((Contracts) s.linkmanAdapter.getChild(0, i)).getName()))
				TestSupport.click(TestSupport.row(s.seclectLinkmanlist, s.seclectLinkmanlist.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(0, i))).findViewById(R.id.linkman_item_linear));
		TestSupport.click(s.getView().findViewById(R.id.linkman_complete));
		assertEquals("李娜", s.zcsend_zsend_tv.getText().toString());
		assertEquals("发任务", s.zcsend_text.getText().toString()); // the heading is the page's title again
		TestSupport.click(s.getView().findViewById(R.id.zcsend_button_next));
		TestSupport.waitFor(() -> a.isFinishing());
		Intent reply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DynamicReplyRenWuActivity.class.getName(), reply.getComponent().getClassName());
		String taskId = reply.getStringExtra("DynamicId");
		JsonObject task = null;
		for (com.google.gson.JsonElement e : TestSupport.stored("Note"))
			if (taskId.equals(e.getAsJsonObject().get("TaskId").getAsString()))
				task = e.getAsJsonObject();
		assertEquals("02", task.get("Typecode").getAsString());
		assertEquals("盘点本周库存", task.get("Info").getAsString());
		assertEquals("E002", task.get("RcvPsnId").getAsString());
		assertEquals("F01", task.get("LayoutId").getAsString());
		assertTrue(task.get("Flexs").toString().contains("\"Value\":\"2\""));
		assertTrue(task.get("Flexs").toString().contains("2024-3-8"));
		// the recipient is told by a push to her phone number
		TestSupport.waitFor(() -> {
			for (Map<String, String> p : JPushClient.sent())
				if ("13900000002".equals(p.get("alias")) && taskId.equals(p.get("DynamicId")))
					return "盘点本周库存".equals(p.get("message"));
			return false;
		});

		// the one-page form shows the same form's fields
		final SendRenwuFormActivity one = TestSupport.start(SendRenwuFormActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SendRenwuFormActivity.class).putExtra("Id", "F01"));
		TestSupport.waitFor(() -> one.activity_form_LinearLayout.getChildCount() == 3);
	}
}
