/*
 * Contact picker that loads contacts 20 per page, filtered by the search box, and shows them
 * grouped by org full name in an expandable list where each contact can be toggled checked.
 * getList asks for page pageIndex+1; after appends a non-empty page, advances pageIndex and
 * rebuilds the groups. A search resets paging and empties contactsList; if a page is still
 * loading, the search waits in searchPending and is sent when that reply arrives, and the old
 * reply is dropped. The gallery shows selist, and tapping an item there removes it.
 */
package com.dortalio.kqtong.message;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;

import com.dortalio.entity.SelectContact;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.message.adapter.LinkmanAdapter;
import com.dortalio.kqtong.message.adapter.SelectedAdapter;
import com.dortalio.myview.XExtendableListView;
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
public class SeclectLinkmanActivty extends BaseActivity implements
		LoadDataFromServer {

	/**
	 * Count of non-empty pages loaded so far; a request asks for page pageIndex+1, so the first
	 * request asks for page 1.
	 */
	int pageIndex = 0;
	boolean isChange = false;
	/**
	 * Lets the progress dialog show on the first load and on the first load after each search.
	 */
	boolean isFirst = true;
	/**
	 * True from getList until after(); a search checks it to avoid mixing pages of two queries.
	 */
	boolean isLoading = false;
	boolean searchPending = false;
	private Button linkman_complete;
	private Button linkman_return;
	private Button linkman_search;
	private EditText seclectLinkmanedit;
	private XExtendableListView seclectLinkmanlist;
	LinkmanAdapter adapter;
	ProgressDialog dialog;
	Gallery gallery;
	public SelectedAdapter adapter2;

	List<Contracts> contactsList = new ArrayList<Contracts>();
	/**
	 * Backs the gallery adapter; the return button clears it, the complete button keeps it.
	 */
	public List<Contracts> selist = new ArrayList<Contracts>();
	/**
	 * Rebuilt in full from contactsList by makeGroup on every reply with rows.
	 */
	List<SelectContact> groupList = new ArrayList<SelectContact>();

	@Override
	public void findView() {
		setContentView(R.layout.activity_selectlinkman);
		linkman_complete = (Button) findViewById(R.id.linkman_complete);
		linkman_return = (Button) findViewById(R.id.linkman_btn_return);
		seclectLinkmanlist = (XExtendableListView) findViewById(R.id.selectlinkman_list);
		linkman_search = (Button) findViewById(R.id.seclectlinkman_search);
		seclectLinkmanedit = (EditText) findViewById(R.id.seclectlinkman_edit);
		if (selist != null) {
			gallery = (Gallery) findViewById(R.id.select_linkman_grid);
			adapter2 = new SelectedAdapter(SeclectLinkmanActivty.this, selist);
			gallery.setAdapter(adapter2);
		}
		// Refresh is off; more pages load only through onLoadMore.
		seclectLinkmanlist.setPullRefreshEnable(false);
	}

	@Override
	public void setListenner() {
		linkman_return.setOnClickListener(this);
		linkman_search.setOnClickListener(this);
		linkman_complete.setOnClickListener(this);
		seclectLinkmanlist
				.setXListViewListener(new XExtendableListView.IXListViewListener() {
					@Override
					public void onRefresh() {

					}

					@Override
					public void onLoadMore() {
						getList();
					}

				});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The gallery position matches the index in selist because adapter2 was built over
				// selist.
				selist.remove(arg2);
				adapter2.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 按页搜索联系人, 筛选文字取自搜索框
	 * */
	protected void getList() {
		isLoading = true;
		FindAllContacts request = new FindAllContacts();
		// With pageIndex 0 this sends "1"; after two non-empty pages it sends "3".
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
		case R.id.linkman_item_linear:
			// LinkmanAdapter tags the row with its Contracts.
			Contracts c = (Contracts) v.getTag();
			if (c.isCheck()) {
				c.setCheck(false);
			} else {
				c.setCheck(true);
			}
			// The check flag lives on the Contracts object, so it survives regrouping.
			adapter.notifyDataSetChanged();
			break;
		case R.id.linkman_btn_return:
			selist.clear();
			SeclectLinkmanActivty.this.finish();
			break;
		case R.id.seclectlinkman_search:
			isFirst = true;
			isChange = true;
			pageIndex = 0;
			// Clearing now means page 1 of the new query becomes the whole list instead of being
			// appended.
			contactsList.clear();
			// A page still loading belongs to the old query; the search waits for it.
			if (isLoading) {
				searchPending = true;
			} else {
				getList();
			}
			break;
		case R.id.linkman_complete:
			SeclectLinkmanActivty.this.finish();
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
		isLoading = false;
		// The reply in hand answers the old query, so it is dropped and the new query is sent;
		// isFirst is already true, so before() shows the dialog again.
		if (searchPending) {
			searchPending = false;
			getList();
			return;
		}
		if (t != null) {
			FindAllContactsResponse response = (FindAllContactsResponse) t;
			ArrayList<Contracts> list = response.getResult();
			// An empty page leaves pageIndex unchanged, so the next load-more asks for the same
			// page again.
			if (list != null && list.size() > 0) {
				contactsList.addAll(list);
				pageIndex++;
			}
			updateListView();
		}
	}

	/**
	 * 加载数据,并用 List<Contracts> 生成 List<SelectContact>
	 * */
	private void updateListView() {
		// With no contacts the groups are cleared so the adapter shows nothing, and the user is
		// told no match was found.
		if (contactsList != null && contactsList.size() != 0) {
			makeGroup();
			if (adapter == null) {
				adapter = new LinkmanAdapter(SeclectLinkmanActivty.this,
						groupList);
				seclectLinkmanlist.setAdapter(adapter);
			} else {
				adapter.setList(groupList);
				adapter.notifyDataSetChanged();
			}
		} else {
			groupList.clear();
			if (adapter != null) {
				adapter.setList(groupList);
				adapter.notifyDataSetChanged();
			}
			showToast("未找到匹配的联系人");
		}
	}

	/**
	 * Groups consecutive contacts with the same org full name into
	 * SelectContact entries of groupList.
	 */
	private void makeGroup() {
		groupList.clear();
		// Sentinel that differs from real org names, so the first contact starts the first group.
		String oldName = "!!!";
		List<Contracts> son = null;
		for (Contracts c : contactsList) {
			String newName = c.getOrgFullName();
			if (newName == null || !newName.equals(oldName)) {
				SelectContact group = new SelectContact();
				son = new ArrayList<Contracts>();
				group.setOrgName(c.getOrgFullName());
				group.setContractsList(son);
				groupList.add(group);
			}
			// Appends to the group opened by this contact or by the last contact with the same
			// name.
			son.add(c);
			oldName = newName;
		}
	}
}
