/*
 * Lists route schedules made by merging lines stored locally with lines returned by the server's
 * "FindLine" method. Server lines get the code "Server" and cannot be deleted. When a local and a
 * server line share an id, the one with the higher ver stays, and the local copy is marked
 * non-deletable. Tapping a row opens AddLineActivity with the row's code as Mode, the top button
 * opens it in "News" mode, and a long press on a deletable row asks for confirmation before
 * deleting it from the DAO and from the list.
 */
package com.dortalio.kqtong.collecting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dortalio.dao.LineScheduleDao;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.LineManagerListViewAdapter;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.LineSchedule;
import com.dortalio.request.FindIdNameRequest;
import com.dortalio.response.BaseResponse;
import com.dortalio.response.FindLineListResponse;
import com.dortalio.webservice.OpcLoadData3;

import java.util.ArrayList;
import java.util.List;

public class LineManagerActivity extends BaseActivityForOneButton{
	XListView listView;
	LineManagerListViewAdapter adapter;
	ProgressDialog dialog;
	LineScheduleDao dao;
	Dialog lDialog;
	// 当前待删除的行，对话框复用时每次更新
	int deleteIndex;
	/**
	 * Shared by the adapter, the loader and the delete task; both tasks change it on worker
	 * threads. getList appends to it, so every reload clears it first.
	 */
	List<LineSchedule> lineList = new ArrayList<LineSchedule>();
	@Override
	public void findView() {
		setContentView(R.layout.activity_line_manager);
		listView =(XListView)findViewById(R.id.line_manager_listView);
		// Pull-to-refresh and load-more are off, so the list reloads only through initData and
		// onNewIntent.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		super.findView();
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("线路规划");
		topButton.setText("新增");
		lineList.clear();
		getList();
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new Intent. Clearing first keeps
		// getList from appending duplicates.
		setIntent(intent);
		lineList.clear();
		getList();
	}

	@Override
	public void setListenner() {
		super.setListenner();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position is shifted down by one to index lineList.
				LineSchedule s = lineList.get(arg2-1);
				Intent intent = new Intent(LineManagerActivity.this,AddLineActivity.class);
				intent.putExtra("Mode", s.getCode());
				intent.putExtra("LineId", s.getId());
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				LineSchedule line = lineList.get(arg2-1);
				// Only deletable rows get the dialog. Returning true consumes the long press
				// either way.
				if(line.isCanDelete()){
					showDeleteDialog(arg2-1);
				}
				
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_one_button__ok:
			Intent intent = new Intent(this,AddLineActivity.class);
			// A new line has the "News" mode and an empty LineId.
			intent.putExtra("Mode", "News");
			intent.putExtra("LineId", "");
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;

		default:
			break;

		}
	}

	/**
	 * The server call runs synchronously through OpcLoadData3.doInBackground on this task's worker
	 * thread, and then the local lines are read. Local rows go into lineList first, then server
	 * rows, and then the duplicates are resolved.
	 */
	protected void getList() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				if (dialog == null) {
					dialog = new ProgressDialog(LineManagerActivity.this);
					dialog.setMessage("请稍等...");
					
				}
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
			@Override
			protected Void doInBackground(Void... params) {
				FindIdNameRequest request = new FindIdNameRequest();
				request.setEmployeeId(Header.getInstance(opcAplication).getEmployeeId());
				request.setServerName("pointserver");
				request.setMethorName("FindLine");
				
				OpcLoadData3<FindLineListResponse> server = new OpcLoadData3<FindLineListResponse>(opcAplication,
						"com.dortalio.response.FindLineListResponse");
				BaseResponse response = server.doInBackground(request);
				List<LineSchedule> list = null;
				// A null response leaves list null, so only local rows are shown.
				if(response!=null){
					FindLineListResponse responseLine =(FindLineListResponse)response;
					list =  responseLine.getResult();
				}
				if(dao==null){
					dao = new LineScheduleDao(opcAplication);
				}
				List<LineSchedule> localList = dao.findLineList(Header.getInstance(opcAplication).getEmployeeId());
				
				lineList.addAll(localList);
				if(list!=null){//服务器上的总是不可删除
					lineList.addAll(list);
					for (LineSchedule s : list) {
						s.setCode("Server");
						s.setCanDelete(false);
						// Example: local id A ver 2 and server id A ver 3 keep the server row.
						// Equal vers, or a higher local ver, keep the local row. Either way the
						// local row can no longer be deleted.
						for (LineSchedule ss : localList) {
							if(ss.getId().equals(s.getId())){
								ss.setCanDelete(false);
								if(s.getVer()>ss.getVer()){
									lineList.remove(ss);
								}else {
									lineList.remove(s);
								}
							}
						}
					}
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				// The dialog is not dismissed if the activity is already finishing.
				if(dialog!=null && !isFinishing()){
					dialog.dismiss();
				}
				updateListView();
			};
		}.execute();

	}

	
	/**
	 * The first call creates the adapter. Later calls hand it the same list and ask it to redraw.
	 */
	protected void updateListView() {
		if (adapter == null) {
			adapter = new LineManagerListViewAdapter(lineList,this);
			listView.setAdapter(adapter);
		} else {
			adapter.setList(lineList);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The dialog is built once and shown inside the creation branch the first time. The OK handler
	 * reads deleteIndex when clicked, so a reused dialog deletes the row chosen last.
	 */
	void showDeleteDialog(final int index){
		deleteIndex = index;
		if(lDialog==null){
			lDialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
			lDialog.setContentView(R.layout.exit);
			Button ok = (Button) lDialog.findViewById(R.id.exit_ok);
			TextView title = (TextView) lDialog.findViewById(R.id.exit_sign);
			TextView textview = (TextView) lDialog.findViewById(R.id.office_dialog_text);
			
			title.setText("");
			textview.setText("确定删除吗？");
			Button cannel = (Button) lDialog.findViewById(R.id.exit_canel);
			lDialog.show();
			
			ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					lDialog.cancel();
					// The index is copied before the task starts so the worker uses the value
					// chosen at click time.
					final int position = deleteIndex;
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// An index beyond the current list size deletes nothing.
							if(position<lineList.size()){
								if(dao==null){
									dao = new LineScheduleDao(opcAplication);
								}
								// The row is deleted from the DAO before it is removed from the
								// list, and onPostExecute redraws the list on the UI thread.
								dao.deleteLineSchedule(lineList.get(position));
								lineList.remove(position);
								
							}
							return null;
						}

						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							updateListView();
						};
					}.execute();
				}
			});
			
			cannel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					lDialog.cancel();
				}
			});
			
			
		}else{
			lDialog.show();
		}
	}

}
