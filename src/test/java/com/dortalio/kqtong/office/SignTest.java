package com.dortalio.kqtong.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalio.dao.SignInfoDao;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.kqtong.service.RequestCurrentLocation;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import companyserver.CompanyServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.DeviceLocation;

/** Job 15: sign-in and sign-out from the office tab, and the sign screen's own refusals. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {
	static final String ADDRESS = "上海市黄浦区人民大道200号";

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.forgetAppSingletons();
	}

	/** Opens the office tab and taps its menu row with this code, as the list shows it. */
	static void open(MainActivity main, String code) {
		TestSupport.click(main, R.id.main_office_LinearLayout);
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.office_listView);
		for (int p = 0; p < menu.getCount(); p++) {
			View row = TestSupport.row(menu, p).findViewById(R.id.menu_LinearLayout);
			if (row != null && code.equals(row.getTag())) {
				TestSupport.click(row);
				return;
			}
		}
		throw new AssertionError("no menu " + code);
	}

	/** A list row on screen (after XListView's header). */
	static View row(ListView list, int position) {
		return TestSupport.row(list, position + list.getHeaderViewsCount());
	}

	static void until(final Callable<Boolean> c) {
		TestSupport.waitFor(c);
	}

	/** The device at the People's Square, with the street address the geocoder stand-in answers. */
	static void atSquare() {
		TestSupport.location(31.2304, 121.4737);
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, ADDRESS);
		a.setLatitude(31.2304);
		a.setLongitude(121.4737);
		shadowOf(DeviceLocation.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(a));
	}

	/**
	 * Runs the location services the app started, one at a time as a device would, each until it
	 * has a result and a waiting screen took it (the customer tab asks for one as MainActivity opens).
	 */
	static void locate() {
		final OPCAplication app = (OPCAplication) RuntimeEnvironment.getApplication();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (RequestCurrentLocation.class.getName().equals(i.getComponent().getClassName())) {
				Robolectric.buildService(RequestCurrentLocation.class, i).create().startCommand(0, 1);
				until(() -> app.currentLocation == null || app.currentLocation.isOver);
				TestSupport.settle(500);
			}
		}
	}

	/** Signs in ("Sign.SignIn") or out ("Sign.SingOut") from the office tab; returns the finished screen. */
	static SignActivity sign(MainActivity main, String code) {
		locate();
		open(main, code);
		final SignActivity sign = TestSupport.next(SignActivity.class);
		locate();
		until(() -> sign.findViewById(R.id.sign_progressbar).getVisibility() == View.GONE);
		ShadowToast.reset();
		TestSupport.click(sign, R.id.top_one_button__ok);
		until(() -> sign.isFinishing() || ShadowToast.getLatestToast() != null);
		return sign;
	}

	@Test
	public void signInThenOutAreStoredAndMarkTheReminders() {
		for (JsonElement l : TestSupport.stored("SignLimit")) {
			l.getAsJsonObject().addProperty("BeginTime", "00:00");
			l.getAsJsonObject().addProperty("EndTime", "23:59");
		}
		atSquare();
		MainActivity main = TestSupport.loginToMain();
		SignActivity in = sign(main, "Sign.SignIn");
		assertTrue(ShadowToast.getTextOfLatestToast(), in.isFinishing());
		assertEquals(ADDRESS, ((TextView) in.findViewById(R.id.sign_address)).getText().toString());
		SignActivity out = sign(main, "Sign.SingOut");
		assertEquals("下班签退", ((TextView) out.findViewById(R.id.top_one_button_title)).getText().toString());
		assertTrue(out.isFinishing());

		JsonArray marks = TestSupport.stored("Sign");
		assertEquals(2, marks.size());
		for (int i = 0; i < 2; i++) {
			JsonObject m = marks.get(i).getAsJsonObject();
			assertEquals(String.valueOf(i), m.get("Type").getAsString());
			assertEquals("E001", m.get("EmployeeId").getAsString());
			assertEquals(ADDRESS, m.get("Address").getAsString());
			assertEquals(31.2304, m.get("LAT").getAsDouble(), 1e-6);
		}
		SignInfoDao dao = new SignInfoDao(RuntimeEnvironment.getApplication());
		assertEquals(1, dao.findSignInfoDtoByCode("E001", "A_In").getIsSigned());
		assertEquals(1, dao.findSignInfoDtoByCode("E001", "A_Out").getIsSigned());
	}

	@Test
	public void requiredPhotoRefusesTheSignUntilOneIsTaken() throws Exception {
		CompanyServer.store().find("Corp", "C001").getAsJsonObject("Option").addProperty("IsSignInPhoto", "1");
		atSquare();
		final SignActivity sign = sign(TestSupport.loginToMain(), "Sign.SignIn");
		assertEquals("您还未拍照", ShadowToast.getTextOfLatestToast());
		assertTrue(!sign.isFinishing());
		assertEquals(0, TestSupport.stored("Sign").size());

		TestSupport.click(sign, R.id.sign_take);
		TestSupport.camera(sign);
		TestSupport.click(sign, R.id.top_one_button__ok);
		until(() -> sign.isFinishing());
		JsonObject image = TestSupport.stored("Sign").get(0).getAsJsonObject().getAsJsonArray("Image").get(0).getAsJsonObject();
		assertTrue(CompanyServer.store().photo(image.get("Url").getAsString()).length > 0);
	}

	@Test
	public void cancelledCameraLeavesTheRequiredPhotoMissing() {
		CompanyServer.store().find("Corp", "C001").getAsJsonObject("Option").addProperty("IsSignInPhoto", "1");
		atSquare();
		final SignActivity sign = sign(TestSupport.loginToMain(), "Sign.SignIn"); // refused: no photo yet
		TestSupport.click(sign, R.id.sign_take);
		shadowOf(sign).receiveResult(shadowOf(sign).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		ShadowToast.reset();
		TestSupport.click(sign, R.id.top_one_button__ok);
		until(() -> sign.isFinishing() || ShadowToast.getLatestToast() != null);
		assertEquals(0, TestSupport.stored("Sign").size());
		assertEquals("您还未拍照", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mockLocationIsRefused() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "mock_location", "1");
		atSquare();
		SignActivity sign = TestSupport.start(SignActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SignActivity.class).putExtra("SignType", "0"));
		assertEquals("请关闭允许模拟位置", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		TestSupport.click(sign, R.id.top_one_button__ok);
		assertEquals("您的位置不符合要求", ShadowToast.getTextOfLatestToast());
	}
}
