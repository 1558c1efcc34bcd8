package com.dortalio.kqtong.message;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.kqtong.message.adapter.LinkmanAdapter;
import com.dortalio.pojo.Contracts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Part I, the colleague pickers no menu opens: multi pick, single pick (same layout, a plain list), the send-to page. */
@RunWith(RobolectricTestRunner.class)
public class ColleaguePickersTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.loginToMain();
	}

	/** Taps the colleague's row in the grouped list and returns the row as drawn afterwards. */
	static View pick(LinkmanAdapter a, ExpandableListView list, String name) {
		for (int i = 0; i < a.getChildrenCount(0); i++)
			if (name.equals(((Contracts) a.getChild(0, i)).getName())) {
				int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, i));
				TestSupport.click(TestSupport.row(list, flat).findViewById(R.id.linkman_item_linear));
				return TestSupport.row(list, flat);
			}
		throw new AssertionError("not listed: " + name);
	}

	@Test
	public void colleagueIsPickedInEachPicker() {
		final SeclectLinkmanActivty multi = TestSupport.start(SeclectLinkmanActivty.class);
		TestSupport.waitFor(() -> multi.adapter != null && multi.adapter.getGroupCount() == 1);
		ExpandableListView list = (ExpandableListView) multi.findViewById(R.id.selectlinkman_list);
		TestSupport.click(TestSupport.row(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0))));
		assertTrue(list.isGroupExpanded(0));
		View row = pick(multi.adapter, list, "李娜");
		assertTrue(((CheckBox) row.findViewById(R.id.linkman_item_ckb)).isChecked());

		SeclectLinkmanSingleActivty.selist.clear();
		SeclectLinkmanSingleActivty.listid.clear();
		final SeclectLinkmanSingleActivty single = TestSupport.start(SeclectLinkmanSingleActivty.class);
		final ExpandableListView rows = (ExpandableListView) single.findViewById(R.id.selectlinkman_list);
		TestSupport.waitFor(() -> rows.getExpandableListAdapter() != null && rows.getExpandableListAdapter().getGroupCount() == 2);
		for (int i = 0; i < 2; i++) {
			View r = TestSupport.row(rows, rows.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)));
			if ("李娜".equals(((TextView) r.findViewById(R.id.linkman_item_name)).getText().toString()))
				TestSupport.click(r.findViewById(R.id.linkman_item_linear));
		}
		assertEquals("E002", SeclectLinkmanSingleActivty.listid.get(0));
		assertEquals("13900000002", SeclectLinkmanSingleActivty.selist.get(0).getMobilePhone());
		TestSupport.click(single, R.id.linkman_complete);
		assertTrue(single.isFinishing());

		// the send-to page as the share form opens it: copy recipients only
		final ZCSendActivity z = TestSupport.start(ZCSendActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZCSendActivity.class).putExtra("Activity", "SendShareActivity"));
		assertEquals("发分享", ((TextView) z.findViewById(R.id.zcsend_text)).getText().toString());
		assertEquals(View.GONE, z.findViewById(R.id.scsend_zend_zsRelativeLayout).getVisibility());
		TestSupport.click(z, R.id.zcsend_csend_btn);
		TestSupport.waitFor(() -> z.linkmanAdapter != null && z.linkmanAdapter.getGroupCount() == 1);
		pick(z.linkmanAdapter, z.seclectLinkmanlist, "李娜");
		TestSupport.click(z, R.id.linkman_complete);
		assertEquals(1, z.adapter.getCount());
		assertEquals("李娜", z.selectContactsList.get(0).getName());
	}
}
