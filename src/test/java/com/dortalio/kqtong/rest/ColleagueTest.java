package com.dortalio.kqtong.rest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalio.kqtong.*;
import com.dortalio.kqtong.office.ContactsActivity;
import com.dortalio.pojo.Contracts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 66: inviting a colleague from the phone's contacts; the company's departments. */
@RunWith(RobolectricTestRunner.class)
public class ColleagueTest {
	@Before
	public void setUp() {
		Rest.server();
	}

	static RoboCursor cursor(String[] columns, Object[]... rows) {
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList(columns));
		c.setResults(rows);
		return c;
	}

	static boolean listed(ListView lv, String name) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (a.getItem(i) instanceof Contracts && name.equals(((Contracts) a.getItem(i)).getName()))
				return true;
		return false;
	}

	@Test
	public void invitedColleagueShowsInDirectory() {
		// the phone's address book holds one person
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(ContactsContract.Contacts.CONTENT_URI,
				cursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, new Object[] { "7", "王小明" }));
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				cursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, new Object[] { "13700000009" }));
		MainActivity m = TestSupport.loginToMain();
		final AddClassmateActivity a = Rest.open(m, "AddPerson", AddClassmateActivity.class);
		final ListView lv = (ListView) a.findViewById(R.id.rest_addclassmate_listView);
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		View row = TestSupport.row(lv, 0);
		assertEquals("王小明", ((TextView) row.findViewById(R.id.addclassmate_listview_name)).getText().toString());
		TestSupport.click(row.findViewById(R.id.addclassmate_button_add));
		AddClassmateCommit c = TestSupport.next(AddClassmateCommit.class);
		TestSupport.type(c, R.id.addclassmate_commit_username, "王小明");
		TestSupport.type(c, R.id.addclassmate_commit_mobilePhone, "1370000000");
		TestSupport.click(c, R.id.addclassmate_commit_ok);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		TestSupport.type(c, R.id.addclassmate_commit_mobilePhone, "13700000009");
		TestSupport.click(c, R.id.addclassmate_commit_male);
		TestSupport.click(c, R.id.addclassmate_commit_ok);
		Rest.toast("成功");
		ContactsActivity d = TestSupport.start(ContactsActivity.class);
		final ListView dl = (ListView) d.findViewById(R.id.office_contacts_listView);
		TestSupport.waitFor(() -> listed(dl, "王小明"));
		assertTrue(listed(dl, "张伟"));
	}

	@Test
	public void departmentsAreListedAndSearched() {
		TestSupport.loginToMain();
		// RestMain's department row: new Intent(activity, OrgListActivity.class)
		OrgListActivity o = TestSupport.start(OrgListActivity.class);
		TestSupport.waitFor(() -> o.orgNames.contains("销售一部"));
		TestSupport.type(o, R.id.rest_orglist_edittext, "不存在的部门");
		TestSupport.click(o, R.id.rest_orglist_search);
		TestSupport.waitFor(() -> o.orgNames.isEmpty());
	}
}
