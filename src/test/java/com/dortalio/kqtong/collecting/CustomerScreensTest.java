package com.dortalio.kqtong.collecting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.dortalio.dao.PointDao;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.kqtong.position.PositionActivity;
import com.dortalio.util.DisplayUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import companyserver.CompanyServer;

/** Part I, customer screens no menu opens: position hub, local customer list and its filter page, route visits, the "other" visit menu, customer management. */
@RunWith(RobolectricTestRunner.class)
public class CustomerScreensTest {
	OPCAplication app;

	@Before
	public void setUp() {
		// spinners report a selection once, as Android's do
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		TestSupport.server();
		app = (OPCAplication) RuntimeEnvironment.getApplication();
		TestSupport.loginToMain();
	}

	@After
	public void tearDown() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void customerScreensShowLocalAndServerCustomers() {
		PositionActivity p = TestSupport.start(PositionActivity.class);
		TestSupport.click(p, R.id.position_main_khfb);
		// the customer download is marked done as UpdatePointService marks it
		app.getSharedPreferences("loginvalue", Context.MODE_PRIVATE).edit()
				.putString("InitPoint" + DisplayUtil.getVersion(app) + "E001", "1").commit();
		final DistributeListActivity d = TestSupport.next(DistributeListActivity.class);
		// the line spinner, once filled, selects "全部" and loads the first page
		TestSupport.waitFor(() -> d.adapter != null && d.adapter.getCount() == 3);
		assertEquals("华联超市(张江店)", d.pointList.get(0).getName());
		// a channel tapped and then cancelled filters nothing; the class confirmed after it does
		TestSupport.click(d, R.id.position_distribute_choicepage1);
		android.view.View filter = Steps.page(d.findViewById(R.id.query_distributelist_channel));
		Steps.choose(filter.findViewById(R.id.query_distributelist_channel), 3, R.id.inputForDealTotal_cannel); // 批发
		Steps.choose(filter.findViewById(R.id.query_distributelist_abc), 1, R.id.inputForDealTotal_ok); // A类
		TestSupport.click(filter.findViewById(R.id.top_one_button__ok));
		TestSupport.waitFor(() -> d.pointList.size() == 1 && "华联超市(张江店)".equals(d.pointList.get(0).getName()));

		// the filter page shows the passed channel by name from the stored lookup lists, then hands its filters on
		final DistributeListQueryActivity q = TestSupport.start(DistributeListQueryActivity.class,
				new Intent(app, DistributeListQueryActivity.class).putExtra("ChannelId", "CH01").putExtra("From", "1"));
		TestSupport.waitFor(() -> "商超".equals(((Button) q.findViewById(R.id.query_distributelist_channel)).getText().toString()));
		TestSupport.click(q, R.id.top_one_button__ok);
		Intent i = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(DistributeListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("CH01", i.getStringExtra("ChannelId"));
		assertEquals("1", i.getStringExtra("From"));

		// route visits: the server's customers of the chosen visit day
		final LinesVisitActivity l = TestSupport.start(LinesVisitActivity.class);
		TestSupport.settle(1500);
		l.spinner.setSelection(0);
		TestSupport.waitFor(() -> "周一".equals(l.vistDay) && l.adapter != null && l.adapter.getCount() == 3);

		// customer management: the server's customers
		final ClientManageActivity m = TestSupport.start(ClientManageActivity.class);
		TestSupport.waitFor(() -> m.adapter != null && m.adapter.getCount() == 3);

		// the visit hub's "other" page for the current customer
		app.point = new PointDao(app).findPointById("P001");
		VisitRestListActivity r = TestSupport.start(VisitRestListActivity.class);
		assertEquals("其他", ((TextView) r.findViewById(R.id.collecting_visitbefore_top_title)).getText().toString());
		assertEquals(5, r.listView.getAdapter().getCount());
	}

	@Test
	public void routeSearchWhileTheNextPageLoadsShowsOnlyTheSearch() {
		for (int i = 0; i < 20; i++) { // 23 customers on Monday's route: a second page of 3
			JsonObject p = Steps.obj("Point", "Id", "P001").deepCopy();
			p.addProperty("Id", "N" + i);
			p.addProperty("Name", "客户" + i);
			CompanyServer.store().put("Point", p);
		}
		final LinesVisitActivity l = TestSupport.start(LinesVisitActivity.class);
		TestSupport.settle(1500);
		l.spinner.setSelection(0);
		TestSupport.waitFor(() -> "周一".equals(l.vistDay) && l.adapter != null && l.adapter.getCount() == 20);
		synchronized (CompanyServer.store()) { // the server answers once both loads are asked
			l.listView.smoothScrollToPosition(19);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertTrue(l.isContinueGoing); // the end reached: the next page is asked
			TestSupport.type(l, R.id.collecting_linevisit_edittext, "东方");
			TestSupport.click(l, R.id.collecting_linevisit_search);
		}
		TestSupport.waitFor(() -> !l.dialog.isShowing());
		assertEquals(1, l.pointList.size());
		assertEquals("东方批发部", l.pointList.get(0).getName());
	}
}
