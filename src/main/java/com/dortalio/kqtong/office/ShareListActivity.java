/*
 * Shows the user's photo-share notes (document type 05) in a paged list that can be searched,
 * refreshed and extended twenty rows at a time. getList sends the request from an AsyncTask and
 * adds the results to noteList, which updateListView pushes into NoteListAdapter; pageIndex and
 * isFresh decide which page is asked for and whether the list is replaced. Tapping a note opens
 * either the send screen or the reply screen, and a long press on a note with an OA id offers
 * deletion through OADao.
 */
package com.dortalio.kqtong.office;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.dortalio.kqtong.message.SendShareActivity;
import com.dortalio.kqtong.office.adapter.NoteListAdapter;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Note;
import com.dortalio.request.FindAllNoteRequest;
import com.dortalio.response.FindAllNoteResponse;
import com.dortalio.webservice.OpcLoadData3;

import java.util.ArrayList;

public class ShareListActivity extends BaseActivity3 implements View.OnKeyListener{

	Button search;
	
	XListView listView;
	
	ProgressDialog dialog;
	
	EditText edit;
	
	NoteListAdapter adapter;
	
	OADao dao;
	
	Dialog lDialog;
	
	String seartText;
	
	/**
	 * pageIndex counts pages loaded; isFresh makes the next response replace noteList and lets the
	 * progress dialog show.
	 */
	int pageIndex = 0;
	boolean isFirst = true;
	boolean isFresh = true;
	
	// index of the note the delete dialog currently refers to
	int deleteIndex;
	
	/**
	 * Backing list for the adapter; list-view positions are one higher than indexes here.
	 */
	ArrayList<Note> noteList = new ArrayList<Note>();
	
	@Override
	public void findView() {
		setContentView(R.layout.office_note_activity);
		listView = (XListView) findViewById(R.id.office_note_listView);
		edit = (EditText) findViewById(R.id.office_note_edittext);
		search = (Button) findViewById(R.id.office_note_search);
		
		listView.setPullLoadEnable(true);
		
		edit.setHint("内容-发起人-抄送人");
		super.findView();
	}

	@Override
	public void setListenner() {
		search.setOnClickListener(this);
		edit.setOnKeyListener(this);
		
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts at page 1 and replaces the rows once the response
				// arrives.
				pageIndex = 0;
				isFresh = true;
				getList();
			}
			
