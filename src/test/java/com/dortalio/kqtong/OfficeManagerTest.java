package com.dortalio.kqtong;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.dortalio.kqtong.office.NoteActivity;
import com.dortalio.kqtong.office.OAManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With a plain app name the office tab shows its 管理 button, which opens the OA lists. */
@RunWith(RobolectricTestRunner.class)
public class OfficeManagerTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.forgetAppSingletons();
	}

	@Test
	public void managerButtonOpensTheOaLists() {
		MainActivity main = TestSupport.loginToMain();
		TestSupport.click(main, R.id.main_office_LinearLayout);
		TestSupport.settle(100);
		TestSupport.click(main, R.id.oa_manager);
		OAManagerActivity m = TestSupport.next(OAManagerActivity.class);
		final ListView menu = (ListView) m.findViewById(R.id.oa_manager_listView);
		TestSupport.waitFor(() -> menu.getAdapter() != null);
		assertEquals(11, menu.getAdapter().getCount());
		TestSupport.click(TestSupport.row(menu, 0).findViewById(R.id.menu_LinearLayout)); // 日报, the first of the seed's OA.Manager menu
		TestSupport.next(NoteActivity.class);
	}
}
