package com.dortalio.kqtong.collecting;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.baidu.mapapi.map.MapView;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The customer detail (ClientInfoActivity) opened from the hub and from the map after a visit. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailTest {
	MainActivity main;

	@Before
	public void setUp() {
		VisitSupport.fresh();
		TestSupport.server();
		VisitSupport.place(31.25, 121.55, "金科路1号");
		main = TestSupport.loginToMain();
	}

	@After
	public void tearDown() {
		VisitSupport.done();
	}

	static void waitName(final ClientInfoActivity info, final String name) {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(Steps.text(info.getWindow().getDecorView(), R.id.collecting_clientinfo_name));
			}
		});
	}

	@Test
	public void detailFromHubRecordsLossAndSavesCorrectedPosition() {
		TestSupport.click(VisitSupport.hub("P001"), R.id.visitstep_header_LinearLayoutInfo);
		ClientInfoActivity info = TestSupport.next(ClientInfoActivity.class);
		waitName(info, "华联超市(张江店)");
		TestSupport.click(info, R.id.collecting_clientinfo_lsdj);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.dialog_lsdj_ok) != null;
			}
		});
		ShadowToast.reset();
		TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lsdj_ok));
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "提交成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("P001", TestSupport.stored("Lost").get(0).getAsJsonObject().get("PointId").getAsString());

		TestSupport.click(info, R.id.collecting_clientinfo_motifyPosition);
		PrepareNextTest.correct(TestSupport.next(ClientInfoPositionMotifyActivity.class));
		assertEquals(31.25, Steps.obj("Point", "Id", "P001").get("LAT").getAsDouble(), 0.001);
	}

	@Test
	public void detailFromMapAfterVisitShowsTappedCustomer() {
		VisitSupport.hub("P001"); // a visit of 华联超市(张江店)
		TestSupport.click(main, R.id.main_point_LinearLayout);
		TestSupport.click(main, R.id.position_distribute_manager);
		CollectionMainActivity hub = TestSupport.next(CollectionMainActivity.class);
		TestSupport.click(hub, R.id.collecting_main_map);
		Distributing map = TestSupport.next(Distributing.class);
		final MapView mv = (MapView) map.findViewById(R.id.position_distributing_bmapView);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CustomerListTest.markers(mv) != null;
			}
		});
		CustomerListTest.tap(mv, CustomerListTest.markers(mv).getItem(2).getPoint());
		TestSupport.click(map, R.id.position_distributing_pointname);
		waitName(TestSupport.next(ClientInfoActivity.class), "东方批发部");
	}
}
