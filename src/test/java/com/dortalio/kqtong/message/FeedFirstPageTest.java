package com.dortalio.kqtong.message;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.pojo.Dynamic;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import companyserver.CompanyServer;

/** The feed's first page after login is the 待办 tab's. */
@RunWith(RobolectricTestRunner.class)
public class FeedFirstPageTest {
	@Test
	public void firstPageHoldsOnlyToDoItems() {
		TestSupport.server();
		// a leave from 李娜 waiting for the admin's approval (待办) beside the seed notice (unread)
		String now = CompanyServer.store().now();
		CompanyServer.store().put("Note", JsonParser.parseString("{Id:N900,TaskId:N900,CorpId:C001,EmployeeId:E002,Employee:'李娜',RcvPsnId:E001,RcvPsn:'张伟',"
				+ "Typecode:'04',StatusCode:'01',Info:'家中有事',CreatedOn:'" + now + "',ModifiedOn:'" + now + "'}").getAsJsonObject());
		MainActivity m = TestSupport.loginToMain();
		final ExpandableListView list = (ExpandableListView) m.findViewById(R.id.message_list);
		TestSupport.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
		TestSupport.settle(300);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertEquals(1, a.getGroupCount());
		assertEquals("N900", ((Dynamic) a.getGroup(0)).getId());
		assertEquals("01", ((Dynamic) a.getGroup(0)).getStatusCode());
	}
}
