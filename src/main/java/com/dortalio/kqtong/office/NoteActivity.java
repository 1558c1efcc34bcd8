/*
 * Shows a searchable, paged list of notes loaded from a remote service and lets the user open, add
 * or delete them. getList builds a page request from the search box, fetches it on a background
 * thread, drops null notes and notes with status "04", and appends the rest to noteList.
 * Pull-to-refresh, the search button and the Enter key all reset pageIndex and set isFresh, so the
 * next response replaces the list instead of extending it. Taps open either the add screen or a
 * reply screen, and long presses lead to a confirm dialog that deletes the note through OADao.
 * onNewIntent patches one note's status in place.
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
import com.dortalio.kqtong.office.adapter.NoteListAdapter;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Note;
import com.dortalio.request.FindAllNoteRequest;
import com.dortalio.response.BaseResponse;
import com.dortalio.response.FindAllNoteResponse;
import com.dortalio.webservice.OpcLoadData3;

import java.util.ArrayList;

public class NoteActivity extends BaseActivity3 implements View.OnKeyListener {

	XListView listView;
	EditText edit;
	Button search;

	/**
	 * Number of server pages consumed so far; requests ask for pageIndex + 1, so 0 means the next
	 * request fetches page 1.
	 */
	int pageIndex = 0;
	boolean isFirst = true;
	/**
	 * When true, the next non-null response clears noteList before appending, and onPreExecute
	 * shows the progress dialog; starts true so the first load shows it.
	 */
	boolean isFresh = true;

	ProgressDialog dialog;
	ArrayList<Note> noteList = new ArrayList<Note>();
	NoteListAdapter adapter;

	OADao dao;
	String seartText;
	Dialog lDialog;
	/**
	 * Index in noteList of the row picked for deletion, kept in a field because the dialog's OK
	 * listener is created once and reused for later rows.
	 */
	int deleteIndex;

	@Override
	public void findView() {
		this.setContentView(R.layout.office_note_activity);
		listView = (XListView) this.findViewById(R.id.office_note_listView);
		edit = (EditText) this.findViewById(R.id.office_note_edittext);
		search = (Button) this.findViewById(R.id.office_note_search);
		listView.setPullLoadEnable(true);
		edit.setHint("内容-发起人-点评人-状态");
		super.findView();
	}

	@Override
	public void setListenner() {

		search.setOnClickListener(this);
		edit.setOnKeyListener(this);

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts at page 1 and replaces the list, while load-more keeps
				// pageIndex so it fetches the following page and appends.
				pageIndex = 0;
				isFresh = true;
				getList();
			}

			@Override
			public void onLoadMore() {
				getList();
			}
		});
		// 点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				int size = noteList.size();
				// Row positions are one higher than list indexes because of the header row, so
				// position 1 maps to noteList index 0; header and footer taps are ignored.
				if (size == 0 || position - 1 < 0 || position - 1 > size - 1)
					return;
				Intent intent = null;
				Note note = noteList.get(position - 1);
				// A note with no task id opens the add/edit screen keyed by its OA id; any other
				// note opens the reply screen with its task id and status.
				if (note.getTaskId() == null) {
					intent = new Intent(NoteActivity.this, NoteAddActivity.class);
					intent.putExtra("OAId", note.getoAId());
				} else {
					intent = new Intent(NoteActivity.this, DynamicReplyActivity.class);
					intent.putExtra("Activity", "NoteActivity");
					intent.putExtra("DynamicId", note.getTaskId());
					intent.putExtra("DynamicType", "日报");
					intent.putExtra("DynamicCode", "10");
					intent.putExtra("StatusCode", note.getStatusCode());
				}
				startActivity(intent);
				NoteActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		// 长按事件
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// header and footer rows have no note
				if (position - 1 < 0 || position - 1 >= noteList.size())
					return true;
				Note note = noteList.get(position - 1);
				// A note without an OA id is not offered for deletion; returning true still
				// consumes the long press so no click follows it.
				if (note == null || note.getoAId() == null)
					return true;
				showDeleteDialog(position - 1);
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
			// 跳转到增加
			Intent intent = new Intent(this, NoteAddActivity.class);
			startActivity(intent);
			break;
		case R.id.office_note_search:
			pageIndex = 0;
			isFresh = true;
			isFirst = true;
			getList();
			break;
		case R.id.office_note_list_item_RelativeLayout:
			// The row view's tag is read as the note's index in noteList.
			int index = (Integer) v.getTag();
			if (noteList.size() == 0)
				return;
			Note note = noteList.get(index);
			Intent intent2 = new Intent(this, DynamicReplyActivity.class);

			intent2.putExtra("Activity", "NoteActivity");
			intent2.putExtra("DynamicId", note.getTaskId());
			intent2.putExtra("DynamicType", "日报");
			intent2.putExtra("DynamicCode", "10");
			intent2.putExtra("StatusCode", note.getStatusCode());
			startActivity(intent2);
			break;
		}

	}

	private void getList() {

		final FindAllNoteRequest request = new FindAllNoteRequest();
		// The server uses one-based pages of 20 items, so pageIndex 2 requests page "3".
		request.setPageIndex((pageIndex + 1) + "");
		request.setPageSize("20");
		request.setSearchText(edit.getText().toString().trim());
		request.setServerName("workrepserver");
		request.setMethorName("FindAll");

		new AsyncTask<Void, Void, FindAllNoteResponse>() {

			@Override
			protected FindAllNoteResponse doInBackground(Void... params) {
				// Runs off the UI thread; a null result reaches onPostExecute, which then leaves
				// the list and paging untouched.
				OpcLoadData3 server = new OpcLoadData3<FindAllNoteResponse>(opcAplication, "com.dortalio.response.FindAllNoteResponse");
				BaseResponse response = server.doInBackground(request);
				FindAllNoteResponse res = (FindAllNoteResponse) response;
				return res;
			}

			protected void onPostExecute(FindAllNoteResponse result) {
				super.onPostExecute(result);

				if (dialog.isShowing())
					dialog.dismiss();

				if (result != null) {
					// The clear happens only once a non-null response arrives, so a failed refresh
					// keeps the old rows and leaves isFresh set for the next attempt.
					if (isFresh) {
						isFresh = false;
						noteList.clear();
					}

					ArrayList<Note> list = result.getResult();
					if (list == null || list.size() <= 0) {

					} else {
						// drop empty notes and notes with status "04"
						for (int i = 0; i < list.size(); i++) {
							Note note = list.get(i);
							if (note != null) {
								String statusCode = note.getStatusCode();
								if (statusCode != null && "04".equals(statusCode)) {
									list.remove(i);
									// Stepping i back after a removal re-checks the slot that the
									// next element shifted into, e.g. removing index 2 moves the
									// old index 3 to 2.
									i--;
									continue;
								}
							} else {
								list.remove(i);
								i--;
								continue;
							}
						}
						noteList.addAll(list);
						// Advances whenever the server returned a non-empty page, even if the
						// filter dropped every note in it, because it counts server pages, not
						// kept rows.
						pageIndex++;
					}

					updateListView();
				}
			};

			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog == null) {
					dialog = new ProgressDialog(NoteActivity.this);
					dialog.setMessage("请稍等...");
				}

				// Only fresh loads show the blocking dialog; load-more runs silently.
				if (!dialog.isShowing() && isFresh) {
					dialog.show();
				}

			};

		}.execute();
	}

	@Override
	public void initData() {

		super.initData();
		title.setText("日报查询");
		getList();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent == null)
			return;

		String code = intent.getStringExtra("StatusCode");
		String id = intent.getStringExtra("TaskId");
		String status = intent.getStringExtra("Status");

		if (code == null || id == null)
			return;

		// Updates only the first note whose task id matches, then redraws without a reload;
		// nothing happens before the first page has built the adapter.
		if (noteList.size() == 0 || adapter == null)
			return;

		for (Note n : noteList) {
			if (id.equals(n.getTaskId())) {
				n.setStatusCode(code);
				n.setStatus(status);
				break;
			}
		}

		adapter.notifyDataSetChanged();

	}

	// 控制回车按键
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The list is reloaded only when the input method is active; returning false lets the
			// EditText still handle the key itself.
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				pageIndex = 0;
				isFresh = true;
				isFirst = true;
				getList();
			}
		}
		return false;
	}

	// 更新listView
	private void updateListView() {
		// The adapter is created on the first result and bound to noteList; later calls pass the
		// same list again and only notify it.
		if (adapter == null) {
			adapter = new NoteListAdapter(this, noteList, "10");
			listView.setAdapter(adapter);
		} else {
			adapter.setNoteList(noteList);
			adapter.notifyDataSetChanged();
		}
		listView.onUpDate();

	}

	void showDeleteDialog(final int index) {
		deleteIndex = index;
		// The dialog and its listeners are built once; later calls just show it again, and the
		// listeners read deleteIndex to learn the current row.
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
					final int pos = deleteIndex;
					// Guards against the list having shrunk, for example through a refresh,
					// between opening the dialog and confirming.
					if (pos >= noteList.size())
						return;
					// The note object is captured so onPostExecute removes that note rather than
					// whatever sits at pos once the background delete finishes.
					final Note note = noteList.get(pos);
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// The DAO is created on the first delete, on the background thread,
							// and reused afterwards.
							if (dao == null)
								dao = new OADao(opcAplication);
							dao.delete(note);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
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
