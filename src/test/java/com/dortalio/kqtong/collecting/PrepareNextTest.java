package com.dortalio.kqtong.collecting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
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

/** The prepare step (拜访准备) of the hub: its 下一步 dialog and its 位置标注. */
@RunWith(RobolectricTestRunner.class)
public class PrepareNextTest {
	@Before
	public void setUp() {
		VisitSupport.fresh();
		TestSupport.server();
		VisitSupport.place(31.25, 121.55, "金科路1号");
		TestSupport.loginToMain();
	}

	@After
	public void tearDown() {
		VisitSupport.done();
	}

	/** The hub of P001 as the customer list opens it, then a tap on its 拜访准备 row. */
	static VisitPrepareActivity prepare() {
		VisitStepActivity hub = VisitSupport.hub("P001");
		int i = VisitSupport.index(hub, "Visit.Ready") + hub.listView.getHeaderViewsCount();
		TestSupport.click(TestSupport.row(hub.listView, i).findViewById(R.id.menu_item_RelativeLayout));
		return VisitSupport.open(VisitPrepareActivity.class).get();
	}

	@Test
	public void nextOffersNextStepAndHubAndOpensNextStep() {
		VisitPrepareActivity ready = prepare();
		assertEquals("每周一次", ((TextView) ready.findViewById(R.id.visiting_prepare_bfpc)).getText().toString());
		TestSupport.click(ready, R.id.visiting_top_next);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("返回拜访", ((TextView) d.findViewById(R.id.visit_dialog_back)).getText().toString());
		TestSupport.click(d.findViewById(R.id.visit_dialog_next));
		assertTrue(ready.isFinishing());
		VisitSupport.open(VisitSignActivity.class); // 进店签到, the step after 拜访准备
	}

	@Test
	public void positionMarkSavesCorrectedPositionOfCustomer() {
		TestSupport.click(prepare(), R.id.visiting_prepare_wzbz);
		correct(TestSupport.next(ClientInfoPositionMotifyActivity.class));
		assertEquals(31.25, Steps.obj("Point", "Id", "P001").get("LAT").getAsDouble(), 0.001);
	}

	/** On the position screen, once it shows the customer: taps the map at 31.25,121.55, takes the address offered and saves. */
	static void correct(final ClientInfoPositionMotifyActivity pos) {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pos.point != null;
			}
		});
		Steps.services();
		TestSupport.settle(300);
		CustomerListTest.tap((MapView) pos.findViewById(R.id.collecting_clientinfo_position_motify_bmapView), new GeoPoint(31250000, 121550000));
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.dialog_posmitify_ok) != null;
			}
		});
		TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_posmitify_ok));
		ShadowToast.reset();
		TestSupport.click(pos, R.id.collecting_clientinfo_position_motify_ok);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "保存成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
