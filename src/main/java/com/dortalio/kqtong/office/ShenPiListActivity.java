/*
 * Shows a paged, searchable list of approval records (doc type "03") loaded from the remote
 * "workrepserver" FindAll call, and lets the user open a record or delete it with a long press.
 * The base activity calls the findView, setListenner and initData hooks, and initData starts the
 * first load. getList builds a request from pageIndex and the search box text, then runs it in an
 * AsyncTask. Its result is merged into noteList, the list that updateListView hands to
 * NoteListAdapter. The isFresh flag marks a reload that replaces noteList and shows the progress
 * dialog.
 */
package com.dortalio.kqtong.office;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dortalio.dao.OADao;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.kqtong.message.DynamicReplyActivity;
import com.dortalio.kqtong.message.ShenPiActivity;
import com.dortalio.kqtong.office.adapter.NoteListAdapter;
import com.dortalio.myview.XListView;
import com.dortalio.myview.XListView.IXListViewListener;
import com.dortalio.pojo.Note;
import com.dortalio.request.FindAllNoteRequest;
import com.dortalio.response.BaseResponse;
import com.dortalio.response.FindAllNoteResponse;
import com.dortalio.webservice.OpcLoadData3;

import java.util.ArrayList;

/**
 * 审批记录
 */
public class ShenPiListActivity extends BaseActivity3 implements OnKeyListener {
	XListView listView;
	EditText edit;
	Button search;
	/**
	 * Number of pages loaded so far; the request asks for pageIndex + 1, so 0 means page 1.
	 */
	int pageIndex = 0;
	String seartText;
	boolean isFirst = true;
	/**
	 * When true, the next non-null response replaces noteList instead of appending to it, and
	 * onPreExecute shows the progress dialog.
	 */
	boolean isFresh = true;
	ProgressDialog dialog;
	ArrayList<Note> noteList = new ArrayList<Note>();
	NoteListAdapter adapter;
	OADao dao;
	Dialog lDialog;
	/**
	 * noteList position picked by the latest long press; the dialog's OK handler reads this field
	 * because that handler is created only once.
	 */
	int deleteIndex;

	@Override
	public void findView() {
		setContentView(R.layout.office_note_activity);
		listView = (XListView) findViewById(R.id.office_note_listView);
		edit = (EditText) findViewById(R.id.office_note_edittext);
		search = (Button) findViewById(R.id.office_note_search);
		listView.setPullLoadEnable(true);
		edit.setHint("内容-发起人-审批人-审批类型-状态");
		super.findView();
	}

	@Override
	public void setListenner() {
		search.setOnClickListener(this);
		edit.setOnKeyListener(this);
		listView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				pageIndex = 0;
				isFresh = true;
				getList();
			}

			@Override
			public void onLoadMore() {
				// Keeps pageIndex and isFresh unchanged, so the next page is appended.
				getList();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (noteList.size() != 0) {
					// Row positions are one ahead of noteList indices: position 1 maps to
					// noteList.get(0).
					Note note = noteList.get(arg2 - 1);
					Intent intent = null;
					// Records without a task id open ShenPiActivity by OA id; the others open the
					// reply screen with the task id, type code "03" and the current status code.
					if (note.getTaskId() == null) {
						intent = new Intent(ShenPiListActivity.this, ShenPiActivity.class);
						intent.putExtra("OAId", note.getoAId());
					} else {
						intent = new Intent(ShenPiListActivity.this, DynamicReplyActivity.class);
						intent.putExtra("Activity", "ShenPiListActivity");
						intent.putExtra("DynamicId", note.getTaskId());
						intent.putExtra("DynamicType", "审批");
						intent.putExtra("DynamicCode", "03");
						intent.putExtra("StatusCode", note.getStatusCode());
					}
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Note note = noteList.get(arg2 - 1);
				if (note != null && note.getoAId() != null) {
					showDeleteDialog(arg2 - 1);
				}
				// Returning true consumes the long press, so the item click does not also fire.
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
			Intent shenpi = new Intent(ShenPiListActivity.this, ShenPiActivity.class);
			startActivity(shenpi);
			break;
		case R.id.office_note_search:
			pageIndex = 0;
			isFresh = true;
			isFirst = true;
			getList();
			break;
		}
	}

