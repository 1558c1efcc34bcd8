package com.dortalio.kqtong.office;

import static com.dortalio.kqtong.office.SignTest.open;
import static com.dortalio.kqtong.office.SignTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Job 18: staff positions on the map, then a day's track played back. */
@RunWith(RobolectricTestRunner.class)
public class StaffMapTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.forgetAppSingletons();
	}

	@Test
	public void positionsShowOnTheMapAndTheDaysTrackPlays() {
		SignTest.atSquare();
		MainActivity main = TestSupport.loginToMain();
		assertTrue(SignTest.sign(main, "Sign.SignIn").isFinishing());
		assertTrue(SignTest.sign(main, "Sign.SingOut").isFinishing());

		open(main, "Sign.Check");
		final EmployeeActivity staff = TestSupport.next(EmployeeActivity.class);
		until(() -> staff.adapter != null);
		assertEquals(1, staff.list.size());
		EmployeeActivity.MyOverlay marks = null;
		MapView map = (MapView) staff.findViewById(R.id.position_employee_bmapView);
		for (Overlay o : map.getOverlays())
			if (o instanceof EmployeeActivity.MyOverlay)
				marks = (EmployeeActivity.MyOverlay) o;
		assertEquals(1, marks.size());
		assertEquals(121473700, marks.getItem(0).getPoint().getLongitudeE6());
		TestSupport.click(staff, R.id.top_one_button__ok); // 地图: the list is the first page
		TestSupport.click(map); // the map opens centred on the staff, where the marker lies
		assertEquals("张伟", staff.textviewName.getText().toString());
		TestSupport.click(staff.gjhf);

		final TrackActivity track = TestSupport.next(TrackActivity.class);
		until(() -> track.trackList != null);
		assertEquals(2, track.trackList.size());
		assertEquals(2, track.mOverlay.size());
		TestSupport.click(track, R.id.top_one_button__ok);
		assertEquals("停止", track.play.getText().toString());
		until(() -> "播放".equals(track.play.getText().toString()) && !track.isPlaying);
		assertEquals(View.GONE, track.ball.getVisibility());
		assertEquals(1, track.index);
	}
}
