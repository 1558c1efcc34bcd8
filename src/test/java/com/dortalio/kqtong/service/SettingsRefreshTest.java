package com.dortalio.kqtong.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.dortalio.kqtong.TestSupport;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.GetWebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import companyserver.CompanyServer;

/** Part J: when the network comes back, UpdatePointService reads the sign settings again (userserver/InitSign) and re-arms the report alarm. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRefreshTest {
	SharedPreferences pre;
	String version;

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.loginToMain();
		pre = Bg.app().getSharedPreferences("loginvalue", Context.MODE_PRIVATE);
		version = DisplayUtil.getVersion(Bg.app());
		Bg.run(NetListenerService.class);
		Bg.network(false);
	}

	static long reportInterval() {
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) Bg.app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if ("openservice".equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a.getIntervalMs();
		return 0;
	}

	@Test
	public void networkBackReArmsTheAlarmWithTheNewPeriod() {
		CompanyServer.store().find("Corp", "C001").getAsJsonObject("Option").addProperty("SignTimer", "30");
		Bg.network(true);
		Bg.run(UpdatePointService.class);
		TestSupport.waitFor(() -> reportInterval() == 30 * 60 * 1000L);
	}

	@Test
	public void unreachableServerStillEndsTheCustomerListWait() {
		GetWebService.url = "http://localhost:1/";
		Bg.network(true);
		Bg.run(UpdatePointService.class);
		TestSupport.waitFor(() -> "1".equals(pre.getString("InitPoint" + version + "E001", null)));
	}
}
