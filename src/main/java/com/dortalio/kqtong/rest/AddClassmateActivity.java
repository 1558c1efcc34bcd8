package com.dortalio.kqtong.rest;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dortalio.dao.ContactsDao;
import com.dortalio.entity.User;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.kqtong.rest.adapter.ClassmateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加同事：列出手机通讯录（已邀请的不再显示邀请按钮），可按姓名或号码搜索，邀请时填写同事资料
 */
public class AddClassmateActivity extends BaseActivity3 implements View.OnKeyListener {

	EditText edit;
	Button search;
	ListView listView;
	ClassmateAdapter adapter;
	ContactsDao dao;
	// 通讯录全部联系人
	List<User> allList = new ArrayList<User>();
	// 按搜索条件显示的联系人
	List<User> userList = new ArrayList<User>();

	@Override
	public void findView() {
		setContentView(R.layout.activity_addclassmate);
		edit = (EditText) findViewById(R.id.rest_addclassmate_edittext);
		search = (Button) findViewById(R.id.rest_addclassmate_search);
		listView = (ListView) findViewById(R.id.rest_addclassmate_listView);
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
		search.setOnClickListener(this);
		edit.setOnKeyListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("添加同事");
		dao = new ContactsDao(opcAplication);
		new AsyncTask<Void, Void, List<User>>() {

			@Override
			protected List<User> doInBackground(Void... params) {
				List<User> list = dao.getContactList();
				for (User u : list) {
					dao.findUser(u);
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<User> result) {
				super.onPostExecute(result);
				allList = result;
				updateListView();
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rest_addclassmate_search:
			updateListView();
			break;
		case R.id.addclassmate_button_add:
			startActivity(new Intent(this, AddClassmateCommit.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.addclassmate_listview_tel:
			User user = (User) v.getTag();
			if (user.getTel() != null && !user.getTel().equals("")) {
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + user.getTel())));
			}
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			updateListView();
		}
		return false;
	}

	/**
	 * 按搜索框的文字（姓名或号码包含即可）筛选后刷新列表
	 */
	private void updateListView() {
		String text = edit.getText().toString().trim();
		userList = new ArrayList<User>();
		for (User u : allList) {
			if (text.equals("") || (u.getName() != null && u.getName().contains(text))
					|| (u.getTel() != null && u.getTel().contains(text))) {
				userList.add(u);
			}
		}
		if (adapter == null) {
			adapter = new ClassmateAdapter(this, userList);
			listView.setAdapter(adapter);
		} else {
			adapter.setUserList(userList);
			adapter.notifyDataSetChanged();
		}
	}
}
