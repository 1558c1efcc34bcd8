/*
 * Shows a pull-to-refresh list of id/name items fetched from the server for one form code, and
 * opens SendMainRenwuActivity with the tapped row's Id. initData sends the first request through
 * OpcLoadData, with this activity as its LoadDataFromServer. before shows a progress dialog only
 * for the first load. after merges the reply into idNames and refreshes the adapter.
 */
package com.dortalio.kqtong.message;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.dortalio.adapter.IdNameAdapter;
import com.dortalio.entity.IdName;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.myview.XListView;
import com.dortalio.request.FindIdNameRequest;
import com.dortalio.response.FindIdNameResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择任务模版类型
 */
public class RenWuFormActivity extends BaseActivity3 implements
		LoadDataFromServer {

	XListView listView; //ListView

	/**
	 * Created lazily in before(); after() dismisses it, so before() must have run first.
	 */
	ProgressDialog dialog;

	/**
	 * Stays true until the first before() shows the dialog, so pull-to-refresh reloads run without
	 * it.
	 */
	boolean isFirst =true;
	/**
	 * Set by pull-to-refresh so the next non-null reply replaces idNames instead of appending to
	 * it.
	 */
	boolean isFresh;
	/**
	 * The adapter is handed this same list object, so clearing or adding here changes what it
	 * shows.
	 */
	List<IdName> idNames = new ArrayList<IdName>();
	IdNameAdapter adapter;
	@Override
	public void findView() {
		setContentView(R.layout.activity_form);
		listView = (XListView) findViewById(R.id.form_listView);
		// With pull-up off, only pull-down refresh reloads; onLoadMore would append without
		// clearing.
		listView.setPullLoadEnable(false); //禁上拉加载
		listView.setPullRefreshEnable(true);
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				isFresh = true;
				getList();
			}
			@Override
			public void onLoadMore() {
				getList();
			}
		});
	}

	/**
	 * Fetches the whole list with no paging, so a refresh without isFresh set would duplicate
	 * every row.
	 */
	private void getList() {
		FindIdNameRequest requst = new FindIdNameRequest();
		requst.setServerName("layoutserver");
		requst.setMethorName("FindAll");
		requst.setFormCode("OPC.WorkReport.Task.Edit");
		new OpcLoadData<FindIdNameResponse>(this, opcAplication,
				"com.dortalio.response.FindIdNameResponse").execute(requst);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.idname_RelativeLayout) {
			// Relies on the tapped row's tag being its IdName; any other tag fails the cast.
			IdName idName = (IdName)v.getTag();
			Intent intent = new Intent(this, SendMainRenwuActivity.class);
			intent.putExtra("Id", idName.getId());
			startActivity(intent);
			// Finishing means back from the form skips this picker.
			finish();
		}
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("选择任务模版类型");
		getList();
	}

	@Override
	public void before() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		if(isFirst){
			dialog.show();
			isFirst =false;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void after(Object t) {
		if (dialog.isShowing())
			dialog.dismiss();
		if (t != null) {
			FindIdNameResponse response = (FindIdNameResponse) t;
			List<IdName> list =  response.getResult();
			if(isFresh){
				isFresh = false;
				idNames.clear();
			}
			// An empty result adds no rows, but updateListView still runs so the adapter sees
			// the current list and onUpDate stops the refresh indicator.
			if (list != null && list.size() > 0) {
				idNames.addAll(list);
			}
			updateListView();
		} else {
			// On a null reply the list is left as it was and isFresh stays set, so the next reply
			// still clears first.
			listView.onUpDate();
		}
	}

	/**
	 * The first call creates the adapter over idNames; later calls pass the same list again and
	 * notify it, and either way onUpDate ends the refresh indicator.
	 */
	private void updateListView(){
		if(adapter == null){
			adapter = new IdNameAdapter(this, idNames);
			listView.setAdapter(adapter);
		}else{
			adapter.setList(idNames);
			adapter.notifyDataSetChanged();
		}
		listView.onUpDate();
	}
}
