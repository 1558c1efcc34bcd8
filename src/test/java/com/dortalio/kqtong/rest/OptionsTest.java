package com.dortalio.kqtong.rest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;

import com.dortalio.dao.SignSetDao;
import com.dortalio.kqtong.*;
import com.dortalio.kqtong.service.SignAlertService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import companyserver.CompanyServer;

/** Jobs 61, 65, 67: company options, the privacy switch, sign reminders. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	Application app;
	SharedPreferences pre;

	@Before
	public void setUp() {
		Rest.server();
		app = RuntimeEnvironment.getApplication();
		pre = app.getSharedPreferences("loginvalue", Context.MODE_PRIVATE);
	}

	@Test
	public void companyOptionsAreSavedAndComeBackOnNextLogin() {
		MainActivity m = TestSupport.loginToMain();
		final SetParamterActivity a = Rest.open(m, "CorpOption", SetParamterActivity.class);
		TestSupport.waitFor(() -> !a.isLoading);
		assertEquals(1, a.photozl.getSelectedItemPosition());
		a.photozl.setSelection(0);
		a.time.setSelection(1);
		TestSupport.settle(100);
		TestSupport.click(a, R.id.top_one_button__ok);
		Rest.toast("保存成功,重新登录生效");
		assertTrue(Rest.login(TestSupport.PASSWORD).isFinishing());
		assertEquals("H", pre.getString("PhotoSize", null));
		assertEquals("3", CompanyServer.store().find("Corp", "C001").getAsJsonObject("Option").get("SignTimer").getAsString());
	}

	@Test
	public void privacySwitchIsSaved() {
		MainActivity m = TestSupport.loginToMain();
		SafePrivacyActivity a = Rest.open(m, "Security", SafePrivacyActivity.class);
		assertTrue(a.safePrivacy.isChecked());
		TestSupport.click(a, R.id.safeprivacy_safeCheckBox);
		TestSupport.waitFor(() -> !pre.getBoolean("IsAllowUpLocation", true));
		assertEquals("0", CompanyServer.store().find("Employee", "E001").get("IsMark").getAsString());
	}

	@Test
	public void reminderIsSavedAndAlarmSet() {
		MainActivity m = TestSupport.loginToMain();
		final SignAlertActivity a = Rest.open(m, "AlertOption", SignAlertActivity.class);
		TestSupport.waitFor(() -> a.set != null);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertTrue(alarms(am, "_once_3") > 0);
		TestSupport.click(a, R.id.sign_alert_time_3);
		assertFalse(a.time3.isChecked());
		TestSupport.click(a, R.id.top_one_button__ok);
		final SignSetDao dao = new SignSetDao(app);
		TestSupport.waitFor(() -> dao.getSignSet("E001").getAhead3() == 0);
		assertTrue(alarms(am, "_once_1") > 0);
		assertEquals(0, alarms(am, "_once_3"));
	}

	static int alarms(AlarmManager am, String suffix) {
		int n = 0;
		for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(am).getScheduledAlarms()) {
			Intent i = shadowOf(s.operation).getSavedIntent();
			if (SignAlertService.class.getName().equals(i.getComponent().getClassName()) && i.getAction().endsWith(suffix))
				n++;
		}
		return n;
	}
}
