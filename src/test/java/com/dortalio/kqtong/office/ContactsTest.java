package com.dortalio.kqtong.office;

import static com.dortalio.kqtong.office.SignTest.open;
import static com.dortalio.kqtong.office.SignTest.row;
import static com.dortalio.kqtong.office.SignTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 24: the company directory and one contact. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	ContactsActivity list;

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.forgetAppSingletons();
		open(TestSupport.loginToMain(), "OA.AddressList");
		list = TestSupport.next(ContactsActivity.class);
		until(() -> list.adapter != null);
	}

	@Test
	public void directoryOpensAColleagueToCall() {
		assertEquals(2, list.contactsList.size());
		assertEquals("李娜", list.contactsList.get(1).getName());
		TestSupport.click(row(list.listView, 1).findViewById(R.id.office_contacts_list_item_RelativeLayout));
		final ContactLookActivity look = TestSupport.next(ContactLookActivity.class);
		until(() -> look.c != null);
		assertEquals("13900000002", look.mobilePhone.getText().toString());
		assertEquals("销售经理", look.job.getText().toString());
		TestSupport.click(look, R.id.office_look_contacts_tel);
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000002", call.getDataString());
	}

	@Test
	public void searchWithoutMatchSaysSo() {
		TestSupport.type(list, R.id.office_contacts_edittext, "王五");
		TestSupport.click(list, R.id.office_contacts_search);
		until(() -> "未找到匹配的通讯录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.contactsList.size());
	}
}
