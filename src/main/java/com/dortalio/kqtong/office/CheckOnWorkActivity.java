/*
 * Lists attendance track records 20 at a time, titled 我的考勤, or, when the Activity extra names
 * SignTableActivity, one day's records with the search box pre-filled and linearLayout hidden.
 * Search, Enter and pull-to-refresh reset pageIndex and set isFresh, while load-more keeps both,
 * so getData always asks for page pageIndex + 1. after clears trackList on a fresh load, appends a
 * non-empty page, advances pageIndex and rebinds the list. Row taps open OneTrackActivity with
 * that track's coordinates, name, date and address, and image taps open the picture in
 * DynamicBigImgActivity.
 */
package com.dortalio.kqtong.office;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.kqtong.message.DynamicBigImgActivity;
import com.dortalio.kqtong.office.adapter.CheckListAdapter;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Track;
import com.dortalio.request.FindTrackRequest;
import com.dortalio.response.FindTrackResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;

public class CheckOnWorkActivity extends BaseActivity3 implements
		LoadDataFromServer {
	XListView listView;
	EditText edit; // 搜索框
	Button search; // 查询
	ProgressDialog dialog;
	LinearLayout linearLayout;
	/**
	 * Count of pages already loaded, starting at zero. A count of 0 requests page "1"; after two
	 * non-empty pages it is 2 and the next request is for "3".
	 */
	int pageIndex = 0;// 页码
	
	/**
	 * Set by every reset path and consumed by after, which then clears trackList before appending,
	 * so a refresh replaces rows instead of adding to them.
	 */
	boolean isFresh;
	boolean isChange = false;

	/**
	 * Gates the progress dialog in before. Only search and Enter set it back to true, so
	 * pull-to-refresh and load-more run without the dialog.
	 */
	boolean isFirst = true;

	ArrayList<Track> trackList = new ArrayList<Track>();
	CheckListAdapter adapter;
	String docDate;
	String employee;
	String searchText;

	public void findView() {
		setContentView(R.layout.office_checkonwork);
		listView = (XListView) findViewById(R.id.office_checkonwork_listView);
		edit = (EditText) findViewById(R.id.office_checkonwork_edittext);
		search = (Button) findViewById(R.id.office_checkonwork_search);
		linearLayout = (LinearLayout) findViewById(R.id.office_checkonwork_linearLayout);

		listView.setPullLoadEnable(true);
		super.findView();
	}

	public void setListenner() {
		search.setOnClickListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				pageIndex = 0;
				isFresh = true;
				getData();
			}

			@Override
			public void onLoadMore() {
				getData();
			}
		});
		edit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// Returning false below lets the Enter event continue to the EditText as
					// usual.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
								0);
						pageIndex = 0;
						isFresh = true;
						isFirst = true;
						getData();
					}
				}
				return false;
			}
		});
		super.setListenner();
	}

	protected void getData() {
		FindTrackRequest requst = new FindTrackRequest();
		requst.setSignType("0");
		// Concatenation runs left to right, so 1 + pageIndex is summed first: pageIndex 2 gives
		// "3", not "12".
		requst.setPageIndex(1 + pageIndex + "");
		requst.setPageSize("20");
		// The box is read at send time, so load-more keeps the current filter.
		requst.setSearchText(edit.getText().toString().trim());
		requst.setServerName("employeeserver");
		requst.setMethorName("FindTrack");
		requst.setDocDate(docDate);
		new OpcLoadData<FindTrackResponse>(CheckOnWorkActivity.this,
				opcAplication, "com.dortalio.response.FindTrackResponse")
				.execute(requst);
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.office_checkonwork_search:
			pageIndex = 0;
			isFresh = true;
			isFirst = true;
			getData();
			break;
		case R.id.sign_image:
			String imagePath=(String) v.getTag();
			Intent intent=new Intent(CheckOnWorkActivity.this,DynamicBigImgActivity.class);
			intent.putExtra("Url", imagePath);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.office_checkon_item_RelativeLayout:
			RelativeLayout view=(RelativeLayout) v;
			// The row's tag is its index in trackList; the size check skips an index past the
			// current list.
			int index=(Integer)view.getTag();
			if(index<trackList.size()){
				Track track=trackList.get(index);
				Intent i = new Intent(CheckOnWorkActivity.this,OneTrackActivity.class);
                i.putExtra("LAT", track.getlAT());
                i.putExtra("LON", track.getlON());
                i.putExtra("Name", track.getEmployeeName());
                i.putExtra("Date", track.getDocDate());
                i.putExtra("Address", track.getAddress());
                CheckOnWorkActivity.this.startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			break;
		}
	}

	@Override
	public void initData() {
		super.initData();
		Intent intent = getIntent();
		String activity = intent.getStringExtra("Activity");
		// 从SignTableActivity跳转
		if (activity != null && activity.equals("SignTableActivity")) {
			title.setText("当天考勤明细");
			// The employee name is put into the search box, so getData's search text filters by
			// it.
			docDate = intent.getStringExtra("DocDate");
			employee = intent.getStringExtra("Employee");
			linearLayout.setVisibility(View.GONE);
			edit.setText(employee);
		} else {
			title.setText("我的考勤");
			linearLayout.setVisibility(View.VISIBLE);
		}
		getData();
	}

	@Override
	public void before() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		if (isFirst) {
			dialog.show();
			isFirst = false;
		}
	}

	@Override
	public void after(Object t) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (t != null) {
			FindTrackResponse response = (FindTrackResponse) t;
			 ArrayList<Track> list = response.getResult();
			if (isFresh) {
				isFresh = false;
				trackList.clear();
			}
			if (list != null) {
				if (list.size() > 0) {
					trackList.addAll(list);
					// Only a non-empty page advances pageIndex, so load-more at the end asks for
					// the same page again.
					pageIndex++;
				}
			}
			updateListView();
		} else {
			listView.onUpDate();
		}
	}

	private void updateListView() {
		// An empty list creates no adapter, but an existing adapter is still told of the change.
		if (adapter != null) {
			adapter.setList(trackList);
			adapter.notifyDataSetChanged();
		} else if (trackList != null && trackList.size() != 0) {
			adapter = new CheckListAdapter(this, trackList);
			listView.setAdapter(adapter);
		}
		listView.onUpDate();
	}
}
