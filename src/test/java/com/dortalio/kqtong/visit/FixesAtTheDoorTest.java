package com.dortalio.kqtong.visit;

import static org.junit.Assert.assertEquals;


import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.kqtong.service.AmapCurrentLocation;
import com.dortalio.kqtong.service.GetAddressService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 拜访签到 at a customer's door within a 500 m fence: the Amap fix, converted by the app, agrees with the Baidu fix and the customer's Baidu coordinates. */
@RunWith(RobolectricTestRunner.class)
public class FixesAtTheDoorTest {
	/** the fix at the door of 华联超市(张江店), as the Baidu client reports it */
	static final double LAT = 31.2050, LON = 121.5900;

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.forgetAppSingletons();
		Visits.option("IsInRail", "2"); // out of the 500 m range refuses the sign-in
		Visits.at(LAT, LON, "张江路100号");
	}

	/** the sign-in screen with the first customer picked and the Baidu fix taken */
	static YYVisitSignActivity signIn() {
		org.robolectric.android.controller.ActivityController<YYVisitSignActivity> c = Visits.open(YYVisitSignActivity.class, null, "进店签到");
		Visits.pick(c, YYVisitSignActivity.class);
		Visits.runService(GetAddressService.class);
		Visits.waitForAddress(c.get());
		return c.get();
	}

	@Test
	public void amapFixPassesTheFence() {
		YYVisitSignActivity a = signIn();
		TestSupport.click(a, R.id.visit_sign_location);
		TestSupport.click(a.pwChoiceMapLoc.getContentView().findViewById(R.id.tvAmapMapLoc));
		Visits.runService(AmapCurrentLocation.class);
		Visits.waitForAddress(a);
		assertEquals(LAT, Double.parseDouble(a.bdLat), 0.00001);
		assertEquals(LON, Double.parseDouble(a.bdLon), 0.00001);
		TestSupport.click(a, R.id.visiting_top_next);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}
}
