package com.dortalio.kqtong.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dortalio.kqtong.EgistrationActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.kqtong.common.OPCAplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Part J: SMSService counts down the 60 s before the sign-up screen may ask for another SMS code, and stops at zero. */
@RunWith(RobolectricTestRunner.class)
public class CountdownTest {
	@Test
	public void codeRequestCountsDownAndStopsAtZero() {
		TestSupport.server();
		EgistrationActivity reg = TestSupport.start(EgistrationActivity.class);
		TestSupport.type(reg, R.id.activity_egistration_tel, "13912345678");
		TestSupport.click(reg, R.id.egistration_requestCode);
		final OPCAplication app = (OPCAplication) Bg.app();
		TestSupport.waitFor(() -> app.timeLength == 60);
		final SMSService s = Bg.run(SMSService.class);
		TestSupport.waitFor(() -> app.timeLength < 59);
		app.timeLength = 1;
		TestSupport.waitFor(() -> shadowOf(s).isStoppedBySelf());
		assertEquals(0, app.timeLength);
	}
}
