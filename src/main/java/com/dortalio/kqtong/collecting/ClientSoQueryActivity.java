/*
 * Searches order headers through SoService.getSoList2 and shows them in an expandable list with
 * pull-to-refresh and pull-to-load-more. The search button, the Enter key and refresh all reset
 * pageIndex and set isFresh, so the next result replaces groupList, while load-more appends.
 * getSoList fixes the query text before each load and records the task as currentTask, so results
 * from an older task that finishes late are dropped. Tapping a group header toggles its open
 * state. The top button opens SpOrderSoActivity empty, and the edit control opens it with the
 * order's point and id.
 */
package com.dortalio.kqtong.collecting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.SoLookQueryExtendListViewAdapter;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.kqtong.sp.SpOrderSoActivity;
import com.dortalio.myview.XExtendableListView;
import com.dortalio.pojo.SoHeader;
import com.dortalio.webservice.SoService;

import java.util.ArrayList;
import java.util.List;

public class ClientSoQueryActivity extends BaseActivityForOneButton {

	XExtendableListView listView;
	SoLookQueryExtendListViewAdapter parentAdapter;
	/**
	 * Counts non-empty pages received since the last reset; the next request asks for pageIndex +
	 * 1.
	 */
	int pageIndex = 0;
	List<SoHeader> groupList = new ArrayList<SoHeader>();
	/**
	 * Set by search and refresh so that the current task clears groupList before adding its rows;
	 * onPostExecute clears it again.
	 */
	boolean isFresh;
	ProgressDialog dialog;
	Button search;
	EditText searchText;
	/**
	 * The progress dialog appears only when this is true: the first load and loads from the search
	 * button or Enter. Pull gestures leave it false.
	 */
	boolean isFirst=true;
	/**
	 * The most recently started load. Results from any earlier load are ignored.
	 */
	SoLoadAsyn currentTask;
	/**
	 * The text of the last search or refresh; load-more keeps it.
	 */
	String queryText;

	public void findView() {
		setContentView(R.layout.collecting_so_query);
		super.findView();
		listView = (XExtendableListView) findViewById(R.id.collecting_so_query_listView);
		search = (Button) findViewById(R.id.collecting_so_query_search);
		searchText = (EditText) findViewById(R.id.collecting_so_query_edittext);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		topButton.setText("\u65b0\u589e");
	}

	public void getSoList() {
		// The box is read only for a fresh search or the very first load. Load-more reuses the
		// earlier text even after the box is edited, so page 2 matches page 1.
		if (isFresh || queryText == null) {
			queryText = searchText.getText().toString().trim();
		}
		// currentTask is replaced before execute, so the identity check in onPostExecute sees only
		// this task as current.
		currentTask = new SoLoadAsyn();
		currentTask.execute();
	}
	
	@Override
	public void initData() {
		super.initData();
		String pt=Header.getInstance(opcAplication).getProductType();
		// Only a product type equal to "Trad" picks the first title, and a null type picks the
		// second.
		if(pt!=null&&pt.equals("Trad"))
		{
			title.setText("\u8ba2\u8d27\u4e0b\u5355");
		}else
		{
			title.setText("\u8ba2\u5355\u67e5\u8be2");
		}
			
		getSoList();
	}

	@Override
	public void setListenner() {
		super.setListenner();
		search.setOnClickListener(this);
		listView.setXListViewListener(new XExtendableListView.IXListViewListener() {

			
			@Override
			public void onRefresh() {
				pageIndex = 0;
				isFresh=true;
				getSoList();
			}
			
			@Override
			public void onLoadMore() {
				getSoList();
			}
		});
		searchText.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode,
					android.view.KeyEvent event) {
				if ((KeyEvent.KEYCODE_ENTER == keyCode)
						&& (KeyEvent.ACTION_DOWN == event.getAction())) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is left open here, and returning false lets the EditText handle
					// Enter as well.
					if (imm.isActive()) {
						pageIndex = 0;
						isFresh=true;
						isFirst=true;
						getSoList();
					}
				}
				return false;
		   }
		});
		
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_one_button__ok:
			Intent intent = new Intent(ClientSoQueryActivity.this,SpOrderSoActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); 
			break;
		case R.id.collecting_so_query_search:
			pageIndex = 0;
			isFresh=true;
			isFirst=true;
			getSoList();
			break;
		case R.id.collecting_client_so_query_item_group_RelativeLayout:
			int index = (Integer) v.getTag();
			SoHeader inv = groupList.get(index);
			if (inv.getOpen().equals("0")) {
				listView.expandGroup(index);
				inv.setOpen("1");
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
			parentAdapter.notifyDataSetChanged();
			break;
		case R.id.collecting_client_so_query_item_group_edit:
			int editIndex = (Integer) v.getTag();
			SoHeader inve = groupList.get(editIndex);
			Intent editIntent = new Intent(ClientSoQueryActivity.this,
					SpOrderSoActivity.class);
			editIntent.putExtra("PointId", inve.getPointId());
			editIntent.putExtra("PointName", inve.getPointName());
			editIntent.putExtra("OrderId", inve.getId());
			startActivity(editIntent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); 
			break;
		default:
			break;
		}
	}

	private class SoLoadAsyn extends AsyncTask<Void, Void, List<SoHeader>> {

		@Override
		protected List<SoHeader> doInBackground(Void... params) {
			// The search text is the one taken when the search or refresh was started.
			return SoService.getInstance(opcAplication).getSoList2(
					(pageIndex + 1) + "", queryText);
		}

		@Override
		protected void onPostExecute(List<SoHeader> list) {
			super.onPostExecute(list);
			// A superseded task neither dismisses the dialog nor touches the list or pageIndex.
			if (this != currentTask) {
				return;
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// The clear happens before the emptiness check, so a search with no hits empties the
			// list and leaves pageIndex at 0.
			if (isFresh) {
				isFresh = false;
				groupList.clear();
			}
			// A null or empty page adds nothing and keeps pageIndex, so the next load-more asks
			// for the same page again.
			if (list != null && list.size() > 0) {
				groupList.addAll(list);
				pageIndex++;
			}
			updateListView();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = new ProgressDialog(ClientSoQueryActivity.this);
				dialog.setMessage("\u8bf7\u7a0d\u7b49...");
			}
			if(isFirst){
				dialog.show();
				isFirst=false;
			}
		}
	}

	/**
	 * The adapter is given groupList itself, and later calls pass the same list object.
	 * listView.onUpDate runs after every current result, whether or not it contained rows.
	 */
	private void updateListView() {
		if (parentAdapter == null) {
			parentAdapter = new SoLookQueryExtendListViewAdapter(
					ClientSoQueryActivity.this, groupList);
			listView.setAdapter(parentAdapter);
		} else {
			parentAdapter.setGroupList(groupList);
			parentAdapter.notifyDataSetChanged();
		}
		listView.onUpDate();
	}

	/**
	 * parentAdapter is null until the first current load completes, so this may only be called
	 * after that.
	 */
	public void expandGroup() {

		for (int i = 0; i < parentAdapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}
}
