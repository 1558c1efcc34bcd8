package com.dortalio.kqtong.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.kqtong.service.GetAddressService;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Sign-out, visit summary and visit photos at a customer picked on each screen, saved and uploaded into that customer's visit. */
@RunWith(RobolectricTestRunner.class)
public class VisitStepsTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.forgetAppSingletons();
	}

	@Test
	public void signOutOutOfRangeWarnsAndIsUploadedWhenConfirmed() {
		Visits.option("IsOutRail", "1");
		Visits.at(31.2300, 121.5900, "张江路900号");
		ActivityController<YYVisitLeaveActivity> c = Visits.open(YYVisitLeaveActivity.class, null, "离店签退");
		Visits.pick(c, YYVisitLeaveActivity.class);
		Visits.runService(GetAddressService.class);
		final YYVisitLeaveActivity a = c.get();
		Visits.waitForAddress(a);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isCallBack;
			}
		});
		Visits.photo(a);
		TestSupport.click(a, R.id.visiting_top_next);
		assertTrue("range warning", a.edialog.isShowing() && !a.isFinishing());
		TestSupport.click(a.continueCommit);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		JsonObject step = Visits.upload(c, "P001", "Visit.Leave");
		assertEquals(1, step.getAsJsonArray("Image").size());
		assertEquals("张江路900号", Visits.visit("P001").get("LeaveAddr").getAsString());
	}

	@Test
	public void summaryIsUploadedWithVisitTypeAndPlan() {
		ActivityController<YYVisitZJActivity> c = Visits.open(YYVisitZJActivity.class, null, "拜访总结");
		Visits.pick(c, YYVisitZJActivity.class);
		final YYVisitZJActivity a = c.get();
		final Spinner type = (Spinner) a.findViewById(R.id.collecting_clientvisit_bffl);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return type.getAdapter() != null && type.getAdapter().getCount() == 2;
			}
		});
		type.setSelection(1);
		TestSupport.settle(100);
		TestSupport.type(a, R.id.collecting_clientvisit_bfzj, "客户要求补货");
		TestSupport.type(a, R.id.collecting_clientvisit_dbsx, "下周送货");
		TestSupport.click(a, R.id.visiting_top_next);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		JsonObject step = Visits.upload(c, "P001", "Visit.Summary");
		assertEquals("客户要求补货", step.get("Description").getAsString());
		JsonObject v = Visits.visit("P001");
		assertEquals("临时拜访", v.get("VisitType").getAsString());
		assertEquals("下周送货", v.get("NextPlan").getAsString());
	}

	@Test
	public void displayPhotosAreUploaded() {
		ActivityController<YYVisitPhotoActivity> c = Visits.open(YYVisitPhotoActivity.class, "Visit.Photo2", "陈列拍照");
		Visits.pick(c, YYVisitPhotoActivity.class);
		final YYVisitPhotoActivity a = c.get();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isCallBack;
			}
		});
		Visits.photo(a);
		Visits.photo(a);
		TestSupport.click(a, R.id.visiting_top_next);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		JsonObject step = Visits.upload(c, "P001", "Visit.Photo2");
		assertEquals(2, step.getAsJsonArray("Dot").get(0).getAsJsonObject().getAsJsonArray("Image").size());
	}
}
