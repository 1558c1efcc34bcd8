/*
 * Shows a paged, searchable list of sent messages (document type "01") from the "workrepserver"
 * FindAll call, with pull-to-refresh, load-more and long-press delete. initData starts the first
 * getList, and refresh, search and load-more reuse it. Its AsyncTask fetches one page in the
 * background and then either replaces or extends noteList before updateListView redraws. pageIndex
 * and isFresh carry paging state between calls. Tapping a row opens either the message form or the
 * reply screen for its task.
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
import com.dortalio.kqtong.message.SendMessageActivity;
import com.dortalio.kqtong.office.adapter.NoteListAdapter;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Note;
import com.dortalio.request.FindAllNoteRequest;
import com.dortalio.response.BaseResponse;
import com.dortalio.response.FindAllNoteResponse;
import com.dortalio.webservice.OpcLoadData3;

import java.util.ArrayList;

public class MessageListActivity extends BaseActivity3 implements View.OnKeyListener {
	XListView listView;
	EditText edit;
	Button search;
	ArrayList<Note> noteList;
	NoteListAdapter adapter;
	/**
	 * Pages appended so far; the next request asks for pageIndex + 1, so the first request is page
	 * "1".
	 */
	int pageIndex = 0;
	ProgressDialog dialog;
	boolean isFirst = true;
	/**
	 * When true, the next successful response replaces noteList and the progress dialog is shown
	 * while loading.
	 */
	boolean isFresh = true;
	String seartText;
	OADao dao ;
	Dialog lDialog;
	int deleteIndex;
	public MessageListActivity() {
		noteList = new ArrayList<Note>();
	}

	/**
	 * 
	 * @see com.dortalio.kqtong.common.BaseActivity3#findView()
	 */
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
				// Refresh goes back to page 1 and drops the old rows once data comes back.
				pageIndex = 0;
				isFresh = true;
				getList();
			}

			@Override
			public void onLoadMore() {
				// Load-more appends the following page without resetting anything.
				getList();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent;
				if (noteList.size() != 0) {
					// Position n shows noteList[n - 1], so the first data row is position 1.
					Note note = noteList.get(arg2 - 1);
					// Notes with no task id reopen the message form by OAId. Others open the reply
					// screen with message code "01" and their status code.
					if (note.getTaskId() == null) {
						intent = new Intent(MessageListActivity.this,
								SendMessageActivity.class);
						intent.putExtra("OAId", note.getoAId());
					} else {
						intent = new Intent(MessageListActivity.this,
								DynamicReplyActivity.class);
						intent.putExtra("Activity", "MessageListActivity");
						intent.putExtra("DynamicId", note.getTaskId());
						intent.putExtra("DynamicType", "消息");
						intent.putExtra("DynamicCode", "01");	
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
            	// Positions outside the note range are consumed without action. Only notes
            	// carrying an OAId get the delete prompt.
            	if (arg2 - 1 < 0 || arg2 - 1 >= noteList.size())
            		return true;
            	Note note = noteList.get(arg2-1);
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
			Intent intent = new Intent(this, SendMessageActivity.class);
			startActivity(intent);
			break;
		// Search resets paging and replaces the list with results for the trimmed text.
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

	/**
	 * 获取消息列表
	 */
	private void getList() {
		FindAllNoteRequest request = new FindAllNoteRequest();
		// Example: with pageIndex 0 this sends "1"; after one non-empty page it sends "2".
		request.setPageIndex(pageIndex + 1 + "");
		request.setPageSize("20");
		request.setDocType("01");
		request.setSearchText(edit.getText().toString().trim());
		request.setServerName("workrepserver");
		request.setMethorName("FindAll");
		new AsyncTask<Void, Void, FindAllNoteResponse>() {

			@Override
			protected FindAllNoteResponse doInBackground(Void... params) {
				OpcLoadData3<FindAllNoteResponse> server = new OpcLoadData3<FindAllNoteResponse>(
						opcAplication, "com.dortalio.response.FindAllNoteResponse");
				BaseResponse baseResponse = server
						.doInBackground(request);
				FindAllNoteResponse res = null;
				res = (FindAllNoteResponse) baseResponse;
				return res;
			}

			@Override
			protected void onPostExecute(FindAllNoteResponse result) {
				super.onPostExecute(result);
				// dialog was created in onPreExecute, so it exists by now.
				if (dialog.isShowing())
					dialog.dismiss();
				if (result != null) {
					// Rows are cleared only once a response arrives, so a null result keeps the
					// old rows and leaves isFresh set.
					if (isFresh) {
						isFresh = false;
						noteList.clear();
					}
					ArrayList<Note> list = result.getResult();
					// An empty page does not advance pageIndex, so the same page is requested on
					// the next load-more.
					if (list != null && list.size() > 0) {
						noteList.addAll(list);
						pageIndex++;
					}
				}
				// updateListView runs even for a null result, so the list view's onUpDate is
				// called after failed requests too.
				updateListView();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog == null) {
					dialog = new ProgressDialog(MessageListActivity.this);
					dialog.setMessage("请稍等...");
				}
				// Load-more requests run without the spinner.
				if (!dialog.isShowing() && isFresh)
					dialog.show();
			}
		}.execute();
	}

	/**
	 * 
	 * @see com.dortalio.kqtong.common.BaseActivity3#initData()
	 */
	@Override
	public void initData() {
		super.initData();
		title.setText("发消息查询");
		getList();
	}

	/**
	 * 
	 * @see android.view.View.OnKeyListener#onKey(android.view.View, int,
	 *      android.view.KeyEvent)
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter on key-down hides the soft keyboard and searches like the search button.
		if (KeyEvent.KEYCODE_ENTER == keyCode
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// No search runs when the input method reports inactive.
			if (!imm.isActive()) {
				return false;
			}
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			pageIndex = 0;
			isFresh = true;
			isFirst = true;
			getList();
		}
		// Always false, so the key still reaches the EditText.
		return false;
	}

	/**
	 * 更新listView
	 */
	private void updateListView() {
		// The first response creates the adapter; later ones reuse it over the same noteList.
		if (adapter == null) {
			adapter = new NoteListAdapter(this, noteList, "01");
			listView.setAdapter(adapter);
		} else {
			adapter.setNoteList(noteList);
			adapter.notifyDataSetChanged();
		}
		listView.onUpDate();
	}
	void showDeleteDialog(final int index) {
		// The OK listener is built only once and reads this field when clicked, so a reused dialog
		// deletes the latest long-pressed row.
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
					// Guards against the list shrinking between the long press and the confirm.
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
							// Removes by the captured note object, so a change in row positions
							// during the delete does not remove the wrong row.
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
