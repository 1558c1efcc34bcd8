package com.dortalio.kqtong.collecting;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import companyserver.CompanyServer;

/** Part I, visit record screens no menu opens: editing an uploaded visit, the visit statistics pages, the visit view. */
@RunWith(RobolectricTestRunner.class)
public class VisitRecordScreensTest {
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

	static String text(TextView v) {
		return v.getText().toString();
	}

	@Test
	public void visitIsEditedAndSavedAndStatisticsOpen() {
		// a visit uploaded earlier, as visitserver/SaveItem keeps it
		CompanyServer.store().put("Visit", JsonParser.parseString("{\"Id\":\"V1\",\"CorpId\":\"C001\",\"EmployeeId\":\"E001\",\"Employee\":\"张伟\","
				+ "\"PointId\":\"P001\",\"Point\":\"华联超市(张江店)\",\"DocDate\":\"2024-03-04 09:00:00\",\"Title\":\"周一拜访\",\"VisitTypeId\":\"VT01\","
				+ "\"Description\":\"货架缺货\",\"Item\":[{\"Name\":\"陈列检查\",\"Dots\":[{\"DotId\":\"DD1\",\"DotName\":\"货架陈列\",\"Dot\":[],\"Image\":[]}]}]}")
				.getAsJsonObject());
		final ClientVisitMotifyActivity a = TestSupport.start(ClientVisitMotifyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ClientVisitMotifyActivity.class).putExtra("VisitId", "V1"));
		TestSupport.waitFor(() -> "华联超市(张江店)".equals(text(a.pointName)) && a.opcEnumList != null && a.adapter != null);
		assertEquals("周一拜访", text(a.visittitle));
		assertEquals("VT01", a.visitTypeId);
		a.spinner.setSelection(1);
		TestSupport.settle(200);
		a.visittitle.setText("补货拜访");
		a.visitdescription.setText("已补货");
		a.nextschedule.setText("检查陈列");
		ShadowToast.reset();
		TestSupport.click(a, R.id.collecting_visit_motify_commit);
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		JsonObject v = CompanyServer.store().find("Visit", "V1");
		assertEquals("补货拜访", v.get("Title").getAsString());
		assertEquals("已补货", v.get("Description").getAsString());
		assertEquals("检查陈列", v.get("NextPlan").getAsString());
		assertEquals("临时拜访", v.get("VisitType").getAsString());

		// the statistics pages (their services return no rows) and the visit view
		android.app.Application app = RuntimeEnvironment.getApplication();
		StatDayVisitActivity d = TestSupport.start(StatDayVisitActivity.class,
				new Intent(app, StatDayVisitActivity.class).putExtra("type", "本月拜访"));
		java.util.Calendar c = java.util.Calendar.getInstance();
		assertEquals(c.get(java.util.Calendar.YEAR) + "-" + (c.get(java.util.Calendar.MONTH) + 1), text(d.date));
		StatEmployDayVisitActivity e = TestSupport.start(StatEmployDayVisitActivity.class,
				new Intent(app, StatEmployDayVisitActivity.class).putExtra("employeeId", "E002").putExtra("employeeName", "李娜").putExtra("type", "本月拜访"));
		assertEquals("李娜", text((TextView) e.findViewById(R.id.collecting_stat_dayvisitemploy_name)));
		assertEquals("库存查询", text(TestSupport.start(StatInvListActivity.class).title));
		assertEquals("订单查询", text(TestSupport.start(StatSoListActivity.class).title));
		assertEquals("拜访查看", text(TestSupport.start(VisitInfoLookActivity.class).title));
	}
}
