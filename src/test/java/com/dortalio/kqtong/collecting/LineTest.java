package com.dortalio.kqtong.collecting;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.myview.DragSortListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import companyserver.CompanyServer;

/** Job 35: a visit line of two customers is made in AddLineActivity, reordered by dragging and saved. */
@RunWith(RobolectricTestRunner.class)
public class LineTest {
	@Before
	public void setUp() {
		TestSupport.server();
		for (String name : new String[] { "甲商店", "乙商店" }) {
			JsonObject p = Steps.obj("Point", "Id", "P001").deepCopy();
			p.addProperty("Id", "N" + name);
			p.addProperty("Name", name);
			p.add("Line", new JsonArray());
			CompanyServer.store().put("Point", p);
		}
	}

	@Test
	public void lineOfTwoCustomersIsReorderedAndSaved() {
		MainActivity main = TestSupport.loginToMain();
		TestSupport.click(main, R.id.main_point_LinearLayout);
		TestSupport.click(main, R.id.position_distribute_manager);
		TestSupport.click(TestSupport.next(CollectionMainActivity.class), R.id.collecting_main_line);
		LineManagerActivity lines = TestSupport.next(LineManagerActivity.class);
		ListView l = (ListView) lines.findViewById(R.id.line_manager_listView);
		Steps.waitRows(l, 1);
		assertEquals("周一线路", Steps.text(Steps.row(l, 0), R.id.line_manager_name));

		TestSupport.click(lines, R.id.top_one_button__ok);
		final AddLineActivity add = TestSupport.next(AddLineActivity.class);
		final DragSortListView list = (DragSortListView) add.findViewById(R.id.line_manager_listView);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		TestSupport.click(add.findViewById(R.id.line_edit_header_line_out));
		assertEquals(2, Steps.rows(list));
		TestSupport.click(Steps.row(list, 0).findViewById(R.id.line_point_add));
		TestSupport.click(Steps.row(list, 0).findViewById(R.id.line_point_add));
		TestSupport.click(add.findViewById(R.id.line_edit_header_line_in));
		assertEquals(2, Steps.rows(list));
		String first = Steps.text(Steps.row(list, 0), R.id.line_point_name);
		String second = Steps.text(Steps.row(list, 1), R.id.line_point_name);

		drag(list, 1, 2);
		((android.widget.EditText) add.findViewById(R.id.line_edit_header_lineName)).setText("周二线路");
		TestSupport.click(add, R.id.top_one_button__ok);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		JsonObject line = Steps.obj("Line", "Name", "周二线路");
		JsonArray points = line.getAsJsonArray("Point");
		assertEquals(2, points.size());
		assertEquals("N" + second, points.get(0).getAsJsonObject().get("Id").getAsString());
		assertEquals("1", points.get(0).getAsJsonObject().get("SeqNum").getAsString());
		assertEquals("N" + first, points.get(1).getAsJsonObject().get("Id").getAsString());
		assertEquals("周二线路", Steps.obj("Point", "Id", "N" + first).getAsJsonArray("Line").get(0).getAsJsonObject().get("Line").getAsString());
	}

	/** Presses the drag handle of list row from (header included), moves to row to and lets go. */
	static void drag(ListView list, int from, int to) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		View handle = list.getChildAt(from).findViewById(R.id.line_point_drag);
		Rect r = new Rect();
		handle.getDrawingRect(r);
		list.offsetDescendantRectToMyCoords(handle, r);
		int x = r.centerX(), y1 = r.centerY(), y2 = center(list.getChildAt(to));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y2, 0));
	}

	static int center(View v) {
		return (v.getTop() + v.getBottom()) / 2;
	}
}
