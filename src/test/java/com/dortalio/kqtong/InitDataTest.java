package com.dortalio.kqtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dortalio.dao.DynamicDao;
import com.dortalio.dao.EnumDao;
import com.dortalio.dao.PointDao;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.util.GetWebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The first download after a first login (steps, lookup lists, customers, feed into SQLite), then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class InitDataTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.forgetAppSingletons();
	}

	@Test
	public void firstDownloadFillsTheLocalDatabase() {
		MainActivity main = TestSupport.loginToMain();
		OPCAplication app = (OPCAplication) RuntimeEnvironment.getApplication();
		assertEquals("华联超市(张江店)", new PointDao(app).findPointById("P001").getName());
		assertNotNull(new DynamicDao(app).findDynamicById("N001"));
		EnumDao enums = new EnumDao(app);
		assertNotNull(enums.getEnumDataByType("InitStep"));
		assertTrue(enums.getEnumDataByType("Channel,CustStatus,CustABC,VisitFreq").contains("{"));
		assertFalse(enums.getEnumByTypeCode("VisitMode").isEmpty());
		assertFalse(app.mapStep.get("CH02").isEmpty());
		assertTrue(app.getSharedPreferences("loginvalue", Context.MODE_PRIVATE).getBoolean("IsLoadPointSuccess", false));
		assertEquals(6, main.mPager.getAdapter().getCount());
	}

	@Test
	public void failedDownloadOffersReloadThatFinishes() {
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		String url = GetWebService.url;
		GetWebService.url = "http://localhost:1/";
		final InitDataActivity init = TestSupport.next(InitDataActivity.class);
		final TextView point = (TextView) init.findViewById(R.id.initpoint_textview);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "下载失败".equals(point.getText().toString());
			}
		});
		TestSupport.settle(200);
		assertEquals(View.VISIBLE, init.findViewById(R.id.initdata_reload).getVisibility());
		assertFalse(init.isFinishing());
		GetWebService.url = url;
		TestSupport.click(init, R.id.initdata_reload);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return init.isFinishing();
			}
		});
		TestSupport.next(MainActivity.class);
	}
}
