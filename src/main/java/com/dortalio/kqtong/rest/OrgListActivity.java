package com.dortalio.kqtong.rest;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Contracts;
import com.dortalio.request.FindAllContacts;
import com.dortalio.response.FindPsnBookResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门列表：按页取公司的部门（employeeserver/FindAllOrg），可按名称搜索
 */
public class OrgListActivity extends BaseActivity3 implements View.OnKeyListener {

	EditText edit;
	Button search;
	XListView listView;
	ArrayAdapter<String> adapter;
	ProgressDialog dialog;
	List<String> orgNames = new ArrayList<String>();
	/**
	 * 已取到的页数，请求时发送pageIndex+1
	 */
	int pageIndex = 0;
	// 为true时下一次返回的数据替换列表
	boolean isFresh = true;

	@Override
	public void findView() {
		setContentView(R.layout.activity_orglist);
		edit = (EditText) findViewById(R.id.rest_orglist_edittext);
		search = (Button) findViewById(R.id.rest_orglist_search);
		listView = (XListView) findViewById(R.id.rest_orglist_listView);
		listView.setPullLoadEnable(true);
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
		search.setOnClickListener(this);
		edit.setOnKeyListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				pageIndex = 0;
				isFresh = true;
				getList();
			}

			@Override
			public void onLoadMore() {
				getList();
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("部门");
		getList();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rest_orglist_search:
			pageIndex = 0;
			isFresh = true;
			getList();
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			pageIndex = 0;
			isFresh = true;
			getList();
		}
		return false;
	}

	private void getList() {
		FindAllContacts request = new FindAllContacts();
		request.setPageIndex(pageIndex + 1 + "");
		request.setPageSize("20");
		request.setSearchText(edit.getText().toString().trim());
		request.setServerName("employeeserver");
		request.setMethorName("FindAllOrg");
		new OpcLoadData<FindPsnBookResponse>(new LoadDataFromServer<FindPsnBookResponse>() {

			@Override
			public void before() {
				if (dialog == null) {
					dialog = new ProgressDialog(OrgListActivity.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();
			}

			@Override
			public void after(FindPsnBookResponse t) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (t != null) {
					if (isFresh) {
						orgNames.clear();
						isFresh = false;
					}
					List<Contracts> list = t.getResult();
					if (list != null && list.size() > 0) {
						for (Contracts c : list) {
							orgNames.add(c.getName());
						}
						pageIndex++;
					}
					updateListView();
				} else {
					showToast("获取部门失败");
				}
			}
		}, opcAplication, "com.dortalio.response.FindPsnBookResponse").execute(request);
	}

	private void updateListView() {
		if (adapter == null) {
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, orgNames);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		listView.onUpDate();
	}
}
