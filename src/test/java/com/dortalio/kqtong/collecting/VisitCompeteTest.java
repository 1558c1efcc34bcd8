package com.dortalio.kqtong.collecting;

import static com.dortalio.kqtong.collecting.VisitSupport.*;
import static org.junit.Assert.assertEquals;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VisitCompeteTest {
	@Before
	public void setUp() {
		TestSupport.server();
		fresh();
	}

	@After
	public void tearDown() {
		done();
	}

	/** Job 43: a competitor product added (visitserver/SaveCompete, InitStep again) joins the step's checklist, which is then saved done. */
	@Test
	public void addsCompetitorProduct() {
		TestSupport.loginToMain();
		VisitStepActivity hub = hub("P001");
		ActivityController<VisitCompeteActivity> c = tap(hub, "Visit.Compete", VisitCompeteActivity.class);
		assertEquals(1, c.get().firstProj.size());
		TestSupport.click(c.get(), R.id.visit_photo_add);
		leave(c);
		final VisitCompeteAddActivity add = open(VisitCompeteAddActivity.class).get();
		TestSupport.type(add, R.id.visit_photo_add_name, "康师傅绿茶");
		TestSupport.type(add, R.id.visit_photo_add_brand, "康师傅");
		TestSupport.click(add, R.id.top_one_button__ok);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		assertEquals("康师傅", stored("Compete", "Name", "康师傅绿茶").get("Brand").getAsString());
		c = open(VisitCompeteActivity.class);
		assertEquals(2, c.get().firstProj.size());
		assertEquals("康师傅绿茶", c.get().firstProj.get(1).getName());
		TestSupport.click(c.get(), R.id.visiting_top_next);
		leave(c);
		hub = hub("P001");
		assertEquals("已填报", status(hub, "Visit.Compete"));
		assertEquals(2, hub.currentMenuList.get(index(hub, "Visit.Compete")).getDot().size());
	}
}
