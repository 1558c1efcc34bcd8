package com.dortalio.kqtong.collecting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Jobs 26-28, 33, 34: the customer tab's list and filter page, the hub, the map and all customers. */
@RunWith(RobolectricTestRunner.class)
public class CustomerListTest {
	MainActivity main;
	ListView list;

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.location(31.2, 121.6);
		main = TestSupport.loginToMain();
		TestSupport.click(main, R.id.main_point_LinearLayout);
		Steps.services();
		list = (ListView) main.findViewById(R.id.position_distribute_listView);
		final View page = Steps.page(list);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Steps.text(page, R.id.distribute_top_location_value).length() > 0;
			}
		});
		Steps.waitRows(list, 3);
	}

	@Test
	public void listSearchesAndFiltersByChannel() {
		TestSupport.click(Steps.row(list, 0).findViewById(R.id.collecting_clicentmanage_listviewitem_route));
		RoutePlanActivity route = TestSupport.next(RoutePlanActivity.class);
		assertTrue(Steps.text(route.getWindow().getDecorView(), R.id.route_plan_tv).startsWith("直线距离约"));

		View page = Steps.page(list);
		((EditText) page.findViewById(R.id.position_distribute_edittext)).setText("好德");
		TestSupport.click(page.findViewById(R.id.position_distribute_search));
		Steps.waitRows(list, 1);
		assertEquals("好德便利店", Steps.text(Steps.row(list, 0), R.id.collecting_clicentmanage_listviewitem_pointname));

		((EditText) page.findViewById(R.id.position_distribute_edittext)).setText("");
		TestSupport.click(page.findViewById(R.id.position_distribute_choicepage1));
		View filter = Steps.page(main.findViewById(R.id.query_distributelist_channel));
		TestSupport.click(filter.findViewById(R.id.query_distributelist_channel));
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		ListView choices = (ListView) d.findViewById(R.id.inputForDealTotal_listView);
		TestSupport.click(Steps.row(choices, 3).findViewById(R.id.inputfordealtotal_item_radioButton)); // 批发
		TestSupport.click(d.findViewById(R.id.inputForDealTotal_ok));
		TestSupport.click(filter.findViewById(R.id.top_one_button__ok));
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Steps.rows(list) == 1 && "东方批发部".equals(Steps.text(Steps.row(list, 0), R.id.collecting_clicentmanage_listviewitem_pointname));
			}
		});
	}

	@Test
	public void hubShowsCustomersOnMapAndInAllCustomers() {
		TestSupport.click(main, R.id.position_distribute_manager);
		CollectionMainActivity hub = TestSupport.next(CollectionMainActivity.class);

		TestSupport.click(hub, R.id.collecting_main_map);
		final Distributing map = TestSupport.next(Distributing.class);
		final MapView mv = (MapView) map.findViewById(R.id.position_distributing_bmapView);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return markers(mv) != null;
			}
		});
		assertEquals(3, markers(mv).size());
		tap(mv, markers(mv).getItem(2).getPoint());
		TestSupport.click(map, R.id.position_distributing_pointname);
		final ClientInfoActivity info = TestSupport.next(ClientInfoActivity.class);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "东方批发部".equals(Steps.text(info.getWindow().getDecorView(), R.id.collecting_clientinfo_name));
			}
		});

		TestSupport.click(hub, R.id.collecting_main_allclient);
		AllClientActivity all = TestSupport.next(AllClientActivity.class);
		Steps.services();
		final ListView l = (ListView) all.page1.getView().findViewById(R.id.position_distribute_listView);
		Steps.waitRows(l, 3);

		// page 2: a channel tapped and then cancelled filters nothing; the class confirmed after it does
		TestSupport.click(all, R.id.position_distribute_choicepage1);
		Steps.choose(all.page2.getView().findViewById(R.id.query_distributelist_channel), 3, R.id.inputForDealTotal_cannel); // 批发
		Steps.choose(all.page2.getView().findViewById(R.id.query_distributelist_abc), 1, R.id.inputForDealTotal_ok); // A类
		TestSupport.click(all.page2.getView().findViewById(R.id.top_one_button__ok));
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Steps.rows(l) == 1 && "华联超市(张江店)".equals(Steps.text(Steps.row(l, 0), R.id.collecting_clicentmanage_listviewitem_pointname));
			}
		});

		// only the customers of the salesperson picked in MyEmployeeListActivity (李娜 has none)
		TestSupport.click(all, R.id.position_distribute_choicepage1);
		TestSupport.click(all.page2.getView().findViewById(R.id.query_distributelist_employee));
		MyEmployeeListActivity pick = TestSupport.next(MyEmployeeListActivity.class);
		ListView people = (ListView) pick.findViewById(R.id.myemployeelist_listView);
		Steps.waitRows(people, 2);
		TestSupport.click(Steps.row(people, 1).findViewById(R.id.linkman_item_linear));
		Steps.back(all);
		assertEquals("E002", all.employeeId);
		TestSupport.click(all.page2.getView().findViewById(R.id.top_one_button__ok));
		Steps.waitRows(l, 0);
	}

	@Test
	public void salespersonSearchMatchingNobodyEmptiesThePicker() {
		final MyEmployeeListActivity pick = TestSupport.start(MyEmployeeListActivity.class);
		ListView people = (ListView) pick.findViewById(R.id.myemployeelist_listView);
		Steps.waitRows(people, 2);
		TestSupport.type(pick, R.id.myemployeelist_edittext, "无此人");
		TestSupport.click(pick, R.id.myemployeelist_search);
		TestSupport.waitFor(() -> !pick.dialog.isShowing());
		TestSupport.click(pick, R.id.myemployeelist_edittext); // the next tap draws the list again
		assertEquals(people.getHeaderViewsCount() + people.getFooterViewsCount(), people.getChildCount());
	}

	@Test
	public void fiveVisitsNotUploadedPromptForUpload() {
		// five visits with a step finished (status 1) but not uploaded, stored as the step screens store them
		com.dortalio.dao.VisitDao dao = new com.dortalio.dao.VisitDao(main.opcAplication);
		for (int d = 1; d <= 5; d++) {
			com.dortalio.pojo.Step s = new com.dortalio.pojo.Step();
			s.setEmployeeId("E001");
			s.setPointId("P001");
			s.setPoint("华联超市(张江店)");
			s.setVisitDocDate("2024-03-0" + d);
			s.setVisitdailyId("VD" + d);
			s.setStepId("S" + d);
			s.setStep("进店签到");
			s.setDot(new java.util.ArrayList<com.dortalio.pojo.Dot>());
			dao.saveStep(s);
			s.setStatusCode("1");
			dao.updateStep(s);
		}
		TestSupport.click(Steps.row(list, 0).findViewById(R.id.collecting_clicentmanage_listviewitem_LinearLayout));
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您拜访客户的数据已经超过5家未上传,请先上传数据", Steps.text(d.getWindow().getDecorView(), R.id.office_dialog_text));
		TestSupport.click(d.findViewById(R.id.exit_ok));
		final com.dortalio.kqtong.rest.UpVisitDataActivity up = TestSupport.next(com.dortalio.kqtong.rest.UpVisitDataActivity.class);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "共有5次拜访的数据未上传".equals(Steps.text(up.getWindow().getDecorView(), R.id.upvisitdata_tv));
			}
		});
	}

	/** A finger tap on the map at p. */
	static void tap(MapView mv, GeoPoint p) {
		android.graphics.Point px = mv.getProjection().toPixels(p, null);
		mv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px.x, px.y, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, px.x, px.y, 0));
		TestSupport.settle(100);
	}

	static ItemizedOverlay<?> markers(MapView mv) {
		for (Overlay o : mv.getOverlays())
			if (o instanceof ItemizedOverlay)
				return (ItemizedOverlay<?>) o;
		return null;
	}
}
