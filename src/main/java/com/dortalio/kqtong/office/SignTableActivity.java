/*
 * Shows a paged weekly attendance table, fetched from the "GetCheckingTable" call on
 * "reportserver" 20 rows at a time and filtered by the search box. The week is held in docDateMin
 * and docDateMax. initData sets them from the current time, the week buttons shift both by seven
 * days, and the date picker opened from the title resets them around the chosen day. Every fetch
 * goes through getList, and the reply is handled in after(), where isFresh decides whether
 * signList is cleared and pageIndex counts the pages loaded. Tapping a non-empty day cell opens
 * CheckOnWorkActivity for that employee and day.
 */
package com.dortalio.kqtong.office;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.kqtong.office.adapter.SignTableAdapter;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.SignTableHeader;
import com.dortalio.request.FindSignTableRequest;
import com.dortalio.response.FindSignTableResponse;
import com.dortalio.util.AllDate;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SignTableActivity extends BaseActivity3 implements
		LoadDataFromServer {

	XListView listView;
	Button preWeek;
	Button nextWeek;
	Button search;
	EditText editView;
	ProgressDialog dialog;
	SignTableAdapter adapter;
	// 已加载的页数，请求时取下一页
	int pageIndex = 0;
	/**
	 * Set by every action that restarts at page one. after() clears signList on the next non-null
	 * reply and then resets this flag, so new rows replace the old ones instead of being appended.
	 */
	boolean isFresh;

	// 当前年月日
	int year, month, day;
	/**
	 * Counts handled onDateSet calls so the double call on some Android versions can be filtered
	 * out in MyOnDateSetListener.
	 */
	private int count;

	// 判断进度条是否只显示一次
	boolean isFirst = true;
	/**
	 * Only the pull-to-refresh and load-more handlers check this flag. Search and week changes send
	 * a request regardless.
	 */
	boolean isRequesting = false;
	SimpleDateFormat format = new SimpleDateFormat("MM.dd");

	// 起始时间，结束时间
	String docDateMin;
	String docDateMax;
	/**
	 * Holds the rows of every page loaded so far and is handed to the adapter in updateListView.
	 */
	List<SignTableHeader> signList = new ArrayList<SignTableHeader>();
	
	MyOnDateSetListener myOnDateSetListener = new MyOnDateSetListener();

	

	@Override
	public void findView() {
		setContentView(R.layout.activity_signtable);
		this.listView = (XListView) findViewById(R.id.sign_table_listView);
		this.editView = (EditText) findViewById(R.id.sign_table_edittext);
		this.nextWeek = (Button) findViewById(R.id.signtable_nextweek);
		this.preWeek = (Button) findViewById(R.id.signtable_preweek);
		this.search = (Button) findViewById(R.id.sign_table_search);
		// Enables the load-more footer, which leads to onLoadMore below.
		listView.setPullLoadEnable(true);
		super.findView();
	}

	@Override
	public void setListenner() {
		title.setOnClickListener(this);
		preWeek.setOnClickListener(this);
		nextWeek.setOnClickListener(this);
		search.setOnClickListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (!isRequesting) {
					// A refresh starts again from page one and marks the next reply to replace
					// signList.
					pageIndex = 0;
					isFresh = true;
					getList();
				}
			}

			@Override
			public void onLoadMore() {
				if (!isRequesting) {
					// Load-more keeps pageIndex, so it asks for the page after the last non-empty
					// one.
					getList();
				}
			}
		});
		editView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only Enter on key-down triggers a search. Returning false lets the key event
				// carry on to other handlers.
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// The search runs only while imm.isActive() reports true; otherwise Enter does
					// nothing here.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						pageIndex = 0;
						isFresh = true;
						isFirst = true;
						getList();
					}

				}
				return false;
			}
		});
		super.setListenner();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.signtable_nextweek:
			isFirst = true;
			pageIndex = 0;
			isFresh = true;
			// Both ends move together, so the range keeps its seven-day span. isFirst makes
			// before() show the progress dialog again.
			docDateMin = AllDate.getDateByXDateXDay(docDateMin, 7);
			docDateMax = AllDate.getDateByXDateXDay(docDateMax, 7);
			// The title keeps everything from index 5 of each date, with '-' turned into '.',
			// followed by the table label.
			title.setText(docDateMin.substring(5).replace("-", ".") + "~"
					+ docDateMax.substring(5).replace("-", ".") + "考勤表");
			getList();
			break;
		case R.id.signtable_preweek:
			isFirst = true;
			pageIndex = 0;
			isFresh = true;
			docDateMin = AllDate.getDateByXDateXDay(docDateMin, -7);
			docDateMax = AllDate.getDateByXDateXDay(docDateMax, -7);
			title.setText(docDateMin.substring(5).replace("-", ".") + "~"
					+ docDateMax.substring(5).replace("-", ".") + "考勤表");
			getList();
			break;
		case R.id.unvisit_top_title:
			// The dialog for id 1111 is built in onCreateDialog.
			showDialog(1111);
			break;
		case R.id.sign_table_search:
			pageIndex = 0;
			isFresh = true;
			isFirst = true;
			getList();
			break;

		// Each day column maps to an offset from docDateMin: amday1 uses it as is, amday2 through
		// amday6 add 1 to 5 days, and amday7 uses docDateMax. An empty cell opens nothing, and the
		// cell's tag carries the employee string.
		case R.id.sign_table_item_amday1:

			TextView txt1 = (TextView) v;
			if (!txt1.getText().toString()
					.equals("")) {
				String docdate1 = docDateMin;
				String employee1 = (String) v.getTag();
				lookInfo(docdate1, employee1);
			}

			break;
		case R.id.sign_table_item_amday2:

			TextView txt2 = (TextView) v;
			if (!txt2.getText().toString()
					.equals("")) {
				String docdate2 = AllDate.getDateByXDateXDay(docDateMin, 1);
				String employee2 = (String) v.getTag();
				lookInfo(docdate2, employee2);
			}

			break;
		case R.id.sign_table_item_amday3:

			TextView txt3 = (TextView) v;
			if (!txt3.getText().toString()
					.equals("")) {
				String docdate3 = AllDate.getDateByXDateXDay(docDateMin, 2);
				String employee3 = (String) v.getTag();
				lookInfo(docdate3, employee3);
			}

			break;
		case R.id.sign_table_item_amday4:

			TextView txt4 = (TextView) v;
			if (!txt4.getText().toString()
					.equals("")) {
				String docdate4 = AllDate.getDateByXDateXDay(docDateMin, 3);
				String employee4 = (String) v.getTag();
				lookInfo(docdate4, employee4);
			}

			break;
		case R.id.sign_table_item_amday5:

			TextView txt5 = (TextView) v;
			if (!txt5.getText().toString()
					.equals("")) {
				String docdate5 = AllDate.getDateByXDateXDay(docDateMin, 4);
				String employee5 = (String) v.getTag();
				lookInfo(docdate5, employee5);
			}

			break;
		case R.id.sign_table_item_amday6:

			TextView txt6 = (TextView) v;
			if (!txt6.getText().toString()
					.equals("")) {
				String docdate6 = AllDate.getDateByXDateXDay(docDateMin, 5);
				String employee6 = (String) v.getTag();
				lookInfo(docdate6, employee6);
			}

			break;

		case R.id.sign_table_item_amday7:

			TextView txt7 = (TextView) v;
			if (!txt7.getText().toString()
					.equals("")) {
				String docdate7 = docDateMax;
				String employee7 = (String) v.getTag();
				lookInfo(docdate7, employee7);
			}

			break;

		}
	}

	/**
	 * Passes the date, the employee and the caller's name to CheckOnWorkActivity, then fades
	 * between the screens.
	 */
	private void lookInfo(String docdate, String employee) {
		Intent intent = new Intent(this, CheckOnWorkActivity.class);
		intent.putExtra("DocDate", docdate);
		intent.putExtra("Employee", employee);
		intent.putExtra("Activity", "SignTableActivity");
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public void initData() {
		super.initData();
		Calendar c = Calendar.getInstance();
		this.year = c.get(Calendar.YEAR);
		this.month = c.get(Calendar.MONTH);
		this.day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar months are 0-based, so month is stored 1-based here; onCreateDialog subtracts 1
		// again.
		this.month += 1;
		docDateMin = AllDate.getMonDateByStr(AllDate.getCurrentTime());
		docDateMax = AllDate.getSunDateByStr(AllDate.getCurrentTime());
		title.setText(docDateMin.substring(5).replace("-", ".") + "~"
				+ docDateMax.substring(5).replace("-", ".") + "考勤表");
		getList();
	}

	private void getList() {
		// Blocks pull-refresh, load-more and the week buttons until after() clears the flag and
		// re-enables them.
		isRequesting = true;
		preWeek.setClickable(false);
		nextWeek.setClickable(false);
		FindSignTableRequest requst = new FindSignTableRequest();
		requst.setSearchText(editView.getText().toString().trim());
		requst.setServerName("reportserver");
		requst.setMethorName("GetCheckingTable");
		// Server pages are 1-based. With no page loaded, "1" is requested; after two non-empty
		// pages, "3".
		requst.setPageIndex((pageIndex + 1) + "");
		requst.setPageSize("20");
		requst.setDocDateMin(docDateMin);
		requst.setDocDateMax(docDateMax);
		new OpcLoadData<FindSignTableResponse>(this, opcAplication,
				"com.dortalio.response.FindSignTableResponse").execute(requst);
	}

	private void updateListView() {
		// The adapter is built on the first call; later calls hand it signList again and notify
		// it. listView.onUpDate() runs in both cases.
		if (adapter == null) {
			adapter = new SignTableAdapter(this, signList);
			listView.setAdapter(adapter);
		} else {
			adapter.setTableList(signList);
			adapter.notifyDataSetChanged();
		}
		listView.onUpDate();
	}

	@Override
	public void before() {
		// One ProgressDialog is created lazily and reused for every request.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		// The dialog shows only for requests started with isFirst set (first load, search, week
		// change, date pick). Pull-refresh and load-more leave it false, so they show no dialog.
		if (isFirst) {
			dialog.show();
			isFirst = false;
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void after(Object t) {
		// The state is reset whether the reply succeeded or not.
		isRequesting = false;
		preWeek.setClickable(true);
		nextWeek.setClickable(true);
		// Skips dismissing while the activity is finishing.
		if (dialog.isShowing() && !isFinishing()) {
			dialog.dismiss();
		}
		if (t != null) {
			FindSignTableResponse response = (FindSignTableResponse) t;
			List<SignTableHeader> list = response.getResult();
			// Clearing happens only on a non-null reply, so a failed refresh keeps the old rows
			// and isFresh stays set for the next success.
			if (isFresh) {
				isFresh = false;
				signList.clear();
			}
			// pageIndex advances only on a non-empty page; after an empty page, load-more asks for
			// the same page again.
			if (list != null && list.size() > 0) {
				signList.addAll(list);
				++pageIndex;
			}
			updateListView();
		} else {
			// A null reply leaves signList unchanged and only calls onUpDate on the list.
			listView.onUpDate();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1111:
			// month was stored 1-based, so it is converted back to the picker's 0-based month.
			return new DatePickerDialog(this, myOnDateSetListener, year,
					month - 1, day);
		}
		return null;
	}

	private class MyOnDateSetListener implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// Android 4.1 to 4.4 fire onDateSet twice per selection (on OK and again as the dialog
			// stops), so there only every other call is handled; elsewhere each call is a selection.
			if (count > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				// Second call of a pair on those versions: it is swallowed and the counter is
				// reset for the next selection.
				count = 0;
			} else {

				count++;
				// The picker month is 0-based, so 1 is added. Parts are not zero-padded: month
				// index 2 and day 5 give "-3-5" after the year.
				String time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				docDateMin = AllDate.getMonDateByStr(time);
				docDateMax = AllDate.getSunDateByStr(time);

				title.setText(docDateMin.substring(5).replace("-", ".") + "~"
						+ docDateMax.substring(5).replace("-", ".") + "考勤表");

				pageIndex = 0;
				isFresh = true;
				isFirst = true;
				getList();
			}

		}
	}

}
