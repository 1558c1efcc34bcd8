package com.dortalio.kqtong.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dortalio.dao.SignSetDao;
import com.dortalio.dto.SignSet;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.kqtong.office.SignActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** Part J: the sign reminders login arms (SignAlertService) notify on the days the user chose; the notification opens SignActivity. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	ShadowNotificationManager nm;

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.loginToMain();
		nm = shadowOf((NotificationManager) Bg.app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** the reminder days as the reminder settings screen saves them */
	static void days(int on) {
		SignSetDao dao = new SignSetDao(Bg.app());
		SignSet set = dao.getSignSet("E001");
		set.setDay1(on);
		set.setDay2(on);
		set.setDay3(on);
		set.setDay4(on);
		set.setDay5(on);
		set.setDay6(on);
		set.setDay7(on);
		dao.saveOrUpdateSignSet(set);
	}

	@Test
	public void signInReminderOpensTheSignScreen() throws Exception {
		days(1);
		Bg.fire("A_In");
		Bg.run(SignAlertService.class);
		TestSupport.waitFor(() -> nm.size() == 1);
		Intent open = shadowOf(nm.getAllNotifications().get(0).contentIntent).getSavedIntent();
		SignActivity sign = TestSupport.start(SignActivity.class, open);
		assertEquals("签到", ((TextView) sign.findViewById(R.id.sign_type)).getText().toString());
	}

	@Test
	public void reminderOnADaySwitchedOffShowsNothing() throws Exception {
		days(0);
		Bg.fire("A_Out");
		final SignAlertService s = Bg.run(SignAlertService.class);
		TestSupport.waitFor(() -> shadowOf(s).isStoppedBySelf());
		assertEquals(0, nm.size());
	}
}
