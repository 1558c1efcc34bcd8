/*
 * Screen for picking one primary ("主送") recipient and any number of copy ("抄送") recipients from a
 * paged contact directory grouped by organisation. getList fetches pages of 20 into contactsList.
 * updateListView copies the selections onto each contact's check flags, regroups the contacts with
 * makeGroup and refreshes the expandable picker. A ViewFlipper switches between the send screen
 * and the picker, and selectType decides whether taps, the gallery and the flags act on
 * selectContactsListZ (at most one entry) or selectContactsList. The gallery shows the list for
 * the current mode, while the send screen's list always shows the copy recipients.
 */
package com.dortalio.kqtong.message;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dortalio.entity.JGRequest;
import com.dortalio.entity.SelectContact;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.message.adapter.LinkmanAdapter;
import com.dortalio.kqtong.message.adapter.SelectedAdapter;
import com.dortalio.kqtong.message.adapter.ZCSendAdapter;
import com.dortalio.kqtong.office.NoteAddActivity;
import com.dortalio.myview.XExtendableListView;
import com.dortalio.pojo.Contracts;
import com.dortalio.request.FindAllContacts;
import com.dortalio.request.SaveNoteRequest;
import com.dortalio.response.FindAllContactsResponse;
import com.dortalio.util.JGSend;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

public class ZCSendActivity extends BaseActivity {

	ListView zcsend_list ;
	ViewFlipper flipper;
	Gallery gallery;
	Button linkman_complete;
	XExtendableListView seclectLinkmanlist;
	Button linkman_search;
	EditText seclectLinkmanedit;
	Button zcsend_button_next,zcsend_btn_return;	
	Button zcsend_csend_btn,scsend_zsend_btn;
	TextView zcsend_zsend_tv;
	TextView zcsend_text;
	CheckBox scsend_sms_csckb,scsend_sms_zsckb;
	Button scsend_sms_cs,scsend_sms_zs;
	CheckBox scsend_msg_csckb,scsend_msg_zsckb;
	Button scsend_msg_cs,scsend_msg_zs;
	ZCSendAdapter adapter;
	SelectedAdapter galleryAdapter;
	LinkmanAdapter linkmanAdapter;
	ProgressDialog dialog;  
	/**
	 * Set false after the picker is first opened, so only that first opening triggers an extra
	 * page load.
	 */
	boolean isFirstSelect = true;
	
	RelativeLayout zsRelativeLayout;
	String activityName;

