package com.dortalio.kqtong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dortalio.util.GetWebService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import companyserver.CompanyServer;

/** Shared test steps: the server replacement on localhost, waiting for the app's background work, logging in as the app does. */
public class TestSupport {
	public static final String PHONE = "13900000001";
	public static final String PASSWORD = "123456";

	/** Starts the server replacement once per JVM on the port strings.xml names for all the app's addresses (server, photos, notice, about and protocol pages); points the app's server setting at it and gives it a fresh copy of its seed data. Sets the host up as a phone. */
	public static void server() {
		GetWebService.url = "http://localhost:" + CompanyServer.start(CompanyServer.DEFAULT_PORT) + "/";
		CompanyServer.reset();
		forgetAppSingletons();
		phone();
	}

	/** The host as a phone is: external storage mounted at /sdcard, where the app's literal paths read it, and the media provider that starting the camera needs. */
	static void phone() {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, "media");
	}

	/**
	 * The device's media provider as far as starting the camera needs it: for an app targeting
	 * API 22, Android turns the file:// output of ACTION_IMAGE_CAPTURE into a content Uri by
	 * asking it to scan the file; it keeps that file, where the camera writes.
	 */
	public static class MediaScanner extends ContentProvider {
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The picture the camera takes: CAMERA_W x CAMERA_H pixels of CAMERA_RGB. */
	public static final int CAMERA_W = 48, CAMERA_H = 32, CAMERA_RGB = 0xC81E1E;

	/** Answers the camera the screen started as a phone's camera does: writes its picture (JPEG) to the file the request names (the one the media provider scanned for it) and returns OK. */
	public static void camera(Activity a) {
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		BufferedImage picture = new BufferedImage(CAMERA_W, CAMERA_H, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < CAMERA_W; x++)
			for (int y = 0; y < CAMERA_H; y++)
				picture.setRGB(x, y, CAMERA_RGB);
		try {
			ImageIO.write(picture, "jpg", new File(MediaScanner.scanned));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
	}

	/** Whether the server keeps the photo at this Url as the camera's picture: its size and colour, through the app's JPEG re-encoding. */
	public static boolean isCameraPicture(String url) throws IOException {
		BufferedImage p = ImageIO.read(new ByteArrayInputStream(CompanyServer.store().photo(url)));
		Color c = new Color(p.getRGB(CAMERA_W / 2, CAMERA_H / 2)), want = new Color(CAMERA_RGB);
		return p.getWidth() == CAMERA_W && p.getHeight() == CAMERA_H && Math.abs(c.getRed() - want.getRed()) < 16
				&& Math.abs(c.getGreen() - want.getGreen()) < 16 && Math.abs(c.getBlue() - want.getBlue()) < 16;
	}

	public static JsonArray stored(String collection) {
		return CompanyServer.store().list(collection);
	}

	/** Runs the main looper (and the clock) until the condition holds, giving AsyncTasks and the server time. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 60000;
		Throwable last = null; // a screen read while it changes: asked again on the next round
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				if (condition.call()) {
					return;
				}
				last = null;
			} catch (Exception | AssertionError e) {
				last = e;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting", last);
	}

	/** Lets pending background work and posted messages finish. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		ShadowLooper.idleMainLooper();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		return c.get();
	}

	/** The activity the app started last, created and resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		while (intent != null && !expected.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertTrue("not started: " + expected.getSimpleName(), intent != null);
		return start(expected, intent);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + a.getResources().getResourceEntryName(id), v != null);
		click(v);
	}

	/** Taps the view as a finger does: scrolls it into view as a user would, then down and up at its centre, dispatched through its window's root. Fails when the view is hidden, has no size, lies off the screen or another view takes the tap. */
	public static void click(View v) {
		assertTrue("no view", v != null);
		ShadowLooper.idleMainLooper();
		assertTrue("hidden: " + name(v), v.isShown());
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		ShadowLooper.idleMainLooper();
		assertTrue("no size: " + name(v), v.getWidth() > 0 && v.getHeight() > 0);
		int[] win = new int[2];
		int[] screen = new int[2];
		v.getLocationInWindow(win);
		v.getLocationOnScreen(screen);
		float x = win[0] + v.getWidth() / 2f, y = win[1] + v.getHeight() / 2f;
		DisplayMetrics dm = v.getResources().getDisplayMetrics();
		float sx = screen[0] + v.getWidth() / 2f, sy = screen[1] + v.getHeight() / 2f;
		assertTrue("off the screen: " + name(v), sx >= 0 && sy >= 0 && sx < dm.widthPixels && sy < dm.heightPixels);
		View root = v.getRootView();
		View target = target(root, x, y);
		assertTrue("tap on " + name(v) + " taken by " + name(target), target == v || contains(target, v));
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		root.dispatchTouchEvent(down);
		down.recycle();
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		root.dispatchTouchEvent(up);
		up.recycle();
		frames(root);
	}

	/** Draws the window for 720 ms of frames as a screen does, so that a list's item click (after its pressed state) and a pager's page turn run to their end. */
	private static void frames(View root) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 45; i++) {
			shadowOf(main()).idleFor(Duration.ofMillis(16));
			if (root.isAttachedToWindow() && !root.isLayoutRequested()) { // a frame draws what its layout pass laid out
				root.draw(canvas);
			}
		}

	}

	/** The row of a list at an adapter position (headers count), scrolled onto the screen. */
	public static View row(AbsListView list, int position) {
		list.setSelection(position);
		shadowOf(main()).idleFor(Duration.ofMillis(17)); // the frame that lays the list out
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue("no row " + position, row != null);
		return row;
	}

	/** The innermost clickable view that a touch at (x, y) of the root's window reaches. */
	private static View target(View v, float x, float y) {
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View c = g.getChildAt(i);
				float cx = x + g.getScrollX() - c.getLeft() - c.getTranslationX(), cy = y + g.getScrollY() - c.getTop() - c.getTranslationY();
				if (c.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < c.getWidth() && cy < c.getHeight()) {
					View t = target(c, cx, cy);
					if (t != null) {
						return t;
					}
				}
			}
		}
		return v.isClickable() || v.isLongClickable() || v instanceof AdapterView ? v : null;
	}

	private static boolean contains(View ancestor, View v) {
		for (ViewParent p = v.getParent(); ancestor != null && p != null; p = p.getParent()) {
			if (p == ancestor) {
				return true;
			}
		}
		return false;
	}

	private static String name(View v) {
		if (v == null) {
			return "nothing";
		}
		String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
		return v.getClass().getSimpleName() + " " + id;
	}

	/** Logs in through LoginActivity as a user does and waits until it opens the next screen or shows why not. */
	public static LoginActivity login(String phone, String password) {
		ShadowToast.reset();
		final LoginActivity login = start(LoginActivity.class);
		type(login, R.id.activity_login_username, phone);
		type(login, R.id.activity_login_password, password);
		click(login, R.id.activity_login_login);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing() || ShadowToast.getLatestToast() != null;
			}
		});
		return login;
	}

	/** Logs in as the seed admin on a first login, runs the first download (InitDataActivity) to its end and returns the MainActivity it opens. */
	public static MainActivity loginToMain() {
		return loginToMain(PHONE);
	}

	/** The same for the employee of this phone. */
	public static MainActivity loginToMain(String phone) {
		forgetAppSingletons();
		ShadowToast.reset();
		LoginActivity login = login(phone, PASSWORD);
		assertTrue("login refused: " + ShadowToast.getTextOfLatestToast(), login.isFinishing());
		final InitDataActivity init = next(InitDataActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return init.isFinishing() || "下载失败".equals(((TextView) init.findViewById(R.id.initbasedata_textview)).getText().toString())
						|| "下载失败".equals(((TextView) init.findViewById(R.id.initpoint_textview)).getText().toString())
						|| "下载失败".equals(((TextView) init.findViewById(R.id.initdynamic_textview)).getText().toString());
			}
		});
		assertTrue("first download failed", init.isFinishing());
		MainActivity main = next(MainActivity.class);
		settle(300);
		return main;
	}

	/** Forgets the app's singletons that keep an earlier test's Application or database in this JVM (a real process has one Application); call before login. */
	public static void forgetAppSingletons() {
		// the app's singletons keep the Application of the first test in the JVM; each test has a new one
		String[] holders = { "webservice.EmployeeService", "webservice.PointService", "webservice.InvService",
				"webservice.VisitLineService", "webservice.SoService", "webservice.VisitService",
				"webservice.NoticeService", "entity.Header", "dao.DataBaseHelper", "util.PictureUtil", "util.JGSend" };
		try {
			for (String h : holders) {
				for (java.lang.reflect.Field f : Class.forName("com.dortalio." + h).getDeclaredFields()) {
					int m = f.getModifiers();
					if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m)
							&& !f.getType().isPrimitive() && f.getType() != String.class) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The device location the location stand-ins report. */
	public static void location(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location l = new Location(provider);
			l.setLatitude(lat);
			l.setLongitude(lon);
			l.setAccuracy(10);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).setLastKnownLocation(provider, l);
		}
	}

	static JsonObject obj(String collection, String key, String value) {
		for (int i = 0; i < stored(collection).size(); i++) {
			JsonObject o = stored(collection).get(i).getAsJsonObject();
			if (o.has(key) && value.equals(o.get(key).getAsString())) {
				return o;
			}
		}
		return null;
	}

	static Looper main() {
		return Looper.getMainLooper();
	}
}
