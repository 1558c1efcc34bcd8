package com.dortalio.kqtong.other;

import android.app.Activity;
import com.dortalio.kqtong.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeScratchTest {
	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void all() throws Exception {
		TestSupport.loginToMain();
		String[] names = { "position.PositionActivity", "collecting.DistributeListActivity", "collecting.DistributeListQueryActivity",
				"collecting.LinesVisitActivity", "collecting.VisitRestListActivity", "collecting.ClientManageActivity",
				"collecting.ClientVisitMotifyActivity", "collecting.StatDayVisitActivity", "collecting.StatEmployDayVisitActivity",
				"collecting.StatInvListActivity", "collecting.StatSoListActivity", "collecting.VisitInfoLookActivity",
				"office.NoteLookActivity", "office.NoteAddNextActivity", "office.OABoxActivty", "message.RenWuFormActivity",
				"message.SendMainRenwuActivity", "message.SendRenwuFormActivity", "message.SeclectLinkmanActivty",
				"message.SeclectLinkmanSingleActivty", "message.ZCSendActivity", "rest.AddClassmateCommit", "rest.AddOrgActivity",
				"MyTestActivity" };
		StringBuilder sb = new StringBuilder();
		for (String n : names) {
			try {
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName("com.dortalio.kqtong." + n);
				TestSupport.start(c);
				TestSupport.settle(1500);
				sb.append("OK ").append(n).append('\n');
			} catch (Throwable t) {
				sb.append("FAIL ").append(n).append(": ").append(t).append('\n');
				for (StackTraceElement e : t.getStackTrace()) if (e.getClassName().startsWith("com.dortalio")) { sb.append("    at ").append(e).append('\n'); }
				Throwable c = t.getCause(); while (c != null) { sb.append("  cause ").append(c).append('\n'); for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("com.dortalio")) { sb.append("    at ").append(e).append('\n'); } c = c.getCause(); }
			}
		}
		java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/remaining-smoke.txt"), sb.toString().getBytes("UTF-8"));
	}
}
