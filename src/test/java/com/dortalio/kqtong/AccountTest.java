package com.dortalio.kqtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Company sign-up and password reset from the login screen's links, each with the SMS code the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	static final String NEW_PHONE = "17712345678"; // a 177 number, which sign-up takes as the SMS request does

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.forgetAppSingletons();
	}

	@Test
	public void signUpThenNewPhoneLogsIn() {
		LoginActivity login = TestSupport.start(LoginActivity.class);
		TestSupport.click(login, R.id.activity_login_egistration);
		final EgistrationActivity reg = TestSupport.next(EgistrationActivity.class);
		TestSupport.type(reg, R.id.activity_egistration_orgname, "新华商贸");
		TestSupport.type(reg, R.id.activity_egistration_linkperson, "王强");
		TestSupport.type(reg, R.id.activity_egistration_tel, NEW_PHONE);
		smsCode(reg, R.id.egistration_requestCode, R.id.activity_egistration_code);
		TestSupport.type(reg, R.id.activity_egistration_password1, "654321");
		TestSupport.type(reg, R.id.activity_egistration_password2, "654321");
		TestSupport.click(reg, R.id.egistration_trad);
		TestSupport.click(reg, R.id.activity_egistration_egistration);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reg.isFinishing() || ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("Trad", TestSupport.obj("Corp", "Name", "新华商贸").get("CorpBiz").getAsString());
		ShadowToast.reset();
		assertTrue(TestSupport.login(NEW_PHONE, "654321").isFinishing());
		TestSupport.next(InitDataActivity.class);
	}

	@Test
	public void signUpWithWrongCodeRefused() {
		final EgistrationActivity reg = TestSupport.start(EgistrationActivity.class);
		TestSupport.type(reg, R.id.activity_egistration_orgname, "新华商贸");
		TestSupport.type(reg, R.id.activity_egistration_linkperson, "王强");
		TestSupport.type(reg, R.id.activity_egistration_tel, NEW_PHONE);
		TestSupport.type(reg, R.id.activity_egistration_code, "000000");
		TestSupport.type(reg, R.id.activity_egistration_password1, "654321");
		TestSupport.type(reg, R.id.activity_egistration_password2, "654321");
		TestSupport.click(reg, R.id.egistration_fmcg);
		TestSupport.click(reg, R.id.activity_egistration_egistration);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(!reg.isFinishing());
		assertEquals(null, TestSupport.obj("Employee", "MobilePhone", NEW_PHONE));
	}

	@Test
	public void resetPasswordThenNewOneLogsIn() {
		LoginActivity login = TestSupport.start(LoginActivity.class);
		TestSupport.click(login, R.id.activity_login_textView);
		final FindPassWordActivity find = TestSupport.next(FindPassWordActivity.class);
		TestSupport.type(find, R.id.activity_find_tel, TestSupport.PHONE);
		smsCode(find, R.id.find_requestCode, R.id.activity_find_code);
		TestSupport.type(find, R.id.find_password1, "abc789");
		TestSupport.type(find, R.id.find_password2, "abc789");
		TestSupport.click(find, R.id.activity_find_findpassword);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find.isFinishing() || ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertTrue(TestSupport.login(TestSupport.PHONE, "abc789").isFinishing());
	}

	/** Asks for the SMS code; the server's status-2 dialog shows it and the app fills it in. */
	private static void smsCode(Activity a, int request, int field) {
		TestSupport.click(a, request);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof android.app.Dialog && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
						&& ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertTrue(((TextView) a.findViewById(request)).getText().toString().matches("\\d+秒"));
		TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_checkupdate_ok));
		String code = ((EditText) a.findViewById(field)).getText().toString();
		assertNotNull(code);
		assertTrue(code, code.matches("\\d{6}"));
	}
}
