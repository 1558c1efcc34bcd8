/*
 * Shows one daily report fetched by id from the "workrepserver" service, lets the user pick
 * another date to load that day's report, and saves edits back. initData stamps today's date and
 * calls getInfo, whose Find request reports to this activity's own before/after; choosing a date
 * runs getAllInfo (FindAll by employee and date) with its own callback, and the OK button runs
 * saveInfo. noteId is shared by all three paths: it is read from the intent, replaced by the date
 * lookup, cleared when a new date is picked, and given a fresh UUID on save if still null. One
 * ProgressDialog is created lazily and reused by every request.
 */
package com.dortalio.kqtong.office;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.pojo.Note;
import com.dortalio.request.FindAllNoteRequest;
import com.dortalio.request.SaveNoteRequest;
import com.dortalio.response.FindAllNoteResponse;
import com.dortalio.response.FindNoteResponse;
import com.dortalio.response.SaveResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class NoteLookActivity extends BaseActivity3 implements
		LoadDataFromServer {

	EditText info;
	TextView date;
	TextView employName;
	Button button;
	ProgressDialog dialog;

	String noteId;

	/**
	 * Today's date captured in initData; month is stored 1-based (Calendar.MONTH + 1), so
	 * onCreateDialog subtracts 1 again for the picker, e.g. March gives Calendar.MONTH 2, month 3,
	 * picker 2.
	 */
	int year;
	int day;
	int month;

	MyDatePickerDialog myDatePickerDialog;
	String employeId;

	@Override
	public void findView() {
		setContentView(R.layout.office_note_look);
		employName = (TextView) findViewById(R.id.office_note_look_name);
		info = (EditText) findViewById(R.id.office_note_look_info);
		date = (TextView) findViewById(R.id.office_note_look_date);
		button = (Button) findViewById(R.id.office_note_look_ok);
		super.findView();
	}

	@Override
	public void setListenner() {
		date.setOnClickListener(this);
		button.setOnClickListener(this);
		super.setListenner();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.office_note_look_ok:
			saveInfo();
			break;

		case R.id.office_note_look_date:
			showDialog(1);
			break;
		}
	}

	@Override
	public void initData() {
		super.initData();
		Intent intent = getIntent();
		// The employee id is only used by the date-based FindAll lookup in getAllInfo.
		employeId = intent.getStringExtra("EmployeId");
		// 当前日
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		this.month = month + 1;
		// The date text has no zero padding, e.g. month 3 and day 5 show as year-3-5; this exact
		// text is later sent as the doc date.
		date.setText(year + "-" + (this.month) + "-" + day);
		title.setText("日报明细");
		// getInfo's before() clears the date just set and after() refills it from the fetched
		// note, so a null response leaves the date empty.
		getInfo();
	}

	// 查找所选日期当天的日报并显示
	private void getAllInfo() {
		FindAllNoteRequest request = new FindAllNoteRequest();
		request.setServerName("workrepserver");
		request.setEmployeeId(employeId);
		request.setDocDate(date.getText().toString());
		request.setMethorName("FindAll");
		OpcLoadData<FindAllNoteResponse> loadData = new OpcLoadData<FindAllNoteResponse>(
				new LoadDataFromServer<FindAllNoteResponse>() {

					@Override
					public void before() {
						if (dialog == null) {
							dialog = new ProgressDialog(NoteLookActivity.this);
							dialog.setMessage("请稍等...");
						}
						dialog.show();
						// The editor is cleared up front so a day without a report ends up blank.
						info.setText("");
					}

					@Override
					public void after(FindAllNoteResponse t) {
						if (dialog.isShowing())
							dialog.dismiss();
						if (t != null) {
							FindAllNoteResponse reponse = t;
							ArrayList<Note> noteList = reponse.getResult();
							if (noteList != null && noteList.size() > 0) {
								// Only the first note returned for the day is shown, and its id
								// becomes noteId so a later save reuses that id.
								info.setText(noteList.get(0).getInfo());
								info.setSelection(noteList.get(0).getInfo()
										.length());
								noteId = noteList.get(0).getId();
							} else {
								// No report for that day: noteId stays null (cleared in
								// onDateSet), so saveInfo will generate a new id.
								info.setSelection(0);

							}
						}
					}
				}, opcAplication, "com.dortalio.response.FindAllNoteResponse");
		loadData.execute(request);
	}

	private void getInfo() {
		Intent intent = getIntent();
		noteId = intent.getStringExtra("NoteId");
		boolean isSelf = intent.getBooleanExtra("IsSelf", false);
		// Editing is only switched on for one's own report; otherwise the button and editor keep
		// their layout state.
		if (isSelf) {// 查看当前自己的日报，就可以进行编辑

			button.setVisibility(View.VISIBLE);
			info.setEnabled(true);
		}
		FindAllNoteRequest request = new FindAllNoteRequest();
		request.setServerName("workrepserver");
		request.setId(noteId);
		request.setMethorName("Find");
		// Passing this routes the Find result to this activity's before() and after(), which cast
		// it to FindNoteResponse.
		OpcLoadData<FindNoteResponse> loadData = new OpcLoadData<FindNoteResponse>(
				this, opcAplication, "com.dortalio.response.FindNoteResponse");
		loadData.execute(request);
	}

	@Override
	public void before() {
		if (dialog == null) {
			dialog = new ProgressDialog(NoteLookActivity.this);
			dialog.setMessage("请稍等...");
		}
		dialog.show();
		info.setText("");
		// The date is cleared too, unlike in getAllInfo, because the fetched note supplies its own
		// doc date.
		date.setText("");
	}

	@Override
	public void after(Object t) {
		if (dialog.isShowing())
			dialog.dismiss();
		if (t != null) {
			FindNoteResponse response = (FindNoteResponse) t;
			SaveNoteRequest note = response.getResult();
			if (note != null) {
				info.setText(note.getInfo());
				date.setText(note.getDocDate());
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog caches the dialog per id, so this runs on first show only; later shows reopen
		// the same picker seeded with today's date.
		myDatePickerDialog = new MyDatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// monthOfYear is 0-based, so 1 is added to match the format used in
						// initData.
						date.setText(year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth);
						// Clearing noteId before the lookup keeps a save on a day with no report
						// from reusing the previous note's id.
						noteId = null;
						getAllInfo();

					}
				}, year, month - 1, day);
		return myDatePickerDialog;
	}

	private class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context, OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}
	}
