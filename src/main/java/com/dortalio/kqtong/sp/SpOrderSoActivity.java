/*
 * Builds an order for one customer point. It pages product rows from the "orderserver" Init call
 * into soList and shows them in an expandable list. A product-line spinner, filled from
 * "enumserver", filters the rows, and a reusable dialog edits quantity and price per unit of
 * measure, saving the edited product through SoService in the background. initData and onNewIntent
 * start both loads: order rows arrive in after(Object) and enum rows arrive in getEnumList's own
 * callback. The shared ProgressDialog closes only once both have finished, tracked by
 * initOrderFinnish and initEnumFinnish, while isChange and pageIndex decide whether a response
 * replaces or extends the list.
 */
package com.dortalio.kqtong.sp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.entity.Category;
import com.dortalio.entity.ProductForSo;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.SoAddExtendListViewAdapter;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.myview.XExtendableListView;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.request.FindEnumRequest;
import com.dortalio.request.FindInitSoRequest;
import com.dortalio.response.FindEnumResponse;
import com.dortalio.response.FindSoListResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.SoService;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

public class SpOrderSoActivity extends BaseActivityForOneButton implements LoadDataFromServer{
	/**
	 * Rows gathered across all received pages; list positions and the Integer tags on row headers
	 * index into this list.
	 */
	ArrayList<ProductForSo> soList=new ArrayList<ProductForSo>();
	LinearLayout item_LinearLayout;
	/**
	 * Swallows the onItemSelected call that setting the category spinner's adapter triggers, so
	 * filling the spinner does not start a second load.
	 */
	boolean isSpinnerFirst=true;
	SoAddExtendListViewAdapter adapter;
	Spinner spinner,spinner_in;
	TextView text;
	XExtendableListView listView;
	EditText searchEdit;
	Button reChoicePoint,productSearch;
	/**
	 * A null pointId means no customer is chosen yet; confirm and search refuse to run, and the
	 * point button opens the point list instead of the choice dialog.
	 */
	String categoryId,pointId,lastPointId,pointName;
	ProgressDialog dialog;
	/**
	 * When true, the next non-null order response clears soList before adding rows, and before()
	 * may show the progress dialog; after() resets it to false so load-more pages append.
	 */
	boolean isChange=true;
	/**
	 * Count of non-empty pages received; getSolist sends pageIndex+1, so after two filled pages
	 * (pageIndex 2) the next request asks for page "3".
	 */
	int pageIndex=0;
	/**
	 * Index 0 is the synthetic entry inserted in getEnumList, so spinner positions map straight
	 * onto this list.
	 */
	List<OpcEnum> enumProductLineList=new ArrayList<OpcEnum>();
	boolean initOrderFinnish=false, initEnumFinnish=false;
	/**
	 * Product whose categories the edit dialog shows and which saveSo sends to the server.
	 */
	ProductForSo currentSo;
	TextView inputForSo_title,txtSoInv,uom_name_1,uom_name_2;
	Dialog edialog,edialog2;
	EditText amount_1,amount_2,price_1,price_2;
	/**
	 * Categories of currentSo whose category id matches the one chosen in spinner_in; only the
	 * first two are bound to the _1 and _2 fields.
	 */
	List<Category> cList=new ArrayList<Category>();
	
