package com.dortalio.kqtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() {
		TestSupport.server();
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
}
