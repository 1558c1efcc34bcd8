package com.dortalio.kqtong.visit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.kqtong.service.UpVisitDataService;
import com.dortalio.kqtong.sp.PointListActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.DeviceLocation;

/** Steps shared by the visit-tab tests: the screens' own intents, the services they start, the device position. */
class Visits {
	/** Controller of the activity the app last started for cls, created and resumed. */
	static <T extends Activity> ActivityController<T> next(Class<T> cls) {
		return Robolectric.buildActivity(cls, started(cls)).setup();
	}

	/** A visit screen as VisitMain opens it (with its "Form" extra if any), after a login, once its step is loaded. */
	static <T extends Activity> ActivityController<T> open(Class<T> cls, String form, final String stepName) {
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (form != null) {
			i.putExtra("Form", form);
		}
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		final TextView title = (TextView) c.get().findViewById(R.id.visiting_top_title);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return stepName.equals(title.getText().toString());
			}
		});
		return c;
	}

	/** Picks the first customer in the picker the visit screen opens; the picker hands it back through onNewIntent. */
	static <T extends Activity> void pick(ActivityController<T> c, Class<T> cls) {
		TestSupport.click(c.get(), R.id.visit_signin_RelativeLayout);
		pickInPicker();
		c.newIntent(started(cls));
	}

	/** Taps the first customer in the picker (PointListActivity) the app opened; it closes. */
	static void pickInPicker() {
		Activity list = next(PointListActivity.class).get();
		pickRow((ListView) list.findViewById(R.id.activity_pointlist_listView), 0);
		assertTrue(list.isFinishing());
	}

	/** Waits until the screen shows an address (or why it has none). */
	static void waitForAddress(Activity a) {
		final TextView address = (TextView) a.findViewById(R.id.visit_sign_address);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return address.getText().length() > 0;
			}
		});
	}

	/** Takes a photo with the screen's add button. */
	static void photo(Activity a) {
		TestSupport.click(a, R.id.visit_sign_project_add);
		TestSupport.camera(a);
	}

	/** Leaves the screen (its onPause saves the step) and runs the upload service it starts until the server holds the point's visit step. */
	static JsonObject upload(ActivityController<?> c, final String pointId, final String form) {
		c.pause().stop().destroy();
		runService(UpVisitDataService.class);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return step(pointId, form) != null;
			}
		});
		return step(pointId, form);
	}

	static JsonObject step(String pointId, String form) {
		JsonObject v = visit(pointId);
		if (v != null) {
			for (JsonElement e : v.getAsJsonArray("Step")) {
				if (form.equals(e.getAsJsonObject().get("Form").getAsString())) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The intent the app last started for cls, without starting it. */
	static Intent started(Class<?> cls) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (i != null && !cls.getName().equals(i.getComponent().getClassName())) {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertTrue("not started: " + cls.getSimpleName(), i != null);
		return i;
	}

	/** Waits until the app asks to start cls, then runs it as Android would (Robolectric only records the request). */
	static <T extends Service> T runService(final Class<T> cls) {
		final Intent[] found = new Intent[1];
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
					if (cls.getName().equals(i.getComponent().getClassName())) {
						found[0] = i;
					}
				}
				return found[0] != null;
			}
		});
		return Robolectric.buildService(cls, found[0]).create().startCommand(0, 1).get();
	}

	/** Taps a row of the visit tab's menu in MainActivity. */
	static void menu(Activity main, String code) {
		TestSupport.click(main, R.id.main_visit_LinearLayout);
		View item = main.getWindow().getDecorView().findViewWithTag(code);
		assertTrue("no menu " + code, item != null);
		TestSupport.click(item);
	}

	/** Taps the customer row at pos in a ClientManageAdapter list once it is loaded. */
	static void pickRow(final ListView list, int pos) {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		int header = list.getHeaderViewsCount();
		TestSupport.click(TestSupport.row(list, pos + header).findViewById(R.id.collecting_clicentmanage_listviewitem_LinearLayout));
	}

	/** The device is at lat/lon by a network fix (no GPS fix, so no web reverse geocoding), with the address Android's geocoder gives. */
	static void at(double lat, double lon, String street) {
		TestSupport.location(lat, lon);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, street);
		a.setLatitude(lat);
		a.setLongitude(lon);
		shadowOf(DeviceLocation.geocoder(app)).setFromLocation(Collections.singletonList(a));
	}

	/** Sets a company option in the server replacement (read by the app at login). */
	static void option(String key, String value) {
		JsonObject corp = TestSupport.stored("Corp").get(0).getAsJsonObject();
		corp.getAsJsonObject("Option").addProperty(key, value);
	}

	/** The visit stored on the server for the point, or null. */
	static JsonObject visit(String pointId) {
		for (JsonElement e : TestSupport.stored("Visit")) {
			if (pointId.equals(e.getAsJsonObject().get("PointId").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
