package com.dortalio.kqtong.office;

import static com.dortalio.kqtong.office.SignTest.open;
import static com.dortalio.kqtong.office.SignTest.row;
import static com.dortalio.kqtong.office.SignTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dortalio.dao.NoticeDao;
import com.dortalio.entity.Notice;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.webservice.NoticeService;

import companyserver.CompanyServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Job 25: notices from the office tab; opening one marks it read. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.forgetAppSingletons();
		ReflectionHelpers.setStaticField(NoticeService.class, "noticeService", null);
	}

	@Test
	public void noticeOpensAndIsThenRead() {
		open(TestSupport.loginToMain(), "OA.Notice");
		final OfficeNoticeActivity a = TestSupport.next(OfficeNoticeActivity.class);
		until(() -> a.adapter != null);
		final Notice n = a.noticeList.get(0);
		assertEquals("关于国庆放假的通知", n.getCaption());
		NoticeDao dao = new NoticeDao(RuntimeEnvironment.getApplication());
		assertEquals("0", dao.getAllList().get(0).getStatus());

		View r = row(a.listView, 0);
		TestSupport.click(r.findViewById(R.id.office_notice_header_RelativeLayout));
		assertEquals(View.VISIBLE, r.findViewById(R.id.office_notice_header_webview).getVisibility());
		until(() -> n.getInfo() != null && !n.getInfo().isEmpty());
		assertTrue(n.getInfo().contains("10月1日"));
		assertEquals("1", dao.getAllList().get(0).getStatus());
		assertEquals("E001", CompanyServer.store().find("Notice", "N001").getAsJsonArray("ReadBy").get(0).getAsString());
	}
}
