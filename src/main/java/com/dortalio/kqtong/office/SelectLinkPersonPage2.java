/*
 * Builds and drives a contact-picking page for DynamicApproveCommitActivity: it inflates the list
 * layout, loads contacts from the employee server twenty per page, and tracks picked contacts in
 * preselector. preselector drives both the check marks in the list and the strip of chosen people
 * in the gallery. Selection and search handlers change preselector or the paging state, then call
 * updateListView and updateGalleyView so both views match it again. Leaving through back or
 * complete runs pageto1, which copies preselector into selectContactsListZ and shows the first
 * name on the activity before the pager moves. The first successful load hands control to
 * activity.toPage1InitData instead of refreshing the list itself.
 */
package com.dortalio.kqtong.office;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.kqtong.message.DynamicApproveCommitActivity;
import com.dortalio.kqtong.message.adapter.SelectedAdapter;
import com.dortalio.kqtong.office.adapter.SelectPersonAdapter;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Contracts;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.request.FindAllContacts;
import com.dortalio.request.FindEnumRequest;
import com.dortalio.response.FindEnumResponse;
import com.dortalio.response.FindPsnBookResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

public class SelectLinkPersonPage2 implements View.OnClickListener{
	
	/**
	 * Root of the inflated page; getView returns it so the activity can host it.
	 */
	public View view;
	
	/**
	 * Header row holding the select-all checkbox and its label, placed above the contact rows.
	 */
	public View all;
	
	public XListView seclectLinkmanlist;
	
	RelativeLayout zsRelativeLayout;
	public Gallery gallery;
	public Button linkman_search;
	public Button orgButton;
	public Button employeeButton,cannel,position ,back;
	public Button linkman_complete;
	public EditText seclectLinkmanedit;
	public SelectPersonAdapter linkmanAdapter;
	public SelectedAdapter galleryAdapter;
	CheckBox allSelect;
	TextView tvCheckAllLabel;
	public OPCAplication opcApplication;
	public DynamicApproveCommitActivity activity;
	/**
	 * Number of pages already loaded; getList asks for pageIndex+1, so 0 requests page 1, and it
	 * grows only when a page brings back rows.
	 */
	public int pageIndex=0;
	/**
	 * isFirst marks a fresh search whose response replaces contactsList and shows the progress
	 * dialog; isInited turns true after the first successful load.
	 */
	public boolean isFirst=true,isInited=false;
	
	boolean isLoading=false;
	/**
	 * Incremented for each contacts request so after() can tell whether its response is still the
	 * newest.
	 */
	int requestId=0;
	
	public List<Contracts> contactsList=new ArrayList<Contracts>();
	/**
	 * Contacts currently picked on this page, read by the list check marks, the gallery and the
	 * select-all logic; selectContactsListZ only receives a copy of it when leaving through back
	 * or complete.
	 */
	public List<Contracts> preselector=new ArrayList<Contracts>();
	public List<Contracts> selectContactsListZ=new ArrayList<Contracts>(); 
    public List<OpcEnum> enumJobList = new ArrayList<OpcEnum>();
	/**
	 * Views must be found before setListener runs, since it attaches handlers to them; no data
	 * loads until initData is called.
	 */
	public SelectLinkPersonPage2(DynamicApproveCommitActivity activity){
		this.activity=activity;	
		this.opcApplication=activity.opcAplication;
		findView();
		setListener();
	}
	
	@SuppressLint("InflateParams")
	public void findView(){
		LayoutInflater mInflater = activity.getLayoutInflater();
		view=mInflater.inflate(R.layout.select_linkman,null);
		linkman_search=(Button)view.findViewById(R.id.seclectlinkman_search);
		orgButton=(Button)view.findViewById(R.id.select_person_page_org);
		employeeButton=(Button)view.findViewById(R.id.select_person_page_employee);
		position=(Button)view.findViewById(R.id.linkman_position);
		back=(Button)view.findViewById(R.id.top_one_button_back);
		cannel=(Button)view.findViewById(R.id.top_one_button__ok);
		gallery=(Gallery)view.findViewById(R.id.select_linkman_grid);
		linkman_complete=(Button)view.findViewById(R.id.linkman_complete);
		seclectLinkmanlist=(XListView)view.findViewById(R.id.selectlinkman_list);
		seclectLinkmanedit=(EditText)view.findViewById(R.id.seclectlinkman_edit);
		// onRefresh is empty, so pull-down is off and only load-more at the bottom is enabled.
		seclectLinkmanlist.setPullRefreshEnable(false);
		seclectLinkmanlist.setPullLoadEnable(true);
		all=mInflater.inflate(R.layout.select_linkman_header_parent, null);
		seclectLinkmanlist.addHeaderView(all);
		tvCheckAllLabel=(TextView)all.findViewById(R.id.tv_check_all_label);
		allSelect=(CheckBox)all.findViewById(R.id.select_linkman_allselect);
	}
	/**
	 * 页面初始化
	 */
	public void initData(){
		getList();
	}
	
