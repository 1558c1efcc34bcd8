package com.dortalio.kqtong.office;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dortalio.dao.OADao;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.pojo.Note;
import com.dortalio.request.SaveNoteRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import companyserver.CompanyServer;

/** Part I, office screens no menu opens: one work report viewed and edited, the draft box. */
@RunWith(RobolectricTestRunner.class)
public class NoteScreensTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.loginToMain();
	}

	@Test
	public void workReportIsEditedAndDraftBoxListsAndClears() {
		// the employee's work report sent earlier (workrepserver/Save keeps it so)
		CompanyServer.store().put("Note", JsonParser.parseString("{\"Id\":\"N1\",\"CorpId\":\"C001\",\"EmployeeId\":\"E001\",\"Employee\":\"张伟\","
				+ "\"Typecode\":\"10\",\"Info\":\"拜访3家\",\"DocDate\":\"2024-03-04\",\"RcvPsnId\":\"E002\"}").getAsJsonObject());
		final NoteLookActivity n = TestSupport.start(NoteLookActivity.class, new Intent(RuntimeEnvironment.getApplication(), NoteLookActivity.class)
				.putExtra("NoteId", "N1").putExtra("IsSelf", true).putExtra("EmployeId", "E001"));
		TestSupport.waitFor(() -> "拜访3家".equals(n.info.getText().toString()));
		assertEquals("2024-03-04", n.date.getText().toString());
		assertEquals(View.VISIBLE, n.button.getVisibility());
		TestSupport.type(n, R.id.office_note_look_info, "拜访4家");
		ShadowToast.reset();
		TestSupport.click(n, R.id.office_note_look_ok);
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		JsonObject saved = CompanyServer.store().find("Note", "N1");
		assertEquals("拜访4家", saved.get("Info").getAsString());
		assertEquals("10", saved.get("Typecode").getAsString());

		// a task draft kept on the phone (as the compose forms keep them in OADao)
		Note d = new Note();
		d.setoAId("D1");
		d.setEmployeeId("E001");
		d.setDocType("02");
		d.setInfo("盘点库存");
		d.setCreateTime("2024-03-04 10:00:00");
		d.setNoteSave(new SaveNoteRequest());
		new OADao(RuntimeEnvironment.getApplication()).saveOrUpdate(d);
		final OABoxActivty box = TestSupport.start(OABoxActivty.class);
		TestSupport.waitFor(() -> box.noteList.size() == 1);
		// a row opens the draft's form with its id
		TestSupport.click(TestSupport.row(box.listView, 1));
		Intent form = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(com.dortalio.kqtong.message.SendRenwuActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("D1", form.getStringExtra("OAId"));
		TestSupport.click(box, R.id.top_one_button__ok);
		TestSupport.waitFor(() -> box.noteList.isEmpty());
		assertNull(new OADao(RuntimeEnvironment.getApplication()).findNoteById("D1").getoAId());
	}
}
