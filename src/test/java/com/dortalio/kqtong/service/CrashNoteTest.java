package com.dortalio.kqtong.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.dortalio.kqtong.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An uncaught exception is kept (CrashHandler) and sent at the next alarm (UpOffLinePositionService, userserver/LogError). */
@RunWith(RobolectricTestRunner.class)
public class CrashNoteTest {
	@Test
	public void uncaughtExceptionIsSentAtTheNextAlarm() throws Exception {
		TestSupport.server();
		TestSupport.loginToMain();
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("坏了");
		});
		worker.start();
		worker.join();
		Bg.fire("openservice");
		Bg.run(UpOffLinePositionService.class);
		TestSupport.waitFor(() -> TestSupport.stored("Error").size() == 1);
		JsonObject e = TestSupport.stored("Error").get(0).getAsJsonObject();
		assertTrue(e.get("Info").getAsString().startsWith("java.lang.IllegalStateException: 坏了"));
		assertEquals(Build.MODEL, e.get("MobileModel").getAsString());
		assertEquals("E001", e.get("EmployeeId").getAsString());
	}
}
