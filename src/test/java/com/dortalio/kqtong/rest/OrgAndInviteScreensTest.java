package com.dortalio.kqtong.rest;

import static org.junit.Assert.*;

import com.dortalio.kqtong.MyTestActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Part I, settings screens no menu opens: new department, the invitation form's refusal of a nameless colleague, the developer's test screen. */
@RunWith(RobolectricTestRunner.class)
public class OrgAndInviteScreensTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.loginToMain();
	}

	@Test
	public void screensOpenAndInviteNeedsAName() {
		AddOrgActivity o = TestSupport.start(AddOrgActivity.class);
		assertEquals("新增部门", o.title.getText().toString());
		assertEquals("提交", o.topButton.getText().toString());
		AddClassmateCommit c = TestSupport.start(AddClassmateCommit.class);
		TestSupport.type(c, R.id.addclassmate_commit_mobilePhone, "13700000009");
		TestSupport.click(c, R.id.addclassmate_commit_ok);
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(2, TestSupport.stored("Employee").size());
		assertFalse(TestSupport.start(MyTestActivity.class).isFinishing());
	}
}
