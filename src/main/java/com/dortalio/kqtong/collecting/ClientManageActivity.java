/*
 * Lists client points from the server page by page, filtered by search text, and opens client
 * details or calls a client. initData restores the search text from the "ClientManage_Param"
 * preferences and loads page 1. Search and Enter reset pageIndex and set isChageSelect, so the
 * result replaces the list. Scrolling to the end loads the next page of the same search and
 * appends it. Tapping a row puts the search text, point id and list on opcAplication and starts
 * ClientInfoActivity; tapping a phone number starts a call.
 */
package com.dortalio.kqtong.collecting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dortalio.asynctask.GetPointAsyntaskFromServer;
import com.dortalio.entity.Point;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.ClientManageAdapter;
import com.dortalio.kqtong.common.BaseActivity3;

import java.util.ArrayList;

public class ClientManageActivity extends BaseActivity3 implements
		View.OnKeyListener {
	ListView listView;
	ClientManageAdapter adapter;
	Button add;
	Button search;
	EditText edit;
	ArrayList<Point> pointList = new ArrayList<Point>();
	/**
	 * Count of pages loaded; getData requests pageIndex + 1, so after two pages it asks for page
	 * 3.
	 */
	int pageIndex = 0;
	ProgressDialog dialog;
	SharedPreferences client_param; 
	String searchText;
	ProgressBar bar;
	/**
	 * Set while a scroll-triggered load is running so another one can't start; cleared when the
	 * result arrives.
	 */
	boolean isContinueGoing = false;
	/**
	 * True when the next result should replace the list instead of appending; search and Enter set
	 * it.
	 */
	boolean isChageSelect = false;
	int visibleItemCount = 0;
	// 数据项总数
	int totalItemCount = 0;
	/**
	 * Index just past the last visible row, recorded in onScroll and compared with totalItemCount
	 * when scrolling stops.
	 */
	int lastItem = 0;

	@Override
	public void findView() {
		setContentView(R.layout.collecting_clicentmanage);
		listView = (ListView) findViewById(R.id.collecting_client_listView);
		add = (Button) findViewById(R.id.collecting_client_add);
		search = (Button) findViewById(R.id.collecting_client_search);
		edit = (EditText) findViewById(R.id.collecting_client_edittext);
		client_param = getSharedPreferences("ClientManage_Param",MODE_PRIVATE);
		bar = (ProgressBar) findViewById(R.id.collecting_clientmanage_ProgressBar);
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
		edit.setOnKeyListener(this);
		add.setOnClickListener(this);
		search.setOnClickListener(this);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// Loads more when scrolling comes to rest and the last visible row is the final row, e.g.
				// first 12 + visible 8 == total 20.
				if (scrollState ==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItem == totalItemCount && isContinueGoing == false) {
					isContinueGoing = true;
					bar.setVisibility(View.VISIBLE);
					// the next page of the last search, not of text typed since
					getData(searchText);
                }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				ClientManageActivity.this.visibleItemCount = visibleItemCount;
				ClientManageActivity.this.totalItemCount = totalItemCount;
				lastItem = firstVisibleItem + visibleItemCount;
				
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("客户管理");
		searchText = client_param.getString("searchText", "");
		edit.setText(searchText);
		getData(edit.getText().toString());
	}

	/**
	 * The tel case returns early without calling super.onClick when the point has no phone number.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collecting_client_add:
			Intent intent = new Intent(this, ClientAddActivity.class);
			startActivity(intent);
			break;
		case R.id.collecting_client_search:
			pageIndex = 0;
			searchText = edit.getText().toString();
			getData(searchText);
			isChageSelect = true;
			break;
		case R.id.collecting_clicentmanage_listviewitem_LinearLayout:
			// The row tag is the position in pointList.
			int position = (Integer) v.getTag();
			final String id = pointList.get(position).getId();
			Intent intent3 = new Intent(this, ClientInfoActivity.class);
			intent3.putExtra("type", "0");
			opcAplication.searchText = edit.getText().toString();
			startActivity(intent3);
			opcAplication.currentPointId = id;
			opcAplication.currentPointList = pointList;
			
			break;
		case R.id.collecting_clicentmanage_listviewitem_tel:
			int index = (Integer) v.getTag();
			String telNum = pointList.get(index).getTelePhone();
			if (telNum == null || telNum.equals("")) {
				return;
			}
			Intent intent2 = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + telNum));
			startActivity(intent2);
			break;
		}
		super.onClick(v);
	}



	/**
	 * Sends the search text and the 1-based page number pageIndex + 1 to the point task, showing a
	 * progress dialog that is created once and reused.
	 */
	public void getData(String select) {
		 GetPointAsyntaskFromServer task = new GetPointAsyntaskFromServer(opcAplication) {
			@Override
			public void preAsyntask() {
				if (dialog == null) {
					dialog = new ProgressDialog(ClientManageActivity.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();
			}
			
			@Override
			public void afterAsyntask(ArrayList<Point> list) {
				// Hides both the dialog and the load-more bar and allows the next scroll-triggered
				// load.
				dialog.dismiss();
				bar.setVisibility(View.GONE);
				isContinueGoing = false;
				// A non-empty result either appends a page or replaces the list, and both paths
				// advance pageIndex. An empty page keeps the list and pageIndex; an empty search
				// result clears the list and resets isChageSelect.
				if (list != null&& list.size()>0) {
					if (isChageSelect==false) {
						pointList.addAll(list);
						pageIndex++;
					}
				}
				if (list != null&& list.size()>0) {
					if (isChageSelect) {
						pointList = list;
						pageIndex++;
						isChageSelect = false;
					}
				}
				if (list == null || list.size() == 0) {
					showToast("未找到客户");
					if (isChageSelect) {
						pointList = new ArrayList<Point>();
						isChageSelect = false;
						if (adapter != null) {
							adapter.setList(pointList);
							adapter.notifyDataSetChanged();
						}
					}
				}
				updateListView(pointList);
			}

		}; 
		task.execute(select,String.valueOf(pageIndex+1));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * An empty or null list only shows a toast and leaves the adapter as it was; the first
	 * non-empty list creates the adapter.
	 */
	public void updateListView(ArrayList<Point> list) {
		if (list == null || list.size() == 0) {
			showToast("未找到匹配的客户");
		} else {
			if (adapter == null) {
				adapter = new ClientManageAdapter(this, list);
				listView.setAdapter(adapter);
			} else {
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Enter is consumed on both down and up, so the EditText never gets it; other keys pass
	 * through.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean flag = false;
		if (KeyEvent.KEYCODE_ENTER == keyCode) {
			// Search only once per key press; the key-up event is consumed as well
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
				        .getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
				    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0 );
				    // Resets pageIndex so the search asks for page 1.
				    pageIndex = 0;
					searchText = edit.getText().toString();
					getData(searchText);
					isChageSelect = true;
				}
			}
			flag = true;
		}
		return flag;
	}
}
