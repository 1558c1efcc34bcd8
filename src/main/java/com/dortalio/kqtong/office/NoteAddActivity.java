/*
 * Builds a three-page pager for writing a daily note: the first page holds the text fields, date,
 * images and a list of copy recipients, and the second and third pages pick people and
 * organisations. On start it seeds the main recipient from login preferences, then loads a local
 * draft of type "10" and fills the form from its saved request. Sending runs FillDataAsyn in
 * "commit" mode, which fills the SaveNoteRequest in the background and then calls save(). Leaving
 * without a successful send runs it in "save" mode, which ends in saveLocal(), or deletes the
 * draft when both text fields are blank. The request, note, dialog, dao and noteId fields are
 * shared by all of these steps.
 */
package com.dortalio.kqtong.office;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.adapter.ViewPagerListAdapter;
import com.dortalio.dao.OADao;
import com.dortalio.entity.EmployeeCc;
import com.dortalio.entity.Header;
import com.dortalio.entity.WorkFlow;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForSend;
import com.dortalio.kqtong.message.DynamicReplyActivity;
import com.dortalio.kqtong.message.DynamicReplyRenWuActivity;
import com.dortalio.kqtong.message.adapter.ZCSendAdapter;
import com.dortalio.pojo.Contracts;
import com.dortalio.pojo.Image;
import com.dortalio.pojo.Note;
import com.dortalio.request.FindAllNoteRequest;
import com.dortalio.request.SaveNoteRequest;
import com.dortalio.response.FindAllNoteResponse;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.PictureUtil;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * 日报
 */
public class NoteAddActivity extends BaseActivityForSend {

	/**
	 * page1 is inflated from a layout, while page2 and page3 are the views of the person and
	 * organisation selection pages built in findView.
	 */
	View page1;
	View page2;
	View page3;
	
	LayoutInflater inflater;
	
	EditText info;
	EditText nextPlan;
	public TextView date;
	public TextView employName;
	public TextView size;
	public TextView time;
	
	RelativeLayout zsRelativeLayout;
	RelativeLayout csRelativeLayout;
	RelativeLayout relativeLayout1;
	RelativeLayout relativeLayout2;
	
	CheckBox zsCheckBox,csCheckBox;
	
	/**
	 * Main recipient, taken from the "LeaderId" and "LeaderName" preferences and replaced by the
	 * draft's stored recipient when getLocalInfo finds one.
	 */
	Contracts leader;
	
	@Override
	@SuppressLint("InflateParams")
	public void findView() {
		setContentView(R.layout.office_note_add);
		mPager = (ViewPager) findViewById(R.id.office_viewPager);
		inflater = LayoutInflater.from(this);
		page1 = inflater.inflate(R.layout.office_send_note_page1, null);
		sp = new SelectLinkPersonPage(this, "Note");
		sp2 = new SelectLinkOrgPage(this, "Note");
		page2 = sp.getView();
		page3 = sp2.getView();
		listViews = new ArrayList<View>();
		listViews.add(page1);
		listViews.add(page2);
		listViews.add(page3);
		mPager.setAdapter(new ViewPagerListAdapter(listViews, this));
		mPager.setCurrentItem(0);

		// Header and footer are inflated here but only attached to zcsend_list on the first
		// updateSendListView call, so their child views can be looked up before that.
		header = inflater.inflate(R.layout.office_sennd_note_header, null);
		footer = inflater.inflate(R.layout.office_sennd_note_footer, null);
		
		zcsend_list = (ListView) page1.findViewById(R.id.zcsend_list);
		
		employName = (TextView)page1.findViewById(R.id.office_note_add_name);
		
		date = (TextView) page1.findViewById(R.id.office_note_add_date);
		
		send = (Button) page1.findViewById(R.id.office_note_add_ok);
		back = (Button) page1.findViewById(R.id.unvisit_top_back);
		addImage = (ImageView) page1.findViewById(R.id.office_note_add_image_add);
		linearLayout2=(LinearLayout)page1.findViewById(R.id.office_note_add_image_LinearLayout2);
		image_LinearLayout=(LinearLayout)page1.findViewById(R.id.office_note_add_image_LinearLayout);
		
		zsRelativeLayout = (RelativeLayout) header.findViewById(R.id.scsend_zend_zsRelativeLayout);
		csRelativeLayout = (RelativeLayout) header.findViewById(R.id.scsend_zend_csRelativeLayout);
		info = (EditText) header.findViewById(R.id.office_note_add_info);
		nextPlan = (EditText) header.findViewById(R.id.office_note_add_next);
		zsNameTextView = (TextView) header.findViewById(R.id.zcsend_zsend_tv);
		
		zsCheckBox = (CheckBox)footer.findViewById(R.id.send_notification_zs);
		csCheckBox = (CheckBox)footer.findViewById(R.id.send_notification_cs);
		
		super.findView();
		//初始化提交负责人
		SharedPreferences pre = this.getSharedPreferences("loginvalue",MODE_PRIVATE);
		leader = new Contracts();
		leader.setId(pre.getString("LeaderId", ""));
		leader.setName(pre.getString("LeaderName", ""));
		// An empty stored id leaves the main-recipient list empty, so the send button refuses to
		// submit until one is picked.
		if(!leader.getId().equals("")){
			sp.selectContactsListZ.add(leader);
			zsNameTextView.setText(sp.selectContactsListZ.get(0).getName());
		}
		
	}

