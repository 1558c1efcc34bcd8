package com.dortalio.kqtong.rest;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.dortalio.dao.VisitDao;
import com.dortalio.dto.FindNoUpStep;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.kqtong.rest.adapter.UpVisitAdapter;
import com.dortalio.kqtong.service.UpVisitDataService;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Step;
import com.dortalio.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传数据：列出本地未上传（或上传失败）的拜访步骤，点上传由UpVisitDataService在后台上传
 */
public class UpVisitDataActivity extends BaseActivityForOneButton {

	XListView listView;
	TextView tv;
	UpVisitAdapter adapter;
	VisitDao dao;
	List<Step> stepList = new ArrayList<Step>();
	/**
	 * 下一次要取的页号，从1开始，每页20条
	 */
	int pageIndex = 1;

	@Override
	public void findView() {
		setContentView(R.layout.activity_upvisitdata);
		listView = (XListView) findViewById(R.id.upvisitdata_listView);
		tv = (TextView) findViewById(R.id.upvisitdata_tv);
		listView.setPullLoadEnable(true);
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				pageIndex = 1;
				stepList.clear();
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
		title.setText("上传数据");
		topButton.setText("上传");
		dao = new VisitDao(opcAplication);
		getList();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_one_button__ok:
			if (stepList.size() == 0) {
				showToast("没有需要上传的数据");
			} else if (!DisplayUtil.isConnect(opcAplication)) {
				showToast("网络不可用，请稍后再上传");
			} else {
				startService(new Intent(this, UpVisitDataService.class));
				showToast("正在后台上传，下拉可刷新上传结果");
			}
			break;
		}
	}

	private void getList() {
		new AsyncTask<Void, Void, List<Step>>() {
			int pointCount;

			@Override
			protected List<Step> doInBackground(Void... params) {
				String employeeId = Header.getInstance(opcAplication).getEmployeeId();
				pointCount = dao.getNoUpVisitDataCount(employeeId).size();
				FindNoUpStep condition = new FindNoUpStep();
				condition.setEmployeeId(employeeId);
				condition.setPageIndex(pageIndex);
				condition.setPageSize(20);
				return dao.getNoUpStepList(condition);
			}

			@Override
			protected void onPostExecute(List<Step> result) {
				super.onPostExecute(result);
				if (result.size() > 0) {
					stepList.addAll(result);
					pageIndex++;
				}
				tv.setText(pointCount == 0 ? "没有未上传的拜访数据" : "共有" + pointCount + "次拜访的数据未上传");
				updateListView();
			}
		}.execute();
	}

	private void updateListView() {
		if (adapter == null) {
			adapter = new UpVisitAdapter(this, stepList);
			listView.setAdapter(adapter);
		} else {
			adapter.setStepList(stepList);
			adapter.notifyDataSetChanged();
		}
		listView.onUpDate();
	}
}
