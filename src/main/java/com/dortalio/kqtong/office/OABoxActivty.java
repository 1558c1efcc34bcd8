/*
 * Drafts box: lists locally stored OA drafts page by page through OADao, filters them by a keyword
 * typed into the search field, opens a draft in its matching editor on tap, deletes one on long
 * press and clears all via the top button. Each DAO call runs in an AsyncTask, and results are
 * merged into noteList on the UI thread before updateListView hands that list to the adapter.
 * pageIndex and isFresh drive paging: a new search resets both, so the next result replaces the
 * list, and each non-empty page is appended and advances pageIndex.
 */
package com.dortalio.kqtong.office;

import android.app.Dialog;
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
import com.dortalio.dto.OACondition;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.kqtong.message.SendLeaveActivity;
import com.dortalio.kqtong.message.SendMessageActivity;
import com.dortalio.kqtong.message.SendRenwuActivity;
import com.dortalio.kqtong.message.SendShareActivity;
import com.dortalio.kqtong.message.SendWorkOutActivity;
import com.dortalio.kqtong.message.ShenPiActivity;
import com.dortalio.kqtong.office.adapter.OABoxAdapter;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Note;

import java.util.ArrayList;
import java.util.List;

public class OABoxActivty extends BaseActivityForOneButton implements
		View.OnKeyListener {

	XListView listView;
	OABoxAdapter adapter;
	Button search;
	EditText edit;
	Dialog lDialog;

	OADao dao;
	// 分页
	int pageIndex = 0;
	// 搜索关键字
	String seartText;

	boolean isFirst = true;
	/**
	 * While true, the next non-null result replaces noteList instead of being appended.
	 */
	boolean isFresh = true;

	// 删除对话框当前针对的条目位置
	int deleteIndex;

	/**
	 * The same list instance is handed to the adapter, and clear/add/remove change it in place.
	 */
	ArrayList<Note> noteList = new ArrayList<Note>();

	@Override
	public void findView() {
		setContentView(R.layout.oa_box_activity);
		listView = (XListView) findViewById(R.id.office_note_listView);
		edit = (EditText) findViewById(R.id.office_note_edittext);
		search = (Button) findViewById(R.id.office_note_search);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		edit.setHint("类型-内容-日期");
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
				getList();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (noteList.size() != 0) {
					// List positions are shifted by one relative to noteList, hence position - 1.
					Note note = noteList.get(position - 1);
					String docType = note.getDocType();
					// Drafts without a doc type are ignored on tap.
					if (docType != null) {// 各种草稿的进行跳转
						Intent intent;
						if (docType.equals("10")) {// 日报
							intent = new Intent(OABoxActivty.this,
									NoteAddActivity.class);
						} else if (docType.equals("03")) {// 审批
							intent = new Intent(OABoxActivty.this,
									ShenPiActivity.class);
						} else if (docType.equals("02")) {// 任务
							intent = new Intent(OABoxActivty.this,
									SendRenwuActivity.class);
						} else if (docType.equals("04")) {// 请假
							intent = new Intent(OABoxActivty.this,
									SendLeaveActivity.class);
						} else if (docType.equals("05")) {// 分享
							intent = new Intent(OABoxActivty.this,
									SendShareActivity.class);
						} else if (docType.equals("06")) {// 出差
							intent = new Intent(OABoxActivty.this,
									SendWorkOutActivity.class);
						} else {
							intent = new Intent(OABoxActivty.this,
									SendMessageActivity.class);
						}
						// The editor only receives the draft's OA id to load it by.
						intent.putExtra("OAId", note.getoAId());
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					}
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Note note = noteList.get(position - 1);
				// Only drafts that carry an OA id offer the delete dialog.
				if (note != null && note.getoAId() != null) {
					showDeleteDialog(position - 1);
				}
				// Returning true consumes the long press so the item click does not also fire.
				return true;
			}

		});

		super.setListenner();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		// 清空草稿箱
		case R.id.top_one_button__ok:
			deleteAll();
			break;

		// 查找
		case R.id.office_note_search:
			pageIndex = 0;
			isFresh = true;
			isFirst = true;
			getList();
			break;
		}
	}

	private void deleteAll() {
		// The list is cleared only after the background delete finishes, so the screen never shows
		// an empty box while rows still exist.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				if (dao == null) {
					dao = new OADao(opcAplication);
				}
				dao.deleteAll();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				noteList.clear();
				updateListView();
			}

		}.execute();
	}

	// 根据关键字和分页获取数据
	private void getList() {
		new AsyncTask<Void, Void, ArrayList<Note>>() {

			@Override
			protected ArrayList<Note> doInBackground(Void... params) {
				if (dao == null) {
					dao = new OADao(opcAplication);
				}
				OACondition condition = new OACondition();
				// The DAO page number is 1-based: pageIndex 0 requests page "1".
				condition.setPageIndex((pageIndex + 1) + "");
				condition.setEmployeeId(Header.getInstance(opcAplication)
						.getEmployeeId());
				String info = edit.getText().toString();
				condition.setSearchText(info);
				// The keyword is matched by substring in this fixed order and the first hit wins,
				// e.g. text containing both "日报" and "审批" filters on "10"; the full text is still
				// sent as the search text.
				if (info.contains("日报")) {
					condition.setDocType("10");
				} else if (info.contains("审批")) {
					condition.setDocType("03");
				} else if (info.contains("任务")) {
					condition.setDocType("02");
				} else if (info.contains("请假")) {
					condition.setDocType("04");
				} else if (info.contains("出差")) {
					condition.setDocType("06");
				} else if (info.contains("分享")) {
					condition.setDocType("05");
				} else if (info.contains("消息")) {
					condition.setDocType("01");
				} else {
					// Text without a type keyword applies no doc type filter.
					condition.setDocType(null);
				}
				List<Note> noteList = dao.getList(condition);
				return (ArrayList<Note>) noteList;
			}

			@Override
			protected void onPostExecute(ArrayList<Note> result) {
				super.onPostExecute(result);
				// A null result leaves the list untouched and isFresh still set for the next call.
				if (result != null) {
					if (isFresh) {
						isFresh = false;
						noteList.clear();
					}
					if (result != null && result.size() > 0) {
						noteList.addAll(result);

						// pageIndex advances only on a non-empty page, so an empty page is
						// requested again next time.
						pageIndex++;
					}
					updateListView();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

		}.execute();
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("草稿箱");
		topButton.setText("清空");
		getList();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter on key down restarts the search just like the search button; returning false lets
		// the EditText handle the key too.
		if (KeyEvent.KEYCODE_ENTER == keyCode) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// If the input method is not active, Enter does not start a search.
				if (imm.isActive()) {

					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							0);
					pageIndex = 0;
					isFresh = true;
					isFirst = true;
					getList();
				}

				return false;
			}
		}
		return false;
	}

	private void updateListView() {
		if (noteList != null) {
			// The adapter is built on the first update and reused afterwards.
			if (adapter == null) {
				adapter = new OABoxAdapter(this, noteList);
				listView.setAdapter(adapter);
			} else {
				adapter.setNoteList(noteList);
				adapter.notifyDataSetChanged();
			}
			listView.onUpDate();
		}
	}

	void showDeleteDialog(final int index) {
		// The dialog and its listeners are built only once, so the target row is passed through
		// deleteIndex on every call.
		deleteIndex = index;
		if (lDialog == null) {

			lDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			lDialog.setContentView(R.layout.exit);
			Button ok = (Button) lDialog.findViewById(R.id.exit_ok);
			TextView title = (TextView) lDialog.findViewById(R.id.exit_sign);
			TextView textview = (TextView) lDialog.findViewById(R.id.office_dialog_text);

			title.setText("");
			textview.setText("确定删除吗？");
			Button cannel = (Button) lDialog.findViewById(R.id.exit_canel);

			// Only the first call shows the dialog before wiring its buttons; later calls just
			// show it again.
			lDialog.show();

			ok.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					lDialog.cancel();
					// 对话框会被复用，删除时取最近一次长按的位置
					final int position = deleteIndex;
					// If the list has shrunk since the long press, the index is out of range and
					// nothing is deleted.
					final Note note = position < noteList.size() ? noteList.get(position) : null;
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							if (note != null) {
								dao.delete(note);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							if (note != null) {
								// Removing by object rather than by index keeps this correct even
								// if rows moved meanwhile.
								noteList.remove(note);
							}
							updateListView();
						}
					}.execute();
				}

			});

			cannel.setOnClickListener(new android.view.View.OnClickListener() {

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