	@Override
	public void findView() {
		setContentView(R.layout.activity_orderso);
		spinner=(Spinner) findViewById(R.id.unvisit_top_query_spinner);
		listView=(XExtendableListView) findViewById(R.id.collecting_client_so_up_listView);
		searchEdit=(EditText) findViewById(R.id.collecting_client_so_up_edittext);
		productSearch=(Button) findViewById(R.id.collecting_client_so_up_search);
		reChoicePoint=(Button) findViewById(R.id.sp_orderso_pointButton);
		text=(TextView) findViewById(R.id.collecting_client_so_add_text);
		super.findView();
		
		// The edit dialog is built once here and reused for every row; filldialog refills its
		// fields each time it opens.
		edialog=new Dialog(SpOrderSoActivity.this,android.R.style.Theme_Translucent_NoTitleBar);
		edialog.setContentView(R.layout.inputforso2);
		
		Button cannel = (Button) edialog.findViewById(R.id.inputForSo_cannel);
		Button ok = (Button) edialog.findViewById(R.id.inputForSo_ok);
		
		inputForSo_title=(TextView) edialog.findViewById(R.id.inputForSo_title);
		uom_name_1=(TextView) edialog.findViewById(R.id.inputfor_order_uom_name_1);
		uom_name_2=(TextView) edialog.findViewById(R.id.inputfor_order_uom_name_2);
		amount_1=(EditText) edialog.findViewById(R.id.inputfor_order_amount_1);
		amount_2=(EditText) edialog.findViewById(R.id.inputfor_order_amount_2);
		txtSoInv=(TextView) edialog.findViewById(R.id.txtSoInv);
		
		price_1=(EditText) edialog.findViewById(R.id.inputfor_order_price_1);
		price_2=(EditText) edialog.findViewById(R.id.inputfor_order_price_2);
		spinner_in=(Spinner) edialog.findViewById(R.id.inputfor_so_edit_spinner);
		item_LinearLayout=(LinearLayout) edialog.findViewById(R.id.inputfor_order_uom_item_LinearLayout);
		
		ok.setOnClickListener(this);
		cannel.setOnClickListener(this);
		// Pull-to-refresh is off, and scrolling to the end calls onLoadMore, which asks for the
		// next page.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
	}
	
