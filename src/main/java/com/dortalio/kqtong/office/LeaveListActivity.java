/*
 * Shows a paged, searchable list of leave requests (document type "04") from the "workrepserver"
 * FindAll call. The list supports pull-to-refresh, load-more and long-press delete. findView and
 * setListenner wire the views, and initData starts the first getList. Every refresh, search or
 * load-more goes through getList, whose AsyncTask fetches one page off the UI thread, merges it
 * into noteList and hands it to updateListView. pageIndex and isFresh are the shared state that
 * picks which page is requested and whether old rows are dropped. onNewIntent patches one row's
 * status in place when an intent carrying TaskId and StatusCode arrives.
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
import com.dortalio.kqtong.message.SendLeaveActivity;
import com.dortalio.kqtong.office.adapter.NoteListAdapter;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Note;
import com.dortalio.request.FindAllNoteRequest;
import com.dortalio.response.FindAllNoteResponse;
import com.dortalio.webservice.OpcLoadData3;

import java.util.ArrayList;

//请假类表
public class LeaveListActivity extends BaseActivity3 implements View.OnKeyListener{
	XListView listView;
	EditText edit;
	Button search;
	ArrayList<Note> noteList ;
	NoteListAdapter adapter;
	/**
	 * Number of pages already appended to noteList. Requests ask for pageIndex + 1, so 0 means the
	 * next request is page "1".
	 */
	int pageIndex = 0;
	ProgressDialog dialog;
	boolean isFirst = true;
	/**
	 * True when the next successful response must replace noteList instead of being appended to
	 * it; it also decides whether the progress dialog appears.
	 */
	boolean isFresh = true;
	String seartText;
	OADao dao ;
	Dialog lDialog;
	int deleteIndex;

	public LeaveListActivity() {
		noteList = new ArrayList<Note>();
	}
	/**
	 * 
	 * @see com.dortalio.kqtong.common.BaseActivity3#findView()
	 */
	@Override
	public void findView() {
		setContentView(R.layout.office_note_activity);
		listView = (XListView)findViewById(R.id.office_note_listView);
		edit = (EditText)findViewById(R.id.office_note_edittext);
		search = (Button)findViewById(R.id.office_note_search);
		listView.setPullLoadEnable(true);
		edit.setHint("内容-发起人-审批人-请假类型-状态");
		super.findView();
	}
	/**
	 * 
	 * @see com.dortalio.kqtong.common.BaseActivity3#setListenner()
	 */
	@Override
	public void setListenner() {
		search.setOnClickListener(this);
		edit.setOnKeyListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts at page 1 and marks the list to be replaced once the
				// response arrives.
				pageIndex = 0 ;
				isFresh = true;
				getList();
			}
			
			@Override
			public void onLoadMore() {
				// Load-more leaves pageIndex and isFresh unchanged, so the next page is appended.
				getList();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent ;
				// List positions run one ahead of noteList indexes, so position 1 opens
				// noteList[0]; any position outside that range is ignored.
				if(arg2-1>=0 && arg2-1<noteList.size()){
					Note note = noteList.get(arg2-1);
					// A note without a task id opens the leave form with its OAId. Otherwise it
					// opens the reply screen for that task, tagged with leave code "04" and the
					// note's current status code.
					if(note.getTaskId()==null){
						 intent = new Intent(LeaveListActivity.this,SendLeaveActivity.class);
						 intent.putExtra("OAId", note.getoAId());
					}else{
						intent = new Intent(LeaveListActivity.this,DynamicReplyActivity.class);
						intent.putExtra("Activity", "LeaveListActivity");
						intent.putExtra("DynamicId", note.getTaskId());
						intent.putExtra("DynamicType", "请假");
						intent.putExtra("DynamicCode", "04");
						intent.putExtra("StatusCode", note.getStatusCode());
					}
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  
            public boolean onItemLongClick(AdapterView<?> arg0,  
            		View arg1, int arg2, long arg3) {  
            	// Only notes that have an OAId offer deletion. Returning true consumes the long
            	// press so the click handler does not also fire.
            	Note note = (arg2-1>=0 && arg2-1<noteList.size()) ? noteList.get(arg2-1) : null;
            	if(note!= null && note.getoAId()!=null)
            		showDeleteDialog(arg2-1);  
	        	 
				return true;  
            }});
		super.setListenner();
	}
	/**
	 * 
	 * @see com.dortalio.kqtong.common.BaseActivity3#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_one_button__ok:
			Intent intent = new Intent(this,SendLeaveActivity.class);
			startActivity(intent);
			break;
		// Search restarts paging from page 1 with the current text and replaces the list.
		case R.id.office_note_search:
			pageIndex = 0 ;
			isFresh = true;
			isFirst = true;
			getList();
			break;
		default:
			break;
		}
	}
	/**
	 * 获取请假列表
	 */
	private void getList(){
		FindAllNoteRequest request = new FindAllNoteRequest();
		// Example: after two non-empty pages pageIndex is 2, so "3" is sent, with 20 rows per
		// page.
		request.setPageIndex(pageIndex+1+"");
		request.setPageSize("20");
		request.setDocType("04");
		request.setSearchText(edit.getText().toString().trim());
		request.setServerName("workrepserver");
		request.setMethorName("FindAll");
		new AsyncTask<Void, Void, FindAllNoteResponse>(){

			@Override
			protected FindAllNoteResponse doInBackground(Void... params) {
				OpcLoadData3<FindAllNoteResponse> server = new OpcLoadData3<FindAllNoteResponse>(opcAplication,"com.dortalio.response.FindAllNoteResponse");
				return server.doInBackground(request);
			}

			@Override
			protected void onPostExecute(FindAllNoteResponse result) {
				super.onPostExecute(result);
				// onPreExecute runs before this and creates dialog, so it is not null here.
				if(dialog.isShowing())
					dialog.dismiss();
				if (result != null) {
					// The clear happens only when a response arrives. A failed refresh (null
					// result) keeps the old rows and leaves isFresh set for the next attempt.
					if(isFresh){
						isFresh = false;
						noteList.clear();
					}
					ArrayList<Note> list = result.getResult();
					// pageIndex advances only for a non-empty page, so after an empty page the
					// next load-more asks for the same page number again.
					if(list!=null &&list.size()>0){
						noteList.addAll(list);
						pageIndex ++;
					}
					updateListView();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(dialog==null){
					dialog = new ProgressDialog(LeaveListActivity.this);
					dialog.setMessage("请稍等...");
				}
				// The spinner shows only for first loads, refreshes and searches, not for
				// load-more.
				if(!dialog.isShowing() && isFresh)
					dialog.show();
			}}.execute();
	}

	
	/**
	 * 
	 * @see com.dortalio.kqtong.common.BaseActivity3#initData()
	 */
	@Override
	public void initData() {
		super.initData();
		title.setText("请假查询");
		getList();
	}
	/**
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			String code = intent.getStringExtra("StatusCode");
			String id = intent.getStringExtra("TaskId");
			String s = intent.getStringExtra("Status");
			// Both StatusCode and TaskId must be present. The first note whose task id matches
			// gets the new status code and text, and the list is redrawn even if no note matched.
			if (code != null && id != null) {
				if (noteList.size() != 0) {
					if (adapter != null) {
						for (Note n : noteList) {
							if (id.equals(n.getTaskId())) {
								n.setStatusCode(code);
								n.setStatus(s);
								break;
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	/**
	 * 
	 * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter on key-down hides the keyboard and runs the same search as the search button.
		if(KeyEvent.KEYCODE_ENTER == keyCode && event.getAction()==KeyEvent.ACTION_DOWN){
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
            // When the input method reports inactive, the search is skipped.
            if (!imm.isActive()) {  
                return false;  
            }
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            pageIndex = 0 ;
			isFresh = true;
			isFirst = true;
			getList();
		}
		// Returning false lets the key event go on to the EditText's own handling.
		return false;
	}
	/**
	 * 更新listView
	 */
	private void updateListView(){
		// The adapter is created on the first response and reused afterwards, always fed the same
		// noteList.
		if(adapter == null){
			adapter = new NoteListAdapter(this,noteList,"04");
			listView.setAdapter(adapter);
		}else{
			adapter.setNoteList(noteList);
			adapter.notifyDataSetChanged();
		}
		listView.onUpDate();
	}
	void showDeleteDialog(final int index) {
		// Stored in a field because the OK listener is attached only once, when the dialog is
		// first built. Reading deleteIndex at click time makes a reused dialog act on the most
		// recently long-pressed row.
		deleteIndex = index;


		if (lDialog == null) {
			lDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			lDialog.setContentView(R.layout.exit);
			Button ok = (Button) lDialog.findViewById(R.id.exit_ok);
			TextView title = (TextView)lDialog.findViewById(R.id.exit_sign);
			TextView textview = (TextView)lDialog.findViewById(R.id.office_dialog_text);
			title.setText("");
			textview.setText("确定删除吗？");
			Button cannel = (Button) lDialog.findViewById(R.id.exit_canel);
			/* 显示dialog */
			lDialog.show();

			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					lDialog.cancel();
					// The list may have shrunk since the long press, for example after a refresh,
					// so an index past its end is dropped.
					if (deleteIndex >= noteList.size())
						return;
					final Note note = noteList.get(deleteIndex);

					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							if (dao == null)
								dao = new OADao(opcAplication);
							dao.delete(note);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							// The background task removes the note object captured before the
							// delete, not an index. Rows that shifted in the meantime therefore do
							// not cause the wrong row to be removed.
							noteList.remove(note);
							updateListView();
						}
					}.execute();
				}
			});
			cannel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					lDialog.cancel();
				}
			});

		} else {
			lDialog.show();
		}

	}
}
