/*
 * Composes and sends a business trip application with type code "06". A three-page ViewPager holds
 * a form list (header fields, a cc list, notification checkboxes in the footer) and two contact
 * and org selection pages. On start the dates default to today and tomorrow, and the stored leader
 * becomes the primary recipient. A saved local draft of type "06" is then loaded and restores the
 * fields, cc entries and photos. Sending runs FillDataAsyn in "commit" mode, which builds the
 * SaveNoteRequest in the background and then calls save(); onPause runs it in "save" mode to
 * update the draft until a send succeeds.
 */
package com.dortalio.kqtong.message;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dortalio.kqtong.message.adapter.ZCSendAdapter;
import com.dortalio.kqtong.office.SelectLinkOrgPage;
import com.dortalio.kqtong.office.SelectLinkPersonPage;
import com.dortalio.pojo.Contracts;
import com.dortalio.pojo.Image;
import com.dortalio.pojo.Note;
import com.dortalio.request.SaveNoteRequest;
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
 * 出差申请
 */
public class SendWorkOutActivity extends BaseActivityForSend {

	/**
	 * Pages of the ViewPager in index order: 0 is the form, 1 the person selection page, 2 the org
	 * selection page.
	 */
	private List<View> listViews; // Tab页面列表
	LayoutInflater inflater;
	View page1;
	View page2;
	View page3;

	/**
	 * Both are attached to zcsend_list once, the first time updateSendListView runs.
	 */
	View header;
	View footer;
	EditText info;

	/**
	 * Primary recipient, first taken from shared preferences and replaced by the draft's recipient
	 * when a draft has one.
	 */
	Contracts leader;

	Button selectDate;
	Button endSelectDate;
	EditText date;
	EditText endDate;
	/**
	 * year, month and day hold today's date; after initData month is 1-based, so onCreateDialog
	 * subtracts 1 again.
	 */
	int year;
	int month;
	int day;
	
	ListView zcsend_list;
	ZCSendAdapter adapter;

	EditText nextPlan;
	EditText money;

	RelativeLayout zsRelativeLayout;
	RelativeLayout csRelativeLayout;

	CheckBox zsCheckBox;
	CheckBox csCheckBox;

	@Override
	public void findView() {
		setContentView(R.layout.activity_leave);
		mPager = (ViewPager) findViewById(R.id.office_viewPager);

		inflater = LayoutInflater.from(this);
		page1 = inflater.inflate(R.layout.office_send_leave_page1, null);
		// The selection pages built here supply pages 2 and 3 of the pager.
		sp = new SelectLinkPersonPage(this,"OutWork");
		sp2 = new SelectLinkOrgPage(this,"OutWork");
		page2 = sp.getView();
		page3 = sp2.getView();
		listViews = new ArrayList<View>();
		listViews.add(page1);
		listViews.add(page2);
		listViews.add(page3);
		
		header = inflater.inflate(R.layout.office_sennd_outwork_header, null);
		footer = inflater.inflate(R.layout.office_sennd_leave_footer, null);

		mPager.setAdapter(new ViewPagerListAdapter(listViews, this));
		mPager.setCurrentItem(0);

		zcsend_list = (ListView) page1.findViewById(R.id.zcsend_list);
		title = (TextView) page1.findViewById(R.id.top_one_button_title);
		send = (Button) page1.findViewById(R.id.top_one_button__ok);
		back = (Button) page1.findViewById(R.id.top_one_button_back);
		addImage = (ImageView) page1.findViewById(R.id.office_note_add_image_add);
		linearLayout2 = (LinearLayout) page1.findViewById(R.id.office_note_add_image_LinearLayout2);
		image_LinearLayout = (LinearLayout) page1.findViewById(R.id.office_note_add_image_LinearLayout);

		info = (EditText) header.findViewById(R.id.office_note_add_info);
		nextPlan = (EditText) header.findViewById(R.id.travel_address);
		money = (EditText) header.findViewById(R.id.travel_money);

		info = (EditText) header.findViewById(R.id.office_note_add_info);
		zsRelativeLayout = (RelativeLayout) header.findViewById(R.id.scsend_zend_zsRelativeLayout);
		csRelativeLayout = (RelativeLayout) header.findViewById(R.id.scsend_zend_csRelativeLayout);
		zsNameTextView = (TextView)header.findViewById(R.id.zcsend_zsend_tv);

		zsCheckBox = (CheckBox) footer.findViewById(R.id.send_notification_zs);
		csCheckBox = (CheckBox) footer.findViewById(R.id.send_notification_cs);
		date = (EditText) header.findViewById(R.id.leave_showdate);
		selectDate = (Button) header.findViewById(R.id.leave_pickdate);
		endDate = (EditText) header.findViewById(R.id.leave_endshowdate);
		endSelectDate = (Button) header.findViewById(R.id.leave_endpickdate);

		send.setText("发送");

		super.findView();
		
		SharedPreferences pre = getSharedPreferences("loginvalue", MODE_PRIVATE);
		leader = new Contracts();
		leader.setId(pre.getString("LeaderId", ""));
		leader.setName(pre.getString("LeaderName", ""));
		// getString falls back to "" when the key is absent, so the leader is added only when an
		// id was actually stored.
		if(!leader.getId().equals("")){
			sp.selectContactsListZ.add(leader);
			zsNameTextView.setText(sp.selectContactsListZ.get(0).getName());
		}
	}

