package com.dortalio.kqtong.collecting;

import static com.dortalio.kqtong.collecting.VisitSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import companyserver.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class ClientVisitTest {
	@Before
	public void setUp() {
		TestSupport.server();
		fresh();
	}

	@After
	public void tearDown() {
		done();
	}

	/** Job 46: where the company refuses leaving out of range (IsOutRail 2, OutRailR 500 m), leaving 10 km from the customer is refused by the step. */
	@Test
	public void leavingOutOfRangeRefused() {
		JsonObject opt = CompanyServer.store().list("Corp").get(0).getAsJsonObject().getAsJsonObject("Option");
		opt.addProperty("IsOutRail", "2");
		TestSupport.loginToMain();
		place(31.295, 121.59, "张江路900号");
		locate();
		VisitStepActivity hub = hub("P001");
		final ClientVisitActivity leave = tap(hub, "Visit.Leave", ClientVisitActivity.class).get();
		locate();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return leave.distance > 0;
			}
		});
		TestSupport.click(leave, R.id.visiting_top_next);
		assertEquals("您已超出了范围,请核对地址后再进行离店", ShadowToast.getTextOfLatestToast());
		assertFalse(leave.isFinishing());
	}
}
