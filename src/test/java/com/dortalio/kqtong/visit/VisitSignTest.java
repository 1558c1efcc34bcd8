package com.dortalio.kqtong.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.kqtong.collecting.ClientVisitHistoryActivity;
import com.dortalio.kqtong.service.GetAddressService;
import com.dortalio.kqtong.service.TencentCurrentLocation;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;


/** Visit sign-in from the visit tab: the customer picker, the position check, the photo, the upload. */
@RunWith(RobolectricTestRunner.class)
public class VisitSignTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.forgetAppSingletons();
	}

	/** Picks the first customer and waits for the position fix. */
	static ActivityController<YYVisitSignActivity> pickCustomer(ActivityController<YYVisitSignActivity> c) {
		Visits.pick(c, YYVisitSignActivity.class);
		Visits.runService(GetAddressService.class);
		Visits.waitForAddress(c.get());
		return c;
	}

	static ActivityController<YYVisitSignActivity> open() {
		return Visits.open(YYVisitSignActivity.class, null, "进店签到");
	}

	@Test
	public void signInAtPickedCustomerWithPhotoIsUploadedToItsVisit() throws Exception {
		Visits.at(31.2050, 121.5900, "张江路100号");
		MainActivity main = TestSupport.loginToMain();
		Visits.menu(main, "Visit.SignIn");
		ActivityController<YYVisitSignActivity> c = pickCustomer(Visits.next(YYVisitSignActivity.class));
		YYVisitSignActivity a = c.get();
		assertEquals("华联超市(张江店)", ((TextView) a.findViewById(R.id.visit_select_pointname)).getText().toString());
		assertEquals("张江路100号", ((TextView) a.findViewById(R.id.visit_sign_address)).getText().toString());

		Visits.photo(a);
		TestSupport.type(a, R.id.visit_sign_project_comment, "门头整洁");
		TestSupport.click(a, R.id.visiting_top_next);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JsonObject step = Visits.upload(c, "P001", "Visit.Sign");
		assertEquals("张江路100号", Visits.visit("P001").get("Address").getAsString());
		JsonObject dot = step.getAsJsonArray("Dot").get(0).getAsJsonObject();
		assertEquals("门头整洁", dot.get("Info").getAsString());
		assertEquals(1, dot.getAsJsonArray("Image").size());
		assertTrue(TestSupport.isCameraPicture(dot.getAsJsonArray("Image").get(0).getAsJsonObject().get("Url").getAsString()));

		// the customer's visit history (visitserver/FindAll) lists it
		final ListView history = (ListView) TestSupport.start(ClientVisitHistoryActivity.class).findViewById(R.id.collecting_clientvisithistory_listView);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return history.getAdapter() != null && history.getAdapter().getCount() == 1;
			}
		});
	}

	@Test
	public void signInWithoutCustomerIsRefused() {
		YYVisitSignActivity a = open().get();
		TestSupport.click(a, R.id.visiting_top_next);
		assertEquals("请点击选择客户", ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
	}

	@Test
	public void signInOutOfRangeIsRefusedWhenRailBlocks() {
		Visits.option("IsInRail", "2");
		Visits.at(31.2300, 121.5900, "张江路900号");
		YYVisitSignActivity a = pickCustomer(open()).get();
		TestSupport.click(a, R.id.visiting_top_next);
		assertEquals("您已超出了范围,请核对地址后再进行签到", ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
	}

	/** The served Tencent SDK gives no fix under Robolectric: after the screen's 20 s wait it reports poor accuracy and keeps no new coordinates. */
	@Test
	public void tencentRelocationWithoutFixReportsPoorAccuracy() {
		Visits.at(31.2050, 121.5900, "张江路100号");
		YYVisitSignActivity a = pickCustomer(open()).get();
		TestSupport.click(a, R.id.visit_sign_location);
		TestSupport.click(a.pwChoiceMapLoc.getContentView().findViewById(R.id.tvTencentMapLoc));
		Visits.runService(TencentCurrentLocation.class);
		TextView address = (TextView) a.findViewById(R.id.visit_sign_address);
		long end = System.currentTimeMillis() + 30000;
		while (address.getText().length() == 0 && System.currentTimeMillis() < end) {
			TestSupport.settle(100);
		}
		assertEquals("定位精度过大,请重试,建议您打开GPS", address.getText().toString());
		assertEquals(null, a.bdLat);
	}
}
