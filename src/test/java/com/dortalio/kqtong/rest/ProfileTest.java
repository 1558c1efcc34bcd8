package com.dortalio.kqtong.rest;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.dortalio.kqtong.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import companyserver.CompanyServer;

/** Jobs 58, 59: the profile and the password from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	@Before
	public void setUp() {
		Rest.server();
	}

	@Test
	public void profileIsShownEditedAndSaved() {
		MainActivity m = TestSupport.loginToMain();
		final OfficeUserInfo a = Rest.open(m, "UserInfo", OfficeUserInfo.class);
		TestSupport.waitFor(() -> "张伟".equals(((TextView) a.findViewById(R.id.office_userinfo_username)).getText().toString()));
		assertEquals("销售一部", ((TextView) a.findViewById(R.id.office_userinfo_Org)).getText().toString());
		TestSupport.type(a, R.id.office_userinfo_username, "张伟伟");
		TestSupport.type(a, R.id.office_userinfo_qq, "55555");
		TestSupport.click(a, R.id.office_userinfo_female);
		TestSupport.click(a, R.id.top_one_button__ok);
		Rest.toast("成功");
		assertEquals("张伟伟", CompanyServer.store().find("Employee", "E001").get("Name").getAsString());
		assertEquals("55555", CompanyServer.store().find("Employee", "E001").get("QQ").getAsString());
		assertEquals("女", CompanyServer.store().find("Employee", "E001").get("Sex").getAsString());
	}

	@Test
	public void passwordChangeRefusesDifferingRepeatAndNewOneLogsIn() {
		MainActivity m = TestSupport.loginToMain();
		OfficeUserPassword a = Rest.open(m, "ChangePassword", OfficeUserPassword.class);
		TestSupport.type(a, R.id.office_usermotifypassword_old, TestSupport.PASSWORD);
		TestSupport.type(a, R.id.office_usermotifypassword_new, "654321");
		TestSupport.type(a, R.id.office_usermotifypassword_again, "654322");
		TestSupport.click(a, R.id.top_one_button__ok);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		TestSupport.type(a, R.id.office_usermotifypassword_again, "654321");
		TestSupport.click(a, R.id.top_one_button__ok);
		Rest.toast("修改成功");
		assertFalse(Rest.login(TestSupport.PASSWORD).isFinishing());
		assertTrue(Rest.login("654321").isFinishing());
	}

	@Test
	public void wrongOldPasswordIsRefusedByServer() {
		MainActivity m = TestSupport.loginToMain();
		OfficeUserPassword a = Rest.open(m, "ChangePassword", OfficeUserPassword.class);
		TestSupport.type(a, R.id.office_usermotifypassword_old, "000000");
		TestSupport.type(a, R.id.office_usermotifypassword_new, "654321");
		TestSupport.type(a, R.id.office_usermotifypassword_again, "654321");
		TestSupport.click(a, R.id.top_one_button__ok);
		Rest.toast("原密码错误");
		assertTrue(Rest.login(TestSupport.PASSWORD).isFinishing());
	}
}
