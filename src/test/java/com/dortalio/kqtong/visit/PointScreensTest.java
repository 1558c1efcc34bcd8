package com.dortalio.kqtong.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.kqtong.collecting.ClientInfoActivity;
import com.dortalio.kqtong.collecting.ClientInfoMotifyActivity;
import com.dortalio.kqtong.service.GetAddressService;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** My customers (search, open one) and marking a customer's position on the map. */
@RunWith(RobolectricTestRunner.class)
public class PointScreensTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.forgetAppSingletons();
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
	}

	@Test
	public void myCustomersSearchesAndOpensOwnCustomerForEditing() {
		MyPointActivity a = TestSupport.start(MyPointActivity.class);
		Visits.pickRow(a.listView, 0);
		assertEquals(3, a.pointList.size());
		TestSupport.type(a, R.id.position_distribute_edittext, "好德");
		TestSupport.click(a.search);
		final MyPointActivity my = a;
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return my.pointList.size() == 1;
			}
		});
		Visits.pickRow(a.listView, 0);
		Intent open = Visits.started(ClientInfoMotifyActivity.class);
		assertEquals("P002", open.getStringExtra("PointId"));
		assertEquals("好德便利店", a.opcAplication.point.getName());
	}

	@Test
	public void markingCustomerPositionOnMapSavesIt() {
		ActivityController<PointMarkMapActivity> c = Robolectric.buildActivity(PointMarkMapActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PointMarkMapActivity.class)).setup();
		PointMarkMapActivity a = c.get();
		TestSupport.click(a, R.id.collecting_clientinfo_position_motify_ok);
		assertEquals("您还没有选择客户", ShadowToast.getTextOfLatestToast());

		TestSupport.click(a, R.id.visit_pointmark_select);
		Visits.pickInPicker();
		c.newIntent(Visits.started(PointMarkMapActivity.class));
		final EditText current = (EditText) a.findViewById(R.id.collecting_clientinfo_position_motify_addressCurrent);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "浦东新区张江路100号".equals(current.getText().toString());
			}
		});
		assertEquals("华联超市(张江店)", ((Button) a.findViewById(R.id.visit_pointmark_select)).getText().toString());

		// tap the map 100 px east of the customer's stored position
		Visits.at(31.2050, 121.5905, "张江路108号");
		MapView map = (MapView) a.findViewById(R.id.collecting_clientinfo_position_motify_bmapView);
		float x = map.getWidth() / 2f + 100, y = map.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		TestSupport.settle(200);
		assertTrue("new address offered", a.edialog.isShowing());
		TestSupport.click(a.replaceOk);
		assertEquals("张江路108号", current.getText().toString());

		TestSupport.click(a, R.id.collecting_clientinfo_position_motify_ok);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "保存成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		JsonObject p = TestSupport.stored("Point").get(0).getAsJsonObject();
		assertEquals("张江路108号", p.get("Address").getAsString());
		assertEquals(121.5900 + 100 / (256 * Math.pow(2, 18) / 360), Double.parseDouble(p.get("LON").getAsString()), 0.00001);
		assertEquals(31.2050, Double.parseDouble(p.get("LAT").getAsString()), 0.00001);
	}

	@Test
	public void customerWithoutPositionAsksTheDeviceOnlyOnce() {
		TestSupport.stored("Point").get(0).getAsJsonObject().addProperty("LAT", "0");
		Visits.at(40.7128, -74.0060, "Broadway 1"); // west of Greenwich: the device's longitude is below zero too
		ActivityController<PointMarkMapActivity> c = Robolectric.buildActivity(PointMarkMapActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PointMarkMapActivity.class)).setup();
		final PointMarkMapActivity a = c.get();
		TestSupport.click(a, R.id.visit_pointmark_select);
		Visits.pickInPicker();
		c.newIntent(Visits.started(PointMarkMapActivity.class));
		Visits.runService(GetAddressService.class);
		TestSupport.waitFor(() -> a.edialog.isShowing());
		TestSupport.settle(300);
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			assertTrue("asked again", !GetAddressService.class.getName().equals(i.getComponent().getClassName()));
		}
	}

	@Test
	public void markedCustomersNameOpensItsDetail() {
		ActivityController<PointMarkMapActivity> c = Robolectric.buildActivity(PointMarkMapActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PointMarkMapActivity.class)).setup();
		PointMarkMapActivity a = c.get();
		TestSupport.click(a, R.id.visit_pointmark_select);
		Visits.pickInPicker();
		c.newIntent(Visits.started(PointMarkMapActivity.class));
		TestSupport.settle(300);
		TestSupport.click(a.findViewById(R.id.collecting_clientinfo_position_motify_bmapView)); // the customer's marker, where the map is centred
		TestSupport.click(a.mPopView.findViewById(R.id.position_distributing_pointname));
		final ClientInfoActivity info = TestSupport.next(ClientInfoActivity.class);
		TestSupport.waitFor(() -> "华联超市(张江店)".equals(((TextView) info.findViewById(R.id.collecting_clientinfo_name)).getText().toString()));
	}
}
