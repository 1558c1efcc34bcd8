/*
 * Finds customer points by a search text, pages through them and starts a store-visit record for
 * one of them under a chosen plan. getData calls PointService.findByNameOrTelOrLink2 in the
 * background with a text fixed in onPreExecute and page pageIndex + 1. The search button and Enter
 * set isChange so that the result replaces pointList, while stopping a scroll at the bottom
 * appends the next page. onResume reads the plan id, code and name from the launching intent, and
 * these go with the tapped point to ClientStoreAddActivity. Other taps dial the point's phone,
 * open plan selection or return to CollectionMainActivity.
 */
package com.dortalio.kqtong.collecting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.entity.Point;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.ClientManageAdapter;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.webservice.PointService;

import java.util.ArrayList;

public class ClientStoreChoiceActivity extends BaseActivity3 {
	ListView listView;
	Button search;
	EditText edit;
	ArrayList<Point> pointList = new ArrayList<Point>();
	ClientManageAdapter adapter;
	ProgressDialog dialog;
	/**
	 * Counts non-empty pages received since the last search; the next request asks for pageIndex +
	 * 1.
	 */
	int pageIndex = 0;
	/**
	 * Set while a scroll-started load runs so that repeated stops at the bottom start nothing
	 * more; cleared when any load finishes.
	 */
	boolean isContinueGoing = false;
	/**
	 * Marks the running load as a new search: its result replaces pointList instead of being
	 * appended.
	 */
	boolean isChange = false;
	/**
	 * Only the first load shows the dialog, because isFirst is never set back to true.
	 */
	boolean isFirst = true;
	ProgressBar bar;
	int visibleItemCount = 0;
	int totalItemCount = 0;
	int lastItem = 0;
	TextView plan_title;
	TextView dotName;
	RelativeLayout relativeLayout;
	Intent intent;
	String planId;
	String planName;
	String planCode;
	/**
	 * The text of the last finished load. Scroll loads reuse it even if the box has been edited
	 * since.
	 */
	String searchText;

