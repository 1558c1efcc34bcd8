package com.dortalio.kqtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.dortalio.dao.EnumDao;
import com.dortalio.dao.SignInfoDao;
import com.dortalio.kqtong.broadcast.CommandReceiver;
import com.dortalio.kqtong.service.NetListenerService;
import com.dortalio.kqtong.service.SignAlertService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.forgetAppSingletons();
	}

	@Test
	public void firstLoginStoresSessionAndOpensFirstDownload() {
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		TestSupport.next(InitDataActivity.class);
		assertEquals("E001", RuntimeEnvironment.getApplication().getSharedPreferences("loginvalue", Context.MODE_PRIVATE).getString("EmployeeId", null));
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		LoginActivity a = TestSupport.login(TestSupport.PHONE, "bad");
		assertTrue(!a.isFinishing());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginSavesMenusAndRemindersAndArmsBackgroundWork() {
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		Context app = RuntimeEnvironment.getApplication();
		EnumDao enums = new EnumDao(app);
		assertTrue(enums.getEnumDataByType("Menus").contains("\"Code\":\"Visit\""));
		assertNotNull(enums.getEnumDataByType("OA.Manager"));
		assertEquals(2, new SignInfoDao(app).findAll().size());
		Set<String> alarms = new HashSet<String>();
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			alarms.add(i.getComponent().getClassName() + " " + i.getAction());
		}
		assertTrue(alarms.toString(), alarms.contains(CommandReceiver.class.getName() + " openservice"));
		assertTrue(alarms.toString(), alarms.contains(SignAlertService.class.getName() + " A_In"));
		assertEquals(NetListenerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void supportNumberIsCalledByATap() {
		LoginActivity a = TestSupport.start(LoginActivity.class);
		TestSupport.click(a, R.id.login_tel);
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:" + a.getString(R.string.login_tel_num), call.getData().toString());
	}

	@Test
	public void emptyPhoneRefusedByTheApp() {
		LoginActivity a = TestSupport.login("", TestSupport.PASSWORD);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
		assertTrue(TestSupport.obj("Employee", "MobilePhone", TestSupport.PHONE).get("LastLogin") == null);
	}

	@Test
	public void laterLoginSkipsFirstDownload() {
		TestSupport.loginToMain();
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		TestSupport.next(MainActivity.class);
	}
}
