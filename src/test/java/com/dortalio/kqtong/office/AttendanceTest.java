package com.dortalio.kqtong.office;

import static com.dortalio.kqtong.office.SignTest.open;
import static com.dortalio.kqtong.office.SignTest.row;
import static com.dortalio.kqtong.office.SignTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** Jobs 16, 17, 19: a sign-in made from the office tab shows in the records, the week's table and the track list. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
	MainActivity main;

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.forgetAppSingletons();
		SignTest.atSquare();
		main = TestSupport.loginToMain();
		assertTrue(SignTest.sign(main, "Sign.SignIn").isFinishing());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void myRecordsListTheSignIn() {
		open(main, "Sign.MySign");
		final CheckOnWorkActivity a = TestSupport.next(CheckOnWorkActivity.class);
		until(() -> a.adapter != null);
		assertEquals(1, a.trackList.size());
		View r = row(a.listView, 0);
		assertEquals("签到", text(r, R.id.office_checkon_item_type));
		assertEquals("张伟", text(r, R.id.office_checkon_item_name));
		assertEquals(SignTest.ADDRESS, text(r, R.id.office_checkon_item_address));
	}

	@Test
	public void searchMatchingNoRecordEmptiesMyRecords() {
		open(main, "Sign.MySign");
		final CheckOnWorkActivity a = TestSupport.next(CheckOnWorkActivity.class);
		until(() -> a.adapter != null);
		TestSupport.type(a, R.id.office_checkonwork_edittext, "无此人");
		TestSupport.click(a, R.id.office_checkonwork_search);
		until(() -> !a.dialog.isShowing());
		TestSupport.click(a, R.id.office_checkonwork_edittext); // the next tap draws the list again
		assertEquals(a.listView.getHeaderViewsCount() + a.listView.getFooterViewsCount(), a.listView.getChildCount());
	}

	@Test
	public void weekTableShowsTodaysTimeAndOpensTheDay() {
		open(main, "Sign.SignTable");
		final SignTableActivity a = TestSupport.next(SignTableActivity.class);
		until(() -> a.adapter != null);
		View r = row(a.listView, 0);
		assertEquals("张伟 总部/销售一部", text(r, R.id.sign_table_item_name));
		int[] days = { R.id.sign_table_item_amday1, R.id.sign_table_item_amday2, R.id.sign_table_item_amday3, R.id.sign_table_item_amday4,
				R.id.sign_table_item_amday5, R.id.sign_table_item_amday6, R.id.sign_table_item_amday7 };
		View today = r.findViewById(days[LocalDate.now().getDayOfWeek().getValue() - 1]);
		String signed = TestSupport.stored("Sign").get(0).getAsJsonObject().get("DocDate").getAsString();
		assertEquals(signed.substring(11, 16) + "-", ((TextView) today).getText().toString());
		TestSupport.click(today);
		final CheckOnWorkActivity day = TestSupport.next(CheckOnWorkActivity.class);
		until(() -> day.adapter != null);
		assertEquals("当天考勤明细", day.title.getText().toString());
		assertEquals(1, day.trackList.size());
	}

	@Test
	public void weekTableShowsEachPickedWeek() {
		open(main, "Sign.SignTable");
		final SignTableActivity a = TestSupport.next(SignTableActivity.class);
		until(() -> a.adapter != null);
		int[][] picks = { { 2024, 2, 6 }, { 2024, 2, 13 } }; // Wednesdays 6 and 13 March
		String[] weeks = { "03.04~03.10考勤表", "03.11~03.17考勤表" };
		for (int i = 0; i < picks.length; i++) {
			TestSupport.click(a.title);
			DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
			d.updateDate(picks[i][0], picks[i][1], picks[i][2]);
			TestSupport.click(d.getButton(DialogInterface.BUTTON_POSITIVE));
			assertEquals(weeks[i], a.title.getText().toString());
		}
	}

	@Test
	public void trackListOpensThePointOnTheMap() {
		open(main, "Sign.Track");
		final TrackListActivity a = TestSupport.next(TrackListActivity.class);
		until(() -> a.adapter != null);
		assertEquals(2, a.trackList.size());
		View r = row(a.listView, 0);
		assertEquals(SignTest.ADDRESS, text(r, R.id.postion_employee_item_address));
		TestSupport.click(r.findViewById(R.id.postion_employee_item_RelativeLayout));
		OneTrackActivity one = TestSupport.next(OneTrackActivity.class);
		MapView map = (MapView) one.findViewById(R.id.position_employee_bmapView);
		assertEquals(31230400, one.mOverlay.getItem(0).getPoint().getLatitudeE6());
		assertTrue(map.getOverlays().contains(one.mOverlay));
		TestSupport.click(map); // the map opens centred on the point, where its marker lies
		assertEquals(SignTest.ADDRESS, one.addrTextView.getText().toString());
	}
}
