package com.dortalio.kqtong.collecting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dortalio.dao.PointDao;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.DeviceLocation;

/** Jobs 29-32: add a customer (position picked on the map), the detail, editing, position correction and a lost customer. */
@RunWith(RobolectricTestRunner.class)
public class CustomerEditTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.location(31.2, 121.6);
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, "上海市浦东新区金科路1号");
		a.setAdminArea("上海市");
		a.setLocality("上海市");
		a.setSubLocality("浦东新区");
		a.setLatitude(31.25);
		a.setLongitude(121.55);
		shadowOf(DeviceLocation.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(a));
	}

	@Test
	public void twoAddedCustomersShowInList() {
		MainActivity main = TestSupport.loginToMain();
		TestSupport.click(main, R.id.main_point_LinearLayout);
		ListView list = (ListView) main.findViewById(R.id.position_distribute_listView);
		final View page = Steps.page(list);
		Steps.services(); // the list's location fix (the screens after it share the app's one fix at a time)
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Steps.text(page, R.id.distribute_top_location_value).length() > 0;
			}
		});

		TestSupport.click(page.findViewById(R.id.position_distribute_add));
		ClientAddActivity add = form();
		TestSupport.type(add, R.id.collecting_clientadd_pointname, "新客户甲");
		TestSupport.click(add, R.id.top_one_button__ok);
		final JsonObject first = saved("新客户甲");
		assertEquals("CH01", first.get("ChannelId").getAsString());
		TestSupport.click(add, R.id.top_one_button_back);

		TestSupport.click(page.findViewById(R.id.position_distribute_add));
		add = form();
		TestSupport.type(add, R.id.collecting_clientadd_pointname, "新客户乙");
		TestSupport.click(add, R.id.collecting_clientadd_posAddr);
		pickOnMap(TestSupport.next(ClientInfoPositionMotifyActivity.class));
		Steps.back(add);
		TestSupport.click(add, R.id.top_one_button__ok);
		JsonObject second = saved("新客户乙");
		assertEquals("上海市浦东新区金科路1号", second.get("Address").getAsString());
		assertEquals(31.25, second.get("LAT").getAsDouble(), 0.001);
		assertEquals("浦东新区", second.get("County").getAsString());

		TestSupport.click(add, R.id.top_one_button_back);
		Steps.back(main);
		Steps.waitRows(list, 5);
		assertEquals("新客户乙", new PointDao(RuntimeEnvironment.getApplication()).findPointById(second.get("Id").getAsString()).getName());

		// on the map only the one with a position joins the three seed customers; all customers has both
		TestSupport.click(page.findViewById(R.id.position_distribute_manager));
		CollectionMainActivity hub = TestSupport.next(CollectionMainActivity.class);
		TestSupport.click(hub, R.id.collecting_main_map);
		final MapView mv = (MapView) TestSupport.next(Distributing.class).findViewById(R.id.position_distributing_bmapView);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CustomerListTest.markers(mv) != null;
			}
		});
		assertEquals(4, CustomerListTest.markers(mv).size());
		TestSupport.click(hub, R.id.collecting_main_allclient);
		AllClientActivity all = TestSupport.next(AllClientActivity.class);
		Steps.services();
		Steps.waitRows((ListView) all.page1.getView().findViewById(R.id.position_distribute_listView), 5);
	}

	@Test
	public void emptyNameIsRefused() {
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		ClientAddActivity add = TestSupport.start(ClientAddActivity.class);
		TestSupport.settle(500);
		TestSupport.type(add, R.id.collecting_clientadd_pointname, "  ");
		TestSupport.click(add, R.id.top_one_button__ok);
		TestSupport.settle(500);
		assertEquals("客户名称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(3, TestSupport.stored("Point").size());
	}

	@Test
	public void detailIsEditedAndPositionCorrected() {
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		final ClientInfoActivity info = TestSupport.start(ClientInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClientInfoActivity.class).putExtra("PointId", "P002").putExtra("IsShowVisit", "1"));
		waitText(info, R.id.collecting_clientinfo_name, "好德便利店");
		TestSupport.click(info, R.id.collecting_clientinfo_xg);
		final ClientInfoMotifyActivity edit = TestSupport.next(ClientInfoMotifyActivity.class);
		waitText(edit, R.id.collecting_clientinfo_motify_pointname, "好德便利店");
		TestSupport.type(edit, R.id.collecting_clientinfo_motify_pointname, "好德便利店(碧波店)");
		TestSupport.click(edit, R.id.collecting_clientinfo_motify_posAddr);
		pickOnMap(TestSupport.next(ClientInfoPositionMotifyActivity.class));
		Steps.back(edit);
		TestSupport.click(edit, R.id.top_one_button__ok);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "保存成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		JsonObject p = Steps.obj("Point", "Id", "P002");
		assertEquals("好德便利店(碧波店)", p.get("Name").getAsString());
		assertEquals(31.25, p.get("LAT").getAsDouble(), 0.001);
		assertEquals("上海市浦东新区金科路1号", p.get("Address").getAsString());
	}

	@Test
	public void lostCustomerIsRecorded() {
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		ClientInfoActivity info = TestSupport.start(ClientInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClientInfoActivity.class).putExtra("PointId", "P001"));
		waitText(info, R.id.collecting_clientinfo_name, "华联超市(张江店)");
		TestSupport.click(info, R.id.collecting_clientinfo_lsdj);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lsdj_ok) != null;
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		TestSupport.settle(100);
		((android.widget.Spinner) d.findViewById(R.id.dialog_lsdj_spinner)).setSelection(1);
		TestSupport.settle(100);
		((android.widget.EditText) d.findViewById(R.id.dialog_lsdj_edit)).setText("门店转让");
		TestSupport.click(d.findViewById(R.id.dialog_lsdj_ok));
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JsonObject lost = TestSupport.stored("Lost").get(0).getAsJsonObject();
		assertEquals("P001", lost.get("PointId").getAsString());
		assertEquals("暂停营业", lost.get("Reason").getAsString());
	}

	static ClientAddActivity form() {
		final ClientAddActivity add = TestSupport.next(ClientAddActivity.class);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.spinner.getAdapter() != null;
			}
		});
		return add;
	}

	/** Taps the map at 31.25,121.55 and takes the address the map search gives for it. */
	static void pickOnMap(ClientInfoPositionMotifyActivity pos) {
		Steps.services();
		TestSupport.settle(500);
		CustomerListTest.tap((MapView) pos.findViewById(R.id.collecting_clientinfo_position_motify_bmapView), new GeoPoint(31250000, 121550000));
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_posmitify_ok) != null;
			}
		});
		TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_posmitify_ok));
		TestSupport.click(pos, R.id.collecting_clientinfo_position_motify_ok);
	}

	static JsonObject saved(final String name) {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Steps.obj("Point", "Name", name) != null;
			}
		});
		return Steps.obj("Point", "Name", name);
	}

	static void waitText(final android.app.Activity a, final int id, final String text) {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(Steps.text(a.getWindow().getDecorView(), id));
			}
		});
	}
}