	@Override
	public void findView() {
		setContentView(R.layout.collecting_store_choice);
		listView = (ListView) findViewById(R.id.collecting_store_choice_listView);
		search = (Button) findViewById(R.id.collecting_store_choice_search);
		edit = (EditText) findViewById(R.id.collecting_store_choice_edittext);
		plan_title = (TextView) findViewById(R.id.collecting_store_choice_plan_title2);
		dotName = (TextView) findViewById(R.id.collecting_store_choice_plan_name);
		bar = (ProgressBar) findViewById(R.id.collecting_store_choice_ProgressBar);
		relativeLayout = (RelativeLayout) findViewById(R.id.collecting_store_choice_RelativeLayout01);
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
		edit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((KeyEvent.KEYCODE_ENTER == keyCode)
						&& (KeyEvent.ACTION_DOWN == event.getAction())) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						// The keyboard is hidden before the search starts, and returning false
						// lets the EditText still handle Enter.
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						pageIndex = 0;
						isChange = true;
						getData();
					}
				}
				return false;
			}
		});

		relativeLayout.setOnClickListener(this);
		search.setOnClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleCount, int totalCount) {
				visibleItemCount = visibleCount;
				totalItemCount = totalCount;
				// One past the last visible row; it equals totalItemCount only when the list's
				// last row is on screen.
				lastItem = firstVisibleItem + visibleCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page when scrolling stops at the last item
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItem == totalItemCount) {
					if (!isContinueGoing) {
						isContinueGoing = true;
						bar.setVisibility(View.VISIBLE);
						getData();
					}
				}
			}
		});
	}

	public void getData() {
		new AsyncTask<Void, Void, ArrayList<Point>>() {
			// query is captured on the UI thread in onPreExecute, so doInBackground never reads
			// the EditText.
			String query;

			@Override
			protected ArrayList<Point> doInBackground(Void... params) {
				ArrayList<Point> list = PointService.getInstance(opcAplication).findByNameOrTelOrLink2(query,(pageIndex + 1)+"");
				return list;
			}

			protected void onPostExecute(ArrayList<Point> list) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				bar.setVisibility(View.GONE);
				// There are three outcomes. A non-empty page on a scroll load is appended. A
				// non-empty page on a search becomes pointList itself and moves pageIndex from 0
				// to 1. An empty search result installs a new empty list.
				if ((list != null && list.size() > 0) && !isChange) {
					pointList.addAll(list);
					pageIndex++;
				}
				if ((list != null && list.size() > 0) && isChange) {
					pointList = list;
					pageIndex++;
				}
				if (isChange && (list == null || list.size() == 0)) {
					pointList = new ArrayList<Point>();
					// updateListView leaves the adapter alone for an empty list, so the emptied
					// list is pushed to the adapter here or the old rows would stay visible.
					if (adapter != null) {
						adapter.setList(pointList);
						adapter.notifyDataSetChanged();
					}
				}
				// A null or empty page leaves pointList and pageIndex untouched; a search that
				// finds nothing empties the list. If pointList is empty, updateListView shows its
				// own message too.
				if (list == null || list.size() == 0) {
					showToast("\u672a\u627e\u5230\u5ba2\u6237");
				}
				// The text this load used is the one later pages keep, found or not.
				searchText = query;
				isChange = false;
				isContinueGoing = false;
				updateListView(pointList);
			}

			protected void onPreExecute() {
				// A search uses the box text. A scroll load uses the saved text, e.g. after
				// searching "abc" and typing "xyz" without searching, page 2 is still fetched for
				// "abc". The very first load reads the box because searchText is still null.
				query = (isChange || searchText == null) ? edit.getText().toString() : searchText;
				if (dialog == null) {
					dialog = new ProgressDialog(ClientStoreChoiceActivity.this);
					dialog.setMessage("\u8bf7\u7a0d\u7b49...");
				}
				if (isFirst) {
					if (!dialog.isShowing()) {
						dialog.show();
						isFirst = false;
					}
				}
				super.onPreExecute();
			}
		}.execute();
	}

	public void updateListView(ArrayList<Point> list) {
		// An empty list only shows a message; the adapter keeps whatever it last held.
		if (list == null || list.size() == 0) {
			showToast("\u672a\u627e\u5230\u5339\u914d\u7684\u5ba2\u6237");

		} else {

			// The first non-empty result creates the adapter, and later results replace its list
			// and notify it.
			if (adapter == null) {
				adapter = new ClientManageAdapter(
						ClientStoreChoiceActivity.this, list);
				listView.setAdapter(adapter);
			} else {
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.collecting_store_choice_search:
			pageIndex = 0;
			isChange = true;
			getData();
			break;
		case R.id.unvisit_top_back:
			Intent mainIntent = new Intent(ClientStoreChoiceActivity.this,
					CollectionMainActivity.class);
			startActivity(mainIntent);
			this.finish();
			break;
		case R.id.collecting_clicentmanage_listviewitem_LinearLayout:
			Intent addIntent = new Intent(ClientStoreChoiceActivity.this,
					ClientStoreAddActivity.class);
			// Without a chosen plan the tap ends here, before the tag is read and before
			// super.onClick.
			if (planId == null) {
				showToast("\u60a8\u8fd8\u6ca1\u6709\u9009\u62e9\u65b9\u6848");
				return;
			}
			// The tag must be an Integer index into pointList.
			int pointIndex = (Integer) v.getTag();
			Point point = pointList.get(pointIndex);
			addIntent.putExtra("PlanId", planId);
			addIntent.putExtra("PlanCode", planCode);
			addIntent.putExtra("PlanName", planName);
			addIntent.putExtra("PointName", point.getName());
			addIntent.putExtra("PointId", point.getId());
			startActivity(addIntent);
			break;
		case R.id.collecting_clicentmanage_listviewitem_tel:
			int index = (Integer) v.getTag();
			String telNum = pointList.get(index).getTelePhone();
			// A missing or empty phone number ends the method without a call and without
			// super.onClick.
			if (telNum == null || telNum.equals("")) {
				return;
			} else {
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + telNum));
				startActivity(callIntent);
			}
			break;
		case R.id.collecting_store_choice_RelativeLayout01:
			Intent planIntent = new Intent(ClientStoreChoiceActivity.this,
					ClientStoreChoicePlanActivity.class);
			startActivity(planIntent);
			break;
		default:
			break;
		}
		// super.onClick runs only for cases that reach break, not for the early returns above.
		super.onClick(v);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The extras are read again on every resume. A missing PlanId stays null and blocks item
		// taps, and the labels change only when a non-empty plan name is present.
		intent = getIntent();
		if (intent != null) {
			planId = intent.getStringExtra("PlanId");
			planName = intent.getStringExtra("PlanName");
			planCode = intent.getStringExtra("PlanCode");
			if (planName != null && !planName.equals("")) {
				dotName.setText(planName);
				plan_title.setText("\u60a8\u9009\u62e9\u7684\u5de1\u5e97\u65b9\u6848\u662f:");
			}
		}
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("\u5de1\u5e97\u767b\u8bb0");
		// The first load runs with pageIndex 0 and isChange false, taking its text from the box
		// because searchText is still null.
		getData();
	}

}