	private void getList() {
		final FindAllNoteRequest request = new FindAllNoteRequest();
		// Example: after two loaded pages pageIndex is 2, so page "3" of size 20 is requested.
		request.setPageIndex((pageIndex + 1) + "");
		request.setPageSize("20");
		request.setDocType("03");
		// The text is read at call time, so a load-more uses whatever is in the box now, even if
		// it was edited after the search.
		request.setSearchText(edit.getText().toString().trim());
		request.setServerName("workrepserver");
		request.setMethorName("FindAll");
		new AsyncTask<Void, Void, FindAllNoteResponse>() {

			@Override
			protected FindAllNoteResponse doInBackground(Void... params) {
				OpcLoadData3 server = new OpcLoadData3(opcAplication, "com.dortalio.response.FindAllNoteResponse");
				BaseResponse response = server.doInBackground(request);
				FindAllNoteResponse res = (FindAllNoteResponse) response;
				return res;
			}

			protected void onPostExecute(FindAllNoteResponse result) {
				super.onPostExecute(result);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result != null) {
					// The list is cleared only after a non-null result. A failed refresh keeps the
					// old rows and leaves isFresh true, so the next load still replaces them.
					if (isFresh) {
						isFresh = false;
						noteList.clear();
					}
					ArrayList<Note> list = result.getResult();
					// An empty page does not advance pageIndex, so the next load-more asks for the
					// same page again.
					if (list != null && list.size() > 0) {
						noteList.addAll(list);
						pageIndex++;
					}
					updateListView();
				}
			};

			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog == null) {
					dialog = new ProgressDialog(ShenPiListActivity.this);
					dialog.setMessage("请稍等...");
				}
				// Only fresh loads show the dialog; load-more runs without it.
				if (!dialog.isShowing() && isFresh) {
					dialog.show();
				}
			};

		}.execute();
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("审批查询");
		getList();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// Applies a status change sent back for a task. Only the first note with a matching
			// task id is updated.
			String code = intent.getStringExtra("StatusCode");
			String id = intent.getStringExtra("TaskId");
			String s = intent.getStringExtra("Status");
			if (code != null && id != null && noteList.size() != 0 && adapter != null) {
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

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter (key down) hides the keyboard and reloads from page 1, but only while the input
		// method is active. Returning false lets the EditText handle the key as well.
		if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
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

	private void updateListView() {
		// The adapter is created on the first result. Later calls give it the same noteList and
		// notify it of changes.
		if (adapter == null) {
			adapter = new NoteListAdapter(this, noteList,"03");
			listView.setAdapter(adapter);
		} else {
			adapter.setNoteList(noteList);
			adapter.notifyDataSetChanged();
		}
		listView.onUpDate();
	}

	void showDeleteDialog(final int index) {
		deleteIndex = index;
		// The dialog and its listeners are built once and then reshown. That is why the OK handler
		// uses deleteIndex rather than the index parameter.
		if (lDialog == null) {
			lDialog = new Dialog(ShenPiListActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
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
					// The bound check skips the delete when the list has become shorter
					// than the chosen row.
					final Note note = deleteIndex < noteList.size() ? noteList.get(deleteIndex) : null;
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// dao.delete runs off the UI thread. noteList is changed only in
							// onPostExecute, on the UI thread that the adapter reads from.
							if (note != null) {
								if (dao == null)
									dao = new OADao(opcAplication);
								dao.delete(note);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							if (note != null) {
								// Removing by object rather than by index means a reload during
								// the delete cannot remove a different row.
								noteList.remove(note);
							}
							// The list is refreshed even when nothing was deleted.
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
