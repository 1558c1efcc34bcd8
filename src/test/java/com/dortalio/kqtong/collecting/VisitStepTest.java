package com.dortalio.kqtong.collecting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.dortalio.kqtong.collecting.VisitSupport.*;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.myview.SecnodProjectView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VisitStepTest {
	@Before
	public void setUp() {
		TestSupport.server();
		fresh();
	}

	@After
	public void tearDown() {
		done();
	}

	/** Job 40, 42: the hub's steps walked with Next from sign-in to the asset check, each saved in SQLite and shown done; the hub refuses leaving while the required leave step is open. */
	@Test
	public void walksStepsWithNext() {
		TestSupport.loginToMain();
		VisitStepActivity hub = hub("P001");
		assertEquals("华联超市(张江店)", hub.title.getText().toString());
		ActivityController<VisitSignActivity> sign = tap(hub, "Visit.Sign", VisitSignActivity.class);
		TestSupport.click(sign.get(), R.id.visiting_top_next);
		leave(sign);
		ActivityController<VisitDisplayActivity> display = open(VisitDisplayActivity.class);
		TestSupport.click(display.get(), R.id.visiting_top_next);
		assertEquals("饮料排面整齐不能为空", ShadowToast.getTextOfLatestToast());
		TestSupport.click(((SecnodProjectView) display.get().secnod.getChildAt(0)).getCheckBox());
		TestSupport.click(display.get(), R.id.visiting_top_next);
		leave(display);
		ActivityController<VisitPhotoActivity> photo = open(VisitPhotoActivity.class);
		TestSupport.click(photo.get(), R.id.visiting_top_next);
		leave(photo);
		ActivityController<ClientInvUpActivity> inv = open(ClientInvUpActivity.class);
		leave(inv);
		ActivityController<VisitAssetActivity> asset = tap(hub, "Visit.Asset", VisitAssetActivity.class);
		TestSupport.click(asset.get(), R.id.visiting_top_next);
		leave(asset);
		TestSupport.click(hub, R.id.top_one_button_back);
		assertEquals("带*标志的拜访项必须填写", ShadowToast.getTextOfLatestToast());
		assertFalse(hub.isFinishing());
		hub = hub("P001");
		for (String f : new String[] { "Visit.Sign", "Visit.Display", "Visit.Photo", "Visit.Asset" })
			assertEquals(f, "已填报", status(hub, f));
	}
}
