/*
 * Lists inspection plans from the server page by page, with a text search, and opens
 * ClientStoreChoiceActivity for the tapped plan. initData, the search button, the Enter key and
 * scrolling to the bottom each call getData, which sends one FindAll request with the page number
 * and the search text. The reply comes back through before() and after(), which merge it into
 * planList and refresh the adapter. pageIndex, isChange, isFirst and isContinueGoing are shared by
 * these paths: isChange decides whether a reply replaces or extends the list, and pageIndex counts
 * the pages already loaded.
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

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.ClientStoreChoicePlanAdapter;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.pojo.Plan;
import com.dortalio.request.FindAllContacts;
import com.dortalio.response.FindAllCheckProjResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

public class ClientStoreChoicePlanActivity extends BaseActivity3 implements LoadDataFromServer,View.OnKeyListener{

	ListView listView;
	Button search;
	EditText edit;
	ProgressBar bar;
	ClientStoreChoicePlanAdapter adapter;
	ProgressDialog dialog;
	/**
	 * The search text sent with every request; it is read from the edit box on the first load and
	 * on each new search.
	 */
	String searchText;//查询条件
	int pageIndex = 0;//页号
	/**
	 * Set while a paging request is in flight so further flings do not start duplicates. It is
	 * cleared in after() once the request finishes.
	 */
	boolean isContinueGoing = false;//是否在获取数据
	/**
	 * True from a new search until its reply arrives, so that after() replaces planList instead of
	 * appending to it.
	 */
	boolean isChange = false;//是否搜索
	/**
	 * Makes before() show the blocking dialog once; the search button sets it again, but the Enter
	 * key does not.
	 */
	boolean isFirst = true;
	int visibleItemCount = 0;   //当前窗口可见项总数
	int totalItemCount = 0; //当前窗口总项数
	/**
	 * Index one past the last visible row, compared with totalItemCount to tell when the list is
	 * at its bottom.
	 */
	int lastItem = 0;
	
	
	List<Plan> planList = new ArrayList<Plan>();
	
	@Override
	public void findView() {
		setContentView(R.layout.collecting_store_choice_plan);
		listView = (ListView) findViewById(R.id.collecting_store_choice_plan_listView);
		search = (Button) findViewById(R.id.collecting_store_choice_plan_search);
		edit = (EditText) findViewById(R.id.collecting_store_choice_plan_edittext);
		bar = (ProgressBar) findViewById(R.id.collecting_store_choice_plan_ProgressBar);
		
		super.findView();
	}

	@Override
	public void setListenner() {
		search.setOnClickListener(this);
		edit.setOnKeyListener(this);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener()  
		{  
	        @Override  
	        public void onScroll(AbsListView view, int firstVisibleItem,  
	                int visibleItemCount, int totalItemCount)   
	        {  
	            ClientStoreChoicePlanActivity.this.visibleItemCount = visibleItemCount;  
	            ClientStoreChoicePlanActivity.this.totalItemCount = totalItemCount;  
	            lastItem = firstVisibleItem + visibleItemCount;  
	        }  
	          
	        @Override  
	        public void onScrollStateChanged(AbsListView view, int scrollState)   
	        {  
	            // Loads the next page only when scrolling stops with the last row on screen and no
	            // page request is running, e.g. first row 15 plus 5 visible rows gives 20 of 20.
	            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
	            		&& lastItem == totalItemCount&& isContinueGoing==false)   
	            {  
		            isContinueGoing = true;
		            bar.setVisibility(View.VISIBLE);
		            getData();
	            }  
	        }  
	    });
		
		super.setListenner();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.collecting_store_choice_plan_search:
			isFirst = true;
			isChange = true;
			pageIndex = 0;
			getData();
			break;
		// A list row: its tag is read as a position in planList, and the plan's id, code and name
		// are passed to the next screen.
		case R.id.collecting_store_choice_plan_item_RelativeLayout:
			int index = (Integer)v.getTag();
			Plan plan = planList.get(index);
			Intent intent = new Intent(this,ClientStoreChoiceActivity.class);
			intent.putExtra("PlanId", plan.getId());
			intent.putExtra("PlanCode", plan.getCode());
			intent.putExtra("PlanName", plan.getName());
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {	
		// 66 is KeyEvent.KEYCODE_ENTER. Only the key-down half is handled, so one press starts one
		// search, and returning false still lets the edit box handle the key.
		if(66 == keyCode && event.getAction()==KeyEvent.ACTION_DOWN){
			//InputMethodManager已经定义是系统的输入法管理器变量
			InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(v.getContext().INPUT_METHOD_SERVICE);
			if(imm.isActive()){
				//表示隐藏系统输入法
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				pageIndex = 0;
				isChange = true;
				getData();
			}
		}
		return false;
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("选择巡店方案");
		//执行数据获取操作
		getData();
	}
	
	private void getData() {
		FindAllContacts request = new FindAllContacts();
		// The server's pages start at 1 while pageIndex counts the pages loaded, so pageIndex 0
		// asks for page "1".
		request.setPageIndex(pageIndex+1+"");
		request.setPageSize("20");
		// Later pages keep the text of the last search, not what is typed since.
		if (isChange || searchText == null) {
			searchText = edit.getText().toString().trim();
		}
		request.setSearchText(searchText);
		request.setServerName("checkprojserver");
		request.setMethorName("FindAll");
		new OpcLoadData<FindAllCheckProjResponse>(this, opcAplication, "com.dortalio.response.FindAllCheckProjResponse").execute(request);
	}
	
	private void updateListView(){
		if(planList.size()!=0){
			if(adapter == null){
				adapter = new ClientStoreChoicePlanAdapter(planList,this);
				listView.setAdapter(adapter);
			}else{
				adapter.setPlanList(planList);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void before() {
		if(dialog == null){
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		// Only the first load and a search started from the button block the screen with the
		// dialog; paging shows the bar at the foot instead.
		if(isFirst){
			dialog.show();
			isFirst = false;
		}
	}

	@Override
	public void after(Object t) {
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		bar.setVisibility(View.GONE);
		isContinueGoing = false;
		if(t!=null){
			FindAllCheckProjResponse response = (FindAllCheckProjResponse)t;
			List<Plan> list =  response.getResult();
			// A null or empty page changes neither the list nor pageIndex, so the next load asks
			// for the same page again; a search that finds nothing empties the list.
			if(list!=null && list.size()>0 && isChange == false){
				// Paging reply: it is appended in place, so the adapter already holds this same
				// list object.
				planList.addAll(list);
				pageIndex++;
			}
			if(list!=null && list.size()>0 && isChange == true){
				// Search reply: it replaces the list object, so updateListView must hand the new
				// reference to the adapter.
				planList = list;
				pageIndex++;
			}
			if(list==null || list.size()==0){
				if(isChange == true){
					// updateListView skips empty lists, so the empty list is given to the adapter
					// directly here.
					planList = new ArrayList<Plan>();
					if(adapter != null){
						adapter.setPlanList(planList);
						adapter.notifyDataSetChanged();
					}
				}
			}
			isChange = false;
			updateListView();
		}
	}

	
}
