/*
 * Shows a paged, searchable list of task notes fetched from a web service, and lets the user open,
 * create or delete them. Search, pull-to-refresh, load-more and the first load in initData all go
 * through getList, which builds a request from pageIndex and the search box, runs it on a
 * background thread, and merges the result into noteList. The fields pageIndex, isFresh and
 * noteList are shared between these callbacks, and updateListView pushes noteList into the
 * adapter. Long-press opens a reusable confirm dialog that deletes through OADao, and onNewIntent
 * patches a note's status in place without reloading.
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
import com.dortalio.kqtong.message.DynamicReplyRenWuActivity;
import com.dortalio.kqtong.message.SendRenwuActivity;
import com.dortalio.kqtong.office.adapter.NoteListAdapter;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Note;
import com.dortalio.request.FindAllNoteRequest;
import com.dortalio.response.BaseResponse;
import com.dortalio.response.FindAllNoteResponse;
import com.dortalio.webservice.OpcLoadData3;

import java.util.ArrayList;

public class RenWuListActivity extends BaseActivity3 implements View.OnKeyListener{
	XListView	listView;
	EditText	edit;
	Button		search;
	ProgressDialog 			dialog;
	String 					seartText;
	/**
	 * Count of pages already loaded, zero-based; getList sends pageIndex + 1, so after a reset the
	 * request asks for page "1", and after one non-empty result the next load-more asks for "2".
	 */
	int 					pageIndex = 0;
	boolean         isFirst = true;
	/**
	 * When true, the next non-null result clears noteList before adding rows, and the progress
	 * dialog is shown; onPostExecute sets it back to false.
	 */
	boolean         isFresh = true;
	ArrayList<Note>			noteList  = new ArrayList<Note>();
	Dialog				lDialog;
	// item the delete dialog currently refers to
	int 					deleteIndex;
	OADao dao;
	NoteListAdapter adapter;
	@Override
	public void findView() {
		setContentView(R.layout.office_note_activity);
		listView   = (XListView) findViewById(R.id.office_note_listView);
		edit 		= (EditText)findViewById(R.id.office_note_edittext);
		search 		= (Button)findViewById(R.id.office_note_search);
		listView.setPullLoadEnable(true);
		edit.setHint("内容-发起人-执行人");
		super.findView();
	}

	@Override
	public void setListenner() {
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
				// pageIndex and isFresh are left as they are, so the next page is appended to the
				// current rows.
				getList();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(noteList.size() != 0)
				{
					// List positions are one ahead of noteList, so row 1 maps to index 0.
					Note note = noteList.get(position-1);
					Intent intent ;
					// Notes without a task id open the send screen for their OAId; the rest open
					// the reply screen with the task's id and status.
					if(note.getTaskId() == null)
					{
						intent = new Intent(RenWuListActivity.this, SendRenwuActivity.class);
						intent.putExtra("OAId", note.getoAId());
					}else
					{
						intent = new Intent(RenWuListActivity.this, DynamicReplyRenWuActivity.class);
						intent.putExtra("Activity", "RenWuListActivity");
						intent.putExtra("DynamicId", note.getTaskId());
						intent.putExtra("DynamicType", "任务");
						intent.putExtra("DynamicCode", "02");
						intent.putExtra("StatusCode", note.getStatusCode());
					}
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press; only notes with an OAId offer deletion.
				final Note note = noteList.get(position - 1);
				if(note != null && note.getoAId() != null)
				{
					showDeleteDialog(position - 1);
				}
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
			Intent intent = new Intent(this, SendRenwuActivity.class);
			startActivity(intent);
			break;
		// A new search resets paging so the result replaces the current rows.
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
	
	private void getList() {

		final FindAllNoteRequest request = new FindAllNoteRequest();
		request.setPageIndex((pageIndex + 1) + "");
		request.setPageSize("20");
		request.setDocType("02");
		// Search text is read on every call, so load-more uses whatever is in the box at that
		// moment.
		request.setSearchText(edit.getText().toString().trim());
		request.setServerName("workrepserver");
		request.setMethorName("FindAll");
		new AsyncTask<Void, Void, FindAllNoteResponse>() {
        	
			@Override
			protected FindAllNoteResponse doInBackground(Void... params) {
				OpcLoadData3 server = new OpcLoadData3<FindAllNoteResponse>(opcAplication, "com.dortalio.response.FindAllNoteResponse");
				BaseResponse response = (BaseResponse) server.doInBackground(request);
				FindAllNoteResponse res = (FindAllNoteResponse)response;
				return res;
			}
			@Override
			protected void onPostExecute(FindAllNoteResponse result) {
				super.onPostExecute(result);
				// dialog is never null here because onPreExecute creates it first.
				if(dialog.isShowing())
				{
					dialog.dismiss();
				}
				// A null result leaves noteList, pageIndex and isFresh unchanged.
				if(result != null)
				{
					if(isFresh)
					{
						isFresh=false;
						noteList.clear();
					}
					ArrayList<Note> list = result.getResult();
					if(list != null && list.size() > 0)
					{
						// Drops null entries and those with status "04" in place; i-- re-checks
						// the element that shifted into slot i, e.g. [a, null, b] removes index 1
						// and then checks b at index 1.
						for (int i = 0; i < list.size(); i++) {
							Note note = list.get(i);
							if(note == null)
							{
								list.remove(i);
								i--;
							}else
							{
								String statusCode = note.getStatusCode();
								if(statusCode != null && "04".equals(statusCode))
								{
									list.remove(i);
									i--;
								}
							}
						}
						noteList.addAll(list);
						// The size check happens before filtering, so a page whose entries were
						// all removed still advances pageIndex.
						pageIndex++;
					}
					// Runs for every non-null result, including an empty page.
					updateListView();
				}
			}
			protected void onPreExecute() {
				super.onPreExecute();
				if(dialog == null)
				{
					dialog = new ProgressDialog(RenWuListActivity.this);
					dialog.setMessage("请稍等...");
				}
				// Load-more runs without the dialog, since isFresh is false then.
				if(!dialog.isShowing()&&isFresh)
				{
					dialog.show();
				}
			}
		}.execute();
	
	}
	@Override
	public void initData() {
		super.initData();
		RenWuListActivity.this.title.setText("任务查询");
		getList();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null)
		{
			String code = intent.getStringExtra("StatusCode");
			String id = intent.getStringExtra("TaskId");
			String status = intent.getStringExtra("Status");
			// Needs both the status code and the task id; only the first note with a matching task
			// id is updated, and nothing changes before the adapter exists.
			if(code != null && id != null)
			{
				if(noteList.size() != 0 && adapter != null){
					for (Note n : noteList) {
						if(id.equals(n.getTaskId())){
							n.setStatusCode(code);
							n.setStatus(status);
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter on key-down hides the keyboard and starts a fresh search, but only while the input
		// method is active; returning false lets the key event continue.
		if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			//隐藏软键盘
			InputMethodManager imm = (InputMethodManager)(v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				pageIndex = 0;
				isFresh = true;
				isFirst = true;
				getList();
			}
		}
		return false;
	}
	private void updateListView()
	{
		// The adapter is created on the first result and holds noteList; later calls hand it the
		// same list and refresh it.
		if(adapter == null)
		{
			adapter = new NoteListAdapter(RenWuListActivity.this, noteList, "02");
			listView.setAdapter(adapter);
		}else
		{
			adapter.setNoteList(noteList);
			adapter.notifyDataSetChanged();
		}
		listView.onUpDate();
	}
	void showDeleteDialog(final int index)
	{
		// The dialog and its listeners are built once, so the OK handler reads deleteIndex at
		// click time instead of capturing index.
		deleteIndex = index;
		if (lDialog == null) {
			lDialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
			lDialog.setContentView(R.layout.exit);
			Button ok = (Button) lDialog.findViewById(R.id.exit_ok);
			TextView title = (TextView)lDialog.findViewById(R.id.exit_sign);
			TextView textview = (TextView)lDialog.findViewById(R.id.office_dialog_text);
			title.setText("");
			textview.setText("确定删除吗？");
			Button cannel = (Button) lDialog.findViewById(R.id.exit_canel);
			lDialog.show();
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lDialog.cancel();
					final int position = deleteIndex;
					// If the index is no longer inside noteList, note is null: nothing is deleted,
					// but the list view is still refreshed.
					final Note note = position < noteList.size() ? noteList.get(position) : null;
					new AsyncTask<Void,Void,Void>(){
						@Override
						protected Void doInBackground(Void... params) {
							if(note != null)
							{
								// The DAO is created on first delete, on the background thread,
								// and reused afterwards.
								if(dao == null)
									dao = new OADao(opcAplication);
								dao.delete(note);
							}
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							if(note != null)
								noteList.remove(note);
							updateListView();
						}
					}.execute();
				}
			});
			cannel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lDialog.cancel();
				}
			});
		} else {
			lDialog.show();
		}
	}
}
