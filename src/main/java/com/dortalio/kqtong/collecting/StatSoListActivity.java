/*
 * Shows an order list. initData sets the title and starts getRequestData, which loads items
 * through SoService in a background task while a progress dialog is showing. updateListView then
 * either attaches a new adapter for the first result or swaps the list in the existing one.
 */
package com.dortalio.kqtong.collecting;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.dortalio.entity.SoListItem;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.StatSoAdapter;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.webservice.SoService;

import java.util.ArrayList;

public class StatSoListActivity extends BaseActivity3 {
	ListView listView;
	Button query;
	StatSoAdapter adapter;
	ProgressDialog dialog;

	@Override
	public void findView() {
		setContentView(R.layout.collecting_stat_solist);
		listView = (ListView) findViewById(R.id.collecting_stat_solist_listView);
		query = (Button) findViewById(R.id.collecting_stat_solist_query);
		super.findView();
	}

	@Override
	public void setListenner() {
		// The query button is registered, yet this onClick passes every id, including the
		// button's, on to super.onClick.
		query.setOnClickListener(this);
		super.setListenner();
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("订单查询");
		getRequestData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			super.onClick(v);
			break;
		}

	}

	public void getRequestData() {
		new AsyncTask<String, Void, ArrayList<SoListItem>>() {

			@Override
			protected ArrayList<SoListItem> doInBackground(String... params) {
				ArrayList<SoListItem> list = SoService.getInstance(opcAplication)
						.getSoListItem(params[0], params[1]);
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<SoListItem> result) {
				super.onPostExecute(result);
				dialog.dismiss();
				updateListView(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is built once with its message and shown again on each later fetch.
				if (dialog == null) {
					dialog = new ProgressDialog(StatSoListActivity.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();
			}

		}.execute("1", "20");
	}

	protected void updateListView(ArrayList<SoListItem> result) {
		// The first result builds and attaches the adapter; later results replace its list and
		// notify the ListView.
		if (adapter == null) {
			adapter = new StatSoAdapter(this, result);
			listView.setAdapter(adapter);
		} else {
			adapter.setList(result);
			adapter.notifyDataSetChanged();
		}
	}
}
