/*
 * Lists notices from the notice web service with a keyword filter and pull-to-refresh, and saves
 * each fetched page through NoticeDao. getNoticeHeaderList loads one page in the background,
 * stores it and appends it to the shared noticeList, whose indices are also the row tags read when
 * a header is tapped. Tapping a header toggles its detail web view, marks an unread notice in the
 * database and fetches its detail text on demand. The search button and the Enter key both restart
 * loading from the first page.
 */
package com.dortalio.kqtong.office;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.dortalio.dao.NoticeDao;
import com.dortalio.entity.Notice;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.kqtong.office.adapter.NoticeHeaderAdapter;
import com.dortalio.myview.XListView;
import com.dortalio.webservice.NoticeService;

import java.util.ArrayList;

public class OfficeNoticeActivity extends BaseActivity3 implements View.OnKeyListener{
	EditText edit;
	XListView listView;
	Button button;
	ProgressDialog dialog;
	NoticeHeaderAdapter adapter;
	NoticeDao dao;
	/**
	 * Number of pages loaded so far; each request asks for pageIndex+1, so the first request asks
	 * for page "1".
	 */
	int pageIndex = 0;
	ArrayList<Notice> noticeList = new ArrayList<Notice>();
	/**
	 * isFirst limits the progress dialog to the first list load; isFresh makes a finished load
	 * clear the list before appending.
	 */
	boolean isFirst = true;
	boolean isFresh;
	
	@Override
	public void findView() {
		setContentView(R.layout.office_notice);
		edit = (EditText)findViewById(R.id.office_notice_edittext);
		listView = (XListView)findViewById(R.id.office_notice_listView);
		button = (Button)findViewById(R.id.office_notice_search);
		
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		super.findView();
	}
	
	
	@Override
	public void setListenner() {
		button.setOnClickListener(this);
		edit.setOnKeyListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					pageIndex = 0;
					isFresh = true;
					getNoticeHeaderList();
				}
				@Override
				public void onLoadMore() {
				}
			});
		super.setListenner();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.office_notice_search:{
				pageIndex = 0;
				noticeList.clear();
				getNoticeHeaderList();
				break;
			}
		//展开公告
		case R.id.office_notice_header_RelativeLayout:{
				WebView webView = (WebView)((View)v.getParent()).findViewById(R.id.office_notice_header_webview);
				// The row tag is the notice's index in noticeList, so the list must keep its order
				// between drawing the rows and handling a tap.
				final int position = (Integer) v.getTag();
				final Notice notice = noticeList.get(position);
				if(notice.getStatusOpen().equals("0")){
					notice.setStatusOpen("1");
					webView.setVisibility(View.VISIBLE);
					//更新数据库状态
					if(notice.getStatus().equals("0")){
						dao.update(notice);
					}
				}else{
					notice.setStatusOpen("0");
					webView.setVisibility(View.GONE);
				}
				//判断是否有详细内容,有显示，没有从服务器获取
				String info = notice.getInfo();
				// Missing detail text is fetched whether the row is opening or closing. The result
				// is stored on the notice, so later taps skip the request.
				if(info == null || info.equals("")){
					new AsyncTask<String, Void, String>(){
						@Override
						protected String doInBackground(String... para) {
							String info = NoticeService.getInstance(opcAplication).getNoticeInfoById(notice.getId());
							return info;
						}
						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							dialog.dismiss();
							notice.setInfo(result);
							adapter.setNoticeList(noticeList);
							adapter.notifyDataSetChanged();
						}
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							if(dialog == null){
								dialog = new ProgressDialog(OfficeNoticeActivity.this);
								dialog.setMessage("请稍等...");
							}
							dialog.show();
						}
					}.execute();
				}else{
					adapter.setNoticeList(noticeList);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("通知公告");
		getNoticeHeaderList();
	}
	
	private void getNoticeHeaderList(){
		new AsyncTask<String, Void, ArrayList<Notice>>(){
			@Override
			protected ArrayList<Notice> doInBackground(String... params) {
				// Sends the current search text and the page number string. The list returned by
				// dao.insert, not the raw service list, is what gets shown.
				ArrayList<Notice> noticeList = NoticeService.getInstance(opcAplication).getNoticeHeaderList(edit.getText().toString(), params[0]);
				dao = new NoticeDao(opcAplication);
				noticeList = dao.insert(noticeList);
				return noticeList;
			}
			@Override
			protected void onPostExecute(ArrayList<Notice> result) {
				super.onPostExecute(result);
				dialog.dismiss();
				isFirst = false;
				if(isFresh)
					noticeList.clear();
				// pageIndex advances only when the page has items. Starting from 0, a page of 10
				// notices makes it 1 and the next call requests "2"; an empty page leaves it
				// unchanged, so the same page is requested again.
				if(result.size()>0){
					pageIndex += 1;
					noticeList.addAll(result);
				}
				updateDateListView(noticeList);
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(dialog == null){
					dialog = new ProgressDialog(OfficeNoticeActivity.this);
					dialog.setMessage("请稍等...");
				}
				if(isFirst){
					dialog.show();
				}
			}
		}.execute(pageIndex+1+"");
	}
	
	protected void updateDateListView(ArrayList<Notice> noticeList){
		if(adapter == null){
			adapter = new NoticeHeaderAdapter(this,noticeList);
			listView.setAdapter(adapter);
		}else{
			adapter.setNoticeList(noticeList);
			adapter.notifyDataSetChanged();
		}
		listView.onUpDate();
	}


	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only Enter key-down is handled, and the reload runs only while the input method is
		// active; returning false lets the key event continue on to the EditText.
		if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				pageIndex = 0;
				noticeList.clear();
				getNoticeHeaderList();
			}
		}
		return false;
	}
}
