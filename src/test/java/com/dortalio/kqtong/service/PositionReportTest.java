package com.dortalio.kqtong.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dortalio.dao.LocationDao;
import com.dortalio.kqtong.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Part J: the "openservice" alarm's position report (TimerService, UpPositionService), queued in SQLite while offline and sent when the network is back (UpOffLinePositionService). */
@RunWith(RobolectricTestRunner.class)
public class PositionReportTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.location(31.2304, 121.4737);
		TestSupport.loginToMain();
	}

	static JsonObject sign() {
		TestSupport.waitFor(() -> TestSupport.stored("Sign").size() > 0);
		return TestSupport.stored("Sign").get(0).getAsJsonObject();
	}

	@Test
	public void alarmReportsTheDevicePosition() throws Exception {
		Bg.fire("openservice");
		Bg.run(TimerService.class);
		JsonObject s = sign();
		assertEquals("2", s.get("Type").getAsString());
		assertEquals("31.2304", s.get("LAT").getAsString());
		assertEquals("121.4737", s.get("LON").getAsString());
		assertEquals("E001", s.get("EmployeeId").getAsString());
	}

	@Test
	public void offlineReportIsQueuedAndSentWhenTheNetworkIsBack() throws Exception {
		Bg.run(NetListenerService.class);
		Bg.network(false);
		Bg.fire("openservice");
		Bg.run(TimerService.class);
		assertNull(Bg.started(UpOffLinePositionService.class));
		final LocationDao dao = new LocationDao(Bg.app());
		TestSupport.waitFor(() -> dao.getFirstSignData() != null);
		assertEquals(0, TestSupport.stored("Sign").size());

		Bg.network(true);
		Bg.run(UpOffLinePositionService.class);
		assertEquals("31.2304", sign().get("LAT").getAsString());
		TestSupport.waitFor(() -> dao.getFirstSignData() == null);
		assertEquals(1, TestSupport.stored("Sign").size());
	}

	/** the stay time the login resets is read back as a float */
	@Test
	public void positionServiceReportsAfterLogin() {
		Robolectric.buildService(UpPositionService.class).create().startCommand(0, 1);
		JsonObject s = sign();
		assertEquals("121.4737", s.get("LON").getAsString());
		assertEquals("0.0", s.get("Stay").getAsString());
	}
}