	int up = 130;
	int bottom = 130;
	int images = 190;
	public void initData() {
		super.initData();
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added for display and onCreateDialog subtracts it
		// again; the text has no zero padding, so day 5 of month 3 ends in "-3-5".
		month = c.get(Calendar.MONTH)+1;
		day = c.get(Calendar.DAY_OF_MONTH);
		date.setText(year + "-" + month + "-" + day);
		// The first call creates the adapter and attaches the header and footer.
		updateSendListView();
		getLocalInfo();
	}

	/**
	 * 获取本地数据
	 */
	private void getLocalInfo(){
		new AsyncTask<Void, Void, Note>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog == null) {
					dialog = new ProgressDialog(NoteAddActivity.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();
			}
			@Override
			protected Note doInBackground(Void... params) {
				if(dao==null)
					dao=new OADao(opcAplication);
				// The draft is looked up by doc type "10", the same type saveLocal and onPause
				// write.
				return dao.findNoteByType("10");
			}
			@Override
			protected void onPostExecute(Note result) {
				super.onPostExecute(result);
				
				note = result;
				// With no draft only the dialog is closed, and the form keeps today's date and the
				// preference leader.
				if(note==null){
					if (!isFinishing()) {
						if (dialog.isShowing())
							dialog.dismiss();
					}
				}else{
					// The list is cleared before adding, so it holds exactly the draft's one main
					// recipient.
					if(note.getZsrId()!=null){
						leader = new Contracts();
						leader.setId(note.getZsrId());
						leader.setName(note.getZsrName());
						sp.selectContactsListZ.clear();
						sp.selectContactsListZ.add(leader);
						zsNameTextView.setText(sp.selectContactsListZ.get(0).getName());
					}
					// The restored request becomes the shared request field, so a later
					// FillDataAsyn updates this same object instead of creating a new one.
					request = note.getNoteSave();
					if (request != null) {
						info.setText(request.getInfo());
						nextPlan.setText(request.getNextPlan());
						date.setText(request.getDocDate());
						WorkFlow wf = request.getWorkflow();
						if (wf != null) {
							List<EmployeeCc> list = wf.getEmployeeCc();
							if (list != null) {
								for (EmployeeCc c : list) {
									String s = "";
									// Entries without an employee id are organisations, so their
									// org id becomes the contact id.
									if(c.getEmployeeId() == null)
										s = c.getOrgId();
									else
										s = c.getEmployeeId();
									selectContactsList.add(new Contracts(s,c.getEmployeeName(),c.getTel()));
								}
							}
						}
						List<Image> imageList = request.getImages();
						if (imageList != null) {
							for (Image i : imageList) {
								makeCurrentPhoto(i.getUrl());
							}
						}
					}
					if (!isFinishing()){
						if (dialog.isShowing())				
							dialog.dismiss();
					}
						
					// Refreshes the list so the restored copy recipients appear.
					updateSendListView();
				}
				
			}
		}.execute();
	}
	
	/**
	 * 提交信息到服务器
	 */
	private void saveInfo(){
		
		new FillDataAsyn("commit").execute();
	}
	

	@Override
	public void setListenner() {
		date.setOnClickListener(this);
		addImage.setOnClickListener(this);
		csRelativeLayout.setOnClickListener(this);
		zsRelativeLayout.setOnClickListener(this);
		send.setOnClickListener(this);
		super.setListenner();
	}

	/**
	 * Set when a send starts and reset only in save's after(), so repeated taps while a request is
	 * running are ignored.
	 */
	boolean isRequesting = false;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_one_button_back:// 返回
			this.finish();
			break;
		case R.id.scsend_zend_zsRelativeLayout:
			selectType = "主送";
			mPager.setCurrentItem(1);
			break;
		case R.id.office_note_add_date:
			showDialog(1);
			break;
		case R.id.office_note_add_ok:
			// Checks run in order: content must be non-blank, then a main recipient must exist,
			// then the in-flight guard.
			if (info.getText().toString().trim().equals("")) {
				showToast("请输入内容");
				break;
			}
			if (sp.selectContactsListZ == null
					|| sp.selectContactsListZ.size() == 0) {
				showToast("必须选择点评人");
				break;
			}
			if(!isRequesting){
				isRequesting = true;
				saveInfo();
			}
			break;
		case R.id.scsend_zend_csRelativeLayout:
			selectType = "抄送";
			// Unlike the main-recipient row, this jumps to page prepageNum without animation.
			mPager.setCurrentItem(prepageNum, false);
			break;
		case R.id.sendmsg_item_del:// 删除
			// The delete button's tag holds the item's index in selectContactsList; the contact is
			// unchecked before removal so both selection pages show it unselected after their
			// refresh.
			int index = (Integer) v.getTag();
			Contracts c = selectContactsList.get(index);
			c.setCheck(false);
			selectContactsList.remove(c);
			updateSendListView();
			sp.updateGalleyView();
			sp.updateListView();
			break;
		

		}
	}
	
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Android caches the dialog per id after the first showDialog(1), so its initial date
		// comes from year, month and day at that first call; month-1 turns the month back to
		// zero-based.
		myDatePickerDialog = new MyDatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int y, int m, int d) {
						date.setText(y + "-" + (m + 1) + "-" + d);
						// Clearing noteId makes the next FillDataAsyn generate a new UUID for the
						// note.
						noteId = null;
						getInfo();
					}
				}, year, month-1, day);
		return myDatePickerDialog;

	}

	private void getInfo() {
		final FindAllNoteRequest request = new FindAllNoteRequest();
		request.setServerName("workrepserver");
		request.setEmployeeId(Header.getInstance(opcAplication).getEmployeeId());
		request.setPreDate(date.getText().toString());
		request.setPageSize("1");
		request.setPageIndex("1");
		request.setMethorName("FindAll");
		// onPreExecute clears the content field and shows the shared dialog, and onPostExecute
		// closes it.
		new AsyncTask<Void, Void, FindAllNoteResponse>() {
			@Override
			protected FindAllNoteResponse doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(FindAllNoteResponse result) {
				super.onPostExecute(result);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result != null) {
					ArrayList<Note> list = result.getResult();

					if (list == null || list.size() <= 0) {
						info.setSelection(0);
					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog == null) {
					dialog = new ProgressDialog(NoteAddActivity.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();
				info.setText("");
			}
		}.execute();
	}

	/**
	 * Pass-through subclass, so the listener and starting date go straight to DatePickerDialog.
	 */
	private class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}
	}

	/******************************* 发送列表 *****************************************/
	ListView zcsend_list;
	View header;
	View footer;
	ZCSendAdapter adapter;

	/**
	 * On older ListView versions header and footer views must be added before setAdapter, which is
	 * why they are attached only in the first branch; later calls just swap in the current list.
	 */
	public void updateSendListView() {
		if (adapter == null) {
			adapter = new ZCSendAdapter(this, selectContactsList);
			zcsend_list.addFooterView(footer);
			zcsend_list.addHeaderView(header);
			zcsend_list.setAdapter(adapter);
		} else {
			adapter.setList(selectContactsList);
			adapter.notifyDataSetChanged();
		}
	}
	/******************************** 选择联系人 ****************************************/
	private List<View> listViews;

	MyDatePickerDialog myDatePickerDialog;
	

	int year, month, day;

	/************************************ 提交 *************************************/
	AnimationDrawable animationDrawable;
	/**
	 * Kept across saves, so repeated draft saves reuse one id until a new date is picked.
	 */
	String noteId;
	private void save() {
		// Each submit gets a fresh task id, which is also passed on as "DynamicId" to the reply
		// screen.
		request.setTaskId(UUID.randomUUID().toString());
		new OpcLoadData<SaveResponse>(new LoadDataFromServer<SaveResponse>() {

			@Override
			public void before() {
				if (dialog == null) {
					dialog = new ProgressDialog(NoteAddActivity.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();
				// The workflow is rebuilt from the current selections on each submit: copy
				// recipients become EmployeeCc entries, the SMS flags are set to "1" only when
				// checked, and the first main recipient becomes rcvPsnId.
				WorkFlow wf = new WorkFlow();
				List<EmployeeCc> employeeIds = new ArrayList<EmployeeCc>();
				
				for (Contracts contracts : selectContactsList) {
					employeeIds.add(new EmployeeCc(contracts.getId(), contracts
							.getName(), contracts.getMobilePhone()));
				}
				wf.setEmployeeCc(employeeIds);
				//设置是否发送短信标记
				if(zsCheckBox.isChecked())
					wf.setIsMsgRcv("1");
				if(csCheckBox.isChecked())
					wf.setIsMsgCc("1");
				if(sp.selectContactsListZ.size()>0)
					wf.setRcvPsnId(sp.selectContactsListZ.get(0).getId());
				request.setWorkflow(wf); 
			}

			@Override
			public void after(SaveResponse t) {
				isRequesting = false;
				if (!isFinishing()) {
					if (dialog.isShowing())
						dialog.dismiss();
				}
				// Only a result of "1" counts as success; isCommit then stops onPause from storing
				// a draft, and the loaded draft is deleted on a separate thread.
				if (t != null && t.getResult().equals("1")) {
					isCommit = true;
					if(note!=null)
					new Thread(){
						@Override
						public void run() {
							dao.delete(note);
						}
					}.start();
					Intent intent;
					// The reply screen is chosen by the request's type code, which FillDataAsyn
					// sets just before.
					if("02".equals(request.getTypecode()))
						intent = new Intent(NoteAddActivity.this, DynamicReplyRenWuActivity.class);
					else
						intent = new Intent(NoteAddActivity.this, DynamicReplyActivity.class);
					intent.putExtra("DynamicId", request.getTaskId());
					intent.putExtra("DynamicType", "日报");
					intent.putExtra("DynamicCode", request.getTypecode());
					//负责人为自己时，显示点评回复
					String rcvId = request.getWorkflow().getRcvPsnId();
					intent.putExtra("StatusCode", Header.getInstance(opcAplication).getEmployeeId().equals(rcvId)?"01":"");
					startActivity(intent);
					finish();
				}
			}
		}, opcAplication, "com.dortalio.response.SaveResponse").execute(request);

	}

	/******************************* 异步填充信息到服务器 ***************************************/
	private class FillDataAsyn extends AsyncTask<Void, Void, Void> {

		/**
		 * savetype is "commit" or "save" and decides whether the dialog is shown, whether images
		 * carry encoded photo data, and whether save() or saveLocal() follows.
		 */
		FillDataAsyn(String type){
			savetype = type;
		}
		String savetype;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown here only when it already exists.
			if (dialog != null) {
				if (!dialog.isShowing()) {
					if (savetype.equals("commit"))
						dialog.show();
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reuses the request restored from a draft, or the one from an earlier run, so only
			// the fields set below change.
			if (request == null)
				request = new SaveNoteRequest();
			request.setServerName("workrepserver");
			request.setAddress(opcAplication.address);
			request.setCity(opcAplication.city);
			request.setCounty(opcAplication.district);
			request.setProvince(opcAplication.province);
			request.setlAT(opcAplication.latitudeStr);
			request.setlON(opcAplication.longitudeStr);

			request.setInfo(info.getText().toString());

			if (noteId == null)
				noteId = UUID.randomUUID().toString();
			// The image list is rebuilt from imgUrl on every run with new ids, the current
			// location and the current time; with no URLs the images are set to null.
			if (imgUrl.size() > 0) {
				ArrayList<Image> imageList = new ArrayList<Image>();

				for (String url : imgUrl) {
					Image img = new Image();
					img.setUrl(url);
					img.setAddress(opcAplication.address);
					img.setCity(opcAplication.city);
					img.setCounty(opcAplication.district);
					img.setProvince(opcAplication.province);
					img.setlAT(opcAplication.latitudeStr);
					img.setlON(opcAplication.longitudeStr);
					img.setId(UUID.randomUUID().toString());
					// Only a commit encodes the bitmap, so drafts store just the URL.
					if (savetype.equals("commit"))
						img.setPhoto(PictureUtil.bitmapToString2(url,opcAplication));
					img.setPhotoDate(AllDate.get24DateTime());
					imageList.add(img);
				}
				request.setImages(imageList);
			} else {
				request.setImages(null);
			}
			request.setNextPlan(nextPlan.getText().toString());
			request.setId(noteId);
			request.setDocDate(date.getText().toString());
			request.setMethorName("Save");
			request.setTypecode("10");// 日志代码

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the request is filled, so save() and saveLocal() always
			// see a complete request.
			if (savetype.equals("commit"))
				save();
			else
				saveLocal();
		}
	}

	/**
	 * Does nothing when note is null; otherwise copies the content, main recipient and a rebuilt
	 * copy-recipient workflow into the note, marks it type "10", and stores it with saveOrUpdate
	 * on a plain thread.
	 */
	public void saveLocal(){
		// note is the draft loaded from the store, or the one BaseActivityForSend.onPause made.
		if(note!=null)
		new Thread(){
			@Override
			public void run() {
				note.setInfo(request.getInfo());
				if(sp.selectContactsListZ.size()>0){
					note.setZsrId(sp.selectContactsListZ.get(0).getId());
					note.setZsrName(sp.selectContactsListZ.get(0).getName());
				}
				
				WorkFlow wf = new WorkFlow();
				List<EmployeeCc> employeeIds = new ArrayList<EmployeeCc>();
				
				for (Contracts contracts : selectContactsList) {
					employeeIds.add(new EmployeeCc(contracts.getId(), contracts
							.getName(), contracts.getMobilePhone()));
				}
				wf.setEmployeeCc(employeeIds);
				if(sp.selectContactsListZ.size()>0)
					wf.setRcvPsnId(sp.selectContactsListZ.get(0).getId());
				request.setWorkflow(wf); 
				note.setDocType("10");
				note.setNoteSave(request);
				dao.saveOrUpdate(note);
			}
		}.start();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// After a successful send nothing is stored; otherwise a form whose two text fields are
		// both blank deletes the draft, and any other content is saved through FillDataAsyn in
		// "save" mode.
		if(!isCommit){
			String f = info.getText().toString();
			String np = nextPlan.getText().toString();
			if(f.trim().equals("") && np.trim().equals("")){
				if(note!=null)
					new Thread(){
						@Override
						public void run() {
							note.setDocType("10");
							dao.delete(note);
						}
					}.start(); 
			}
			else
				new FillDataAsyn("save").execute();
		}
		
	}
}
