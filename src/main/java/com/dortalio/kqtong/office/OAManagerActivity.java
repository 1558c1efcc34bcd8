/*
 * Office menu screen: reads the "OA.Manager" menu group JSON from EnumDao on a background thread,
 * parses it with Gson and shows its sub-menus through OAManagerAdapter. onClick expects rows with
 * the id menu_LinearLayout tagged with a String menu code, and maps that code to the activity to
 * start; an unmatched code or null tag starts nothing. Read or parse failures are written to an
 * error file on external storage and leave the list without an adapter.
 */
package com.dortalio.kqtong.office;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.dortalio.dao.EnumDao;
import com.dortalio.entity.Menu;
import com.dortalio.entity.MenuGroup;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.kqtong.office.adapter.OAManagerAdapter;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.GsonUtils;

import java.util.List;

/**
 * OA管理Activity
 */
public class OAManagerActivity extends BaseActivity3 {
	ListView listView;
	@Override
	public void findView() {
		setContentView(R.layout.activity_oamanager);
		listView = (ListView) this.findViewById(R.id.oa_manager_listView);
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.menu_LinearLayout:
			Intent intent = null;
			// The row tag must be a String, otherwise this cast throws.
			String code = (String) v.getTag();
			if (code != null) {
				// 日志
				if (code.equals("Dynamic.WorkRepList")) {
					intent = new Intent(OAManagerActivity.this,
							NoteActivity.class);
					// 任务
				} else if (code.equals("Dynamic.TaskList")) {
					intent = new Intent(OAManagerActivity.this,
							RenWuListActivity.class);
					// 审批
				} else if (code.equals("Dynamic.ApproveList")) {
					intent = new Intent(OAManagerActivity.this,
							ShenPiListActivity.class);
					// 请假
				} else if (code.equals("Dynamic.LeaveList")) {
					intent = new Intent(OAManagerActivity.this,
							LeaveListActivity.class);
					// 分享
				} else if (code.equals("Dynamic.ShareList")) {
					intent = new Intent(OAManagerActivity.this,
							ShareListActivity.class);
					// 消息
				} else if (code.equals("Dynamic.MessageList")) {
					intent = new Intent(OAManagerActivity.this,
							MessageListActivity.class);
					// 出差
				} else if (code.equals("Dynamic.TravelList")) {
					intent = new Intent(OAManagerActivity.this,
							WorkOutListActivity.class);
					// 轨迹
				} else if (code.equals("Sign.Track")) {
					intent = new Intent(OAManagerActivity.this,
							TrackListActivity.class);
					// 考勤
				} else if (code.equals("Sign.Check")) {
					intent = new Intent(OAManagerActivity.this,
							EmployeeActivity.class);
					// 签到表
				} else if (code.equals("Sign.SignTable")) {
					intent = new Intent(OAManagerActivity.this,
							SignTableActivity.class);
					// 考勤查询
				} else if (code.equals("Sign.MySign")) {
					intent = new Intent(OAManagerActivity.this,
							CheckOnWorkActivity.class);
				}
				// intent stays null for codes without a branch, so such taps are ignored.
				if (intent != null) {
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			}
			break;
		}
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("办公管理");
		getMenusFromDB();
	}

	// 从数据表里直接读取数据进行显示
	private void getMenusFromDB() {
		new AsyncTask<Void, Void, MenuGroup>() {

			@Override
			protected MenuGroup doInBackground(Void... params) {
				String json = null;
				try {
					EnumDao enumDao = new EnumDao(opcAplication);
					json = enumDao.getEnumDataByType("OA.Manager");
					MenuGroup group = GsonUtils.fromJson(json,
							MenuGroup.class);
					return group;
				} catch (Exception ex) {
					// The logged record holds the exception text and the raw JSON, which is "null"
					// if the read itself failed.
					DisplayUtil.saveSdcard("/sdcard/waiqin/异常捕获/", "MenuGroup:" + ex.toString()
							+ "json-----" + json + "\r\n", "error",
							opcAplication);
					return null;
				}
			}

			@Override
			protected void onPostExecute(MenuGroup result) {
				super.onPostExecute(result);
				// A null group, from a failure or an empty parse, leaves the menu list unset.
				if (result != null) {
					initMenu(result.getSonMenus());
				}
			}

		}.execute();
	}

	// 初始化ListView的Adapter。
	protected void initMenu(List<Menu> list) {
		// An empty or missing sub-menu list leaves the ListView without an adapter.
		if (list == null || list.size() == 0)
			return;
		OAManagerAdapter adapter = new OAManagerAdapter(list, this);
		listView.setAdapter(adapter);
	}
}
