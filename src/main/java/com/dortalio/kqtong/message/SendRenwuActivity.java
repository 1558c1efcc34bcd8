/*
 * Composes and sends a task made of text, up to four photos, one main recipient, copy recipients,
 * a point and a document date. findView builds a three-page ViewPager: the first page is the form,
 * a ListView whose header and footer wrap the copy list, and the other two pages come from the
 * person and org pickers. initData fills the form from a locally stored draft with type code "02",
 * loaded in the background. Sending runs FillDataAsyn("commit"), which fills the shared request
 * and then calls save() to post it. onPause runs FillDataAsyn("save") until a commit succeeds, and
 * that path calls saveLocal() to store the draft.
 */
package com.dortalio.kqtong.message;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.dortalio.kqtong.sp.PointListActivity;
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
 * 任务交办
 *
 */
public class SendRenwuActivity extends BaseActivityForSend {


	RelativeLayout zsRelativeLayout;

	RelativeLayout csRelativeLayout;

	RelativeLayout pointRelativeLayout;

	LinearLayout docDateLinearLayout;
	
	LayoutInflater inflater;

	private List<View> listViews;

	View page1;

	View page2;

	View page3;

	View header;

	View footer;

	EditText info;
	
	ZCSendAdapter adapter;
	
	ListView zcsend_list;
	
	public TextView docDate;

	TextView pointTextView;
	
	/**
	 * Comes from the intent extras or the stored draft, and FillDataAsyn copies it into the
	 * request.
	 */
	String pointId;
	
	String pointName;
	
	/**
	 * month is kept 1-based: initData adds 1 to the Calendar value and onCreateDialog subtracts 1
	 * again.
	 */
	int year, month, day;
	
	CheckBox csCheckBox;
	
	CheckBox zsCheckBox;

	/**
	 * Built only from the stored draft's main recipient and then placed as the single entry of the
	 * picker's main list.
	 */
	Contracts leader;

	@Override
	@SuppressLint("InflateParams")
	public void findView() {
		// header and footer are inflated with no parent because updateSendListView attaches them
		// to zcsend_list later.
		setContentView(R.layout.activity_farenwu);
		mPager = (ViewPager) findViewById(R.id.office_viewPager);
		inflater = LayoutInflater.from(this);
		page1 = inflater.inflate(R.layout.office_send_renwu_page1, null);
		sp = new SelectLinkPersonPage(this, "RenWu");
		sp2 = new SelectLinkOrgPage(this, "RenWu");
		page2 = sp.getView();
		page3 = sp2.getView();
		listViews = new ArrayList<View>();
		// The order sets the page indices: index 1 is the person picker, which the main-recipient
		// click opens with setCurrentItem(1).
		listViews.add(page1);
		listViews.add(page2);
		listViews.add(page3);
		header = inflater.inflate(R.layout.office_sennd_renwu_header, null);
		footer = inflater.inflate(R.layout.office_sennd_renwu_footer, null);
		mPager.setAdapter(new ViewPagerListAdapter(listViews, this));
		mPager.setCurrentItem(0, false);
		zcsend_list =(ListView) page1.findViewById(R.id.zcsend_list);
		title = (TextView) page1.findViewById(R.id.top_one_button_title);
		send = (Button) page1.findViewById(R.id.top_one_button__ok);
		back= (Button) page1.findViewById(R.id.top_one_button_back);
		addImage = (ImageView) page1.findViewById(R.id.office_note_add_image_add);
		linearLayout2 = (LinearLayout) page1
				.findViewById(R.id.office_note_add_image_LinearLayout2);
		image_LinearLayout = (LinearLayout) page1.findViewById(R.id.office_note_add_image_LinearLayout);
		
		info = (EditText) header.findViewById(R.id.office_note_add_info);
		zsRelativeLayout = (RelativeLayout) header.findViewById(R.id.scsend_zend_zsRelativeLayout);
		csRelativeLayout = (RelativeLayout) header.findViewById(R.id.scsend_zend_csRelativeLayout);
		pointRelativeLayout = (RelativeLayout) header.findViewById(R.id.scsend_zend_pointRelativeLayout);
		zsNameTextView = (TextView) header.findViewById(R.id.zcsend_zsend_tv);
		pointTextView = (TextView) header.findViewById(R.id.zcsend_zsend_pointTv);

		docDateLinearLayout = (LinearLayout) footer.findViewById(R.id.scsend_zend_TimeRelativeLayout);
		docDate = (TextView) footer.findViewById(R.id.office_note_add_docDate);
		zsCheckBox = (CheckBox)footer.findViewById(R.id.send_notification_zs);
		csCheckBox = (CheckBox)footer.findViewById(R.id.send_notification_cs);
		send.setText("发送");
		super.findView();
	}

