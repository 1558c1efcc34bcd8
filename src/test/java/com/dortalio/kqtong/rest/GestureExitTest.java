package com.dortalio.kqtong.rest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalio.kqtong.*;
import com.dortalio.kqtong.service.TimerService;
import com.dortalio.myview.LockPatternUtils;
import com.dortalio.myview.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import cn.trinea.android.common.util.PreferencesUtils;

/** Jobs 60, 71: the gesture lock the next start asks for, and the exit row. */
@RunWith(RobolectricTestRunner.class)
public class GestureExitTest {
	Application app;

	@Before
	public void setUp() {
		Rest.server();
		app = RuntimeEnvironment.getApplication();
		// the app's very first start shows the guide; the user then logs in
		final StartActivity s = TestSupport.start(StartActivity.class);
		TestSupport.waitFor(() -> s.isFinishing());
		TestSupport.next(GuideActivity.class);
	}

	static void exit(MainActivity m) {
		TestSupport.click(m, R.id.main_qt_LinearLayout);
		ListView lv = (ListView) m.findViewById(R.id.rest_listView);
		TestSupport.click(TestSupport.row(lv, lv.getCount() - 1).findViewById(R.id.rest_main_exit));
	}

	static boolean alarmed(AlarmManager am, String action) {
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return true;
		return false;
	}

	/** Starts the app again and returns the screen it goes to. */
	static Intent restart() {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		final StartActivity s = TestSupport.start(StartActivity.class);
		TestSupport.waitFor(() -> s.isFinishing());
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	@Test
	public void exitStopsServicesFinishesScreensAndNextStartShowsLogin() {
		MainActivity m = TestSupport.loginToMain();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertTrue(alarmed(am, "openservice"));
		exit(m);
		TestSupport.settle(100);
		assertFalse(PreferencesUtils.getBoolean(app, "IsLogining"));
		assertTrue(m.isFinishing());
		assertFalse(alarmed(am, "openservice"));
		assertEquals(TimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), restart().getComponent().getClassName());
	}

	@Test
	public void gestureIsSetAskedOnNextStartAndCleared() {
		MainActivity m = TestSupport.loginToMain();
		Rest.open(m, "SetHand", GuideGesturePasswordActivity.class);
		CreateGesturePasswordActivity c = TestSupport.next(CreateGesturePasswordActivity.class);
		LockPatternView v = (LockPatternView) c.findViewById(R.id.gesturepwd_create_lockview);
		Rest.draw(v, 0, 1, 2);
		assertEquals("至少连接4个点，请重新绘制", ((TextView) c.findViewById(R.id.gesturepwd_create_text)).getText().toString());
		Rest.draw(v, 0, 1, 2, 5, 8);
		Rest.draw(v, 0, 1, 2, 5, 8);
		assertTrue(c.isFinishing());
		assertTrue(new LockPatternUtils(app).savedPatternExists());
		exit(m);
		assertEquals(UnlockGesturePasswordActivity.class.getName(), restart().getComponent().getClassName());
		UnlockGesturePasswordActivity u = TestSupport.next(UnlockGesturePasswordActivity.class);
		LockPatternView lv = (LockPatternView) u.findViewById(R.id.gesturepwd_unlock_lockview);
		Rest.draw(lv, 0, 3, 6, 7);
		assertFalse(u.isFinishing());
		Rest.draw(lv, 0, 1, 2, 5, 8);
		assertTrue(u.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		GuideGesturePasswordActivity g = TestSupport.start(GuideGesturePasswordActivity.class);
		TestSupport.click(g, R.id.gesturepwd_guide_stop);
		assertFalse(new LockPatternUtils(app).savedPatternExists());
		assertTrue(g.isFinishing());
	}
}