//保存/修改日报
	private void saveInfo() {
		SaveNoteRequest request = new SaveNoteRequest();
		request.setServerName("workrepserver");
		request.setAddress(opcAplication.address);
		request.setCity(opcAplication.city);
		request.setCounty(opcAplication.district);
		request.setProvince(opcAplication.province);
		request.setlAT(opcAplication.latitudeStr);
		request.setlON(opcAplication.longitudeStr);
		request.setInfo(info.getText().toString());
		// The generated id is kept in noteId, so saving again on the same screen sends the same
		// id.
		if (noteId == null) {
			noteId = UUID.randomUUID().toString();
		}
		request.setId(noteId);
		request.setDocDate(date.getText().toString());
		request.setMethorName("Save");

		OpcLoadData<SaveResponse> loadData = new OpcLoadData<SaveResponse>(
				new LoadDataFromServer<SaveResponse>() {

					@Override
					public void before() {
						// Shows the shared dialog only if an earlier request already created it.
						if (dialog != null && !dialog.isShowing())
							dialog.show();
					}

					@Override
					public void after(SaveResponse t) {
						if (dialog.isShowing())
							dialog.dismiss();
						if (t != null) {
							String returnString = t.getResult();
							// The server's result string "1" means success; any other value shows
							// the failure toast.
							showToast(returnString.equals("1") ? "成功" : "失败");
						}
					}
				}, opcAplication, "com.dortalio.response.SaveResponse");
		loadData.execute(request);

	}
}
