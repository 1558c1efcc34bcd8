/*
 * Shows a paged, expandable list of order headers for the point held on the application object,
 * fetching each page from SoService in the background. initData reads that point and loads the
 * first page. Stopping a scroll at the bottom loads the next page, and isContinueGoing lets only
 * one scroll-started load run at a time. Each non-empty page is appended to groupList, handed to
 * the adapter, and then every group is expanded again. Tapping a group header toggles its open and
 * visibility flags, and tapping the edit control opens ClientSoAddActivity for that order.
 */
package com.dortalio.kqtong.collecting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.dortalio.entity.Point;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.SoLookExtendListViewAdapter;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.pojo.SoHeader;
import com.dortalio.webservice.SoService;

import java.util.ArrayList;
import java.util.List;

public class ClientSoLookActivity extends BaseActivityForOneButton {

	SoLookExtendListViewAdapter soLookExtendListViewAdapter;

	ExpandableListView listView;
	List<SoHeader> groupList = new ArrayList<SoHeader>();
	ProgressDialog dialog;
	ProgressBar bar;
	/**
	 * Counts pages loaded so far; a request asks for pageIndex + 1, so the first request is page
	 * "1".
	 */
	int pageIndex = 0;
	/**
	 * True from the moment a scroll-started load begins until onPostExecute clears it.
	 */
	boolean isContinueGoing=false;
	int visibleItemCount=0;
	int totalItemCount=0;
	/**
	 * One past the last visible position, e.g. first visible 10 plus 5 visible rows gives 15,
	 * which equals a totalItemCount of 15 when the last row is on screen.
	 */
	int lastItem=0;

	String type, activity; 
	Point point;

	@Override
	public void findView() {
		setContentView(R.layout.collecting_client_so_look);
		listView = (ExpandableListView) findViewById(R.id.collecting_client_so_look_ListView);
		bar=(ProgressBar) findViewById(R.id.collecting_client_so_look_ProgressBar);
		super.findView();
		topButton.setVisibility(View.GONE);
	}

	@Override
	public void setListenner() {
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleCount, int totalCount) {
				visibleItemCount=visibleCount;
				totalItemCount=totalCount;
				lastItem=firstVisibleItem+visibleCount;
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page when scrolling stops at the last item
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItem==totalItemCount) 
				{
					// A second stop at the bottom while a page is still loading starts nothing.
					if(!isContinueGoing)
					{
						isContinueGoing=true;
						bar.setVisibility(View.VISIBLE);
						getSoList();
					}
				}
			}
		});
		super.setListenner();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.collecting_client_so_look_item_group_RelativeLayout:
			// The tag must be an Integer group index, or the cast throws.
			int index = (Integer) v.getTag();
			SoHeader inv = groupList.get(index);
			// An open flag of "0" means collapsed. Expanding sets IsCanSee to "1" only when the
			// status passes the fixed-string test, and collapsing always clears it.
			if (inv.getOpen().equals("0")) {
				listView.expandGroup(index);
				inv.setOpen("1");
				// contains checks whether the status occurs inside the literal, so any substring
				// of it matches too.
				if ("\u9a73\u56de\u5f00\u7acb".contains(inv.getStatus())) {
					inv.setIsCanSee("1");
				} else {
					inv.setIsCanSee("0");
				}
			} else {
				listView.collapseGroup(index);
				inv.setOpen("0");
				inv.setIsCanSee("0");
			}
			soLookExtendListViewAdapter.notifyDataSetChanged();
			break;
		case R.id.collecting_client_so_look_item_group_xg:
			int index2 = (Integer) v.getTag();
			Intent intent = new Intent(ClientSoLookActivity.this,
					ClientSoAddActivity.class);
			// ClientSoAddActivity receives the current point's id and the tapped order's id.
			intent.putExtra("PointId", point.getId());
			intent.putExtra("Id", groupList.get(index2).getId());
			startActivity(intent); 
			break;
		default:
			break;
		}
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("\u8ba2\u5355\u67e5\u8be2");
		 point=opcAplication.point;
		activity = getIntent().getStringExtra("Activity");
		getSoList();
	}

	/**
	 * Expands every group the adapter reports and sets each header's flags by the same status rule
	 * as onClick, so after any reload every group is open again, including ones the user had
	 * collapsed.
	 */
	public void expandGroup() {
		for (int i = 0; i < soLookExtendListViewAdapter.getGroupCount(); i++) {
			listView.expandGroup(i);	
			groupList.get(i).setOpen("1");
			if ("\u9a73\u56de\u5f00\u7acb".contains(groupList.get(i).getStatus())) {
				groupList.get(i).setIsCanSee("1");
			} else {
				groupList.get(i).setIsCanSee("0");
			}
		}
	}

	/**
	 * The first call builds the adapter around the given list; later calls swap the adapter's
	 * parent list and notify it only after the groups are re-expanded.
	 */
	public void setGroupListView(List<SoHeader> list) {
		if (soLookExtendListViewAdapter == null) {
			soLookExtendListViewAdapter = new SoLookExtendListViewAdapter(
					ClientSoLookActivity.this, list);
			listView.setAdapter(soLookExtendListViewAdapter);
			expandGroup();
		} else {
			soLookExtendListViewAdapter.setParentList(list);
			expandGroup();
			soLookExtendListViewAdapter.notifyDataSetChanged();
		}
	}

	public void getSoList() {
		// The page sent as params[0] is pageIndex + 1 as text, read when execute runs, e.g. "3"
		// after two loaded pages.
		new AsyncTask<String, Void, List<SoHeader>>() {
			@Override
			protected List<SoHeader> doInBackground(String... params) {
				List<SoHeader> list = SoService.getInstance(opcAplication)
						.getSoList(point.getId(),params[0]);
				return list;
			}

			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog == null) {
					dialog = new ProgressDialog(ClientSoLookActivity.this);
					dialog.setMessage("\u8bf7\u7a0d\u7b49...");
				}
				// A second load started while the dialog is up reuses it rather than showing it
				// again.
				if (!dialog.isShowing()) {
					dialog.show();
				}
			};

			protected void onPostExecute(List<SoHeader> result) {
				super.onPostExecute(result);
				dialog.dismiss();
				isContinueGoing=false;
				bar.setVisibility(View.GONE);
				// An empty page leaves pageIndex unchanged, so the next load asks for the same
				// page again.
				if (result.size() > 0) {
					pageIndex++;
					groupList.addAll(result);
				}
				setGroupListView(groupList);

			};

		}.execute((pageIndex+1) + "");
	}
	
	/**
	 * Only the first press of Back finishes the activity; other keys and held-key repeats return
	 * false without calling super.onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return false;
	}
	
	
}