			@Override
			public void onLoadMore() {
				// Load-more leaves isFresh as it is; after a fresh load has succeeded it is false,
				// so the next page is appended with no dialog.
				getList();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards the empty list; list position 1 maps to noteList index 0.
				if (noteList.size() == 0) return;
				final Note note = noteList.get(position-1);
				Intent intent;
				// A note without a task id opens the send screen by its OA id; otherwise the reply
				// screen gets the task id, type code 05 and the note's status.
				if (note.getTaskId() == null) {
					intent = new Intent(ShareListActivity.this,SendShareActivity.class);
					intent.putExtra("OAId", note.getoAId());
				} else {
					intent = new Intent(ShareListActivity.this,DynamicReplyActivity.class);
					intent.putExtra("Activity", "ShareListActivity");
					intent.putExtra("DynamicId", note.getTaskId());
					intent.putExtra("DynamicType", "分享");
					intent.putExtra("DynamicCode", "05");
					intent.putExtra("StatusCode", note.getStatusCode());
				}
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
        });
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Only notes with an OA id offer deletion; returning true consumes the press so no
				// click follows.
				final Note note = noteList.get(position-1);
				if (note != null && note.getoAId() != null) {
					showDeleteDialog(position-1);
				}
				return true;
			}
        });
		super.setListenner();
	}
	
	@Override
	public void onClick(View v) {
		// super.onClick runs first; then the top-right button starts a new share and search
		// restarts from page 1.
		super.onClick(v);
		switch(v.getId()){
		case R.id.top_one_button__ok:
			Intent intent = new Intent(this,SendShareActivity.class);
			startActivity(intent);
			break;
		case R.id.office_note_search:
			pageIndex = 0;
			isFresh = true;
			isFirst = true;
			getList();
			break;
		}
	}

	private void getList () {
		final FindAllNoteRequest request = new FindAllNoteRequest();
		// Pages are 1-based on the server: pageIndex 0 sends "1".
		request.setPageIndex(new StringBuilder().append(pageIndex+1).toString());
		request.setPageSize("20");
		request.setDocType("05");
		request.setSearchText(edit.getText().toString().trim());
		request.setServerName("workrepserver");
		request.setMethorName("FindAll");
		AsyncTask<Void, Void, FindAllNoteResponse> asyncTask = new AsyncTask<Void, Void, FindAllNoteResponse>() {
			
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			protected FindAllNoteResponse doInBackground(Void... params) {
				// The loader's doInBackground is called directly, so the network work stays on
				// this task's worker thread.
				OpcLoadData3<FindAllNoteResponse> server = new OpcLoadData3<FindAllNoteResponse>(opcAplication,"com.dortalio.response.FindAllNoteResponse");
				return server.doInBackground(request);
			}
			
			@Override
			protected void onPostExecute(FindAllNoteResponse result) {
				super.onPostExecute(result);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if(result!=null){
					// Old rows are cleared only once a non-null result arrives, so a failed
					// refresh keeps what was shown; pageIndex grows only when rows come back.
					if(isFresh){
						isFresh=false;
						noteList.clear();
					}
					ArrayList<Note> list=(ArrayList<Note>) result.getResult();
					
					if(list!=null&&list.size()>0){
						noteList.addAll(list);
						pageIndex++;
					}

					updateListView();
				}
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is made once and reused; it appears only for fresh loads, not for
				// load-more.
				if(dialog==null){
					dialog=new ProgressDialog(ShareListActivity.this);
					dialog.setMessage("请稍等...");
				}
				if(!dialog.isShowing()){
					if (isFresh) {
						dialog.show();
					}
				}
			}
			
		};
		asyncTask.execute();
	}
	
	@Override
	public void initData() {
		super.initData();
		title.setText("拍照分享查询");
		getList();
	}
	/**
	 * Enter on key-down hides the keyboard and searches from page 1; returning false lets the
	 * EditText handle the key too.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_ENTER == keyCode
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(v.getContext().INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
				pageIndex = 0;
				isFresh = true;
				isFirst = true;
				getList();
			}
		}
		return false;
	}
	
	private void updateListView(){
		// The adapter is built on the first load and afterwards refreshed with noteList.
		if(adapter==null){
			adapter=new NoteListAdapter(this, noteList,"05");
			listView.setAdapter(adapter);
		}
		else{
			adapter.setNoteList(noteList);
			adapter.notifyDataSetChanged();
		}
		
		listView.onUpDate();
	}
	/**
	 * The dialog and its listeners are built once on the first call, so the OK handler reads
	 * deleteIndex, which every call updates, rather than the index passed when it was created.
	 */
	void showDeleteDialog(final int index){
		deleteIndex = index;
		if (lDialog == null) {
			lDialog=new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
			lDialog.setContentView(R.layout.exit);
			Button ok = (Button)lDialog.findViewById(R.id.exit_ok);
			TextView title = (TextView) lDialog.findViewById(R.id.exit_sign);
			TextView textview = (TextView) lDialog.findViewById(R.id.office_dialog_text);
			title.setText("");
			textview.setText("确定删除吗？");
			Button cannel = (Button)lDialog.findViewById(R.id.exit_canel);
			lDialog.show();
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lDialog.cancel();
					final int target = deleteIndex;
					// The note is picked on the UI thread before the task starts; an index beyond
					// the list yields null and nothing is deleted.
					final Note note = target<noteList.size() ? noteList.get(target) : null;
					AsyncTask<Void,Void,Void> deleteTask=new AsyncTask<Void,Void,Void>(){
						@Override
						protected Void doInBackground(Void... params) {
							// dao is created on first use inside the worker thread and kept for
							// later deletes.
							if(note!=null){
								if(dao==null)
									dao=new OADao(opcAplication);
								dao.delete(note);
							}
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							if(note!=null){
								// Removing by object drops that note even if its index has shifted
								// since the dialog opened.
								noteList.remove(note);
							}
							updateListView();
						}
					};
					deleteTask.execute();
				}
			});
			cannel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lDialog.cancel();	
				}
			});
		} else {
			// Later calls only reshow the existing dialog; deleteIndex already points at the new
			// note.
			lDialog.show();
		}
	}
	
}