	@Override
	public void setListenner() {
		addImage.setOnClickListener(this);
		docDateLinearLayout.setOnClickListener(this);
		csRelativeLayout.setOnClickListener(this);
		zsRelativeLayout.setOnClickListener(this);
		send.setOnClickListener(this);
		pointRelativeLayout.setOnClickListener(this);
		super.setListenner();
	}

	/**
	 * An intent extra replaces the stored point only when it is non-null. For example, if PointId
	 * is present and PointName is missing, the id is replaced and the current name is kept.
	 */
	@Override
	public void initData() {

		super.initData();
		Intent intent = getIntent();
		if (intent != null) {

			String pointId = intent.getStringExtra("PointId");
			String pointName = intent.getStringExtra("PointName");
			if (pointId == null)
				pointId = this.pointId;
			this.pointId = pointId;
			if (pointName == null)
				pointName = this.pointName;
			this.pointName = pointName;
			if (this.pointName != null)
				pointTextView.setText(pointName);
		}

		if (dialog == null) {

			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		
		title.setText("任务交办");
		
		// Calendar.MONTH is 0-based, so March gives 2 and is stored as 3.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		month = month + 1;

		// Creating the adapter first gives the list its header and footer before the draft loads;
		// getLocalInfo refreshes the list again when it finishes.
		updateSendListView();
		getLocalInfo();
	}

	/**
	 * Applies the same null-keeping merge as initData. setIntent makes later getIntent calls see
	 * these extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (intent != null) {

			String pointId = intent.getStringExtra("PointId");
			String pointName = intent.getStringExtra("PointName");
			if (pointId == null)
				pointId = this.pointId;
			this.pointId = pointId;
			if (pointName == null)
				pointName = this.pointName;
			this.pointName = pointName;
			if (this.pointName != null)
				pointTextView.setText(pointName);
		}
	}

	/**
	 * Shows the progress dialog, reads the draft on a worker thread and fills the form on the UI
	 * thread. The dialog is dismissed on both the empty-draft path and the filled path.
	 */
	private void getLocalInfo() {

		new AsyncTask<Void, Void, Note>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog == null) {
					dialog = new ProgressDialog(SendRenwuActivity.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();
			}

			@Override
			protected Note doInBackground(Void... arg0) {
				// The dao is created lazily, so this background read may be the first use of it.
				if (dao == null)
					dao = new OADao(opcAplication);
				return dao.findNoteByType("02");
			}

			@Override
			protected void onPostExecute(Note result) {
				super.onPostExecute(result);
				note = result;
				if (note == null) {
					if (!isFinishing()&& dialog.isShowing())
						dialog.dismiss();
					return;
				}
				// A stored main recipient replaces whatever the picker held with that one contact.
				if (note.getZsrId() != null) {
					leader = new Contracts();
					leader.setId(note.getZsrId());
					leader.setName(note.getZsrName());
					sp.selectContactsListZ.clear();
					sp.selectContactsListZ.add(leader);
					zsNameTextView.setText(sp.selectContactsListZ.get(0)
							.getName());
				}
				request = note.getNoteSave();
				if (request != null) {
					
					pointName = request.getPointName();
					pointId = request.getPointId();
					pointTextView.setText(pointName);
					info.setText(request.getInfo());
					docDate.setText(request.getDocDate());
					WorkFlow wf = request.getWorkflow();
					if (wf != null) {
						List<EmployeeCc> list = wf.getEmployeeCc();
						if (list != null) {
							for (EmployeeCc cc : list) {
								String id;
								// A copy entry without an employee id is taken as an org, and its
								// org id becomes the contact id.
								if (cc.getEmployeeId() == null ){
									id = cc.getOrgId();
								}else
									id = cc.getEmployeeId();
								// Entries are appended to selectContactsList; the list is not
								// cleared first.
								selectContactsList.add(new Contracts(id, cc
										.getEmployeeName(), cc.getTel()));
							}
						}
					}
					List<Image> imageList = request.getImages();
					if (imageList != null) {
						// Each stored image URL is passed to makeCurrentPhoto to rebuild the photo
						// row.
						for (Image i : imageList)
							makeCurrentPhoto(i.getUrl());
					}
				}

				if (!isFinishing() && dialog.isShowing()) {
					dialog.dismiss();
				}
				updateSendListView();
			}

		}.execute();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.office_note_add_image_add:

			// imageCount counts the photos already added, so a fifth one is refused before the
			// picker dialog opens.
			if (imageCount == 4) {
				showToast("不能超过4张图片");
				break;
			}
			createDialog();
			break;
		case R.id.top_one_button_back:
			finish();
			break;
		case R.id.top_one_button__ok:
			// Sending needs non-blank text and at least one main recipient; otherwise a toast is
			// shown and nothing is saved.
			if (info.getText().toString().trim().equals("")) {
				showToast("请输入内容");
				break;
			}
			if (sp.selectContactsListZ == null || sp.selectContactsListZ.size() == 0) {
				showToast("必须选择执行人");
				break;
			}

			saveInfo();

			break;
		case R.id.scsend_zend_zsRelativeLayout:// 主送
			selectType = "主送";
			mPager.setCurrentItem(1);
			break;
		case R.id.scsend_zend_csRelativeLayout:// 抄送
			selectType = "抄送";
			// prepageNum comes from the base class, and the page changes without animation.
			mPager.setCurrentItem(prepageNum, false);
			break;
		case R.id.scsend_zend_TimeRelativeLayout:// 时间
			// showDialog routes SHOW_DATAPICK to onCreateDialog.
			showDialog(SHOW_DATAPICK);
			break;
		case R.id.scsend_zend_pointRelativeLayout://对象选择
		{
			// The "Activity" extra tells the point list which screen opened it.
			Intent intent = new Intent(this,PointListActivity.class);
			intent.putExtra("Activity", "SendRenwuActivity");
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		break;
		case R.id.sendmsg_item_del://删除
		{
			// The delete button's tag holds the row's index in selectContactsList. The contact is
			// unchecked before removal so the picker views refreshed below show it as deselected.
			int index = (Integer) v.getTag();
			Contracts c = selectContactsList.get(index);
			c.setCheck(false);
			selectContactsList.remove(c);
			updateSendListView();
			sp.updateGalleyView();
			sp.updateListView();
		}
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

	private static final int SHOW_DATAPICK = 0;

	/**
	 * Ignores id, so any id opens the date picker. It starts at today's date and writes
	 * year-month-day with no zero padding, so monthOfYear 2 and day 5 end in "-3-5".
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				docDate.setText(year + "-" + (monthOfYear + 1) + "-"
						+ dayOfMonth);
			}
		}, year, month - 1, day);
	}

	/**
	 * 更新抄送列表
	 */
	public void updateSendListView() {
		if (adapter == null){
			adapter = new ZCSendAdapter(this,  selectContactsList);
			zcsend_list.addFooterView(footer);
			zcsend_list.addHeaderView(header);
			zcsend_list.setAdapter(adapter);
		}else{
			adapter.setList(selectContactsList);
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * 保存数据
	 */
	private void save() {
		// Every send generates a new task id, which is also passed to the reply screen.
		request.setTaskId(UUID.randomUUID().toString());

		new OpcLoadData<SaveResponse>(new LoadDataFromServer<SaveResponse>() {

			@Override
			public void before() {
				if (dialog == null) {
					dialog = new ProgressDialog(SendRenwuActivity.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();
				// The workflow is rebuilt from the current copy list and checkboxes just before
				// the request is posted, replacing any workflow the draft carried.
				WorkFlow wf = new WorkFlow();
				List<EmployeeCc> employeeIds = new ArrayList<EmployeeCc>();
				for (Contracts contracts : selectContactsList) {
					EmployeeCc cc = new EmployeeCc(contracts.getId(), contracts.getName(), contracts.getMobilePhone());
					employeeIds.add(cc);
				}
				wf.setEmployeeCc(employeeIds);
				if(zsCheckBox.isChecked())
					wf.setIsMsgRcv("1");
				if(csCheckBox.isChecked())
					wf.setIsMsgCc("1");
				
				// Only the first main recipient becomes the receiver id.
				if (sp.selectContactsListZ.size() > 0)
					wf.setRcvPsnId(sp.selectContactsListZ.get(0).getId());

				request.setWorkflow(wf);

			}

			@Override
			public void after(SaveResponse t) {
				// The dialog is dismissed whether or not the save succeeds; on failure the screen
				// stays open with its data.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Result "1" is the only outcome that counts as success. It sets isCommit so
				// onPause stops saving drafts, and it deletes the stored draft on a separate
				// thread.
				if (t != null && t.getResult().equals("1")) {
					isCommit = true;
					if (note != null)
						new Thread(){
							public void run() {
								dao.delete(note);
							};
						}.start();
					Intent intent;
					// FillDataAsyn always sets the type code to "02", so commits from this screen
					// open DynamicReplyRenWuActivity.
					if("02".equals(request.getTypecode()))
						intent=new Intent(SendRenwuActivity.this,DynamicReplyRenWuActivity.class);
					else
						intent=new Intent(SendRenwuActivity.this,DynamicReplyActivity.class);
					intent.putExtra("DynamicId", request.getTaskId());
					intent.putExtra("DynamicType", "任务");
					intent.putExtra("DynamicCode", request.getTypecode());
					String rcvId = request.getWorkflow().getRcvPsnId();
					// StatusCode is "01" only when the logged-in employee is the receiver;
					// otherwise it is empty.
					intent.putExtra("StatusCode",Header.getInstance(opcAplication).getEmployeeId().equals(rcvId)?"01":"");
					startActivity(intent);
					finish();
				}
			}

		}, opcAplication, "com.dortalio.response.SaveResponse").execute(request);

	}

	/**
	 * Writes only when a draft note already exists, and does so on its own thread. It copies the
	 * text, the first main recipient and the copy list into the note, then saves or updates it.
	 */
	public  void saveLocal() {
		if (note != null)
			new Thread() {
				public void run() {
					note.setInfo(request.getInfo());
					if (sp.selectContactsListZ.size() > 0) {
						note.setZsrId(sp.selectContactsListZ.get(0).getId());
						note.setZsrName(sp.selectContactsListZ.get(0).getName());
					}
					WorkFlow wf = new WorkFlow();
					List<EmployeeCc> employeeIds = new ArrayList<EmployeeCc>();
					for (Contracts contracts : selectContactsList) {
						EmployeeCc cc = new EmployeeCc(contracts.getId(), contracts.getName(), contracts.getMobilePhone());
						employeeIds.add(cc);
					}
					wf.setEmployeeCc(employeeIds);
					request.setWorkflow(wf);
					// The "02" doc type matches the code getLocalInfo uses to find this draft
					// again.
					note.setDocType("02");
					note.setNoteSave(request);
					dao.saveOrUpdate(note);
				};
			}.start();

	}
	@Override
	protected void onPause() {
		super.onPause();
		// After a successful commit isCommit stays true, so leaving the screen does not store the
		// sent task as a draft.
		if(!isCommit)
			new FillDataAsyn("save").execute();
	}

    /**
     * savetype is "commit" or "save". It decides whether the dialog is shown, whether photos are
     * encoded, and whether save or saveLocal runs at the end.
     */
    private class FillDataAsyn extends AsyncTask<Void,Void,SaveNoteRequest> {

        String savetype;
        FillDataAsyn(String type){
            this.savetype=type;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog == null) {
                dialog = new ProgressDialog(SendRenwuActivity.this);
                dialog.setMessage("请稍等...");
            }
            // Only a commit shows the dialog; a background draft save on pause stays silent.
            if(!dialog.isShowing()&&savetype.equals("commit"))
                dialog.show();
        }

        @Override
        protected SaveNoteRequest doInBackground(Void... params) {
            // The request from the draft is reused when one exists, so fields not set below keep
            // their draft values.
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
            request.setPointId(pointId);
            request.setPointName(pointName);
            request.setDocDate( docDate.getText().toString());
            // The image list is rebuilt from imgUrl on every run, and each image gets a new id.
            if (imgUrl.size() > 0) {
                ArrayList<Image> imageList = new ArrayList<Image>();
                for (String url : imgUrl) {
                    Image i = new Image();
                    i.setUrl(url);
                    i.setAddress(opcAplication.address);
                    i.setCity(opcAplication.city);
                    i.setCounty(opcAplication.district);
                    i.setProvince(opcAplication.province);
                    i.setlAT(opcAplication.latitudeStr);
                    i.setlON(opcAplication.longitudeStr);
                    i.setId(UUID.randomUUID().toString());
                    // Photo data is encoded only for a commit, so a draft keeps just the URLs.
                    if(savetype.equals("commit"))
                        i.setPhoto(PictureUtil.bitmapToString2(url, opcAplication));
                    i.setPhotoDate(AllDate.get24DateTime());
                    imageList.add(i);
                }
                request.setImages(imageList);
            } else {
                // The images are cleared to null when no photo is selected, so an earlier draft's
                // photos are not sent again.
                request.setImages(null);
            }
            // The request gets a new id on every run, separate from the task id that save assigns.
            request.setId(UUID.randomUUID().toString());
            request.setMethorName("Save");
            request.setTypecode("02");

            return request;
        }

        @Override
        protected void onPostExecute(SaveNoteRequest result) {
            super.onPostExecute(result);
            if(savetype.equals("commit"))
                save();
            else
                saveLocal();
        }
    }

}
