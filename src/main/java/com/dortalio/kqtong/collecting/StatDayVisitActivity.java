/*
 * Shows per-employee visit statistics for a day or a month, as chosen by the "type" extra, and
 * opens one employee's detail when a row is tapped. initData reads the type, writes today's date
 * into the date label and starts a background fetch through VisitService. The result is kept in
 * dayVisitItemList and handed to the adapter by updateListView. Tapping the date label opens a
 * managed dialog from onCreateDialog: a full date picker for daily stats, or for "本月拜访" a picker
 * whose day field showDateDialog hides.
 */
package com.dortalio.kqtong.collecting;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalio.entity.DayVisitItem;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.StatDayVisitAdapter;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.webservice.VisitService;

import java.util.ArrayList;
import java.util.Calendar;

public class StatDayVisitActivity extends BaseActivity3 implements
		AdapterView.OnItemClickListener {
	ListView listView;
	Button search;
	EditText editText;
	StatDayVisitAdapter adapter;
	ProgressDialog dialog;
	ArrayList<DayVisitItem> dayVisitItemList;
	TextView date;
	/**
	 * This is only a default; initData replaces it with the intent's "type" extra, and every later
	 * branch compares it against "本月拜访".
	 */
	String type = "本日拜访";
	/**
	 * Held in a field so that showDateDialog can reach the monthly picker while onCreateDialog is
	 * still building it.
	 */
	MyDatePickerDialog myDatePickerDialog;
	/**
	 * year, month and day are set once in initData and are not changed by picking a date; month is
	 * kept 1-based, so the pickers are opened with month - 1.
	 */
	int year;
	int month;
	int day;

	@Override
	public void findView() {
		setContentView(R.layout.collecting_stat_dayvisit);
		listView = (ListView) findViewById(R.id.collecting_stat_dayvisit_listView);
		search = (Button) findViewById(R.id.collecting_stat_dayvisit_search);
		editText = (EditText) findViewById(R.id.collecting_stat_dayvisit_EditText);
		date = (TextView) findViewById(R.id.collecting_stat_dayvisit_date);

		super.findView();
	}

	@Override
	public void setListenner() {
		listView.setOnItemClickListener(this);
		back.setOnClickListener(this);
		search.setOnClickListener(this);
		date.setOnClickListener(this);
		super.setListenner();
	}

	@Override
	public void initData() {
		super.initData();

		type = this.getIntent().getStringExtra("type");
		title.setText(type);
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is 0-based. For example, MONTH 2 becomes 3 here, shows as "-3" in the
		// label, and goes back to the picker as 3 - 1 = 2.
		month++;
		// Monthly stats show "year-month", and every other type shows "year-month-day" with no
		// zero padding, so month 3 and day 5 end the label in "-3-5".
		if (type.equals("本月拜访")) {
			date.setText(new StringBuilder().append(year).append("-")
					.append(month));
		} else {
			date.setText(new StringBuilder().append(year).append("-")
					.append(month).append("-").append(day));

		}

		// The two execute arguments arrive as params[0] and params[1] and go straight to
		// getDayVisitData; the date label's text is not sent.
		new AsyncTask<String, Void, ArrayList<DayVisitItem>>() {

			@Override
			protected ArrayList<DayVisitItem> doInBackground(String... params) {
				ArrayList<DayVisitItem> list = VisitService.getInstance(
						opcAplication).getDayVisitData(params[0], params[1]);
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<DayVisitItem> result) {

				super.onPostExecute(result);
				// Stored before the list is refreshed so that onItemClick indexes the same list
				// the adapter displays.
				dayVisitItemList = result;

				dialog.dismiss();
				updateListView(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The progress dialog is created on the first fetch and reused after that.
				if (dialog == null)
					dialog = new ProgressDialog(StatDayVisitActivity.this);
				dialog.setMessage("请稍等...");
				dialog.show();
			}

		}.execute("", "");
	}

	protected void updateListView(ArrayList<DayVisitItem> result) {
		if (adapter == null) {
			adapter = new StatDayVisitAdapter(this, result);
			listView.setAdapter(adapter);
		} else {
			adapter.setList(result);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the date label is handled here; clicks on back and search, also registered on this
		// activity, reach only super.onClick.
		switch (v.getId()) {

		case R.id.collecting_stat_dayvisit_date:
			// Ids 1 and 2 select the daily and monthly pickers in onCreateDialog. showDialog calls
			// onCreateDialog only the first time for each id and then reshows the cached dialog.
			if (type.equals("本月拜访")) {
				showDialog(2);
			} else {
				showDialog(1);
			}
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the position of the tapped row.
		DayVisitItem dayVisitItem = dayVisitItemList.get(arg2);
		Intent intent = new Intent(this, StatEmployDayVisitActivity.class);
		intent.putExtra("employeeId", dayVisitItem.getEmployId());
		intent.putExtra("employeeName", dayVisitItem.getEmployName());
		intent.putExtra("type", type);
		startActivity(intent);
		// This screen finishes once the detail activity starts, so it is not kept beneath it.
		this.finish();
	}

	/**
	 * Adds nothing to DatePickerDialog; its own type marks the monthly picker that is kept in
	 * myDatePickerDialog.
	 */
	private class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context, OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is 0-based, so adding 1 restores the label's 1-based
							// month; the year parameter shadows the field, which keeps its
							// initData value.
							date.setText(new StringBuilder().append(year)
									.append("-").append(monthOfYear + 1)
									.append("-").append(dayOfMonth)

							);
						}
					}, year, month - 1, day);
			break;
		case 2:
			myDatePickerDialog = new MyDatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Writes only the year and month and drops the picked day.
							date.setText(new StringBuilder().append(year)
									.append("-").append(monthOfYear + 1));
						}
					}, year, month - 1, day);
			// Runs while the dialog is being built, before it is first shown, and only once
			// because the dialog is cached per id.
			showDateDialog();
			dialog = myDatePickerDialog;
			break;
		}
		return dialog;

	}

	/**
	 * A depth-first search over the view tree that returns the first DatePicker it finds, or null
	 * when group is null or holds none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	// Hides the day field of the picker, using the view layout of the device model / SDK level.
	public void showDateDialog() {
		// Each branch walks fixed child indexes of the picker's view tree and hides one child; the
		// index used depends on the device model and the SDK level.
		if (myDatePickerDialog.getDatePicker() != null) {
			// Build.VERSION.SDK holds the SDK level as a string, so it is parsed here to compare
			// with 8.
			int version = Integer.valueOf(Build.VERSION.SDK);
			// For this one model string, the hidden view is child 4 of the second child of the
			// picker's first child.
			if ("MEIZU MX".equals(Build.MODEL)) {
				if (myDatePickerDialog.getDatePicker().getChildAt(0) != null) {
					if (((ViewGroup) myDatePickerDialog.getDatePicker()
							.getChildAt(0)).getChildAt(1) != null) {
						if (((ViewGroup) ((ViewGroup) myDatePickerDialog
								.getDatePicker().getChildAt(0)).getChildAt(1))
								.getChildAt(4) != null) {
							((ViewGroup) ((ViewGroup) myDatePickerDialog
									.getDatePicker().getChildAt(0))
									.getChildAt(1)).getChildAt(4)
									.setVisibility(View.GONE);
						}
					}
				}

			} else {
				if (version > 8) {
					try {
						if (myDatePickerDialog.getDatePicker().getChildAt(0) != null) {
							if (((ViewGroup) myDatePickerDialog
									.getDatePicker().getChildAt(0))
									.getChildAt(0) != null) {
								if (((ViewGroup) ((ViewGroup) myDatePickerDialog
										.getDatePicker().getChildAt(0))
										.getChildAt(0)).getChildAt(0) != null) {
									((ViewGroup) ((ViewGroup) myDatePickerDialog
											.getDatePicker().getChildAt(0))
											.getChildAt(0)).getChildAt(2)
											.setVisibility(View.GONE);
								}
							}
						}
					} catch (Exception e) {
						// Any exception thrown by the walk above, such as a child that is not a
						// ViewGroup, falls back to hiding child 2 of the picker's first child, the
						// same target used for SDK 8 and below.
						e.printStackTrace();
						if (myDatePickerDialog.getDatePicker().getChildAt(0) != null) {
							if (((ViewGroup) myDatePickerDialog.getDatePicker()
									.getChildAt(0)).getChildAt(2) != null) {
								((ViewGroup) myDatePickerDialog.getDatePicker()
										.getChildAt(0)).getChildAt(2)
										.setVisibility(View.GONE);
							}
						}
					}
				} else {
					if (myDatePickerDialog.getDatePicker().getChildAt(0) != null) {
						if (((ViewGroup) myDatePickerDialog.getDatePicker()
								.getChildAt(0)).getChildAt(2) != null) {
							((ViewGroup) myDatePickerDialog.getDatePicker()
									.getChildAt(0)).getChildAt(2).setVisibility(
									View.GONE);
						}
					}

				}
			}
		}

	}

}
