package com.dortalio.kqtong.collecting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.TextView;

import com.dortalio.dao.DataBaseHelper;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.kqtong.service.RequestCurrentLocation;
import com.dortalio.pojo.Step;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.DeviceLocation;

/** Visit test steps: the hub opened as a customer-list row opens it, its rows, the step screens the app starts (paused as Android pauses them when the next opens) and the services they start. */
class VisitSupport {
	/** Before each test: the app's one-per-process helpers (database, header) made anew, as in a new process; spinners select as Android's do (the listener hears the laid-out selection, never -1). */
	static void fresh() {
		ReflectionHelpers.setStaticField(DataBaseHelper.class, "dataBaseHelper", null);
		Header.header = null;
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	static void done() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** The device is there and the geocoder names the place, so the location service asks no outside map server. */
	static void place(double lat, double lon, String street) {
		TestSupport.location(lat, lon);
		Address a = new Address(Locale.CHINA);
		a.setLatitude(lat);
		a.setLongitude(lon);
		a.setAddressLine(0, street);
		a.setAdminArea("上海市");
		a.setLocality("上海市");
		a.setSubLocality("浦东新区");
		a.setThoroughfare(street);
		shadowOf(DeviceLocation.geocoder(app())).setFromLocation(Collections.singletonList(a));
	}

	static OPCAplication app() {
		return (OPCAplication) RuntimeEnvironment.getApplication();
	}

	/** The app state and Intent DistributeList's row click sets, then the hub once its steps show their stored state. */
	static VisitStepActivity hub(String pointId) {
		app().currentPointId = pointId;
		app().visitEntry = "DistributeListActivity";
		app().getSharedPreferences("CurrentPointId", Context.MODE_PRIVATE).edit().putString("CurrentPointId", pointId).commit();
		final VisitStepActivity a = TestSupport.start(VisitStepActivity.class,
				new Intent(app(), VisitStepActivity.class).putExtra("Activity", "DistributeListActivity"));
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				if (a.currentMenuList == null || a.adapter == null)
					return false;
				for (Step s : a.currentMenuList)
					if ("-2".equals(s.getStatusCode()))
						return false;
				return true;
			}
		});
		return a;
	}

	static int index(VisitStepActivity hub, String form) {
		for (int i = 0; i < hub.currentMenuList.size(); i++)
			if (form.equals(hub.currentMenuList.get(i).getForm()))
				return i;
		throw new AssertionError("no step " + form);
	}

	/** The hub's row of that step, scrolled onto the screen. */
	static View row(VisitStepActivity hub, String form) {
		return TestSupport.row(hub.listView, index(hub, form) + hub.listView.getHeaderViewsCount());
	}

	/** The status text the hub's row of that step shows. */
	static String status(VisitStepActivity hub, String form) {
		return ((TextView) row(hub, form).findViewById(R.id.menu_item_status)).getText().toString();
	}

	/** Taps the hub's row of the step and returns the step screen it opens. */
	static <T extends Activity> ActivityController<T> tap(VisitStepActivity hub, String form, Class<T> cls) {
		TestSupport.click(row(hub, form).findViewById(R.id.menu_item_RelativeLayout));
		return open(cls);
	}

	/** The screen the app started last (of that class), created and resumed. */
	static <T extends Activity> ActivityController<T> open(Class<T> cls) {
		Intent i;
		do {
			i = shadowOf(app()).getNextStartedActivity();
			assertTrue("not started: " + cls.getSimpleName(), i != null);
		} while (!cls.getName().equals(i.getComponent().getClassName()));
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		TestSupport.settle(200);
		return c;
	}

	/** What Android does to a screen when another opens over it or it finishes: pause, stop (and destroy). */
	static void leave(ActivityController<? extends Activity> c) {
		c.pause().stop();
		if (c.get().isFinishing())
			c.destroy();
		TestSupport.settle(300);
	}

	/** Runs the location requests made so far (RequestCurrentLocation) until their waiting callers took the fix; one shared field carries it, so each screen is located on its own. */
	static void locate() {
		run(RequestCurrentLocation.class);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app().currentLocation == null;
			}
		});
	}

	/** The server replacement's last stored element of that collection whose key has that value. */
	static JsonObject stored(String collection, String key, String value) {
		JsonObject found = null;
		for (JsonElement e : TestSupport.stored(collection))
			if (e.getAsJsonObject().has(key) && value.equals(e.getAsJsonObject().get(key).getAsString()))
				found = e.getAsJsonObject();
		return found;
	}

	/** Runs the services of that class the app asked to start (Robolectric only records them): one instance, a start per request. */
	static <T extends Service> T run(Class<T> cls) {
		ServiceController<T> c = null;
		Intent i;
		while ((i = shadowOf(app()).getNextStartedService()) != null)
			if (cls.getName().equals(i.getComponent().getClassName()))
				(c == null ? c = Robolectric.buildService(cls, i).create() : c).withIntent(i).startCommand(0, 1);
		return c == null ? null : c.get();
	}
}
