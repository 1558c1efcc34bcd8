package com.dortalio.kqtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The start command (README): the server replacement, then the app from its launcher as a new user meets it,
 * printing the texts each screen shows: start, guide, login, first download, the main tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.forgetAppSingletons();
	}

	@Test
	public void firstRunGuideLoginDownloadAndTabs() {
		final StartActivity start = TestSupport.start(StartActivity.class);
		show(start, "");
		waitFinished(start);
		GuideActivity guide = TestSupport.next(GuideActivity.class);
		int pages = guide.mPager.getAdapter().getCount();
		assertEquals(4, pages);
		for (int i = 0; i < pages; i++) {
			guide.mPager.setCurrentItem(i, false);
			TestSupport.settle(50);
			System.out.println(page(guide.mPager, "--- GuideActivity, page " + (i + 1) + " of " + pages + ":"));
		}
		clickText(guide, "立即体验");
		final LoginActivity login = TestSupport.next(LoginActivity.class);
		show(login, "");
		TestSupport.type(login, R.id.activity_login_username, TestSupport.PHONE);
		TestSupport.type(login, R.id.activity_login_password, TestSupport.PASSWORD);
		TestSupport.click(login, R.id.activity_login_login);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing() || ShadowToast.getLatestToast() != null;
			}
		});
		InitDataActivity init = TestSupport.next(InitDataActivity.class);
		show(init, "");
		waitFinished(init);
		show(init, ", done");
		MainActivity main = TestSupport.next(MainActivity.class);
		TestSupport.settle(300);
		StringBuilder bar = new StringBuilder();
		texts(main.bottomLinearLayout, bar);
		assertEquals(" [动态] [办公] [客户] [外勤] [订货] [设置]", bar.toString());
		int[] tabs = { R.id.main_dt_LinearLayout, R.id.main_office_LinearLayout, R.id.main_point_LinearLayout, R.id.main_visit_LinearLayout,
				R.id.main_sp_LinearLayout, R.id.main_qt_LinearLayout };
		for (int i = 0; i < tabs.length; i++) {
			TestSupport.click(main, tabs[i]);
			TestSupport.settle(100);
			assertEquals(i, main.mPager.getCurrentItem());
			System.out.println(page(main.mPager, "--- MainActivity, tab " + bar.toString().split(" ")[i + 1] + ":"));
		}
	}

	private static void waitFinished(final Activity a) {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** The texts of the pager's page on screen. */
	private static String page(ViewPager pager, String title) {
		StringBuilder b = new StringBuilder(title);
		for (int j = 0; j < pager.getChildCount(); j++)
			if (pager.getChildAt(j).getLeft() == pager.getScrollX())
				texts(pager.getChildAt(j), b);
		return b.toString();
	}

	/** Prints the texts (or hints) of the screen's visible views. */
	static void show(Activity a, String what) {
		System.out.println("--- " + a.getClass().getSimpleName() + what + ":" + screen(a));
	}

	/** The texts (or hints) of the screen's visible views, each in brackets. */
	static String screen(Activity a) {
		StringBuilder b = new StringBuilder();
		texts(a.getWindow().getDecorView(), b);
		return b.toString();
	}

	private static void texts(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = t.getText().toString();
			if (s.isEmpty() && t.getHint() != null)
				s = "(" + t.getHint() + ")";
			if (!s.isEmpty())
				b.append(" [").append(s.replace('\n', ' ')).append(']');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), b);
	}

	private static void clickText(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertTrue("no view showing " + text, v != null);
		TestSupport.click(v);
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}
}
