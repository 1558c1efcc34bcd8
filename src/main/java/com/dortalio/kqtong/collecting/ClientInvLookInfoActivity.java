/*
 * Loads one stock record by the "Id" extra and shows its lines in an expandable list with every
 * group open. initData sends a "Find" request to "stockserver" through OpcLoadData, passing this
 * activity as the callback. before() shows a progress dialog, and after(Object) takes the Stock's
 * lines from the InitStockResponse and rebuilds the list.
 */
package com.dortalio.kqtong.collecting;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ExpandableListView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.InvLookInfoAdapter;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.pojo.Stock;
import com.dortalio.pojo.StockInfo;
import com.dortalio.request.FindByIdRequest;
import com.dortalio.response.InitStockResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.List;

/**
 * 客户管理-》进销存查询->进销存查询详情
 */
public class ClientInvLookInfoActivity extends BaseActivityForOneButton implements LoadDataFromServer {
	ExpandableListView invListView;
	// 大分类
	List<StockInfo> parentList;
	InvLookInfoAdapter adapter;
	ProgressDialog dialog;

	@Override
	public void findView() {
		// 设置页面
		setContentView(R.layout.collecting_client_inv_lookinfo);

		// 查找控件
		invListView = (ExpandableListView) findViewById(R.id.collecting_client_inv_look_ListView);

		super.findView();
		// The button is given a label but stays hidden.
		topButton.setText("修改");
		topButton.setVisibility(View.GONE);
	}

	@Override
	public void setListenner() {
		super.setListenner();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("进销存查询");
		// The id is the Stock id put in the intent by ClientInvLookActivity's row click.
		String id = getIntent().getStringExtra("Id");
		getInvInfoList(id);
	}

	private void getInvInfoList(String id) {
		FindByIdRequest requst = new FindByIdRequest();
		requst.setId(id);
		requst.setMethorName("Find");
		requst.setServerName("stockserver");
		OpcLoadData<InitStockResponse> opcLoadData = new OpcLoadData<InitStockResponse>(
				this, opcAplication,
				"com.dortalio.response.InitStockResponse");
		opcLoadData.execute(requst);
	}

	/**
	 * 展开各个分组
	 */
	public void expandGroup() {
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			invListView.expandGroup(i);
		}
	}

	@Override
	public void before() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		// Unlike the list screen, the dialog appears for every request.
		dialog.show();
	}

	@Override
	public void after(Object t) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// A null response leaves the list empty and shows no message.
		if (t != null) {
			InitStockResponse response = (InitStockResponse) t;
			Stock stock = response.getResult();
			parentList = stock.getLines();
			updateListView();
		}
	}

	private void updateListView() {
		// Each response builds a new adapter. It must be set before expandGroup runs, because that
		// loop reads the adapter's group count.
		adapter = new InvLookInfoAdapter(parentList, this);
		invListView.setAdapter(adapter);
		//默认展开所有节点
		expandGroup();
	}
}
