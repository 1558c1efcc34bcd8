package com.dortalio.kqtong.collecting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import companyserver.CompanyServer;

/** Jobs 36-38: visit query, record and history; deal rate per employee and per customer; order statistics. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
	CollectionMainActivity hub;

	@Before
	public void setUp() {
		TestSupport.server();
		// the server holds a visit and an order of 华联超市 in March 2015, besides the seed order of 东方批发部
		JsonObject v = new JsonObject();
		String[] kv = { "Id", "V1", "CorpId", "C001", "PointId", "P001", "Point", "华联超市(张江店)", "EmployeeId", "E001", "Employee", "张伟",
				"DocDate", "2015-03-10 09:00:00", "EnterDate", "2015-03-10 09:00:00", "LeaveDate", "2015-03-10 09:30:00", "SpanTime", "30分钟",
				"Description", "补货", "NextPlan", "下周送货", "Address", "浦东新区张江路100号" };
		for (int i = 0; i < kv.length; i += 2)
			v.addProperty(kv[i], kv[i + 1]);
		for (String k : new String[] { "Step", "Item", "Image" })
			v.add(k, new JsonArray());
		CompanyServer.store().put("Visit", v);
		JsonObject o = Steps.obj("Order", "Id", "SO0001").deepCopy();
		o.addProperty("Id", "SO2015");
		o.addProperty("DocDate", "2015-03-10 10:00:00");
		o.addProperty("SubmitOn", "2015-03-10 10:00:00");
		o.addProperty("PointId", "P001");
		o.addProperty("TradeMoney", "480");
		o.getAsJsonArray("Lines").get(0).getAsJsonObject().addProperty("Amount", "20");
		CompanyServer.store().put("Order", o);
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		hub = TestSupport.start(CollectionMainActivity.class);
	}

	@Test
	public void visitQueryOpensRecordAndHistory() {
		TestSupport.click(hub, R.id.collecting_main_bfcx);
		ClientVisitQueryActivity q = TestSupport.next(ClientVisitQueryActivity.class);
		ListView l = (ListView) q.findViewById(R.id.collecting_visit_query_listView);
		Steps.waitRows(l, 1);
		TestSupport.click(Steps.row(l, 0).findViewById(R.id.collecting_visit_query_item_RelativeLayout));
		final ClientVisitLookActivity look = TestSupport.next(ClientVisitLookActivity.class);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "华联超市(张江店)".equals(look.pointName.getText().toString());
			}
		});
		assertEquals("30分钟", look.timeLen.getText().toString());

		// the history of the customer on screen (ClientInfoActivity keeps it for the visit screens)
		ClientInfoActivity info = TestSupport.start(ClientInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClientInfoActivity.class).putExtra("PointId", "P001"));
		CustomerEditTest.waitText(info, R.id.collecting_clientinfo_name, "华联超市(张江店)");
		Activity h = TestSupport.start(ClientVisitHistoryActivity.class);
		ListView hl = (ListView) h.findViewById(R.id.collecting_clientvisithistory_listView);
		Steps.waitRows(hl, 1);
		assertEquals("补货", Steps.text(Steps.row(hl, 0), R.id.collecting_visit_query_item_info).trim().replace("null", "").trim());
	}

	@Test
	public void visitQueryFiltersByCustomerStatus() {
		TestSupport.click(hub, R.id.collecting_main_bfcx);
		ClientVisitQueryActivity q = TestSupport.next(ClientVisitQueryActivity.class);
		ListView l = (ListView) q.findViewById(R.id.collecting_visit_query_listView);
		Steps.waitRows(l, 1);
		// 华联超市's status is 正常, so the status 潜在 leaves no visit
		TestSupport.click(q, R.id.position_distribute_choicepage1);
		Steps.choose(q.findViewById(R.id.query_distributelist_status), 2, R.id.inputForDealTotal_ok); // 潜在
		TestSupport.click(q, R.id.top_one_button__ok);
		Steps.waitRows(l, 0);
		// a status tapped and then cancelled leaves 潜在 in force
		TestSupport.click(q, R.id.position_distribute_choicepage1);
		Steps.choose(q.findViewById(R.id.query_distributelist_status), 1, R.id.inputForDealTotal_cannel); // 正常
		TestSupport.click(q, R.id.top_one_button__ok);
		TestSupport.waitFor(() -> !q.dialog.isShowing());
		assertEquals(0, Steps.rows(l));
	}

	@Test
	public void dealRatePerEmployeeThenPerCustomer() {
		TestSupport.click(hub, R.id.collecting_main_cjl);
		CollectingDealNumActivity rate = TestSupport.next(CollectingDealNumActivity.class);
		final ListView l = (ListView) rate.findViewById(R.id.collecting_dealnum_listView);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Steps.rows(l) >= 2;
			}
		});
		TestSupport.settle(500);
		((Spinner) rate.findViewById(R.id.collecting_dealnum_year)).setSelection(7); // 2015年
		TestSupport.settle(500);
		((Spinner) rate.findViewById(R.id.collecting_dealnum_month)).setSelection(2); // 3月
		// 张伟 has 3 customers, 1 of them ordered in March 2015
		final android.view.View[] me = new android.view.View[1];
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < Steps.rows(l); i++)
					if ("张伟".equals(Steps.text(Steps.row(l, i), R.id.collecting_dealnum_item_name))
							&& "33.3%".equals(Steps.text(me[0] = Steps.row(l, i), R.id.collecting_dealnum_item_precent)))
						return true;
				return false;
			}
		});
		TestSupport.click(me[0].findViewById(R.id.collecting_dealnum_item_RelativeLayout));
		CollectingDealNumEmployeeActivity per = TestSupport.next(CollectingDealNumEmployeeActivity.class);
		final ListView pl = (ListView) per.findViewById(R.id.collecting_dealnumemployee_listView);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Steps.rows(pl) >= 3;
			}
		});
		for (int i = 0; i < Steps.rows(pl); i++) {
			android.view.View r = Steps.row(pl, i);
			boolean traded = Steps.text(r, R.id.collecting_dealnumemployee_item_point).startsWith("华联");
			assertEquals(traded ? "480" : "0", Steps.text(r, R.id.collecting_dealnumemployee_item_dealMoney).replace(".00", ""));
		}
	}

	@Test
	public void orderStatisticsByPeriod() {
		TestSupport.click(hub, R.id.collecting_main_ddtj);
		DealTotalActivity total = TestSupport.next(DealTotalActivity.class);
		ListView l = (ListView) total.findViewById(R.id.collecting_dealtotal_listView);
		Steps.waitRows(l, 2);
		assertEquals("华联超市(张江店)", Steps.text(Steps.row(l, 0), R.id.collecting_dealtotal_item_point));
		assertEquals("30", Steps.text(total.getWindow().getDecorView(), R.id.collecting_dealtotal_header_num).replace(".00", ""));

		TestSupport.click(total, R.id.collecting_dealtotal_date); // the date page
		TestSupport.click(total, R.id.collecting_dealtotal_radioButton1); // this month: no orders
		TestSupport.click(total, R.id.collecting_dealtotal_selectTime);
		Steps.waitRows(l, 0);
	}
}
