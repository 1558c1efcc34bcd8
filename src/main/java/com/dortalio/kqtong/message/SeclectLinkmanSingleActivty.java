/*
 * Contact picker over a plain ListView that loads 20 contacts per page, asking for the next page
 * when scrolling stops with the last row visible. A search resets paging and sets isChange, so the
 * next non-empty reply replaces contactsList instead of being appended to it. A search made while
 * a scroll load runs waits in searchPending, and that load's reply is dropped. selist, listid and
 * adapter2 are static, so they outlive this activity and are shared by every instance. Tapping a
 * gallery item removes the same position from listid and selist.
 */
package com.dortalio.kqtong.message;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.message.adapter.LinkmanSingleAdapter;
import com.dortalio.kqtong.message.adapter.SelectedSingleAdapter;
import com.dortalio.pojo.Contracts;
import com.dortalio.request.FindAllContacts;
import com.dortalio.response.FindAllContactsResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择联系人界面<br>
 * 
 * */
public class SeclectLinkmanSingleActivty extends BaseActivity implements
		LoadDataFromServer {

	/**
	 * Count of non-empty pages loaded; requests ask for page pageIndex+1.
	 */
	int pageIndex = 0;
	/**
	 * Only scroll-triggered loads set this; the initial load from initData does not.
	 */
	boolean isContinueGoing = false;//是否在加载接连数据
	/**
	 * Set by search; the next non-null reply replaces contactsList and then clears it.
	 */
	boolean isChange = false;
	boolean isFirst = true;
	boolean searchPending = false;
	private Button linkman_complete;
	private Button linkman_return;
	private Button linkman_search;
	private EditText seclectLinkmanedit;
	private ListView seclectLinkmanlist;
	LinkmanSingleAdapter adapter;
	ProgressDialog dialog;
	Gallery gallery;
	/**
	 * Static fields are shared by all instances; findView replaces adapter2 each time but keeps
	 * the lists.
	 */
	public static SelectedSingleAdapter adapter2;
	public static List<Contracts> selist = new ArrayList<Contracts>();
	/**
	 * Expected to hold the same count and order as selist, since gallery taps remove by one shared
	 * position.
	 */
	public static List<String> listid = new ArrayList<String>();
	ProgressBar bar;
	SeclectLinkmanSingleActivty activty;

	int visibleItemCount = 0;
	int totalItemCount = 0;
	/**
	 * Index just past the last visible row, updated by onScroll and compared with totalItemCount.
	 */
	int lastItem = 0;

	List<Contracts> contactsList = new ArrayList<Contracts>();

	@Override
	public void findView() {
		setContentView(R.layout.activity_selectlinkman);
		linkman_complete = (Button) findViewById(R.id.linkman_complete);
		bar = (ProgressBar)findViewById(R.id.seclectlinkman_progressbar);
		linkman_return = (Button) findViewById(R.id.linkman_btn_return);
		seclectLinkmanlist = (ListView) findViewById(R.id.selectlinkman_list);
		linkman_search = (Button) findViewById(R.id.seclectlinkman_search);
		seclectLinkmanedit = (EditText) findViewById(R.id.seclectlinkman_edit);
		if (selist != null) {
			gallery = (Gallery) findViewById(R.id.select_linkman_grid);
			adapter2 = new SelectedSingleAdapter(SeclectLinkmanSingleActivty.this,
					selist);
			gallery.setAdapter(adapter2);
		}
	}

	@Override
	public void setListenner() {
		linkman_return.setOnClickListener(this);
		linkman_search.setOnClickListener(this);
		linkman_complete.setOnClickListener(this);
		
		//滚动翻页
		seclectLinkmanlist.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// The next page loads only when scrolling stops while the last row is
						// visible (lastItem equals totalItemCount). isContinueGoing blocks further
						// requests until after() clears it.
						if(scrollState == SCROLL_STATE_IDLE){
							if(lastItem == totalItemCount && !isContinueGoing){
								isContinueGoing = true;
								bar.setVisibility(View.VISIBLE);
								getList();
							}
						}
					}
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						SeclectLinkmanSingleActivty.this.visibleItemCount = visibleItemCount;
						SeclectLinkmanSingleActivty.this.totalItemCount = totalItemCount;
						// With rows 10 to 19 visible of 20, lastItem is 10+10=20, equal to
						// totalItemCount, so the list is at its end.
						lastItem = firstVisibleItem+visibleItemCount;
					}
				});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Removing the same position from both lists keeps them aligned; a shorter listid
				// would throw here.
				listid.remove(arg2);
				selist.remove(arg2);
				adapter2.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 按页搜索联系人, 筛选文字取自搜索框
	 * */
	protected void getList() {
		FindAllContacts request = new FindAllContacts();
		// With pageIndex 0 this sends "1"; after one non-empty page it sends "2".
		request.setPageIndex((pageIndex + 1) + "");
		request.setPageSize("20");
		request.setSearchText(seclectLinkmanedit.getText().toString().trim());
		request.setServerName("employeeserver");
		request.setMethorName("FindAll");

		new OpcLoadData<FindAllContactsResponse>(this, opcAplication,
				"com.dortalio.response.FindAllContactsResponse").execute(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linkman_btn_return:
			selist.clear();
			SeclectLinkmanSingleActivty.this.finish();
			break;
		case R.id.seclectlinkman_search:
			isFirst = true;
			isChange = true;
			// contactsList is not cleared here; the reply replaces it through isChange in after().
			pageIndex = 0;
			if (isContinueGoing) {
				searchPending = true;
			} else {
				getList();
			}
			// The keyboard is hidden after the search request has been sent or queued.
			InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					seclectLinkmanedit.getWindowToken(), 0);// 输入法隐藏
			break;
		case R.id.linkman_complete:
			SeclectLinkmanSingleActivty.this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initData() {
		super.initData();
		getList();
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

	@SuppressWarnings("unchecked")
	@Override
	public void after(Object t) {
		if (dialog.isShowing())
			dialog.dismiss();
		// The reply answers the old query, so it is dropped; isChange is still set, so the new
		// query's reply replaces the list.
		if (searchPending) {
			searchPending = false;
			isContinueGoing = false;
			bar.setVisibility(View.GONE);
			getList();
			return;
		}
		if (t != null) {
			FindAllContactsResponse response = (FindAllContactsResponse) t;
			ArrayList<Contracts> list = response.getResult();
			bar.setVisibility(View.GONE);
			// On a normal scroll load a page of 20 is appended and pageIndex moves from, say, 1 to
			// 2.
			if (list != null && list.size() > 0&&!isChange) {
				contactsList.addAll(list);
				pageIndex++;
			}
			if (list != null && list.size() > 0&&isChange) {
				// After a search contactsList becomes the reply's own list object, which the
				// adapter then receives.
				contactsList = list;
				pageIndex++;
			}
			// An empty reply after a search empties the list; an empty scroll reply keeps it and
			// pageIndex, so the next scroll asks for the same page.
			if (list==null||list.size() == 0) {
				if (isChange) {
					contactsList = new ArrayList<Contracts>();
				}
			}
			// Both flags are reset on any non-null reply, empty or not. A null reply leaves
			// isChange as it was.
			isChange = false;
			isContinueGoing = false;
			updateListView();
		} else {
			bar.setVisibility(View.GONE);
			// Clearing the flag lets the next scroll to the bottom try the same page again.
			isContinueGoing = false;
		}
	}

	/**
	 * 加载数据到联系人列表
	 * */
	private void updateListView() {
		if (contactsList != null && contactsList.size() != 0) {
			if (adapter == null) {
				adapter = new LinkmanSingleAdapter(
						SeclectLinkmanSingleActivty.this, contactsList);
				seclectLinkmanlist.setAdapter(adapter);
			} else {
				adapter.setList(contactsList);
				adapter.notifyDataSetChanged();
			}
		} else {
			if (adapter != null) {
				adapter.setList(contactsList);
				adapter.notifyDataSetChanged();
			}
			showToast("未找到匹配的联系人");
		}
	}
}
