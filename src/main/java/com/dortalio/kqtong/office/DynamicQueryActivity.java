/*
 * Shows the organisation's work feed as an expandable list, 20 items a page from taskserver with
 * Auth "Org", and expands every group after each bind. A popup opened from dongtai_LinearLayout
 * offers all, daily reports, tasks and leave. The chosen row's tag becomes dymanicType, the header
 * text changes and the feed restarts at page 1. Pull-to-refresh sets isFresh so after clears the
 * list on the next response, and load-more appends the next page. before shows the progress dialog
 * only while isFirst is set.
 */
package com.dortalio.kqtong.office;

import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.kqtong.message.adapter.DynamicAdapter;
import com.dortalio.myview.XExtendableListView;
import com.dortalio.pojo.Dynamic;
import com.dortalio.request.FindDynamicRequest;
import com.dortalio.response.FindDynamicResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

public class DynamicQueryActivity extends BaseActivity3 implements
		LoadDataFromServer {

	/**
	 * Pages already loaded; getDynamicList sends pageIndex + 1, so 0 requests page "1".
	 */
	int pageIndex = 0;//分页查询的页码
	
	public XExtendableListView dtListView;
	
	DynamicAdapter adapter;

	TextView dongtai_title;
	
	ProgressDialog dialog;

	boolean isFirst = true;

	List<Dynamic> parentList = new ArrayList<Dynamic>();

	/** 状态 */
	String currentType = "";
	
	 /** 动态类别，请假任务日报消息分享等 */
		String dymanicType="";
	
	/**
	 * 刷新的标志
	 */
	boolean isFresh;

	@Override
	public void findView() {
		setContentView(R.layout.office_dynamic);
		dtListView = (XExtendableListView) findViewById(R.id.message_list);
		dtListView.setPullLoadEnable(true);
		dongtai_title = (TextView) findViewById(R.id.dongtai_title);
		findViewById(R.id.dongtai_LinearLayout).setOnClickListener(this);
		// dm is filled with the screen metrics here and given to DynamicAdapter when the adapter
		// is first created.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		super.findView();
	}

	@Override
	public void setListenner() {
		dtListView.setXListViewListener(new XExtendableListView.IXListViewListener() {
		
			@Override
			public void onRefresh() {
				pageIndex = 0;
				isFresh = true;
				getDynamicList();
			}

			@Override
			public void onLoadMore() {
				getDynamicList();	
			}
		});
		super.setListenner();
	}

	/** 弹出框 */
	private PopupWindow popupWindow;

	/** 屏幕显示参数 */
	DisplayMetrics dm;

	/**
	 * 设置标题并加载工作动态
	 */
	public void initData() {
		super.initData();
		title.setText("工作动态");
		getDynamicList();
	}

	/**
	 * 获取工作动态
	 */
	private void getDynamicList() {
		FindDynamicRequest request=new FindDynamicRequest();
		request.setPageIndex(1 + pageIndex + "");
		request.setPageSize("20");
		request.setStatus(currentType);
		// dymanicType starts empty and holds the tag of the popup row last chosen.
		request.setDocType(dymanicType);
		request.setAuth("Org");
		request.setMethorName("FindAll");
		request.setServerName("taskserver");
		new OpcLoadData<FindDynamicResponse>(DynamicQueryActivity.this,
				opcAplication, "com.dortalio.response.FindDynamicResponse").execute(request);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.dongtai_LinearLayout:
			// 显示弹出的窗口
			showPopupWindow(v);
			break;
		case R.id.message_pop_all:
		case R.id.message_pop_rb:
		case R.id.message_pop_rw:
		case R.id.message_pop_qj:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// parentList is emptied here instead of through isFresh, so the next response fills it
			// from scratch, with the dialog shown.
			isFirst=true;
			pageIndex=0;
			parentList.clear();
			dymanicType=(String) v.getTag();//获取类型
			// Maps the tag to the header text. The all row's empty tag falls through to 工作动态.
			if (dymanicType.equals("01")) {
				dongtai_title.setText("消息");//标题
			} else if (dymanicType.equals("02")) {
				dongtai_title.setText("任务");
			} else if (dymanicType.equals("03")) {
				dongtai_title.setText("审批");
			} else if (dymanicType.equals("10")) {
				dongtai_title.setText("日报");
			} else if (dymanicType.equals("04")) {
				dongtai_title.setText("请假");
			} else if (dymanicType.equals("05")) {
				dongtai_title.setText("分享");
			} else {
				dongtai_title.setText("工作动态");
			}
			getDynamicList();
			break;
		}
	}

	/**
	 * 显示弹出的窗口
	 * @param v
	 */
	private void showPopupWindow(View v) {
		// The popup is inflated and wired once, then reused on later taps.
		if (popupWindow == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.activity_message_popwindow, null);
			TextView all = (TextView) view
					.findViewById(R.id.message_pop_all);
			TextView rb = (TextView) view
					.findViewById(R.id.message_pop_rb);
			TextView rw = (TextView) view
					.findViewById(R.id.message_pop_rw);
			TextView qj = (TextView) view
					.findViewById(R.id.message_pop_qj);
			// Each popup row is full width and 60 px high.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 60);
			all.setLayoutParams(params);
			all.setTag("");
			all.setOnClickListener(DynamicQueryActivity.this);
			rb.setLayoutParams(params);
			rb.setTag("10");
			rb.setOnClickListener(DynamicQueryActivity.this);
			rw.setLayoutParams(params);
			rw.setTag("02");
			rw.setOnClickListener(DynamicQueryActivity.this);
			qj.setLayoutParams(params);
			qj.setTag("04");
			qj.setOnClickListener(DynamicQueryActivity.this);
			// The layout hides the typed rows until a menu grants them; this screen offers these three.
			rb.setVisibility(View.VISIBLE);
			rw.setVisibility(View.VISIBLE);
			qj.setVisibility(View.VISIBLE);
			// 150 px wide and 60 * 7 + 10 = 430 px tall.
			popupWindow = new PopupWindow(view, 150, params.height * 7 + 10);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// A background drawable is set so that outside touches and Back dismiss the popup on
			// older platform versions.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// Anchored 3 px below the tapped header.
		popupWindow.showAsDropDown(v, 0, 3);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity explicitly, and the base handling still runs after it.
			finish();
		}
		return super.onKeyDown(keyCode, event);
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
		if (t!=null) {
			List<Dynamic> list = ((FindDynamicResponse)t).getResult();
			// Refresh clears the old rows only once a response arrives; a null result keeps them
			// and leaves isFresh set.
			if (isFresh) {
				isFresh = false;
				parentList.clear();
			}
			// Only a non-empty page advances pageIndex, so load-more at the end repeats the same
			// page.
			if (list.size() > 0) {
				pageIndex++;
				parentList.addAll(list);
			}
			updateListView();
		}
	}
	
	private void updateListView() {
		if (adapter == null) {
			adapter = new DynamicAdapter(parentList, this, dm);
			dtListView.setAdapter(adapter);
			// Groups are expanded after every bind so that the items show opened.
			expandGroup();
		} else {
			adapter.setParentList(parentList);
			expandGroup();
			adapter.notifyDataSetChanged();
		}
		dtListView.onUpDate();
	}
	
	/** ExpandableListView展开分组*/
	public void expandGroup() {
		// In this class it is called only once adapter exists, since it reads the group count from
		// it.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			dtListView.expandGroup(i);
		}
	}
}