	@Override
	public void findView() {
		super.findView();
		setContentView(R.layout.activity_zcsend);
		zcsend_button_next = (Button) findViewById(R.id.zcsend_button_next);  
		zcsend_btn_return = (Button) findViewById(R.id.zcsend_btn_return);	
		zcsend_list = (ListView)findViewById(R.id.zcsend_list);
		flipper=(ViewFlipper)findViewById(R.id.select_linkman_ViewFlipper);
		gallery = (Gallery) findViewById(R.id.select_linkman_grid);
		linkman_complete = (Button) findViewById(R.id.linkman_complete);
		
		seclectLinkmanlist = (XExtendableListView) findViewById(R.id.selectlinkman_list);
		linkman_search = (Button) findViewById(R.id.seclectlinkman_search);
		seclectLinkmanedit = (EditText) findViewById(R.id.seclectlinkman_edit);
		
		zcsend_csend_btn = (Button) findViewById(R.id.zcsend_csend_btn);
		scsend_zsend_btn = (Button) findViewById(R.id.scsend_zsend_btn);
		zcsend_zsend_tv = (TextView) findViewById(R.id.zcsend_zsend_tv);
		zcsend_text = (TextView) findViewById(R.id.zcsend_text);
		scsend_sms_csckb = (CheckBox) findViewById(R.id.scsend_sms_csckb);
		scsend_sms_zsckb = (CheckBox) findViewById(R.id.scsend_sms_zsckb);
		scsend_sms_cs = (Button) findViewById(R.id.scsend_sms_cs);
		scsend_sms_zs = (Button) findViewById(R.id.scsend_sms_zs);
		scsend_msg_csckb = (CheckBox) findViewById(R.id.scsend_msg_csckb);
		scsend_msg_zsckb = (CheckBox) findViewById(R.id.scsend_msg_zsckb);
		scsend_msg_cs = (Button) findViewById(R.id.scsend_msg_cs);
		scsend_msg_zs = (Button) findViewById(R.id.scsend_msg_zs);
		zsRelativeLayout = (RelativeLayout)findViewById(R.id.scsend_zend_zsRelativeLayout);
		
		
		// Pull-to-refresh is off; only load-more, which calls getList, fetches further pages.
		seclectLinkmanlist.setPullRefreshEnable(false);
		
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		// The caller's name picks the screen title here and, in the return branch of onClick,
		// which activity to go back to.
		activityName = getIntent().getStringExtra("Activity");
		if(activityName.equals("NoteAddActivity")){
			oldtitle = "发日报";
		}else if(activityName.equals("SendRenwuActivity")){
			oldtitle = "发任务";
		}else if(activityName.equals("ShenPiActivity")){
			oldtitle = "发审批";
		}else if(activityName.equals("SendShareActivity")){
			oldtitle = "发分享";
			// Sharing has no primary recipient, so the primary row and both primary notification
			// toggles are hidden and the primary message box is unchecked.
			zsRelativeLayout.setVisibility(View.GONE);
			zcsend_csend_btn.setBackgroundResource(R.drawable.header_item);
			
			RelativeLayout msgR = (RelativeLayout)findViewById(R.id.scsend_msg_zs_RelativeLayout);
			msgR.setVisibility(View.GONE);
			
			RelativeLayout smsR = (RelativeLayout)findViewById(R.id.scsend_sms_zs_RelativeLayout);
			smsR.setVisibility(View.GONE);
			
			scsend_msg_zsckb.setChecked(false);
			scsend_msg_cs.setBackgroundResource(R.drawable.log_in_top);
			
			
		}else if(activityName.equals("SendLeaveActivity")){
			oldtitle = "发请假";
		}
		// oldtitle keeps the caller-specific title so that leaving the picker can restore it after
		// title was set to "选择联系人".
		title=oldtitle;
		zcsend_text.setText(title);
		
	}
	@Override
	public void setListenner() {
		super.setListenner();
		seclectLinkmanlist.setXListViewListener(new XExtendableListView.IXListViewListener() {
			@Override
			public void onRefresh() {			
			}
			
			@Override
			public void onLoadMore() {				
				getList();
				
			}
		});
		linkman_search.setOnClickListener(this);
		linkman_complete.setOnClickListener(this);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In primary mode the list holds at most one contact, so tapping it clears the
				// list. The matching directory entry's primary flag is reset so the picker no
				// longer shows it as chosen.
				if(selectType.equals("主送")){
					Contracts c = selectContactsListZ.get(position);
					selectContactsListZ.clear();
					
					for(Contracts cc : contactsList){
						if(cc.getId().equals(c.getId())){
							cc.setCheckZ(false);
							break;
						}
					}
				}else{
					// The directory entry is found by id rather than by reference, because
					// reloaded pages bring new objects for the same contact.
					Contracts c = selectContactsList.get(position);
					for(Contracts cc : contactsList){
						if(cc.getId().equals(c.getId())){
							cc.setCheck(false);
							break;
						}
					}
					selectContactsList.remove(position);
				}
				updateListView();
				updateGalleyView();
				updateSendListView();
			}
		});
		zcsend_button_next.setOnClickListener(this);
		scsend_sms_cs.setOnClickListener(this);
		scsend_sms_zs.setOnClickListener(this);
		scsend_msg_cs.setOnClickListener(this);
		scsend_msg_zs.setOnClickListener(this);
		scsend_zsend_btn.setOnClickListener(this);
		zcsend_btn_return.setOnClickListener(this);
		zcsend_csend_btn.setOnClickListener(this);
		zcsend_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long id) {
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		getList();
	}
	
	/**
	 * isFirst controls whether getList shows the progress dialog. It is reset by a search, so only
	 * the first page of each load sequence blocks the screen.
	 */
	boolean isFirst = true;
	/**
	 * Number of pages loaded so far; getList requests pageIndex+1, so page 1 is fetched first.
	 */
	int pageIndex = 0;
	List<Contracts> contactsList = new ArrayList<Contracts>();
	List<Contracts> selectContactsList = new ArrayList<Contracts>();
	List<Contracts> selectContactsListZ = new ArrayList<Contracts>();
	/**
	 * Picker mode, either "主送" (single choice) or "抄送" (multiple choice). It is read by the tap
	 * handlers and by the gallery and list adapters.
	 */
	String selectType = "主送";
	//得到电话簿列表
	private void getList(){
		
		FindAllContacts request = new FindAllContacts();
		// pageIndex is only incremented when a non-empty page arrives. An empty or failed response
		// therefore leaves it unchanged, and the next load-more asks for the same page again.
		request.setPageIndex((pageIndex+1)+"");
		request.setPageSize("20");
		request.setSearchText(seclectLinkmanedit.getText().toString().trim());
		request.setServerName("employeeserver");
		request.setMethorName("FindAll");
		OpcLoadData<FindAllContactsResponse> loadData = new OpcLoadData<FindAllContactsResponse>(new LoadDataFromServer<FindAllContactsResponse>() {

			@Override
			public void before() {
				// The dialog is created lazily on the first request and reused afterwards. after()
				// dismisses it only if it is showing, so later silent loads are unaffected.
				if(dialog==null){
					dialog = new ProgressDialog(ZCSendActivity.this);
					dialog.setMessage("请稍等...");
				}
				if(isFirst){
					dialog.show();
					isFirst = false;
				}
				
			}

			@Override
			public void after(FindAllContactsResponse t) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				if(t!=null){
					ArrayList<Contracts> list = t.getResult();
					if(list!=null && list.size()>0){						
						// New pages are appended rather than replacing the list. updateListView
						// then restores the check flags on the fresh objects and rebuilds the
						// groups.
						contactsList.addAll(list);
						pageIndex++;
						updateListView();
					}
				}

			}

		}, opcAplication, "com.dortalio.response.FindAllContactsResponse");
		loadData.execute(request);
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		// Finishing the picker and pressing its return button both fall through to the same code.
		// They flip back to the send screen, show the primary recipient's name or an empty label,
		// and refresh the copy list.
		case R.id.linkman_complete:			
		case R.id.linkman_btn_return:
			title = oldtitle;
			zcsend_text.setText(title);
			flipper.showPrevious();
			zcsend_button_next.setVisibility(View.VISIBLE);
			if(selectContactsListZ.size() > 0){
				zcsend_zsend_tv.setText(selectContactsListZ.get(0).getName());	
			}else{
				zcsend_zsend_tv.setText("");
			}
			updateSendListView();
			break;
		case R.id.seclectlinkman_search:
			// A new search restarts paging from page 1 with an empty directory and shows the
			// progress dialog again.
			isFirst = true;
			pageIndex = 0;
			contactsList.clear();
			getList();
			break;
		case R.id.linkman_item_linear:
			// The row's tag holds its Contracts object. The same tap toggles the primary choice or
			// the copy membership depending on selectType.
			if(selectType.equals("主送")){
				onePersonSelect(v);
			}else{
				morePersonSelect(v);
			}
			
			updateListView();
			updateGalleyView();
			updateSendListView();
			break;
		case R.id.zcsend_button_next:
			save();
			break;
		case R.id.zcsend_btn_return:
			// While the picker is shown, the title equals "选择联系人", so return only leaves the
			// picker. Otherwise it starts the caller activity named by activityName.
			if(title.equals("选择联系人")){
				title = oldtitle;
				zcsend_text.setText(title);
				flipper.showPrevious();			
				zcsend_button_next.setVisibility(View.VISIBLE);
				if(selectContactsListZ.size() > 0){
					zcsend_zsend_tv.setText(selectContactsListZ.get(0).getName());
				}else{
					zcsend_zsend_tv.setText("");
				}
				updateSendListView();
			}else{
				if(activityName.equals("NoteAddActivity")){
					Intent intentNoteAddActivity = new Intent(this,NoteAddActivity.class);
					startActivity(intentNoteAddActivity);
				}else if(activityName.equals("SendRenwuActivity")){
					Intent intentNoteAddActivity = new Intent(this,SendRenwuActivity.class);
					startActivity(intentNoteAddActivity);
				}else if(activityName.equals("ShenPiActivity")){
					Intent intentNoteAddActivity = new Intent(this,ShenPiActivity.class);
					startActivity(intentNoteAddActivity);
				}else if(activityName.equals("SendShareActivity")){
					Intent intentNoteAddActivity = new Intent(this,SendShareActivity.class);
					startActivity(intentNoteAddActivity);
				}else if(activityName.equals("SendLeaveActivity")){
					Intent intentNoteAddActivity = new Intent(this,SendLeaveActivity.class);
					startActivity(intentNoteAddActivity);
				}

			}
			
			break;
		case R.id.scsend_zsend_btn:
			selectType = "主送";
			title = "选择联系人";
			zcsend_text.setText(title);
			flipper.showNext();
			updateGalleyView();
			updateListView();
			updateSendListView();
			zcsend_button_next.setVisibility(View.GONE);
			// initData has already loaded page 1, so the first opening of the picker fetches the
			// next page as well.
			if(isFirstSelect){
				getList();
			}
			isFirstSelect = false;
			break;
		case R.id.zcsend_csend_btn:
			selectType = "抄送";
			title = "选择联系人";
			zcsend_text.setText(title);
			flipper.showNext();
			zcsend_button_next.setVisibility(View.GONE);
			if(isFirstSelect){
				getList();
			}
			isFirstSelect = false;
			updateGalleyView();
			updateListView();
			updateSendListView();
			break;
		case R.id.scsend_msg_zs:
			if(scsend_msg_zsckb.isChecked()){
				scsend_msg_zsckb.setChecked(false);
			}else{
				scsend_msg_zsckb.setChecked(true);
			}
			break;
		case R.id.scsend_sms_zs:
			if(scsend_sms_zsckb.isChecked()){
				scsend_sms_zsckb.setChecked(false);
			}else{
				scsend_sms_zsckb.setChecked(true);
			}
			break;
		case R.id.scsend_msg_cs:
			if(scsend_msg_csckb.isChecked()){
				scsend_msg_csckb.setChecked(false);
			}else{
				scsend_msg_csckb.setChecked(true);
			}
			break;
		case R.id.scsend_sms_cs:
			if(scsend_sms_csckb.isChecked()){
				scsend_sms_csckb.setChecked(false);
			}else{
				scsend_sms_csckb.setChecked(true);
			}
			break;
		case R.id.sendmsg_item_del:
			// Delete buttons in the send list carry their row index as an Integer tag. That index
			// points into selectContactsList, the list the send adapter displays.
			int index = (Integer) v.getTag();
			Contracts c = selectContactsList.get(index);
			c.setCheck(false);
			// Every directory entry with the same id is unchecked, in case the contact appears
			// more than once.
			for(Contracts cc : contactsList){
				if(cc.getId().equals(c.getId())){
					cc.setCheck(false);
				}
			}
			selectContactsList.remove(c);
			updateSendListView();
			break;
		}
	}
	private void save(){
		
	}
	private void sendNotificonfig(final SaveNoteRequest request){
		new Thread(){
			public void run() {
				JGRequest params = new JGRequest();
				String message = request.getInfo()+"";
				// Messages over 42 characters are cut to 40 plus "...". For example, a
				// 50-character text is sent as 43 characters, while one of exactly 42 is sent
				// whole.
				if(message.length()>42)
					params.setMessage(message.subSequence(0, 40).toString()+"...");
				else
					params.setMessage(message);
				params.getMap().put("DynamicId", request.getTaskId());
				params.getMap().put("DynamicCode", request.getTypecode());
				// One JGRequest is reused for every recipient. Each send overwrites the alias with
				// the recipient's mobile phone and the title with their name, for copy recipients
				// first and then the primary.
				for(Contracts cc : selectContactsList){
					params.setAlias(cc.getMobilePhone());
					params.setTitle(cc.getName());
					JGSend.getInstance().sendNotificationByAlias(params);
				}
				for(Contracts cc : selectContactsListZ){
					params.setAlias(cc.getMobilePhone());
					params.setTitle(cc.getName());
					JGSend.getInstance().sendNotificationByAlias(params);
				}
			}
		}.start();
	}
	
	/**
	 * Toggles copy membership. The check flag on the tapped object changes, and the list entry is
	 * found by id through removeOrAdd, so an entry is neither removed by a different reference nor
	 * added twice.
	 */
	public void morePersonSelect(View v){
		Contracts c = (Contracts)v.getTag();
		if(c.isCheck()){
			c.setCheck(false);
			
			Contracts contracts = removeOrAdd(c);
			if(contracts!=null){
				selectContactsList.remove(contracts);
			}		
		}else{
			c.setCheck(true);
			if(removeOrAdd(c) == null){
				selectContactsList.add(c);
			}
		}
	}
	
	public void onePersonSelect(View v){
		Contracts c = (Contracts)v.getTag();
		// chosen is true only when the tapped contact is already the primary. The list is cleared
		// in both cases, so a second tap deselects and leaves no primary, while any other tap
		// makes the tapped contact the only primary.
		boolean chosen = !selectContactsListZ.isEmpty() && selectContactsListZ.get(0).getId().equals(c.getId());
		selectContactsListZ.clear();
		if(chosen){
			c.setCheckZ(false);
			
			Contracts contracts = removeOrAdd(c);
			if(contracts!=null){
				selectContactsListZ.remove(contracts);
			}		
		}else{
			c.setCheckZ(true);
			if(!selectContactsListZ.contains(c)){
				selectContactsListZ.add(c);
			}
		}
		
		// Clears the primary flag on every other directory entry so that at most the tapped
		// contact stays marked. updateListView only ever sets flags to true and never clears them.
		for(Contracts cc : contactsList){
			if(!cc.getId().equals(c.getId())){
				cc.setCheckZ(false);
			}
		}
	}
	
	/**
	 * Returns the entry in selectContactsList whose id matches c, or null if there is none.
	 * Matching by id lets objects from different page loads count as the same contact.
	 */
	private Contracts removeOrAdd(Contracts c){
		Contracts contracts = null;
		for(Contracts cc : selectContactsList){
			if(cc.getId().equals(c.getId())){
				contracts = cc;
				break;
			}
		}
		return contracts;
	}
	
	
	void updateGalleyView(){
		// One SelectedAdapter is created on first use and afterwards only re-pointed at the list
		// for the current mode, so switching modes swaps its contents.
		if(galleryAdapter==null){
			if(selectType.equals("抄送"))
				galleryAdapter = new SelectedAdapter(this,selectContactsList);
			else
				galleryAdapter = new SelectedAdapter(this,selectContactsListZ);
			gallery.setAdapter(galleryAdapter);
		}else{
			if(selectType.equals("抄送"))
				galleryAdapter.setList(selectContactsList);
			else
				galleryAdapter.setList(selectContactsListZ);
			galleryAdapter.notifyDataSetChanged();
		}
	}
	
	void updateSendListView(){
		if(adapter==null){
			adapter = new ZCSendAdapter(this,selectContactsList);
			zcsend_list.setAdapter(adapter);
		}else{
			adapter.setList(selectContactsList);
			adapter.notifyDataSetChanged();
		}
	}
	String oldtitle = "";
	String title = "发日报";
	/**
	 * Flags are copied from the selection lists onto directory entries by id. Without this,
	 * contacts on newly loaded pages would appear unchecked even though they are selected.
	 */
	private void updateListView(){
		for(Contracts c : selectContactsList){
			for(Contracts cc : contactsList){
				if(c.getId().equals(cc.getId())){
					cc.setCheck(true);
				}
			}
		}
		for(Contracts c : selectContactsListZ){
			for(Contracts cc : contactsList){
				if(c.getId().equals(cc.getId())){
					cc.setCheckZ(true);
				}
			}
		}
		// The groups are rebuilt from the whole directory on every refresh, and all groups are
		// expanded again afterwards because a new group list starts collapsed.
		makeGroup();
		if(linkmanAdapter==null){
			linkmanAdapter = new LinkmanAdapter(this,groupList);
			// The adapter is given the mode on each refresh so that rows show the primary flag or
			// the copy flag to match selectType.
			linkmanAdapter.setSelectType(selectType);
			seclectLinkmanlist.setAdapter(linkmanAdapter);
			expandGroup();
		}else{
			linkmanAdapter.setSelectType(selectType);
			linkmanAdapter.setList(groupList);
			expandGroup();
			linkmanAdapter.notifyDataSetChanged();
		}
	}
	
	//分组列表
	List<SelectContact> groupList = new ArrayList<SelectContact>();
	
	/**
	 * Groups consecutive contacts that share an organisation name, in the order the server
	 * returned them. For example, orgs A, A, B, A give three groups: A with 2 contacts, B with 1
	 * and A with 1. "!!!" makes the first contact start a group, and a null org always starts a
	 * new one.
	 */
	private void makeGroup(){
		groupList.clear();
		String oldName = "!!!";
		List<Contracts> son = null;
		for(Contracts c : contactsList){
			String newName = c.getOrgFullName();
			if(newName == null || !newName.equals(oldName)){
				SelectContact group = new SelectContact();
				son = new ArrayList<Contracts>();
				group.setOrgName(c.getOrgFullName());
				group.setContractsList(son);
				groupList.add(group);
			}
			son.add(c);
			oldName = newName;
		}
	}
	
	public void expandGroup(){
		// Every group is expanded so that all contacts stay visible without the user opening each
		// organisation.
		for(int i=0;i<linkmanAdapter.getGroupCount();i++){
			seclectLinkmanlist.expandGroup(i);
		}
	} 
	
	
	
 
	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}
	  

}
