package com.dortalio.kqtong.rest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dortalio.entity.Header;
import com.dortalio.entity.Menu;
import com.dortalio.kqtong.LoginActivity;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.myview.LockPatternView;
import com.dortalio.webservice.EmployeeService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test steps of the settings tab: a tap on a menu row, a drawn gesture. */
class Rest {
	/**
	 * TestSupport.server(), and forgets the app singletons that keep the Application of an earlier
	 * test in this JVM (a real process has one Application).
	 */
	static void server() {
		TestSupport.server();
		EmployeeService.employeeService = null;
		Header.header = null;
	}

	/** Opens the settings tab, taps the row with this menu code on screen and returns the screen it opens. */
	static <T extends Activity> T open(MainActivity m, String code, Class<T> cls) {
		TestSupport.click(m, R.id.main_qt_LinearLayout);
		ExpandableListView lv = (ExpandableListView) m.findViewById(R.id.rest_listView);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++)
				if (code.equals(((Menu) a.getChild(g, c)).getCode())) {
					int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					TestSupport.click(TestSupport.row(lv, flat).findViewById(R.id.menu_LinearLayout));
					return TestSupport.next(cls);
				}
		assertTrue("no menu " + code, false);
		return null;
	}

	/** Logs in as the seed admin with this password, toasts of earlier steps cleared. */
	static LoginActivity login(String password) {
		ShadowToast.reset();
		return TestSupport.login(TestSupport.PHONE, password);
	}

	/** Waits for this toast. */
	static void toast(final String text) {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The last start of this service the app asked for. */
	static Intent started(Class<?> service) {
		Intent found = null, i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if (service.getName().equals(i.getComponent().getClassName()))
				found = i;
		assertTrue("not started: " + service.getSimpleName(), found != null);
		return found;
	}

	/** Draws through the cells (row*3+column) of the nine-dot view with one finger. */
	static void draw(LockPatternView v, int... cells) {
		float s = Math.min(v.getWidth(), v.getHeight()) / 3f;
		assertTrue("lock view not laid out", s > 0);
		for (int i = 0; i < cells.length; i++) {
			float x = s * (cells[i] % 3 + 0.5f), y = s * (cells[i] / 3 + 0.5f);
			v.onTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
