package com.dortalio.kqtong.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.kqtong.broadcast.CommandReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.HashSet;
import java.util.Set;

/** Part J: the settings tab's exit row sends "exit" to CommandReceiver, which logs it (ActionService) and stops the background services. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void exitLogsItAndStopsTheServices() throws Exception {
		MainActivity m = TestSupport.loginToMain();
		ServiceController<NetListenerService> net = Robolectric.buildService(NetListenerService.class, Bg.started(NetListenerService.class)).create().startCommand(0, 1);
		TestSupport.click(m, R.id.main_qt_LinearLayout);
		ListView lv = (ListView) m.findViewById(R.id.rest_listView);
		TestSupport.click(TestSupport.row(lv, lv.getCount() - 1).findViewById(R.id.rest_main_exit));
		TestSupport.settle(50);

		Set<String> stopped = new HashSet<String>();
		for (Intent i; (i = shadowOf(Bg.app()).getNextStoppedService()) != null;)
			stopped.add(i.getComponent().getShortClassName());
		for (String s : new String[] { "TimerService", "UpPositionService", "UpOffLinePositionService", "UpOffLineDataService", "UpPictureService", "UpdatePointService" })
			assertTrue(s + " " + stopped, stopped.contains(".service." + s));
		Bg.run(ActionService.class);
		net.withIntent(Bg.started(NetListenerService.class)).startCommand(0, 2);
		assertTrue(shadowOf(net.get()).isStoppedBySelf());
		TestSupport.waitFor(() -> TestSupport.stored("Action").size() == 1);
		assertEquals("退出", TestSupport.stored("Action").get(0).getAsJsonObject().get("Action").getAsString());

		// an alarm already on its way after the exit starts nothing
		Bg.app().sendBroadcast(new Intent(Bg.app(), CommandReceiver.class).setAction("openservice"));
		TestSupport.settle(50);
		assertNull(Bg.started(TimerService.class));
	}
}