	@Override
	public void setListenner() {
		listView.setXListViewListener(new XExtendableListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}
			@Override
			public void onLoadMore() {
				// isChange is normally false here, so the page returned is appended to soList
				// rather than replacing it.
				getSolist();
			}
		});
			searchEdit.setOnKeyListener(new View.OnKeyListener() { 
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) { 
				// Reacts only to the ACTION_DOWN of Enter, and only while the keyboard is active;
				// returning false lets the key event continue to other handlers.
				if (KeyEvent.KEYCODE_ENTER == keyCode 
					&& event.getAction() == KeyEvent.ACTION_DOWN) { 
					InputMethodManager imm = 
						(InputMethodManager) v.getContext().getSystemService( 
						Context.INPUT_METHOD_SERVICE); 
					if (imm.isActive()) { 
						imm.hideSoftInputFromWindow( 
						v.getApplicationWindowToken(), 0); 
						if (dialog == null) {
							dialog = new ProgressDialog(SpOrderSoActivity.this);
							dialog.setMessage("\u8bf7\u7a0d\u7b49...");
						}
						dialog.show();
						// Resetting page and isChange makes the search result replace the current
						// rows starting from page 1.
						isChange=true;
						pageIndex = 0;
						getSolist();
					} 
					} 
				return false; 
			} 
			});	
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {	
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The id is taken by position, which relies on enumProductLineList being the list
				// the adapter was built from.
				categoryId=enumProductLineList.get(arg2).getId();
						// the first selection comes from setting the adapter and loads nothing
						if(!isSpinnerFirst){
							pageIndex = 0;
							isChange=true;
							getSolist();
						}
						isSpinnerFirst=false;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		productSearch.setOnClickListener(this);
		reChoicePoint.setOnClickListener(this);
		super.setListenner();
	}
	
	@Override
	public void onClick(View v) {
		Intent intentPo;
		int position;
		switch (v.getId()) {
		case R.id.top_one_button_back:
			finish();
			break;
		case R.id.top_one_button__ok:
			// Confirm needs a chosen point and forwards PointId, PointName and the OrderId this
			// activity was started with, then closes this screen.
			if(pointId == null){
				showToast("\u60a8\u8fd8\u672a\u9009\u62e9\u5ba2\u6237");
				break;
			}
			Intent intent = new Intent(this,SpSoConfirmActivity.class);
			intent.putExtra("PointId", pointId);
			intent.putExtra("PointName", pointName);
			intent.putExtra("OrderId", getIntent().getStringExtra("OrderId"));
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			finish();
			break;
		case R.id.sp_orderso_pointButton:
			if(pointId == null){
				Intent intentPo2 = new Intent(this, PointListActivity.class);
				startActivity(intentPo2);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				break;
			}
			// The choice dialog is created lazily once; its four buttons route back into this same
			// onClick.
			if (edialog2 == null){
				edialog2 = new Dialog(SpOrderSoActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
				edialog2.setContentView(R.layout.dialog_orderso_choice);
				Button b1 = (Button) edialog2.findViewById(R.id.sp_order_choice_b1);
				Button b2 = (Button) edialog2.findViewById(R.id.sp_order_choice_b2);
				Button b3 = (Button) edialog2.findViewById(R.id.sp_order_choice_b3);
				Button b4 = (Button) edialog2.findViewById(R.id.sp_order_choice_b4);
				b1.setOnClickListener(this);
				b2.setOnClickListener(this);
				b3.setOnClickListener(this);
				b4.setOnClickListener(this);
			}
			edialog2.show();
			break;
		case R.id.collecting_client_so_up_search:
			if(pointId == null){
				showToast("\u60a8\u8fd8\u672a\u9009\u62e9\u5ba2\u6237");
				break;
			}
			if (dialog == null) {
				dialog = new ProgressDialog(SpOrderSoActivity.this);
				dialog.setMessage("\u8bf7\u7a0d\u7b49...");
			}
			dialog.show();
			// Same reset as the Enter key in the search box, but guarded by the point check.
			pageIndex = 0;
			isChange=true;
			getSolist();
			break;
		case R.id.collecting_client_so_add_item_RelativeLayout:
			if(!isFinishing()){
				// The header tag holds the group index into soList; empty cid and uid mean no
				// category is preselected and the first quantity field gets focus.
				int index=(Integer) v.getTag();
				currentSo=soList.get(index);
				listView.expandGroup(index);
				currentSo.setOpen("1");
				filldialog("", "", "num");
				edialog.show();
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.myview_price:
			// Price and quantity cells carry their Category as tag, giving the group position plus
			// the category and unit ids that filldialog uses to preselect and focus.
			pro=(Category) v.getTag();
			position=pro.getGroupPosition();
			
			currentSo=soList.get(position);
			
			filldialog(pro.getCategoryId(), pro.getuOMId(),"price");
			updateListView(soList);
			edialog.show();
			break;
		case R.id.myview_num:
			pro=(Category) v.getTag();
			position=pro.getGroupPosition();
			
			currentSo=soList.get(position);
			filldialog(pro.getCategoryId(), pro.getuOMId(),"num");
			updateListView(soList);
			edialog.show();
			break;
		case R.id.sp_order_choice_b1:
			// Reopens the point list with the current point as LastPointId and closes this screen.
			edialog2.dismiss();
			intentPo = new Intent(this, PointListActivity.class);
			intentPo.putExtra("LastPointId", pointId);
			startActivity(intentPo);
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			finish();
			break;
		case R.id.sp_order_choice_b2:
			edialog2.dismiss();
			// Goes to confirmation with only PointId, unlike the top-bar confirm, which also sends
			// name and order id.
			Intent intentConfirm = new Intent(this, SpSoConfirmActivity.class);
			intentConfirm.putExtra("PointId", pointId);
			startActivity(intentConfirm);
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			finish();
			break;
		case R.id.sp_order_choice_b3:
			edialog2.dismiss();
			intentPo = new Intent(this, PointListActivity.class);
			startActivity(intentPo);
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			finish();
			break;
		case R.id.sp_order_choice_b4:
			edialog2.dismiss();
			break;
		case R.id.inputForSo_ok:
			// Copies the two visible rows back into the first two cList entries, which are
			// elements of the list currentSo.getCategorys() returned, then sends currentSo to the
			// server.
			for(Category c:cList){
				if(cList.indexOf(c)==0){
					c.setNum(amount_1.getText().toString());
					c.setPrice(price_1.getText().toString());				
				}
				if(cList.indexOf(c)==1){
					c.setNum(amount_2.getText().toString());
					c.setPrice(price_2.getText().toString());				
				}
			}
			saveSo();
			if(!isFinishing()){
				edialog.dismiss();
			}
			break;
		case R.id.inputForSo_cannel:
			// Clearing cList without copying the fields discards the edits, and the next spinner
			// selection in filldialog then has nothing to write back.
			cList.clear();
			updateListView(soList);
			if(!isFinishing()){
				edialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("InflateParams") private void filldialog(final String cid,final String uid,final String type){
		// May hold several entries per category id, one for each unit of measure.
		final List<Category> list = currentSo.getCategorys();
		
		// Dedupes by category id, keeping the first occurrence in order; for A/box, A/piece and
		// B/box the spinner shows A and B.
		final List<Category> cListSpinner=new ArrayList<Category>();
		for(Category c:list){
			boolean isExist_spinner=false;
			for(Category cc:cListSpinner){
				if(cc.getCategoryId().equals(c.getCategoryId())){
					isExist_spinner=true;
				}
			}
			if(isExist_spinner==false){
				cListSpinner.add(c);
			}
		}
		
		// The listener is replaced on each call so it captures this call's list, cid, uid and
		// type.
		spinner_in.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				
				// Before switching category, the field text is written into the previously shown
				// cList entries, so edits survive moving between categories.
				for(Category c:cList){
					if(cList.indexOf(c)==0){
						c.setNum(amount_1.getText().toString());
						c.setPrice(price_1.getText().toString());				
					}
					if(cList.indexOf(c)==1){
						c.setNum(amount_2.getText().toString());
						c.setPrice(price_2.getText().toString());				
					}
				}
				cList.clear();
				inputForSo_title.setText(currentSo.getProductName()+currentSo.getSpecName());
				txtSoInv.setText(currentSo.getInv());
				Category sc = cListSpinner.get(arg2);
				String cid = sc.getCategoryId();
				
				for(Category c : list){
					if(c.getCategoryId().equals(cid))
						cList.add(c);
				}
				// With zero matches the fields keep their old content; with one match the second
				// row is hidden; from three matches on, only the first two are shown.
				if(cList.size()==0){
					
				}else if(cList.size()==1){
					Category c1=cList.get(0);
					item_LinearLayout.setVisibility(View.GONE);
					uom_name_1.setText(c1.getUom());
					amount_1.setText(c1.getNum());
					price_1.setText(c1.getPrice());
					
					// Price is editable only when fixPrice is exactly "0"; null or any other value
					// locks the field.
					if(c1.getFixPrice()!=null&&c1.getFixPrice().equals("0")){
						price_1.setClickable(true);
						price_1.setBackgroundResource(R.drawable.base_editview_selector);
						price_1.setFocusable(true);
					}else{
						price_1.setClickable(false);
						price_1.setBackgroundDrawable(null);
						price_1.setFocusable(false);
					}
					if(type.equals("num")){
						amount_1.requestFocus();
					}else{
						price_1.requestFocus();
					}
				}else{
					Category c1=cList.get(0);
					Category c2=cList.get(1);
					
					// Focus goes to the second row when its unit id equals the tapped cell's uid;
					// otherwise it goes to the first row, which covers the empty uid from a header
					// tap.
					if(c2.getuOMId().equals(uid)){
						if(type.equals("num")){
							amount_2.requestFocus();
						}else{
							price_2.requestFocus();
						}
					}else{
						if(type.equals("num")){
							amount_1.requestFocus();
						}else{
							price_1.requestFocus();
						}
					}
					
					
					if(c1.getFixPrice()!=null&&c1.getFixPrice().equals("0")){
						price_1.setClickable(true);
						price_1.setBackgroundResource(R.drawable.base_editview_selector);
						price_1.setFocusable(true);
					}else{
						price_1.setClickable(false);
						price_1.setBackgroundDrawable(null);
						price_1.setFocusable(false);
					}
					if(c2.getFixPrice()!=null&&c2.getFixPrice().equals("0")){
						price_2.setClickable(true);
						price_2.setBackgroundResource(R.drawable.base_editview_selector);
						price_2.setFocusable(true);
					}else{
						price_2.setClickable(false);
						price_2.setBackgroundDrawable(null);
						price_2.setFocusable(false);
					}
					
					item_LinearLayout.setVisibility(View.VISIBLE);
					uom_name_1.setText(c1.getUom());
					amount_1.setText(c1.getNum());
					price_1.setText(c1.getPrice());
					uom_name_2.setText(c2.getUom());
					amount_2.setText(c2.getNum());
					price_2.setText(c2.getPrice());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(
				opcAplication, 
				R.layout.opc_spinner_item_bg,
				cListSpinner    
		){
			@Override
			public View getDropDownView(int position, View convertView,ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.opc_spinner_item, null);
				}
				TextView label = (TextView) convertView.findViewById(R.id.opc_spinner_item_name);
				label.setText(cListSpinner.get(position).getName());
				return convertView;
			}
			@SuppressLint("ViewHolder") @Override
			public View getView(int position, View convertView,ViewGroup parent) {
				Category c=cListSpinner.get(position);
				View view;
				// A new view is inflated on every call; convertView is not reused here.
				view=getLayoutInflater().inflate(R.layout.opc_spinner_item_bg, null);
				TextView text = (TextView) view.findViewById(R.id.opc_spinner_item_bg_name);
				text.setText(c.getName());
				return view;
			}
		};
		spinner_in.setAdapter(adapter);
		
		// Preselects the tapped cell's category; with no match, including the empty cid, the
		// spinner keeps its default selection, whose onItemSelected fills the fields.
		if(cListSpinner !=null && cListSpinner.size()>0 && cid != null){
			for(Category s:cListSpinner){
				if(s.getCategoryId().equals(cid)){
					spinner_in.setSelection(cListSpinner.indexOf(s));
					break;
				}
			}
		}
	}
	
	AlertDialog.Builder builder;
	/**
	 * Category taken from the last tapped price or quantity cell.
	 */
	Category pro=null;
	
	private void saveSo(){
		new AsyncTask<Void,Void,String>(){
            @Override
            protected String doInBackground(Void... params) {
                  // Runs off the UI thread; the returned string is shown as a toast afterwards,
                  // and the list is redrawn so edited values appear.
                  return SoService.getInstance(opcAplication).saveOneOrder(pointId,currentSo);
            }
            @Override
            protected void onPostExecute(String result) {
                  super.onPostExecute(result);
                  if(!isFinishing()){
                	  dialog.dismiss();
                  }
                  showToast(result);
                  updateListView(soList);
            }
            @Override
            protected void onPreExecute() {
                  super.onPreExecute();
                  if(!isFinishing()){
                	  dialog.show();
                  }
            }
		}.execute();
	}
	
	@Override
	public void initData() {
		super.initData();
		// Reads the chosen point from the starting intent; without one only the hint text is shown
		// and nothing is loaded.
		pointId=getIntent().getStringExtra("PointId");
		pointName=getIntent().getStringExtra("PointName");
		lastPointId=getIntent().getStringExtra("LastPointId");
		if(pointId == null){
			text.setVisibility(View.VISIBLE);
		}else{
			reChoicePoint.setText(pointName);
			text.setVisibility(View.GONE);
			// Both requests run at once; whichever finishes last dismisses the shared progress
			// dialog.
			getSolist();
			getEnumList();
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes the getIntent calls below return the new extras; lastPointId is not
		// re-read here, so it keeps its earlier value.
		setIntent(intent);
		pointId=getIntent().getStringExtra("PointId");
		pointName=getIntent().getStringExtra("PointName");
		if(pointId == null){
			text.setVisibility(View.VISIBLE);
		}else{
			reChoicePoint.setText(pointName);
			text.setVisibility(View.GONE);
			getSolist();
			getEnumList();
		}
	}

	public void updateListView(ArrayList<ProductForSo> soList2){
		// The first call creates the adapter and attaches it; later calls swap the list in and
		// notify. Every call expands all groups and ends the load-more footer state.
		if(adapter==null){
			adapter = new SoAddExtendListViewAdapter(this, soList2);
			listView.setAdapter(adapter);
			expandGroup();
		}else{
			adapter.setParentList(soList2);
			expandGroup();
			adapter.notifyDataSetChanged();
		}
		listView.stopLoadMore();
	}
	
	public void getSolist(){
		FindInitSoRequest request=new FindInitSoRequest();
		request.setMethorName("Init");
		request.setServerName("orderserver");
		// Page numbers sent are 1-based strings of 20 rows; the search text is trimmed, and the
		// response reaches this activity's before and after.
		request.setPageIndex(pageIndex+1+"");
		request.setCategoryId(categoryId);
		request.setPageSize("20");
		request.setPointId(pointId);
		request.setLastPointId(lastPointId);
		request.setSearchText(searchEdit.getText().toString().trim());
		new OpcLoadData<FindSoListResponse>(SpOrderSoActivity.this,opcAplication,"com.dortalio.response.FindSoListResponse").execute(request);

	}

	public void expandGroup(){
		for(int i=0;i<adapter.getGroupCount();i++){
			listView.expandGroup(i);
		}
	}

	public void getEnumList(){
		FindEnumRequest request = new FindEnumRequest();
		request.setTypeCode("ProductLine");
		request.setMethorName("FindAll");
		request.setServerName("enumserver");
		// A separate listener keeps the enum response out of after(Object), which casts its
		// argument to FindSoListResponse.
		new OpcLoadData<FindEnumResponse>(new LoadDataFromServer<FindEnumResponse>() {
			@Override
			public void before() {
				if(dialog == null){
					dialog = new ProgressDialog(SpOrderSoActivity.this);
					dialog.setMessage("\u8bf7\u7a0d\u7b49...");
				}
				// Unlike before(Object load), this shows the dialog regardless of isChange.
				if(!dialog.isShowing())
					dialog.show();
			}
			@Override
			public void after(FindEnumResponse t) {
				initEnumFinnish=true;
				// Dismisses only if the order list has already arrived; otherwise after(Object)
				// dismisses it when that list arrives.
				if(initOrderFinnish&&dialog.isShowing()){
					dialog.dismiss();
				}
				if(t != null){
					enumProductLineList = t.getResult();
					// The synthetic entry at position 0 shifts every server entry up by one. On a
					// later load isSpinnerFirst is already false, so the new adapter's initial
					// selection starts a list reload.
					enumProductLineList.add(0,new OpcEnum("\u5168\u90e8", false));
					initSpinner();
				}
			}
		}, opcAplication, "com.dortalio.response.FindEnumResponse").execute(request);
	}
	
	@SuppressLint("InflateParams") private void initSpinner() {
		// Rebuilt on every enum response; the drop-down row reuses convertView, while the closed
		// view is inflated fresh each time.
		ArrayAdapter<OpcEnum> adapter = new ArrayAdapter<OpcEnum>(
				SpOrderSoActivity.this, 
				R.layout.opc_spinner_item_bg,
				enumProductLineList    
		){
			@SuppressLint("ViewHolder")
			@Override
			public View getDropDownView(int position, View convertView,ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.opc_spinner_item, null);
				}
				TextView label = (TextView) convertView.findViewById(R.id.opc_spinner_item_name);
				label.setText(enumProductLineList.get(position).getName());
				return convertView;
			}
			@SuppressLint({ "ViewHolder", "InflateParams" }) @Override
			public View getView(int position, View convertView,ViewGroup parent) {
				OpcEnum dot=enumProductLineList.get(position);
				View view;
				view=LayoutInflater.from(opcAplication).inflate(R.layout.opc_spinner_item_bg, null);
				TextView text = (TextView) view.findViewById(R.id.opc_spinner_item_bg_name);
				text.setText(dot.getName());
				return view;
			}
		};
		spinner.setAdapter(adapter);
	}

	@Override
	public void before() {
		if(dialog == null){
			dialog = new ProgressDialog(this);
			dialog.setMessage("\u8bf7\u7a0d\u7b49...");
		}
		// Shows the dialog only for fresh loads, so load-more pages do not block the screen.
		if(!dialog.isShowing()&&isChange){
			dialog.show();
		}
	}

	@Override
	public void after(Object t) {
		initOrderFinnish=true;
		// Dismisses when the enum list has finished, or when no point is set, because in that case
		// getEnumList is not started by initData or onNewIntent.
		if((initEnumFinnish||pointId==null)&&dialog.isShowing()){
				dialog.dismiss();
		}
		
		// A null response leaves the list and paging untouched and does not end the load-more
		// footer state.
		if(t != null){
			if(isChange){
				soList.clear();
			}
			isChange = false;
			FindSoListResponse response = (FindSoListResponse) t;
			List<ProductForSo> result = response.getResult();
			// Only a non-empty page advances paging: after a first page of 20 rows, pageIndex goes
			// from 0 to 1; an empty next page leaves it at 1, so the same page is requested again.
			if(result != null && result.size()>0){
				soList.addAll(result);
				pageIndex++;
			}
			// A "-1" status shows the server message, but any rows returned are still added and
			// shown.
			if("-1".equals(response.getStatus())){
				showToast(response.getMsg());
			}
			updateListView(soList);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes this screen and still passes the key event to the superclass.
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
