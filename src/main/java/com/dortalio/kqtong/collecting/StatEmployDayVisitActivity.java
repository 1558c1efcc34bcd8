/*
 * Shows the visit records of one employee chosen on the day-visit statistics screen. initData
 * reads the employeeId, employeeName and type extras and puts the name and type on screen. It then
 * fetches that id's records through VisitService in a background task. The result goes to
 * updateListView, which builds the adapter once and swaps its list afterwards.
 */
package com.dortalio.kqtong.collecting;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalio.entity.EmployeeVisitData;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.StatDayEmpleyeeVisitAdapter;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.webservice.VisitService;

import java.util.ArrayList;

public class StatEmployDayVisitActivity extends BaseActivity3 {
	ListView listView;
	StatDayEmpleyeeVisitAdapter adapter;
	TextView textView;
	ArrayList<EmployeeVisitData> list;
	ProgressDialog dialog;
	String type = "本日拜访";

	@Override
	public void findView() {
		setContentView(R.layout.collecting_stat_dayvisitemploy);
		textView = (TextView) findViewById(R.id.collecting_stat_dayvisitemploy_name);
		listView = (ListView) findViewById(R.id.collecting_stat_dayvisitemploy_listView);
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
	}

	@Override
	public void initData() {
		super.initData();

		final String employeeId = this.getIntent().getStringExtra("employeeId");
		String employeeName = this.getIntent().getStringExtra("employeeName");
		type = this.getIntent().getStringExtra("type");
		title.setText(type);
		textView.setText(employeeName);
		new AsyncTask<String, Void, ArrayList<EmployeeVisitData>>() {

			@Override
			protected ArrayList<EmployeeVisitData> doInBackground(
					String... params) {
				// Runs off the main thread and also writes the list field there; the same list is
				// returned to onPostExecute.
				list = VisitService.getInstance(opcAplication)
						.getEmployeeVisitListByEmployeeId(params[0]);
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<EmployeeVisitData> result) {
				super.onPostExecute(result);
				// Unlike the other statistics screens, this one refreshes the list before
				// dismissing the progress dialog.
				updateListView(result);
				dialog.dismiss();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The message is set only when the dialog is first created; later fetches reuse
				// the dialog as it is.
				if (dialog == null) {
					dialog = new ProgressDialog(StatEmployDayVisitActivity.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();
			}

		}.execute(employeeId);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// No ids are handled here, so every click passes to super.onClick.
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * The first result creates and attaches the adapter; later results replace its list and notify
	 * the ListView.
	 */
	void updateListView(ArrayList<EmployeeVisitData> list) {
		if (adapter == null) {
			adapter = new StatDayEmpleyeeVisitAdapter(this, list);
			listView.setAdapter(adapter);
		} else {
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
	}
}
