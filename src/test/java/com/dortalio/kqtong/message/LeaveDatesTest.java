package com.dortalio.kqtong.message;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** 请假 with no times picked: a leave that ends before it starts is refused. */
@RunWith(RobolectricTestRunner.class)
public class LeaveDatesTest {
	@Test
	public void leaveEndingBeforeItStartsIsRefused() {
		TestSupport.server();
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		final SendLeaveActivity a = TestSupport.start(SendLeaveActivity.class);
		TestSupport.waitFor(() -> "李娜".equals(a.zsNameTextView.getText().toString()));
		TestSupport.type(a, R.id.office_note_add_info, "家中有事");
		TestSupport.click(a, R.id.leave_endpickdate);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate yesterday = LocalDate.now().minusDays(1);
		d.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
		TestSupport.click(d.getButton(DialogInterface.BUTTON_POSITIVE));
		ShadowToast.reset();
		TestSupport.click(a.send);
		TestSupport.settle(300);
		assertEquals("开始不能大于结束", ShadowToast.getTextOfLatestToast());
		assertEquals(0, TestSupport.stored("Note").size());
	}
}