	@Override
	public void setListenner() {
		super.setListenner();
		addImage.setOnClickListener(this);
		selectDate.setOnClickListener(this);
		endSelectDate.setOnClickListener(this);
		date.setOnClickListener(this);
		endDate.setOnClickListener(this);
		csRelativeLayout.setOnClickListener(this);
		zsRelativeLayout.setOnClickListener(this);
		send.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("出差申请");

		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		// Calendar.MONTH is zero-based, e.g. March gives 2, shown as 3.
		month += 1;

		date.setText(year + "-" + month + "-" + day);
		// Calendar handles rollover here, e.g. 2019-12-31 plus one day gives 2020-1-1 for the end
		// date.
		c.add(Calendar.DAY_OF_MONTH, 1);
		endDate.setText(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));

		// This first call attaches the header and footer, so the draft restore's later call only
		// needs to refresh the adapter.
		updateSendListView();
		
		// get save information
		getLocalInfo();
		
	}

	private void getLocalInfo() {

		// Reads the draft off the UI thread and fills the views in onPostExecute, behind a
		// progress dialog.
		new AsyncTask<Void, Void, Note>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog == null) {
					dialog = new ProgressDialog(SendWorkOutActivity.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();
			}

			@Override
			protected Note doInBackground(Void... params) {
				if (dao == null) {
					dao = new OADao(opcAplication);
				}
				// "06" is the same type code that FillDataAsyn and saveLocal write, so only drafts
				// of this screen are found.
				return dao.findNoteByType("06");
			}

			@Override
			protected void onPostExecute(Note result) {
				super.onPostExecute(result);
				// note stays in the field: saveLocal updates it and a successful send deletes it.
				note = result;
				if (note == null) {
					if (!SendWorkOutActivity.this.isFinishing() && dialog.isShowing()) {
						dialog.dismiss();
					}
				} else {
					// A draft's recipient clears and replaces the leader from preferences so only
					// one primary recipient remains.
					if(note.getZsrId()!=null){
						leader = new Contracts();
						leader.setId(note.getZsrId());
						leader.setName(note.getZsrName());
						sp.selectContactsListZ.clear();
						sp.selectContactsListZ.add(leader);
						zsNameTextView.setText(sp.selectContactsListZ.get(0).getName());
					}
					request = note.getNoteSave();
					if (request != null) {
						info.setText(request.getInfo());
						date.setText(request.getDocDate());
						nextPlan.setText(request.getNextPlan());
						money.setText(request.getMoney());
						endDate.setText(request.getDocDate2());

						WorkFlow wf = request.getWorkflow();
						if (wf != null) {
							List<EmployeeCc> list = wf.getEmployeeCc();
							if (list != null) {

								for (EmployeeCc cc : list) {
									String s = cc.getEmployeeId();
									// A cc entry without an employee id is an organisation, so its
									// org id is used as the contact id.
									if(s == null ){
										s = cc.getOrgId();
									}
									selectContactsList.add(new Contracts(s, cc.getEmployeeName(),cc.getTel()));
								}
							}
						}

						List<Image> imageList = request.getImages();
						if (imageList != null) {
							for (Image i : imageList) {
								// Each saved photo URL is passed to makeCurrentPhoto so drafted
								// images show again.
								makeCurrentPhoto(i.getUrl());
							}
						}

					}

					if (!SendWorkOutActivity.this.isFinishing() && dialog.isShowing()) {
						dialog.dismiss();
					}

					// Refreshes the cc list so the restored entries appear.
					updateSendListView();

				}
			}

		}.execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.office_note_add_image_add: {
			// At most 4 images; a fifth tap only shows a toast.
			if (imageCount == 4) {
				showToast("不能超过4张图片");
			} else {
				createDialog();
			}
			break;
		}
		case R.id.top_one_button_back:
			finish();
			break;
		case R.id.top_one_button__ok:
			// A primary recipient is required before any date check or save.
			if(sp.selectContactsListZ== null || sp.selectContactsListZ.size() == 0){
				showToast("必须选择审批人");
			}else{
				// Both strings get " 00:00" so they are passed to compare_date_ymd as date-time
				// values; a result of "0" blocks the send.
				String start = this.date.getText().toString() + " 00:00";
				String end = this.endDate.getText().toString() + " 00:00";
				
				if ("0".equals(AllDate.compare_date_ymd(start, end))) {
					showToast("开始不能大于结束");
				} else {
					saveInfo();
				}
			}
			break;
		case R.id.scsend_zend_zsRelativeLayout:
			selectType = "主送";
			// Index 1 is the person selection page; selectType tells it the pick is for the
			// primary recipient.
			mPager.setCurrentItem(1);
			break;
		case R.id.leave_pickdate:
		case R.id.leave_showdate:
			// Dialog id 0 edits the start date; id 2 edits the end date, and onCreateDialog treats
			// every non-zero id as the end date.
			showDialog(0);
			break;
		case R.id.leave_endpickdate:
		case R.id.leave_endshowdate:
			showDialog(2);
			break;
		case R.id.scsend_zend_csRelativeLayout:
			selectType = "抄送";
			mPager.setCurrentItem(prepageNum, false);
			break;
		case R.id.sendmsg_item_del:
			// The tag is read as the row's index into selectContactsList.
			int index = (Integer) v.getTag();
			Contracts c = selectContactsList.get(index);
			// Clearing the check before removal keeps the selection pages in sync, and all three
			// views are refreshed afterwards.
			c.setCheck(false);
			selectContactsList.remove(c);
			updateSendListView();
			sp.updateGalleyView();
			sp.updateListView();
			break;
		default:
			break;
		}
	}

	private void saveInfo() {
		new FillDataAsyn("commit").execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Both pickers open on the date captured in initData, not on the text in the field; month
		// - 1 turns it back into the zero-based month DatePickerDialog expects.
		if (id == 0) {
			return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, so +1 writes e.g. 2019-3-5 for March.
					date.setText(new StringBuilder().append(year).append("-").append((monthOfYear + 1)).append("-")
							.append(dayOfMonth));
				}
			}, year, month - 1, day);
		} else {
			return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					endDate.setText(new StringBuilder().append(year).append("-").append((monthOfYear + 1)).append("-")
							.append(dayOfMonth));
				}
			}, year, month - 1, day);
		}
	}

	// 更新发送列表
	public void updateSendListView() {
		// Header and footer are added before setAdapter, which older Android versions require;
		// later calls only swap in the list and notify the adapter.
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

	private void save() {

		// Each send gets a fresh task id, and the reply screen later receives the same id as
		// DynamicId.
		request.setTaskId(UUID.randomUUID().toString());

		new OpcLoadData<SaveResponse>(new LoadDataFromServer<SaveResponse>() {

			@Override
			public void before() {
				if (dialog == null) {
					dialog = new ProgressDialog(SendWorkOutActivity.this);
					dialog.setMessage("请稍等...");

				}

				dialog.show();
				// The workflow is rebuilt in before() from the current cc list and checkboxes,
				// just before the request is sent.
				WorkFlow wf = new WorkFlow();
				List<EmployeeCc> employeeIds = new ArrayList<EmployeeCc>();
				for (Contracts contracts : selectContactsList) {
					employeeIds.add(new EmployeeCc(contracts.getId(), contracts.getName(), contracts.getMobilePhone()));
				}
				wf.setEmployeeCc(employeeIds);

				// The flags are set to "1" only when ticked; otherwise the workflow keeps its
				// defaults.
				if (zsCheckBox.isChecked()) {
					wf.setIsMsgRcv("1");
				}
				if (csCheckBox.isChecked()) {
					wf.setIsMsgCc("1");
				}
				if(sp.selectContactsListZ.size()>0){
					wf.setRcvPsnId(sp.selectContactsListZ.get(0).getId());
				}
				request.setWorkflow(wf);
			}

			@Override
			public void after(SaveResponse t) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (t != null) {
					// A result of "1" counts as success; isCommit then stops onPause from writing
					// the draft again.
					if (t.getResult().equals("1")) {
						isCommit = true;
						if (note != null) {
							// The used draft is deleted on a background thread so the UI thread
							// does not block on the database.
							new Thread() {
								@Override
								public void run() {
									dao.delete(note);
								}
							}.start();
						}

						Intent intent;
						// The reply screen is chosen by typecode: "02" opens
						// DynamicReplyRenWuActivity and any other code opens DynamicReplyActivity.
						if("02".equals(request.getTypecode())){
							 intent = new Intent(SendWorkOutActivity.this, DynamicReplyRenWuActivity.class);
						}else{
							 intent = new Intent(SendWorkOutActivity.this, DynamicReplyActivity.class);
						}
						
						intent.putExtra("DynamicId", request.getTaskId());
						intent.putExtra("DynamicType", "出差申请");
						intent.putExtra("DynamicCode", request.getTypecode());
						String rcvId = request.getWorkflow().getRcvPsnId();
						// StatusCode is "01" only when the logged-in employee is also the primary
						// recipient.
						intent.putExtra("StatusCode", (Header.getInstance(opcAplication).getEmployeeId().equals(rcvId)) ? "01" : "");
						startActivity(intent);

						finish();
					}
				}

			}

		}, opcAplication, "com.dortalio.response.SaveResponse").execute(request);
	}

	public void saveLocal() {
		// Only an existing draft is updated; when no draft was loaded, nothing is stored locally.
		if (note != null) {
			new Thread() {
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
						employeeIds.add(new EmployeeCc(contracts.getId(), contracts.getName(),contracts.getMobilePhone()));
					}
					wf.setEmployeeCc(employeeIds);
					// This workflow holds only the cc list; the primary recipient is kept in the
					// note's zsr fields instead.
					request.setWorkflow(wf);

					note.setDocType("06");
					request.setMoney(money.getText().toString());
					request.setNextPlan(nextPlan.getText().toString());
					request.setDocDate(date.getText().toString());
					request.setDocDate2(endDate.getText().toString());
					note.setNoteSave(request);
					dao.saveOrUpdate(note);
				}
			}.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stores the form as a draft unless a send has already succeeded.
		if (!isCommit) {
			new FillDataAsyn("save").execute();
		}
	}

	/**
	 * 填充请求数据，然后提交或保存到本地
	 */
	private class FillDataAsyn extends AsyncTask<Void, Void, SaveNoteRequest> {

		/**
		 * Either "commit", which leads to save(), or "save", which leads to saveLocal().
		 */
		String savetype;

		FillDataAsyn(String type) {
			savetype = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown only for a commit, and only if an earlier step already
			// created it.
			if (dialog != null && !dialog.isShowing() && savetype.equals("commit")) {
				dialog.show();
			}
		}

		@Override
		protected SaveNoteRequest doInBackground(Void... params) {

			// The request is reused when it exists, e.g. the one restored from the draft, so its
			// fields are overwritten here.
			if (request == null) {
				request = new SaveNoteRequest();
			}

			request.setServerName("workrepserver");
			request.setAddress(opcAplication.address);
			request.setCity(opcAplication.city);
			request.setCounty(opcAplication.district);
			request.setProvince(opcAplication.province);
			request.setlAT(opcAplication.latitudeStr);
			request.setlON(opcAplication.longitudeStr);
			request.setInfo(info.getText().toString());
			request.setMoney(money.getText().toString());
			request.setNextPlan(nextPlan.getText().toString());
			request.setDocDate2(endDate.getText().toString());
			request.setDocDate(date.getText().toString());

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
					// Photo data is encoded only for a commit; a draft keeps just the URL and
					// metadata.
					if (savetype.equals("commit")) {
						img.setPhoto(PictureUtil.bitmapToString2(url, opcAplication));
					}
					img.setPhotoDate(AllDate.get24DateTime());
					imageList.add(img);
				}
				request.setImages(imageList);
			} else {
				// Setting null removes images left from an earlier run when none are selected now.
				request.setImages(null);
			}
			request.setInfo(info.getText().toString());
			
			// The request id is new on every run, whether the run commits or saves a draft.
			request.setId(UUID.randomUUID().toString());
			request.setMethorName("Save");
			request.setTypecode("06");

			return request;
		}

		@Override
		protected void onPostExecute(SaveNoteRequest result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so the send or the draft write starts only
			// after the request is filled.
			if (savetype.equals("commit")) {
				save();
			} else {
				saveLocal();
			}
		}
	}

}
