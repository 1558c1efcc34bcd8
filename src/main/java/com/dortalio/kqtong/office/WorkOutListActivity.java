/*
 * Shows a paged, searchable list of notes requested with document type "06", loading each page in
 * a background task and merging it into noteList for NoteListAdapter to display. Pull refresh, the
 * search button and the Enter key all reset paging and mark the next result as a replacement,
 * while load-more asks for the next page and appends it. Tapping a row opens either an edit screen
 * or a reply screen, depending on whether the note has a task id. A long press offers deletion
 * through a dialog that is built once and reused. onNewIntent updates the status of a listed note
 * in place, without reloading.
 */
package com.dortalio.kqtong.office;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dortalio.dao.OADao;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.kqtong.message.DynamicReplyActivity;
import com.dortalio.kqtong.message.SendWorkOutActivity;
import com.dortalio.kqtong.office.adapter.NoteListAdapter;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Note;
import com.dortalio.request.FindAllNoteRequest;
import com.dortalio.response.FindAllNoteResponse;
import com.dortalio.webservice.OpcLoadData3;

import java.util.ArrayList;

public class WorkOutListActivity extends BaseActivity3 implements View.OnKeyListener {

	XListView listView;
	EditText edit;
	Button search;
	
	/**
	 * Count of pages already loaded. It only advances when a page returns at least one note, so
	 * after an empty page the next load-more asks for the same page again.
	 */
	int pageIndex = 0;
	String seartText;
	boolean isFirst = true;
	/**
	 * When true, the next non-null result clears noteList before appending, and the progress
	 * dialog is shown. It becomes false once such a result has arrived.
	 */
	boolean isFresh = true;
	NoteListAdapter adapter;
	OADao dao;
	
	ProgressDialog dialog;
	Dialog lDialog;
	// 对话框会复用，删除位置取最近一次长按的条目
	int deleteIndex;
	
	/**
	 * Shared by the adapter, the click handlers and the delete flow. List view positions are one
	 * higher than indexes here.
	 */
	ArrayList<Note> noteList = new ArrayList<Note>();
	
	@Override
	public void findView() {
		setContentView(R.layout.office_note_activity);
		listView = (XListView)findViewById(R.id.office_note_listView);
		edit = (EditText)findViewById(R.id.office_note_edittext);
		search = (Button)findViewById(R.id.office_note_search);
		listView.setPullLoadEnable(true);
		edit.setHint("内容-发起人-审批人-状态");
		super.findView();
	}

	@Override
	public void setListenner() {
		search.setOnClickListener(this);
		edit.setOnKeyListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Restarts at the first page and replaces the current rows instead of appending.
				pageIndex = 0;
				isFresh = true;
				getList();
			}
			
			@Override
			public void onLoadMore() {
				// Leaves pageIndex and isFresh as they are, so the next page is appended.
				getList();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 1 maps to noteList index 0. The size check avoids reading from an empty
				// list.
				if(noteList.size()!=0){
					Note note = noteList.get(arg2-1);
					Intent intent;
					// A note without a task id is opened for editing by its OA id. Otherwise the
					// reply screen gets the task id and the status code.
					if(note.getTaskId() == null){
						intent= new Intent(WorkOutListActivity.this,SendWorkOutActivity.class);
						intent.putExtra("OAId", note.getoAId());
					}else{
						intent = new Intent(WorkOutListActivity.this,DynamicReplyActivity.class);
						intent.putExtra("Activity", "LeaveListActivity");
						intent.putExtra("DynamicId", note.getTaskId());
						intent.putExtra("DynamicType", "出差申请");
						intent.putExtra("DynamicCode", "06");
						intent.putExtra("StatusCode", note.getStatusCode());
					}
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					Note note = noteList.get(arg2-1);
					// Deletion is offered only for notes that carry an OA id.
					if(note!=null && note.getoAId()!=null){
						showDeleteDialog(arg2-1);
					}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		super.setListenner();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_one_button__ok:
			Intent intent = new Intent(this,SendWorkOutActivity.class);
			startActivity(intent);
			break;
		case R.id.office_note_search:
			pageIndex = 0;
			isFresh = true;
			isFirst = true;
			getList();
			break;
		default:
			break;
		}
	}
	
