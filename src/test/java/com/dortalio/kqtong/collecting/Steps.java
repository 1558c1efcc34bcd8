package com.dortalio.kqtong.collecting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.Callable;

/** Steps the customer-area tests share: services the app started, returns through onNewIntent, list rows, filter choices. */
public class Steps {
	/** Runs the services the app asked to start so far (e.g. RequestCurrentLocation) and lets their work finish. */
	@SuppressWarnings("unchecked")
	static void services() {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
				Robolectric.buildService(c, i).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Delivers the Intent the app last started for cls to the running screen a, as singleTask/singleTop does. */
	static void back(Activity a) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (i != null && !a.getClass().getName().equals(i.getComponent().getClassName()))
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (i == null)
			throw new AssertionError("not started: " + a.getClass().getSimpleName());
		ReflectionHelpers.callInstanceMethod(a, "onNewIntent", ClassParameter.from(Intent.class, i));
		TestSupport.settle(100);
	}

	/** Number of data rows of a list (headers and footers left out). */
	public static int rows(ListView l) {
		ListAdapter a = l.getAdapter();
		return a == null ? 0 : a.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	static void waitRows(final ListView l, final int n) {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(l) == n;
			}
		});
	}

	/** Data row i of a list (headers not counted), scrolled onto the screen. */
	static View row(ListView l, int i) {
		return TestSupport.row(l, i + l.getHeaderViewsCount());
	}

	/** Opens a filter's choice dialog, taps the choice in row i and closes the dialog with its button (ok or cancel). */
	static void choose(View filter, int i, int button) {
		TestSupport.click(filter);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		TestSupport.click(row((ListView) d.findViewById(R.id.inputForDealTotal_listView), i).findViewById(R.id.inputfordealtotal_item_radioButton));
		TestSupport.click(d.findViewById(button));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The first element of a server collection whose key has this value, or null. */
	static JsonObject obj(String collection, String key, String value) {
		for (JsonElement e : TestSupport.stored(collection))
			if (e.getAsJsonObject().has(key) && value.equals(e.getAsJsonObject().get(key).getAsString()))
				return e.getAsJsonObject();
		return null;
	}

	/** The pager page (or other root) that holds view v: the child of the nearest ViewPager. */
	static View page(View v) {
		while (v.getParent() instanceof ViewGroup && !(v.getParent() instanceof android.support.v4.view.ViewPager))
			v = (View) v.getParent();
		return v;
	}
}
