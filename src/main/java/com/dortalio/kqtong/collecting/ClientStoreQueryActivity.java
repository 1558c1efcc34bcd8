/*
 * Lists inspection documents from the server page by page with a text search, and opens a chosen
 * document either for viewing or for editing, depending on who wrote it. initData, the search
 * button, the Enter key and scrolling to the bottom each call getList, which cancels the previous
 * load and starts a new FindAll request; the reply returns through before() and after(). after()
 * merges the page into checkList according to isChange, advances pageIndex and rebinds
 * ClientStoreCheckAdapter. isFirst and isContinueGoing decide which progress indicator shows and
 * whether paging may start.
 */
package com.dortalio.kqtong.collecting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.ClientStoreCheckAdapter;
import com.dortalio.kqtong.common.BaseActivity4;
import com.dortalio.request.FindVisitListRequest;
import com.dortalio.request.SaveCheckDocRequest;
import com.dortalio.response.FindAllCheckResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

public class ClientStoreQueryActivity extends BaseActivity4 implements LoadDataFromServer{

	ListView listView;
	Button search;
	EditText searchText;
	ProgressBar bar;
	ClientStoreCheckAdapter adapter;
	ProgressDialog dialog;
	/**
	 * The number of pages loaded so far; getList sends pageIndex + 1.
	 */
	int pageIndex = 0;//页号
	/**
	 * Guards against duplicate paging requests. It is cleared in after() once the newest request
	 * finishes.
	 */
	boolean isContinueGoing = false;//是否在获取数据
	/**
	 * The text of the last search; later pages keep it.
	 */
	String queryText;
	/**
	 * The most recently started load.
	 */
	OpcLoadData<FindAllCheckResponse> data;
	/**
	 * Set by a new search so that after() replaces checkList rather than appending to it; cleared
	 * once a reply arrives.
	 */
	boolean isChange = false;//是否搜索
	/**
	 * Keeps the blocking dialog in use until the first non-null reply; a new search sets it again.
	 */
	boolean isFirst = true;
	int visibleItemCount = 0;   //当前窗口可见项总数
	int totalItemCount = 0; //当前窗口总项数
	int lastItem = 0;
	
	List<SaveCheckDocRequest> checkList = new ArrayList<SaveCheckDocRequest>();
	
	@Override
	public void findView() {
		setContentView(R.layout.collecting_store_query);
		super.findView();
		listView = (ListView) findViewById(R.id.collecting_store_query_listView);
		search = (Button) findViewById(R.id.collecting_store_query_search);
		searchText = (EditText) findViewById(R.id.collecting_store_query_edittext);
		bar = (ProgressBar) findViewById(R.id.collecting_store_query_ProgressBar);
	}

	@Override
	public void setListenner() {
		super.setListenner();
		search.setOnClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				 // Fires only when scrolling stops with the last row visible, e.g. 15 + 5 = 20 of 20.
				 if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
		            		&& lastItem == totalItemCount&& isContinueGoing==false){ 
				    isContinueGoing = true;
		            bar.setVisibility(View.VISIBLE);
		            getList();
		          }
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// 当前窗口可见项总数
				ClientStoreQueryActivity.this.visibleItemCount = visibleItemCount;
				// 当前窗口总项数
				ClientStoreQueryActivity.this.totalItemCount = totalItemCount;
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});
		searchText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 66 is KeyEvent.KEYCODE_ENTER. Handling only ACTION_DOWN starts one search per
				// press, and returning false still leaves the key to the edit box.
				if(66 == keyCode && event.getAction()==KeyEvent.ACTION_DOWN){
					//InputMethodManager已经定义是系统的输入法管理器变量
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(v.getContext().INPUT_METHOD_SERVICE);
					if(imm.isActive()){
						//表示隐藏系统输入法
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						pageIndex = 0;
						isChange = true;
						isFirst = true;
						getList();
					}
				}
				return false;
			}
		});
		
		
		
	}
	
	/**
	 * 获取列表
	 */
	protected void getList(){
		FindVisitListRequest request = new FindVisitListRequest();
		request.setPageIndex(pageIndex+1+"");
		request.setPageSize("20");
		request.setServerName("checkdocserver");
		request.setMethorName("FindAll");
		// The box is read without trimming, and only on a new search or the first load.
		if (isChange || queryText == null) {
			queryText = searchText.getText().toString();
		}
		request.setSearchText(queryText);
		// A new load cancels the one still running, so only the newest reply reaches after().
		if(data!=null){
			data.cancel(false);
		}
		data = new OpcLoadData<FindAllCheckResponse>(this, opcAplication, "com.dortalio.response.FindAllCheckResponse");
		data.execute(request);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
		case R.id.collecting_store_query_search:
			pageIndex = 0;
			isChange = true;
			isFirst = true;
			getList();
			break;
		case R.id.collecting_store_check_item_RelativeLayout:
			int index = (Integer)v.getTag();
			SaveCheckDocRequest check = checkList.get(index);
			Intent intent = null;
			// Documents written by the signed-in employee open ClientStoreModifyActivity, and all
			// others open ClientStoreInfoActivity, which only displays them. Both screens receive
			// the document id as "CheckId".
			if(!check.getEmployeeId().equals(Header.getInstance(opcAplication).getEmployeeId())){
				intent = new Intent(this,ClientStoreInfoActivity.class);
			}else{
				intent = new Intent(this,ClientStoreModifyActivity.class);
			}
			intent.putExtra("CheckId", check.getId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void initData() {
		super.initData();
		// Sets the base class spinner to position 3 before the first load.
		spinner.setSelection(3);
		getList();
	}

	@Override
	public void before() {
		if(dialog==null){
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		// isFirst stays true after a null reply, so a failed first load shows the dialog again on
		// the next try.
		if(isFirst){
			dialog.show();
		}
	}

	@Override
	public void after(Object t) {
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		isContinueGoing = false;
		if(t!=null){
			// Only a non-null reply ends the first-load state.
			isFirst = false;
			bar.setVisibility(View.GONE);
			FindAllCheckResponse response = (FindAllCheckResponse)t;
			List<SaveCheckDocRequest> list =  response.getResult();
			// A null or empty page leaves checkList and pageIndex unchanged; a search that finds
			// nothing empties the list.
			if(list!=null && list.size()>0 && isChange == false){
				checkList.addAll(list);
				pageIndex++;
			}
			if(list!=null && list.size()>0 && isChange == true){
				// A search reply replaces the list object, so updateListView passes the new
				// reference to the adapter.
				checkList = list;
				pageIndex++;
			}
			if(list==null || list.size()==0){
				if(isChange == true){
					// An empty search result clears the list, and updateListView always runs
					// afterwards, so the adapter shows no rows.
					checkList = new ArrayList<SaveCheckDocRequest>();
				}
			}
			isChange = false;
			isContinueGoing = false;
			updateListView();
		} else {
			// On a null reply the list stays as it was, and scrolling to the bottom can start
			// paging again.
			isContinueGoing = false;
			bar.setVisibility(View.GONE);
		}
	}
	
	private void updateListView() {
		if (adapter == null) {
			adapter = new ClientStoreCheckAdapter(this, checkList);
			listView.setAdapter(adapter);
		} else {
			adapter.setCheckList(checkList);
			adapter.notifyDataSetChanged();
		}
	}
	
}