	private void getList(){
		final FindAllNoteRequest request = new FindAllNoteRequest();
		// The requested page is one-based: pageIndex 0 sends "1", and after two non-empty pages it
		// sends "3".
		request.setPageIndex((pageIndex+1)+"");
		request.setPageSize("20");
		request.setDocType("06");
		// The search text is read when each request is built, so load-more keeps filtering by
		// whatever is currently typed.
		request.setSearchText(edit.getText().toString().trim());
		request.setServerName("workrepserver");
		request.setMethorName("FindAll");
		
		new AsyncTask<Void, Void, FindAllNoteResponse>(){

			@Override
			protected FindAllNoteResponse doInBackground(Void... params) {
				OpcLoadData3<FindAllNoteResponse> load = new OpcLoadData3<FindAllNoteResponse>(opcAplication, "com.dortalio.response.FindAllNoteResponse");
				return load.doInBackground(request);
			}
			
			protected void onPostExecute(FindAllNoteResponse result) {
				super.onPostExecute(result);
				// dialog is not null here because onPreExecute runs first and creates it.
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				// A null result leaves the list and isFresh unchanged, so the next request still
				// replaces the rows.
				if(result!=null){
					if(isFresh){
						isFresh = false;
						noteList.clear();
					}
					ArrayList<Note> list = result.getResult();
					if(list!=null && list.size()>0){
						noteList.addAll(list);
						pageIndex ++;
					}
					updateListView();
				}
			};
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(dialog==null){
					dialog = new ProgressDialog(WorkOutListActivity.this);
					dialog.setMessage("请稍等...");
				}
				// Only replacing loads show the blocking dialog; load-more runs without it.
				if(!dialog.isShowing() && isFresh){
					dialog.show();
				}
			}
			
		}.execute();
	}

	
	@Override
	public void initData() {
		super.initData();
		title.setText("出差申请查询");
		getList();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent!=null){
			String code = intent.getStringExtra("StatusCode");
			String id = intent.getStringExtra("TaskId");
			String s= intent.getStringExtra("Status");
			// The first note whose task id matches gets the new status code and status text, and
			// the adapter redraws without a server request.
			if(code!=null && id!=null && noteList.size()!=0 && adapter!=null){
				for(Note n:noteList){
					if(id.equals(n.getTaskId())){
						n.setStatusCode(code);
						n.setStatus(s);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter on key-down hides the keyboard and starts a new search from page 1, but only while
		// the input method is active.
		if (KeyEvent.KEYCODE_ENTER == keyCode
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(
			Context.INPUT_METHOD_SERVICE);

			if (imm.isActive()) {
			imm.hideSoftInputFromWindow(
					v.getApplicationWindowToken() , 0);
				pageIndex = 0;
				isFresh = true;
				isFirst = true;
			getList();
			}
			}
			// Returning false lets the edit text still handle the key itself.
			return false;
	}
	
	/**
	 * The adapter is built on the first result. Later calls hand it the same noteList and notify
	 * it of the change.
	 */
	private void updateListView(){
		if(adapter == null){
			adapter = new NoteListAdapter(this, noteList, "04");
			listView.setAdapter(adapter);
		}else{
			adapter.setNoteList(noteList);
			adapter.notifyDataSetChanged();
		}
		listView.onUpDate();
	}
	
	void showDeleteDialog(int index) {
		deleteIndex = index;
		// The dialog and its listeners are built only once. Later calls just show it again, and
		// the OK handler reads deleteIndex when it is clicked.
		if (lDialog == null) {
			lDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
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
					// The index is checked against the current size because the list may have
					// shrunk since the long press.
					final Note note = deleteIndex<noteList.size() ? noteList.get(deleteIndex) : null;
					new AsyncTask<Void, Void, Void>(){

						@Override
						protected Void doInBackground(Void... params) {
							if(note!=null){
								if(dao==null)
									dao=new OADao(opcAplication);
								dao.delete(note);
							}
							return null;
						}
						
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							if(note!=null){
								// The row is removed on the main thread, only after the background
								// delete has returned.
								noteList.remove(note);
							}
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