	public void setListener(){
		seclectLinkmanedit.setOnKeyListener(new View.OnKeyListener() {  
		    // Only the key-down of Enter starts a search, so one press does not search again on
		    // key-up.
		    @Override  
		    public boolean onKey(View v, int keyCode, KeyEvent event) {  
		        //按下键盘时回调此方法  
		        if (KeyEvent.KEYCODE_ENTER == keyCode  
		                && event.getAction() == KeyEvent.ACTION_DOWN) {  
		            InputMethodManager imm = (InputMethodManager) v.getContext()  
		                    .getSystemService(v.getContext().INPUT_METHOD_SERVICE);  
		            if (imm.isActive()) {  
		                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);  
		                // A new search starts from page 1 and clears select-all, because the
		                // coming rows replace the current ones.
		                allSelect.setChecked(false);
		                pageIndex=0;
		                isFirst=true;
		                getList();
		            }  
		        }  
		        // Returning false lets the EditText keep handling the key as well.
		        return false;  
		    }  
		});
		seclectLinkmanlist.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}
			@Override
			public void onLoadMore() {
				// Select-all only covered the rows present when it was ticked, so it is cleared
				// before more rows arrive.
				allSelect.setChecked(false);
				getList();
			}
		});
		
		position.setOnClickListener(this);
		orgButton.setOnClickListener(this);
		tvCheckAllLabel.setOnClickListener(this);
		allSelect.setOnClickListener(this);
		back.setOnClickListener(this);
		cannel.setOnClickListener(this);
		linkman_search.setOnClickListener(this);
		linkman_complete.setOnClickListener(this);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped item is read before it is removed from preselector.
				Contracts c=preselector.get(position);
				preselector.remove(position);
				// The matching row is found by id and only its checkZ flag is cleared;
				// updateListView then resets all flags from preselector.
				for(Contracts cc:contactsList){
					if(cc.getId().equals(c.getId())){
						cc.setCheckZ(false);
						break;
					}
				}
				updateListView();
				updateGalleyView();
			}
			
		});
	} 
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Back and complete both commit the picks through tabWidget and go to page 0; the
		// top-right button goes to page 0 without committing, so selectContactsListZ keeps its
		// earlier contents.
		case R.id.top_one_button_back:
		case R.id.linkman_complete:
			tabWidget(0);
			break;
		case R.id.top_one_button__ok:
			activity.mPager.setCurrentItem(0);
			break;
		// Row clicks routed to this page land here; the row's Contracts object is carried in the
		// view's tag.
		case R.id.linkman_item_linear:
			onePersonSelect(v);
			updateListView();
			updateGalleyView();
			break;
		case R.id.seclectlinkman_search:
			allSelect.setChecked(false);
			pageIndex=0;
			isFirst=true;
			getList();
			break;
		case R.id.select_person_page_org:
			tabWidget(2);
			break;
		case R.id.linkman_position:
			allSelect.setChecked(false);
			// Job titles are fetched once; an empty enumJobList means not yet loaded, otherwise
			// the cached list is shown in the activity's dialog.
			if (enumJobList.size() == 0) {
				getEnumList("Job");
			} else {
				activity.updateInputListView(enumJobList);
				activity.edialog.show();
			}
			break;
		case R.id.select_linkman_allselect:
			// The CheckBox has already toggled itself when onClick fires, so isChecked gives the
			// new state; ticking adds each loaded contact whose id is not yet in preselector, so
			// repeated select-all adds no duplicates.
			if(allSelect.isChecked()){
				for(Contracts c1:contactsList){
					String id=c1.getId();
					boolean isExist=false;
					for(Contracts pc:preselector){
						if(pc.getId().equals(id)){
							isExist=true;
							break;
						}
					}
					if(!isExist){
						preselector.add(c1);
					}
					c1.setCheck(true);
				}
			}
			else{ 
				// Unticking drops from preselector the entry with the same id as each loaded row;
				// picks whose ids are not in contactsList stay.
				for(Contracts c1:contactsList){
					Contracts cs=null;
					for(Contracts pc:preselector){
						if(pc.getId().equals(c1.getId())){
							cs=pc;
							break;
						}
					}
					preselector.remove(cs);
					c1.setCheck(false);
				}
			}
			updateGalleyView();
			updateListView();
			break;
		// A tap on the label does not toggle the box, so this branch flips it by hand and then
		// runs the same add or remove logic as the checkbox case.
		case R.id.tv_check_all_label:   //全选
			if(!allSelect.isChecked()){
				allSelect.setChecked(true);
				for(Contracts c1:contactsList){
					String id=c1.getId();
					boolean isExist=false;
					for(Contracts pc:preselector){
						if(pc.getId().equals(id)){
							isExist=true;
							break;
						}
					}
					if(!isExist){
						preselector.add(c1);
					}
					c1.setCheck(true);
				}
			}
			else{ 
				allSelect.setChecked(false);
				for(Contracts c1:contactsList){
					Contracts cs=null;
					for(Contracts pc:preselector){
						if(pc.getId().equals(c1.getId())){
							cs=pc;
							break;
						}
					}
					preselector.remove(cs);
					c1.setCheck(false);
				}
			}
			updateGalleyView();
			updateListView();
			break;
		
		}
	}
	
	/**
	 * Commits the picks before the pager changes so the activity sees them; false skips the
	 * page-change animation.
	 */
	private void tabWidget(int index){
		pageto1();	
		activity.mPager.setCurrentItem(index, false);
	}
	
	private void pageto1(){
		selectContactsListZ.clear();
		selectContactsListZ.addAll(preselector);
		// Only the first picked name is shown, e.g. picks [A, B] display A; no picks clear the
		// text.
		if(selectContactsListZ.size()>0){
			activity.choice.setText(selectContactsListZ.get(0).getName());
		}
		else{
			activity.choice.setText("");
		}
	}
	
	public void updateGalleyView(){
		// The adapter is created on first use and afterwards handed preselector again and told to
		// redraw.
		if(galleryAdapter==null){
			galleryAdapter=new SelectedAdapter(activity, preselector);
			gallery.setAdapter(galleryAdapter);
		}
		else{
			galleryAdapter.setList(preselector);
			galleryAdapter.notifyDataSetChanged();
		}
	}
	
	public void updateListView(){
			// Flags are recomputed from preselector by id: for selectType 抄送 the check flag is
			// set, otherwise checkZ, so each row's mark matches whether its id is picked.
			for(Contracts c1:contactsList){
				boolean isExist=false;
				for(Contracts cc1:preselector){		
					if(c1.getId().equals(cc1.getId())){
						if(activity.selectType.equals("抄送")){
							c1.setCheck(true);
						}
						else{
							c1.setCheckZ(true);
						}
						isExist=true;
						break;
					}
				}
				if(!isExist){
					if(activity.selectType.equals("抄送")){
						c1.setCheck(false);
					}
					else{
						c1.setCheckZ(false);
					}
				}
			}
		if(linkmanAdapter==null){
			linkmanAdapter=new SelectPersonAdapter(this, contactsList);
			linkmanAdapter.setSelectType(activity.selectType);
			seclectLinkmanlist.setAdapter(linkmanAdapter);
		}
		else{
			linkmanAdapter.setSelectType(activity.selectType);
			linkmanAdapter.setList(contactsList);
			linkmanAdapter.notifyDataSetChanged();
		}
		seclectLinkmanlist.onUpDate();
	}
	
	public void onePersonSelect(View v){
		// Single choice: preselector is emptied, the tapped row toggles, and it is re-added only
		// if now ticked, while every other row loses checkZ; tapping the one picked person leaves
		// nothing picked.
		Contracts c=(Contracts)v.getTag();
			preselector.clear();
			if(c.isCheckZ()){
				c.setCheckZ(false);
			}
			else{
				c.setCheckZ(true);
				preselector.add(c);
			}
			for(Contracts cc:contactsList){
				if(!cc.getId().equals(c.getId())){
					cc.setCheckZ(false);
				}
			}
	}
	
	
	/**
	 *  加载联系人列表
	 */
	public void getList(){
		// A call is dropped while a request is in flight, unless it starts a new search; only the
		// latest request's response is used. isLoading is set in before() and cleared in after(),
		// and getEnumList sets it too.
		if(isLoading==false||isFirst){
		// Capturing this request's number lets after() drop the response once a newer request has
		// started.
		final int reqId=++requestId;
		FindAllContacts request = new FindAllContacts();
		// Server pages are 1-based: pageIndex 0 sends "1", pageIndex 2 sends "3".
		request.setPageIndex(new StringBuilder().append(pageIndex+1).toString());
		request.setPageSize("20");
		request.setJobId(activity.jobId);
		request.setSearchText(seclectLinkmanedit.getText().toString().trim());
		request.setServerName("employeeserver");
		request.setMethorName("FindAll");
		OpcLoadData<FindPsnBookResponse> server=new OpcLoadData<FindPsnBookResponse>(new LoadDataFromServer<FindPsnBookResponse>() {
			@Override
			public void before() {
				isLoading=true;
				if(activity.dialog!=null){
					// The progress dialog appears only for a fresh search, not for load-more.
					if(isFirst){
						activity.dialog.show();
					}
				}
			}
			@Override
			public void after(FindPsnBookResponse result) {
				// A stale response returns here, leaving isLoading as the newer request set it.
				if(reqId!=requestId){
					return;
				}
				isLoading=false;
				if(activity.dialog!=null){
					if(activity.dialog.isShowing()){
						activity.dialog.dismiss();
					}
				}
				if(result!=null){
					// A fresh search replaces the list and later pages append; pageIndex advances
					// only when rows came back, so an empty page is asked for again next time.
					if(isFirst){
						contactsList.clear();
					}
					
					isFirst=false;
					ArrayList<Contracts> list = (ArrayList<Contracts>) result.getResult();
									
					if (list != null && list.size() > 0) {
						contactsList.addAll(list);
						pageIndex++;
					}
					// The first successful response lets the activity finish its own setup; later
					// responses just refresh the list.
					if(!isInited){
						isInited=true;
						activity.toPage1InitData();
					}
					else{
						updateListView();
					}
				}
				
			}
		}, opcApplication, "com.dortalio.response.FindPsnBookResponse");
		server.execute(request);
		}
	}
	/**
	 * Loads enum entries of the given type; for "Job" the result becomes enumJobList with an
	 * all-positions entry at index 0 and fills and sizes the activity's input list, and any
	 * non-null result shows edialog.
	 */
	public void getEnumList(final String enumType) {
		FindEnumRequest mRequest = new FindEnumRequest();
		mRequest.setTypeCode(enumType);
		mRequest.setMethorName("FindAll");
		mRequest.setServerName("enumserver");
		OpcLoadData<FindEnumResponse> server = new OpcLoadData<FindEnumResponse>(new LoadDataFromServer<FindEnumResponse>() {
			@Override
			public void before() {
				isLoading = true;
				if(activity.dialog!=null){
					activity.dialog.show();
				}
			}
			@Override
			public void after(FindEnumResponse result) {
				isLoading = false;
				if(activity.dialog!=null){
					if(activity.dialog.isShowing()){
						activity.dialog.dismiss();
					}
				}
				if (result != null) {
					if (enumType.equals("Job")) {
						enumJobList = result.getResult();
						enumJobList.add(0,new OpcEnum("所有职位", true));
						activity.updateInputListView(enumJobList);
						activity.calInputHeight(enumJobList);
					} 
					// The dialog is shown only while the activity is not finishing.
					if(!activity.isFinishing()){
						activity.edialog.show();
					}
				}
			}
		}, opcApplication, "com.dortalio.response.FindEnumResponse");
		server.execute(mRequest);
	}
	public View getView(){
		return view;
	}
	
}
