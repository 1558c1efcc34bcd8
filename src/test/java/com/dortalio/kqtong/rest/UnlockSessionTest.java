package com.dortalio.kqtong.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.widget.ExpandableListView;

import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.kqtong.service.UpdatePointService;
import com.dortalio.myview.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.trinea.android.common.util.PreferencesUtils;

/** After 退出, unlocking with the gesture starts the session as a login does. */
@RunWith(RobolectricTestRunner.class)
public class UnlockSessionTest {
	@Test
	public void unlockAfterExitSetsTheSessionAlarm() {
		Rest.server();
		final Application app = RuntimeEnvironment.getApplication();
		final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		GestureExitTest.restart(); // the very first start shows the guide; the user then logs in
		MainActivity m = TestSupport.loginToMain();
		Rest.open(m, "SetHand", GuideGesturePasswordActivity.class);
		ExpandableListView lv = (ExpandableListView) m.findViewById(R.id.rest_listView);
		LockPatternView create = (LockPatternView) TestSupport.next(CreateGesturePasswordActivity.class).findViewById(R.id.gesturepwd_create_lockview);
		Rest.draw(create, 0, 1, 2, 5, 8);
		Rest.draw(create, 0, 1, 2, 5, 8);
		TestSupport.click(TestSupport.row(lv, lv.getCount() - 1).findViewById(R.id.rest_main_exit));
		assertFalse(GestureExitTest.alarmed(am, "openservice"));

		assertEquals(UnlockGesturePasswordActivity.class.getName(), GestureExitTest.restart().getComponent().getClassName());
		UnlockGesturePasswordActivity u = TestSupport.next(UnlockGesturePasswordActivity.class);
		Rest.draw((LockPatternView) u.findViewById(R.id.gesturepwd_unlock_lockview), 0, 1, 2, 5, 8);
		assertTrue(PreferencesUtils.getBoolean(app, "IsLogining"));
		Robolectric.buildService(UpdatePointService.class, Rest.started(UpdatePointService.class)).create();
		TestSupport.waitFor(() -> GestureExitTest.alarmed(am, "openservice"));
	}
}
