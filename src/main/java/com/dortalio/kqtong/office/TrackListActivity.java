/*
 * Lists employee track records from the "FindTrack" call on "employeeserver", 20 per page,
 * filtered by the search box. getData requests page pageIndex + 1. after() appends the rows to
 * trackList, or replaces them when a refresh or search set isFresh, and advances pageIndex only
 * for a non-empty page. Tapping a row opens OneTrackActivity with that track's coordinates, name,
 * date and address. No flag here stops a pull-refresh or load-more from starting while another
 * request is running.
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
import android.widget.RelativeLayout;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.kqtong.office.adapter.TrackListAdapter;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Track;
import com.dortalio.request.FindTrackRequest;
import com.dortalio.response.FindTrackResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;

public class TrackListActivity extends BaseActivity3 implements LoadDataFromServer {

	ProgressDialog dialog;
	boolean isFresh;
	int pageIndex = 0;
	boolean isChange = false;
	boolean isFirst = true;
	EditText edit;
	XListView listView;
	TrackListAdapter adapter;
	Button search;
	ArrayList<Track> trackList = new ArrayList<Track>();
	String searchText;

	@Override
	public void findView() {
		setContentView(R.layout.office_tracklist);
		this.listView = (XListView) findViewById(R.id.office_tracklist_listView);
		this.edit = (EditText) findViewById(R.id.office_tracklist_edittext);
		this.search = (Button) findViewById(R.id.office_tracklist_search);
		listView.setPullLoadEnable(true);
		super.findView();
	}

	@Override
	public void setListenner() {
		search.setOnClickListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh restarts at page one; the next non-null reply replaces trackList.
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
				// Only Enter on key-down triggers a search, and only while imm.isActive() reports
				// true. Returning false lets the event continue.
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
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

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.office_tracklist_search:
			pageIndex = 0;
			isFresh = true;
			isFirst = true;
			getData();
			break;
		// The row's tag must be an Integer position inside trackList; it selects the track whose
		// details are passed on.
		case R.id.postion_employee_item_RelativeLayout: {
			RelativeLayout view = (RelativeLayout) v;
			int index = (Integer) view.getTag();
			Track track = trackList.get(index);
			Intent i = new Intent(TrackListActivity.this,
					OneTrackActivity.class);
			i.putExtra("LAT", track.getlAT());
			i.putExtra("LON", track.getlON());
			i.putExtra("Name", track.getEmployeeName());
            i.putExtra("Date",track.getDocDate());
            i.putExtra("Address", track.getAddress());
			startActivity(i);
		}

			break;

		default:
			break;
		}
	}

	public void initData() {
		super.initData();
		title.setText("轨迹明细");
		// The first load uses an empty page index, so page "1" is requested.
		getData();
	}

	public void before() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		// The progress dialog shows only for the first load and for searches; pull-refresh and
		// load-more leave isFirst false.
		if (isFirst) {
			dialog.show();
			isFirst = false;
		}
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public void after(Object t) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (t != null) {
			// Clearing happens only on a non-null reply, so a failed refresh keeps the old rows.
			// The adapter is notified at once so the list matches the emptied data.
			if (isFresh) {
				isFresh = false;
				trackList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			FindTrackResponse response = (FindTrackResponse) t;
			ArrayList<Track> list = response.getResult();
			// An empty page leaves pageIndex unchanged, so the next load-more asks for the same
			// page.
			if (list != null && list.size() > 0) {
				trackList.addAll(list);
				++pageIndex;
			}
			updateListView();
		} else {
			listView.onUpDate();
		}
	}

	private void updateListView() {
		// With no rows, the adapter is left untouched; a toast is shown and the refresh stops.
		if (trackList != null && trackList.size() != 0) {
			if (adapter == null) {
				adapter = new TrackListAdapter(TrackListActivity.this, trackList);
				listView.setAdapter(adapter);
			} else {
				adapter.setList(trackList);
				adapter.notifyDataSetChanged();
			}
			listView.onUpDate();
		} else {
			// Also shown when a refresh or search returns no rows; the cleared list was already
			// pushed to the adapter in after().
			showToast("未找到匹配的客户");
			listView.onUpDate();
		}
	}

	protected void getData() {
		FindTrackRequest requst = new FindTrackRequest();
		// Pages are 1-based: after two non-empty pages, "3" is requested.
		requst.setPageIndex((pageIndex + 1) + "");
		requst.setPageSize("20");
		requst.setSearchText(edit.getText().toString().trim());
		requst.setServerName("employeeserver");
		requst.setMethorName("FindTrack");
		new OpcLoadData<FindTrackResponse>(TrackListActivity.this, opcAplication,
				"com.dortalio.response.FindTrackResponse").execute(requst);
	}

}
