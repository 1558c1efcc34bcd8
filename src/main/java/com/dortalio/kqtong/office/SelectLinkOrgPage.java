/*
 * A contact picker page for organisations, hosted by a BaseActivityForSend, with a searchable
 * paged list, a select-all header and a gallery strip of chosen entries. getList fetches pages of
 * 20 from the server into contactsList. The user's picks live in preselector and are matched to
 * list rows by id, and updateListView re-derives every row's check flag from that list. Back and
 * Complete copy preselector into the host's selectContactsList and move its pager, casting the
 * host to a class chosen by the type string. The constructor must run findView before setListener,
 * because the listeners attach to the inflated views.
 */
package com.dortalio.kqtong.office;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForSend;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.kqtong.message.SendLeaveActivity;
import com.dortalio.kqtong.message.SendMessageActivity;
import com.dortalio.kqtong.message.SendRenwuActivity;
import com.dortalio.kqtong.message.SendShareActivity;
import com.dortalio.kqtong.message.SendWorkOutActivity;
import com.dortalio.kqtong.message.ShenPiActivity;
import com.dortalio.kqtong.message.adapter.SelectedAdapter;
import com.dortalio.kqtong.office.adapter.SelectOrgAdapter;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Contracts;
import com.dortalio.request.FindAllContacts;
import com.dortalio.response.FindPsnBookResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

