package com.dortalio.kqtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dortalio.kqtong.rest.UnlockGesturePasswordActivity;
import com.dortalio.kqtong.service.DownloadService;
import com.dortalio.myview.LockPatternUtils;
import com.dortalio.myview.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import cn.trinea.android.common.util.PreferencesUtils;
import companyserver.CompanyServer;

/** StartActivity's ways on: update offer (optional, forced), guide on first run only, gesture lock, logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	Application app;

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.forgetAppSingletons();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void newerVersionOffersUpdateAndAcceptingDownloadsIt() {
		CompanyServer.store().obj("Version").addProperty("Version", "4.3.0");
		final StartActivity start = TestSupport.start(StartActivity.class);
		Dialog offer = offer();
		assertEquals("发现新版本:4.3.0", text(offer, R.id.dialog_checkupdate_title));
		assertEquals("暂不更新", text(offer, R.id.dialog_checkupdate_cannel));
		// the bound service is the real DownloadService, fetching from the server replacement
		Intent bind = new Intent(start, DownloadService.class).setAction(start.APK_URL);
		DownloadService service = Robolectric.buildService(DownloadService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, DownloadService.class), service.onBind(bind));
		TestSupport.click(offer.findViewById(R.id.dialog_checkupdate_ok));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getAction(), started.getAction().endsWith("/download/kqtong.apk"));
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return start.isFinishing();
			}
		});
		File apk = new File(Environment.getExternalStorageDirectory(), "kqtong.apk");
		assertTrue(apk.length() > 0);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apk.getPath(), installer.getData().getPath()); // where the installer can read it
	}

	@Test
	public void forcedUpdateCancelledExits() {
		CompanyServer.store().obj("Version").addProperty("Version", "5.0.0");
		CompanyServer.store().obj("Version").addProperty("MinVersion", "5.0.0");
		StartActivity start = TestSupport.start(StartActivity.class);
		Dialog offer = offer();
		assertEquals("退出应用", text(offer, R.id.dialog_checkupdate_cannel));
		TestSupport.click(offer.findViewById(R.id.dialog_checkupdate_cannel));
		assertTrue(start.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void guideOnlyOnFirstRunThenSavedGestureAsked() {
		assertEquals(GuideActivity.class.getName(), launch());
		assertEquals(LoginActivity.class.getName(), launch());
		// the user draws a pattern (as the settings' gesture screen saves it)
		final LockPatternUtils utils = new LockPatternUtils(app);
		LockPatternView draw = new LockPatternView(app);
		draw.layout(0, 0, 300, 300);
		draw.setOnPatternListener(new LockPatternView.OnPatternListener() {
			public void onPatternStart() {
			}

			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				utils.saveLockPattern(pattern);
			}
		});
		draw(draw, 0, 1, 2, 5, 8);
		assertEquals(UnlockGesturePasswordActivity.class.getName(), launch());
		UnlockGesturePasswordActivity unlock = TestSupport.start(UnlockGesturePasswordActivity.class);
		LockPatternView lock = (LockPatternView) unlock.findViewById(R.id.gesturepwd_unlock_lockview);
		draw(lock, 0, 3, 6);
		assertEquals("密码错误，请重新绘制", text(unlock, R.id.gesturepwd_unlock_text));
		draw(lock, 0, 1, 2, 5, 8);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedInUserGoesStraightToMain() {
		PreferencesUtils.putBoolean(app, "IsLogining", true);
		StartActivity start = TestSupport.start(StartActivity.class);
		assertTrue(start.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Starts the app from its launcher and returns the screen it goes on to. */
	private String launch() {
		final StartActivity start = TestSupport.start(StartActivity.class);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return start.isFinishing();
			}
		});
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	private Dialog offer() {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Draws through the given cells (row * 3 + column) with one finger. */
	private static void draw(LockPatternView v, int... cells) {
		float size = Math.min(v.getWidth(), v.getHeight()) / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, size * (cells[i] % 3 + 0.5f), size * (cells[i] / 3 + 0.5f), 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
