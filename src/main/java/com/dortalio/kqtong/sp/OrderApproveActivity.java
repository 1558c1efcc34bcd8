/*
 * Shows a paged, searchable list of orders waiting for approval and opens the confirm screen for
 * the order that is tapped. Every load goes through getList, which builds a request from
 * pageIndex, the search text and approveType, and hands it to OpcLoadData with this activity as
 * the callback. before shows a progress dialog only for the first load of a round. after either
 * replaces or appends soList and redraws the list. Refresh, search, the Enter key and onNewIntent
 * reset paging so the next response replaces the rows, while load-more appends the next page.
 */
package com.dortalio.kqtong.sp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.kqtong.message.ShenPiActivity;
import com.dortalio.kqtong.sp.adapter.OrderApproveAdapter;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.SoHeader;
import com.dortalio.request.FindOrderApproveRequest;
import com.dortalio.response.FindOrderApproveResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单审核
 * 
 */
public class OrderApproveActivity extends BaseActivity3 implements OnKeyListener, LoadDataFromServer{
	
	/**
	 * "Agent" selects the agent approval set (auth and title); null or any other value selects the
	 * enterprise one. It is kept across recreation under the "ApproveType" bundle key.
	 */
	String approveType;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ApproveType", approveType);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		approveType=savedInstanceState.getString("ApproveType");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restored before super.onCreate so the value is in place before any setup the base class
		// runs; initData keeps it only when the intent carries no ApproveType.
		if (savedInstanceState != null) {
			approveType=savedInstanceState.getString("ApproveType");
		}
		super.onCreate(savedInstanceState);
	}
	XListView listView;
	EditText edit;
	Button search;
	
	@Override
	public void findView() {

		this.setContentView(R.layout.sp_activity_orderapprove);
		listView=(XListView) findViewById(R.id.sp_orderapprove_listView);
		edit=(EditText) findViewById(R.id.sp_orderapprove_edittext);
		search=(Button) findViewById(R.id.sp_orderapprove_search);
		
		// Enables load-more, which calls onLoadMore to fetch the next page.
		listView.setPullLoadEnable(true);
		edit.setHint("查找");
		
		super.findView();
	}

	@Override
	public void setListenner() {
		
		search.setOnClickListener(this);
		edit.setOnKeyListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Restarts at page 0 and sets isFresh so after clears soList before adding the
				// first page; isFirst is not set, so no progress dialog appears.
				pageIndex=0;
				isFresh=true;
				getList();
			}
			
			@Override
			public void onLoadMore() {
				// pageIndex and isFresh are left as they are, so the response is appended.
				// pageIndex only advances in after when a non-empty page arrives, so an empty page
				// is asked for again at the same index.
				getList();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					// position 0 is the list header
					Intent intent=new Intent(OrderApproveActivity.this,OrderApproveConfirmActivity.class);
					intent.putExtra("Id", soList.get(arg2-1).getId());
					// Forwards the same approveType so the confirm screen shows the matching title
					// and layout.
					intent.putExtra("ApproveType", approveType);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);						
				} catch (Exception e) {
				}
			}
		});
		
		super.setListenner();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The top button opens the approval message screen instead of loading data.
		case R.id.top_one_button__ok:
			Intent intent=new Intent(this,ShenPiActivity.class);
			startActivity(intent);
			break;
		// Resets paging like a refresh, and also sets isFirst so the progress dialog shows for the
		// new query.
		case R.id.sp_orderapprove_search:{
			pageIndex=0;
			isFresh=true;
			isFirst=true;
			getList();
			break;
		}
		default:
			break;
		}
	}
	
	private void getList(){
		FindOrderApproveRequest request=new FindOrderApproveRequest();
		// pageIndex counts pages already loaded and the server gets it one-based; after two loaded
		// pages pageIndex is 2 and "3" is requested. The page size is fixed at 20.
		request.setPageIndex(pageIndex+1+"");
		request.setPageSize("20");
		request.setSearchText(edit.getText().toString().trim());
		request.setServerName("orderserver");
		request.setMethorName("FindAll");
		// Null or any value other than "Agent" falls through to the "Approve" auth.
		if (approveType!=null&&approveType.equals("Agent")) {
			request.setAuth("AgentApprove");
		}
		else {
			request.setAuth("Approve");
		}
		// Runs asynchronously; this activity receives before() and then after() with the response.
		new OpcLoadData<FindOrderApproveResponse>( this, opcAplication, "com.dortalio.response.FindOrderApproveResponse").execute(request);
	}
	
	
	ProgressDialog dialog;
	/**
	 * Pages loaded for the current query; it goes back to 0 on refresh, search or a new intent.
	 */
	int pageIndex=0;
	/**
	 * True until a response arrives; it gates the progress dialog in before.
	 */
	boolean isFirst=true;
	/**
	 * When true, the next response replaces soList instead of appending to it.
	 */
	boolean isFresh=true;
	
	@Override
	public void initData() {
		super.initData();
		Intent intent=getIntent();
		// The intent extra wins; the saved approveType is kept only when the intent has none.
		if (intent!=null) {
			String i_approveType=intent.getStringExtra("ApproveType");
			if (null==i_approveType) {
				i_approveType=approveType;
			}
			approveType=i_approveType;
		}
		
		if (approveType!=null&&approveType.equals("Agent")) {
			this.title.setText("待审核经销商订单");
		}
		else {
			this.title.setText("待审核企业订单");
		}
		
		
		getList();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads from the first page with the dialog shown; approveType is not read from this
		// intent.
		if (intent!=null) {
			pageIndex=0;
			isFresh=true;
			isFirst=true;
			getList();
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the ACTION_DOWN of Enter triggers, so one key press searches once. Returning false
		// lets the EditText still handle the key.
		if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				pageIndex=0;
				isFresh=true;
				isFirst=true;
				getList();
			}
		}
		return false;
	}
	
	OrderApproveAdapter adapter;
	List<SoHeader> soList=new ArrayList<SoHeader>();
	
	private void updateListView(){
		// The first call creates the adapter over soList. Later calls hand it the same list again
		// and notify it, because soList is changed in place.
		if (adapter==null) {
			adapter=new OrderApproveAdapter(this, soList);
			listView.setAdapter(adapter);
		}
		else {
			adapter.setList(soList);
			adapter.notifyDataSetChanged();
		}
		
		listView.onUpDate();
	}
	
	@Override
	public void before() {
		if (dialog==null) {
			dialog=new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		// The dialog is shown only while isFirst is set, so refresh and load-more run without it.
		if (!dialog.isShowing()&&isFirst) {
			dialog.show();
		}
	}

	@Override
	public void after(Object t) {
		// Cleared on every response, so later loads skip the dialog until a search or new intent
		// sets it again.
		isFirst=false;
		if (dialog.isShowing()&&!isFinishing()) {
			dialog.dismiss();
		}
		if (t!=null) {
			FindOrderApproveResponse response=(FindOrderApproveResponse) t;
			// Clearing happens only when a response arrives. On a null response the old rows and
			// isFresh stay, so the next response still replaces them.
			if (isFresh) {
				isFresh=false;
				soList.clear();
			}
			List<SoHeader> list=response.getResult();
			// Example: a refresh returns 20 rows, so soList is cleared and then holds those 20 and
			// pageIndex becomes 1; the next load-more asks for page "2".
			if (list!=null&&list.size()>0) {
				soList.addAll(list);
				pageIndex++;
			}
			updateListView();
		} else {
			listView.onUpDate();
		}
	}

}