public class SelectLinkOrgPage implements View.OnClickListener {
	public View view;
	public Button orgButton, employeeButton, back, cannel;
	public EditText seclectLinkmanedit;
	public XListView seclectLinkmanlist;
	public Button linkman_search, linkman_complete;
	public SelectOrgAdapter linkmanAdapter;
	public Gallery gallery;
	public SelectedAdapter galleryAdapter;
	public View all;
	CheckBox  allSelect;
	/**
	 * Number of pages already appended. Requests ask for pageIndex + 1, so a fresh search starts
	 * at page 1.
	 */
	public  int pageIndex = 0;
	/**
	 * Stays false until the first successful response, which calls activity.toPage2InitData
	 * instead of updateListView.
	 */
	public  boolean isInited = false;
	/**
	 * Marks a fresh search. The next response replaces contactsList instead of appending, and
	 * getList may start even while another request is running.
	 */
	public  boolean isFirst = true;
	boolean isLoading = false;
	/**
	 * Incremented for each request sent. A response whose captured number differs from this value
	 * is discarded.
	 */
	int requestSeq = 0;
	public List<Contracts> contactsList = new ArrayList<Contracts>();
	/**
	 * Selected contacts. These survive new searches, so they can include entries that are not in
	 * the current contactsList, and are compared by id rather than by reference.
	 */
	public List<Contracts> preselector = new ArrayList<Contracts>();
	public BaseActivityForSend activity;
	public OPCAplication opcApplication;
	TextView tvCheckAllLabel;
	/**
	 * Chooses the host activity class to cast to in onClick and tabWidget. A value matching none
	 * of the branches makes those buttons do nothing.
	 */
	String type;
    @SuppressLint("InflateParams")
    public void findView(){
    	LayoutInflater mInflater = activity.getLayoutInflater();
        view = mInflater.inflate(R.layout.select_linkman_org, null);
        linkman_search = (Button) view.findViewById(R.id.seclectlinkman_search);
        orgButton = (Button) view.findViewById(R.id.select_person_page_org);
        employeeButton = (Button) view.findViewById(R.id.select_person_page_employee);
        back = (Button) view.findViewById(R.id.top_one_button_back);
        cannel = (Button) view.findViewById(R.id.top_one_button__ok);
        gallery = (Gallery) view.findViewById(R.id.select_linkman_grid);
        linkman_complete = (Button) view.findViewById(R.id.linkman_complete);
        seclectLinkmanlist = (XListView) view.findViewById(R.id.selectlinkman_list);
        seclectLinkmanedit = (EditText) view.findViewById(R.id.seclectlinkman_edit);
        
        // Only paging is enabled: onLoadMore fetches the next page, and onRefresh is left empty.
        seclectLinkmanlist.setPullRefreshEnable(false);
        seclectLinkmanlist.setPullLoadEnable(true);
        
        all = mInflater.inflate(R.layout.select_linkman_header_parent, null);
        allSelect = (CheckBox)all.findViewById(R.id.select_linkman_allselect);
        tvCheckAllLabel = (TextView)all.findViewById(R.id.tv_check_all_label);
   
        seclectLinkmanlist.addHeaderView(all);
    }
	public SelectLinkOrgPage(BaseActivityForSend activityForSend,String type){
    	this.activity =activityForSend;
    	this.opcApplication = activity.opcAplication;
    	this.type=type;
    	findView();
    	setListener();
    }
    public void initData() {
		getList();
	}
    public void setListener(){
    	seclectLinkmanedit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on the key-down half of Enter. Returning false lets the EditText still
				// handle the key.
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					final InputMethodManager imm=(InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// The search runs only when the input method is active, so Enter does nothing
					// otherwise.
					if(imm.isActive()){
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						// Starts a new search: clears select-all, rewinds paging and sets isFirst
						// so the response replaces the list.
						allSelect.setChecked(false);
						pageIndex = 0;
						isFirst=true;
						getList();
					}
				}
				return false;
			}
		});
    	seclectLinkmanlist.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// Select-all is cleared because the appended page may bring rows that are not
				// selected.
				allSelect.setChecked(false);
				getList();
			}

		});
    	allSelect.setOnClickListener(this);
    	tvCheckAllLabel.setOnClickListener(this);
    	back.setOnClickListener(this);
    	cannel.setOnClickListener(this);
    	employeeButton.setOnClickListener(this);
    	linkman_search.setOnClickListener(this);
    	linkman_complete.setOnClickListener(this);
    	gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position indexes preselector, the same list the gallery adapter shows. The
				// matching list row is unchecked by id before the entry is removed by index.
				Contracts c = preselector.get(arg2);
				for (Contracts cc : contactsList) {
					if(cc.getId().equals(c.getId())){
						cc.setCheck(false);
						break;
					}
				}
				preselector.remove(arg2);
				updateListView();
				updateGalleyView();
			}
		});
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons copy the selection to the host and return it to page 0.
		case R.id.top_one_button_back:
		case R.id.linkman_complete:
			tabWidget(0);
			break;
		// Moves the host back to page 0 without copying preselector into selectContactsList.
		case (R.id.top_one_button__ok)://确定按钮,返回第一页
			if(type.equals("Note")){
				NoteAddActivity a = (NoteAddActivity)activity;
				a.mPager.setCurrentItem(0);
			}else if(type.equals("RenWu")){
				SendRenwuActivity renwu = (SendRenwuActivity) activity;
				renwu.mPager.setCurrentItem(0);
			}else if(type.equals("Leave")){
				SendLeaveActivity leave = (SendLeaveActivity) activity;
				leave.mPager.setCurrentItem(0);
			}else if(type.equals("Share")){
				SendShareActivity leave = (SendShareActivity) activity;
				leave.mPager.setCurrentItem(0);
			}else if(type.equals("ShenPi")){
				ShenPiActivity leave = (ShenPiActivity) activity;
				leave.mPager.setCurrentItem(0);
			}else if(type.equals("Message")){
				SendMessageActivity leave = (SendMessageActivity) activity;
				leave.mPager.setCurrentItem(0);
			}else if(type.equals("OutWork")){
				SendWorkOutActivity out = (SendWorkOutActivity) activity;
				out.mPager.setCurrentItem(0);
			}
			break;
		// Row click. The row's tag carries its Contracts.
		case (R.id.linkman_item_linear)://item 多选
			morePersonSelect(v);
			updateListView();
			updateGalleyView();
			break;
		case R.id.seclectlinkman_search:// 搜索
			allSelect.setChecked(false);
			pageIndex =0;
			isFirst=true;
			getList();
			break;
		case (R.id.select_person_page_employee)://切换页面到员工
			tabWidget(1);
			break;
		case R.id.select_linkman_allselect://全选或还原
			// By the time onClick runs, the checkbox has already toggled, so isChecked gives the
			// new state. Checking adds every current row missing from preselector; unchecking
			// removes each row's id match.
			if(allSelect.isChecked()){
				for (Contracts c : contactsList) {
				    String id =c.getId();
				    boolean isExist = false;
					for (Contracts cc : preselector) {
						if(cc.getId().equals(id)){
							isExist = true;
							break;
						}
					}
					if(!isExist){
						preselector.add(c);
					}
					c.setCheck(true);
				}
			}else{
				for (Contracts c : contactsList) {
					// cs stays null when the row has no match in preselector.
					Contracts cs = null;
					for (Contracts cc : preselector) {
						if(cc.getId().equals(c.getId())){
							cs = cc;
							break;
						}
					}
					preselector.remove(cs);
					c.setCheck(false);
				}
			}
			updateGalleyView();
			updateListView();
			break;
		case R.id.tv_check_all_label://点击全选标签
			// Clicking the label does not toggle the checkbox by itself, so the checkbox is set
			// here and the same add or remove pass follows.
			if(!allSelect.isChecked()){
				allSelect.setChecked(true);
				for (Contracts c : contactsList) {
				    String id =c.getId();
				    boolean isExist = false;
					for (Contracts cc : preselector) {
						if(cc.getId().equals(id)){
							isExist = true;
							break;
						}
					}
					if(!isExist){
						preselector.add(c);
					}
					c.setCheck(true);
				}
			}else{
				allSelect.setChecked(false);
				for (Contracts c : contactsList) {
					Contracts cs = null;
					for (Contracts cc : preselector) {
						if(cc.getId().equals(c.getId())){
							cs = cc;
							break;
						}
					}
					preselector.remove(cs);
					c.setCheck(false);
				}
			}
			updateGalleyView();
			updateListView();
			break;
		default:
			break;
		}
	}
	/**
	 * Called with 0 by Back and Complete and with 1 by the employee button. The selection is
	 * copied first, then the pager switches without animation and the host refreshes its send list
	 * from the copy.
	 */
	private void tabWidget(int index){
		if(type.equals("Note")){
			NoteAddActivity a = (NoteAddActivity)activity;
			pageto1();
			a.mPager.setCurrentItem(index,false);
			a.updateSendListView();
		}else if(type.equals("RenWu")){
			SendRenwuActivity renwu = (SendRenwuActivity) activity;
			pageto1();
			renwu.mPager.setCurrentItem(index,false);
			renwu.updateSendListView();
		}else if(type.equals("Leave")){
			SendLeaveActivity leave = (SendLeaveActivity) activity;
			pageto1();
			leave.mPager.setCurrentItem(index,false);
			leave.updateSendListView();
		}else if(type.equals("Share")){
			SendShareActivity leave = (SendShareActivity) activity;
			pageto1();
			leave.mPager.setCurrentItem(index,false);
			leave.updateSendListView();
		}else if(type.equals("ShenPi")){
			ShenPiActivity leave = (ShenPiActivity) activity;
			pageto1();
			leave.mPager.setCurrentItem(index,false);
			leave.updateSendListView();
		}else if(type.equals("Message")){
			SendMessageActivity leave = (SendMessageActivity) activity;
			pageto1();
			leave.mPager.setCurrentItem(index,false);
			leave.updateSendListView();
		}else if(type.equals("OutWork")){
			SendWorkOutActivity out = (SendWorkOutActivity) activity;
			pageto1();
			out.mPager.setCurrentItem(index,false);
			out.updateSendListView();
		}
	}
	/**
	 * Replaces the contents of the host's list rather than its reference, so later changes to
	 * preselector reach the host only on the next call.
	 */
	private void pageto1() {
		activity.selectContactsList.clear();
		activity.selectContactsList.addAll(preselector);
	}
	public void updateGalleyView() {
		// The gallery adapter is created on first use. Later calls hand it the same preselector
		// list and notify it.
		if (galleryAdapter == null) {
			galleryAdapter = new SelectedAdapter(activity, preselector);
			gallery.setAdapter(galleryAdapter);
		} else {
			galleryAdapter.setList(preselector);
			galleryAdapter.notifyDataSetChanged();
		}
	}
	
	public void updateListView() {
		// Example: rows with ids A, B and C, while preselector holds only B. B is checked and A
		// and C are unchecked, whatever flags they had before.
		for (Contracts c : contactsList) {
			boolean isExist = false;
			for (Contracts cc : preselector) {
				if(c.getId().equals(cc.getId())){
					c.setCheck(true);
					isExist= true;
					break;
				}
			}
			if(!isExist){
				c.setCheck(false);
			}
		}
		if (linkmanAdapter == null) {
			linkmanAdapter = new SelectOrgAdapter(this, contactsList);
			// selectType is read from the activity on every call, so a change there takes effect
			// on the next refresh.
			linkmanAdapter.setSelectType(activity.selectType);
			seclectLinkmanlist.setAdapter(linkmanAdapter);
		} else {
			linkmanAdapter.setSelectType(activity.selectType);
			linkmanAdapter.setList(contactsList);
			linkmanAdapter.notifyDataSetChanged();
		}
		seclectLinkmanlist.onUpDate();
	}
	
	
	/**
	 * Toggles the tapped row's flag. Because the selection is matched by id, the stored entry may
	 * be a different object from an earlier search, so that stored object is the one removed. On
	 * selection, the row object is added only if no entry has its id.
	 */
	public void morePersonSelect(View v) {
		Contracts c = (Contracts) v.getTag();
		Contracts cs = c;
		boolean isExist = false;
		if (c.isCheck()) {
			c.setCheck(false);
			for (Contracts cc : preselector) {
				if(cc.getId().equals(c.getId())){
					isExist = true;
					cs = cc;
					break;
				}
			}
			if(isExist){
				preselector.remove(cs);
			}
			
		} else {
			c.setCheck(true);
			for (Contracts cc : preselector) {
				if(cc.getId().equals(c.getId())){
					isExist = true;
					cs = cc;
					break;
				}
			}
			if(!isExist){
				preselector.add(cs);
			}
		}
	}
	/**
	 * A load-more call made while a request is still running is dropped, not queued; a new
	 * search replaces the running request, whose response is then ignored.
	 */
	private void getList() {
		// A new search (isFirst) may start while a load-more is running. isLoading becomes true
		// only in before() and false only when the latest response arrives.
		if(!isLoading || isFirst){
		// Captured so after() can tell whether this is still the most recent request.
		final int seq = ++requestSeq;
		FindAllContacts request = new FindAllContacts();
		// Example: with two pages already loaded, pageIndex is 2 and the request asks for page
		// "3".
		request.setPageIndex(pageIndex + 1 + "");
		request.setPageSize("20");
		request.setSearchText(seclectLinkmanedit.getText().toString().trim());
		request.setServerName("employeeserver");
		request.setMethorName("FindAllOrg");
		OpcLoadData<FindPsnBookResponse> load = new OpcLoadData<FindPsnBookResponse>(
				new LoadDataFromServer<FindPsnBookResponse>() {
					@Override
					public void before() {
						isLoading = true;
						// The progress dialog is shown only for the first page of a search, not
						// for load-more.
						if (activity.dialog != null && isFirst) {
							activity.dialog.show();
						}
					}
					@Override
					public void after(FindPsnBookResponse t) {
						// A stale response returns before touching isLoading or the dialog, since
						// the newer request owns them.
						if (seq != requestSeq) {
							return;
						}
						isLoading = false;
						if (activity.dialog != null && activity.dialog.isShowing()) {
							activity.dialog.dismiss();
						}
						// A null response leaves isFirst as it was, so the next load replaces the
						// list again.
						if (t != null) {
							if(isFirst){
								contactsList.clear();
							}
							isFirst = false;
							ArrayList<Contracts> list = (ArrayList) t.getResult();
							// An empty page does not advance pageIndex, so the next load-more asks
							// for the same page again.
							if (list != null && list.size() > 0) {
								contactsList.addAll(list);
								pageIndex++;
							}
							// The first successful load hands control to the host through
							// toPage2InitData instead of rendering the list here.
							if (!isInited) {
								isInited = true;
								activity.toPage2InitData();
							} else {
								updateListView();
							}
						}
					}
				}, opcApplication, "com.dortalio.response.FindPsnBookResponse");
		load.execute(request);
		}
	}
	public  View getView(){
		return view;
	}

}
