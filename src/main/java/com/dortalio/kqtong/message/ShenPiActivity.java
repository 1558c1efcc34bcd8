/*
 * An Android screen for writing an expense approval request (titled "费用申请") with a three-page
 * pager: the form, a person picker and an org picker. findView builds the views and preselects a
 * default approver from preferences. initData then loads a local draft of doc type "03" and
 * fetches the apply-type list from the server at the same time. Send checks the form, FillDataAsyn
 * copies the fields into the shared request, and save posts it. If the screen pauses before a
 * successful commit, the same task fills the request and saveLocal writes it into the loaded
 * draft.
 */
package com.dortalio.kqtong.message;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.dortalio.pojo.OpcEnum;
import com.dortalio.request.FindEnumRequest;
import com.dortalio.request.SaveNoteRequest;
import com.dortalio.response.FindEnumResponse;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.PictureUtil;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShenPiActivity extends BaseActivityForSend {
	View page1;
	View page2;
	View page3;
	View header;
	/**
	 * The order here sets the pager indexes: 0 is the form, 1 is the person picker and 2 is the
	 * org picker. onClick's setCurrentItem(1) relies on this order.
	 */
	private List<View> listViews; // Tab页面列表
	ListView zcsend_list;
	RelativeLayout pointRelativeLayout, csRelativeLayout, zsRelativeLayout;
	TextView pointTextView;
	ZCSendAdapter adapter;
	/**
	 * These are filled either from the restored draft or from the extras that onNewIntent
	 * receives.
	 */
	String pointId, pointName;
	EditText shenPiTitle, info, money;
	/**
	 * The id of the chosen apply type. It is set by the spinner listener, restored from the draft,
	 * or defaulted to the first enum entry in getEnumList.
	 */
	String shenPiType;
	String shenPiTypeName;
	Spinner spinner;
	Contracts leader;
	/**
	 * It starts empty so that the size check in getLocalInfo is safe before the server replies.
	 * getEnumList replaces it with the response list.
	 */
	List<OpcEnum> shenPiList = new ArrayList<OpcEnum>();
	LayoutInflater inflater;

	@Override
	public void findView() {
		setContentView(R.layout.activity_shenpi);
		mPager = (ViewPager) findViewById(R.id.office_viewPager);
		inflater = LayoutInflater.from(this);

		// The header is inflated on its own and added to zcsend_list in updateSendListView, so the
		// form inputs scroll together with the cc list.
		page1 = inflater.inflate(R.layout.office_send_leave_page1, null);
		sp = new SelectLinkPersonPage(this, "ShenPi");
		sp2 = new SelectLinkOrgPage(this, "ShenPi");

		page2 = sp.getView();
		page3 = sp2.getView();

		listViews = new ArrayList<View>();
		listViews.add(page1);
		listViews.add(page2);
		listViews.add(page3);

		header = inflater.inflate(R.layout.office_sennd_shenpi_header, null);
		mPager.setAdapter(new ViewPagerListAdapter(listViews, this));
		mPager.setCurrentItem(0);

		zcsend_list = (ListView) page1.findViewById(R.id.zcsend_list);
		title = (TextView) page1.findViewById(R.id.top_one_button_title);
		send = (Button) page1.findViewById(R.id.top_one_button__ok);
		back = (Button) page1.findViewById(R.id.top_one_button_back);
		addImage = (ImageView) page1
				.findViewById(R.id.office_note_add_image_add);
		linearLayout2 = (LinearLayout) page1
				.findViewById(R.id.office_note_add_image_LinearLayout2);
		image_LinearLayout = (LinearLayout) page1
				.findViewById(R.id.office_note_add_image_LinearLayout);
		info = (EditText) header.findViewById(R.id.office_note_add_info);
		zsRelativeLayout = (RelativeLayout) header
				.findViewById(R.id.scsend_zend_zsRelativeLayout);
		csRelativeLayout = (RelativeLayout) header
				.findViewById(R.id.scsend_zend_csRelativeLayout);
		pointRelativeLayout = (RelativeLayout) header
				.findViewById(R.id.scsend_zend_pointRelativeLayout);
		zsNameTextView = (TextView) header.findViewById(R.id.zcsend_zsend_tv);
		pointTextView = (TextView) header
				.findViewById(R.id.zcsend_zsend_pointTv);
		shenPiTitle = (EditText) header.findViewById(R.id.shenpi_title);
		money = (EditText) header.findViewById(R.id.shenpi_money);
		spinner = (Spinner) header.findViewById(R.id.shenpi_spinner);

		send.setText("发送");
		super.findView();

		// The default approver comes from the "loginvalue" preferences. An empty LeaderId means no
		// default, and a loaded draft replaces it in getLocalInfo.
		SharedPreferences pre = getSharedPreferences("loginvalue", MODE_PRIVATE);
		leader = new Contracts();
		leader.setId(pre.getString("LeaderId", ""));
		leader.setName(pre.getString("LeaderName", ""));
		if (!leader.getId().equals("")) {
			sp.selectContactsListZ.add(leader);
			zsNameTextView.setText(sp.selectContactsListZ.get(0).getName());
		}
	}

	@Override
	public void setListenner() {
		super.setListenner();
		addImage.setOnClickListener(this);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is a position in shenPiList. It matches the spinner only because
				// getEnumList backs the adapter with that same list.
				shenPiType = shenPiList.get(arg2).getId();
				shenPiTypeName = shenPiList.get(arg2).getName();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		csRelativeLayout.setOnClickListener(this);
		zsRelativeLayout.setOnClickListener(this);
		pointRelativeLayout.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("费用申请");
		updateSendListView();
		// These two loads run at the same time, and either may finish first. Both therefore try to
		// select the draft's type in the spinner. The draft path needs the list to be loaded
		// already, and the enum path needs shenPiType to be set already.
		getLocalInfo();
		getEnumList();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// The point picked in PointListActivity comes back as the PointId and PointName
			// extras.
			pointId = intent.getStringExtra("PointId");
			pointName = intent.getStringExtra("PointName");
			pointTextView.setText(pointName);
		}
	}

	private void getLocalInfo() {
		new AsyncTask<Void, Void, Note>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// dialog is shared with getEnumList, and whichever load starts first creates it.
				if (dialog == null) {
					dialog = new ProgressDialog(ShenPiActivity.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();
			}

			@Override
			protected Note doInBackground(Void... params) {
				if (dao == null) {
					dao = new OADao(opcAplication);
				}
				// "03" is the same doc type that saveLocal and doInBackground write, so only
				// drafts from this screen are restored.
				return dao.findNoteByType("03");
			}

			@Override
			protected void onPostExecute(Note result) {
				super.onPostExecute(result);
				note = result;
				if (note == null) {
					if (!ShenPiActivity.this.isFinishing()
							&& dialog.isShowing()) {
						dialog.dismiss();
					}
				} else {
					// A saved main recipient replaces the preference default, so the approver list
					// keeps exactly one entry.
					if (note.getZsrId() != null) {
						leader = new Contracts();
						leader.setId(note.getZsrId());
						leader.setName(note.getZsrName());

						sp.selectContactsListZ.clear();
						sp.selectContactsListZ.add(leader);
						zsNameTextView.setText(sp.selectContactsListZ.get(0)
								.getName());
					}

					// The draft's request object becomes the shared request, so later FillDataAsyn
					// runs overwrite its fields instead of building a new one.
					request = note.getNoteSave();
					if (request != null) {
						info.setText(request.getInfo());
						pointName = request.getPointName();
						pointId = request.getPointId();
						pointTextView.setText(pointName);

						// The title is kept in the nextPlan field, which mirrors doInBackground.
						shenPiTitle.setText(request.getNextPlan());
						info.setText(request.getInfo());
						money.setText(request.getMoney());
						shenPiType = request.getType2Id();
						// For example, if the draft has type2Id "B" and the list is already [A, B,
						// C], the spinner selects index 1. If the list is still empty, getEnumList
						// makes this selection later.
						if (shenPiType != null && shenPiList.size() > 0) {
							if (shenPiType != null) {
								for (OpcEnum oe : shenPiList) {
									if (oe.getId().equals(shenPiType)) {
										spinner.setSelection(shenPiList
												.indexOf(oe));
										break;
									}
								}
							}
						}

						WorkFlow wf = request.getWorkflow();
						if (wf != null) {
							List<EmployeeCc> list = wf.getEmployeeCc();
							if (list != null) {
								for (EmployeeCc cc : list) {
									// A cc entry holds either an employee or an org. The employee
									// id is used when present, and the org id otherwise.
									String s = cc.getEmployeeId() == null ? cc
											.getOrgId() : cc.getEmployeeId();
									selectContactsList
											.add(new Contracts(s, cc
													.getEmployeeName(), cc
													.getTel()));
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

					if (!ShenPiActivity.this.isFinishing() && dialog.isShowing()) {
						dialog.dismiss();
					}
					// This refreshes the list so the restored cc contacts appear under the header.
					updateSendListView();
				}
			}
		}.execute();
	}

	/**
	 * The server returns the "ApplyType" enum entries, which fill the type spinner.
	 */
	public void getEnumList() {
		FindEnumRequest request = new FindEnumRequest();
		request.setTypeCode("ApplyType");
		request.setMethorName("FindAll");
		request.setServerName("enumserver");

		new OpcLoadData<FindEnumResponse>(
				new LoadDataFromServer<FindEnumResponse>() {

					@Override
					public void before() {
						if (dialog == null) {
							dialog = new ProgressDialog(ShenPiActivity.this);
							dialog.setMessage("请稍等...");
						}
						if (!dialog.isShowing()) {
							dialog.show();
						}
					}

					@Override
					public void after(FindEnumResponse t) {
						// The dialog is dismissed even on failure. A null response leaves the
						// spinner empty and shenPiType unchanged.
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						if (t != null) {
							shenPiList = t.getResult();
							ArrayAdapter<OpcEnum> adapter = new ArrayAdapter<OpcEnum>(
									opcAplication, R.layout.opc_spinner_item_bg,
									shenPiList) {
								@Override
								public View getDropDownView(int position,
										View convertView, ViewGroup parent) {
									// The drop-down rows reuse convertView, while getView below
									// inflates a new row on every call.
									if (convertView == null) {
										convertView = getLayoutInflater()
												.inflate(
														R.layout.opc_spinner_item,
														null);
									}
									TextView label = (TextView) convertView
											.findViewById(R.id.opc_spinner_item_name);
									label.setText(shenPiList.get(position)
											.getName());
									return convertView;
								}

								@Override
								public View getView(int position,
										View convertView, ViewGroup parent) {
									OpcEnum type = shenPiList.get(position);
									View view = getLayoutInflater().inflate(
											R.layout.opc_spinner_item_bg, null);
									TextView text = (TextView) view
											.findViewById(R.id.opc_spinner_item_bg_name);
									text.setText(type.getName());
									return view;
								}
							};
							spinner.setAdapter(adapter);

							if (shenPiList != null && shenPiList.size() > 0) {
								if (shenPiType != null) {
									for (OpcEnum oe : shenPiList) {
										if (oe.getId().equals(shenPiType)) {
											spinner.setSelection(shenPiList
													.indexOf(oe));
											break;
										}
									}
								} else {
									// With no draft type, the first entry becomes the default, so
									// a spinner the user never touches still gives a type id.
									shenPiType = shenPiList.get(0).getId();
								}
							}
						}
					}
				}, opcAplication, "com.dortalio.response.FindEnumResponse")
				.execute(request);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_one_button_back:
			this.finish();
			break;
		case R.id.top_one_button__ok:
			// Validation checks the content first and the approver second. The title, money and
			// type fields are not checked before sending.
			if (info.getText().toString().trim().equals("")) {
				ShenPiActivity.this.showToast("请输入内容");
			} else if (sp.selectContactsListZ == null
					|| sp.selectContactsListZ.size() == 0) {
				ShenPiActivity.this.showToast("必须选择审批人");
			} else {
				this.saveInfo();
			}
			break;
		case R.id.scsend_zend_zsRelativeLayout:
			// Main recipients are chosen on the person page at index 1. Cc goes to prepageNum
			// without animation.
			selectType = "主送";
			mPager.setCurrentItem(1);
			break;
		case R.id.scsend_zend_csRelativeLayout:
			selectType = "抄送";
			mPager.setCurrentItem(prepageNum, false);
			break;
		case R.id.scsend_zend_pointRelativeLayout:
			Intent intent = new Intent(this, PointListActivity.class);
			intent.putExtra("Activity", "ShenPiActivity");
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.sendmsg_item_del:
			// The delete button's tag is read as an Integer index into selectContactsList. The
			// contact is unchecked before removal so the picker page redraws it as unselected.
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

	private void saveInfo() {
		new FillDataAsyn("commit").execute();
	}

	/**
	 * 刷新抄送人列表
	 */
	public void updateSendListView() {
		// The header is added once, before setAdapter. Later calls only swap the list, because
		// calling addHeaderView again would add a second header.
		if (adapter == null) {
			adapter = new ZCSendAdapter(this, selectContactsList);
			zcsend_list.addHeaderView(header);
			zcsend_list.setAdapter(adapter);
		} else {
			adapter.setList(selectContactsList);
			adapter.notifyDataSetChanged();
		}
	}

	private void save() {
		// A fresh task id is made on every send. It is later passed on as DynamicId to the reply
		// screen.
		request.setTaskId(UUID.randomUUID().toString());
		new OpcLoadData<SaveResponse>(new LoadDataFromServer<SaveResponse>() {
			@Override
			public void before() {
				// This builds the workflow from the current selections. Cc entries come from
				// selectContactsList, and the receiver is the first main recipient.
				WorkFlow wf = new WorkFlow();
				List<EmployeeCc> employeeIds = new ArrayList<EmployeeCc>();
				for (Contracts contracts : selectContactsList) {
					employeeIds.add(new EmployeeCc(contracts.getId(),
							contracts.getName(), contracts.getMobilePhone()));
				}
				wf.setEmployeeCc(employeeIds);
				if (sp.selectContactsListZ.size() > 0) {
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
					// A result of "1" means the save succeeded. Setting isCommit stops onPause
					// from saving a draft, and the used draft is deleted off the UI thread.
					if (t.getResult().equals("1")) {
						isCommit = true;
						if (note != null) {
							new Thread() {
								public void run() {
									dao.delete(note);
								}
							}.start();
						}

						Intent intent;
						// doInBackground always sets typecode to "03", so in this flow the else
						// branch, DynamicReplyActivity, is the one taken.
						if ("02".equals(request.getTypecode())) {
							intent = new Intent(ShenPiActivity.this,
									DynamicReplyRenWuActivity.class);
						} else {
							intent = new Intent(ShenPiActivity.this,
									DynamicReplyActivity.class);
						}

						intent.putExtra("DynamicId", request.getTaskId());
						intent.putExtra("DynamicType", "审批");
						intent.putExtra("DynamicCode", request.getTypecode());
						String rcvId = request.getWorkflow().getRcvPsnId();
						// StatusCode is "01" only when the logged-in employee is the receiver, and
						// empty otherwise.
						intent.putExtra("StatusCode",
								Header.getInstance(opcAplication)
										.getEmployeeId().equals(rcvId) ? "01"
										: "");
						startActivity(intent);
						ShenPiActivity.this.finish();
					}
				}
			}
		}, opcAplication, "com.dortalio.response.SaveResponse").execute(request);
	}

	/**
	 * This stores data only when a draft note was loaded in getLocalInfo. With no note, the
	 * request that FillDataAsyn filled is not written anywhere.
	 */
	public void saveLocal() {
		if (note != null) {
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
						employeeIds.add(new EmployeeCc(contracts.getId(),
								contracts.getName(), contracts
										.getMobilePhone()));
					}
					wf.setEmployeeCc(employeeIds);
					// The workflow rebuilt here has no receiver id. The approver is kept on the
					// note as ZsrId and ZsrName instead.
					request.setWorkflow(wf);

					// The type name is stored beside type2Id, which doInBackground has already
					// set.
					request.setType2(shenPiTypeName);
					note.setDocType("03");
					note.setNoteSave(request);
					dao.saveOrUpdate(note);
				}
			}.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This also runs when PointListActivity or another screen covers this one, so a loaded
		// draft is refreshed at each pause until a commit succeeds.
		if (!isCommit) {
			new FillDataAsyn("save").execute();
		}
	}

	private class FillDataAsyn extends
			AsyncTask<Void, Void, SaveNoteRequest> {
		/**
		 * The value is "commit" for sending or "save" for the pause-time draft, and it chooses the
		 * dialog, photo encoding and follow-up call.
		 */
		String savetype;

		FillDataAsyn(String type) {
			savetype = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog appears only for a commit, so a background draft save shows
			// nothing.
			if (dialog != null && !dialog.isShowing()
					&& savetype.equals("commit")) {
				dialog.show();
			}
		}

		@Override
		protected SaveNoteRequest doInBackground(Void... params) {
			// With no restored draft, the first run creates the shared request, and later runs
			// reuse it.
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
			request.setNextPlan(shenPiTitle.getText().toString());
			request.setMoney(money.getText().toString());
			request.setType2Id(shenPiType);

			request.setPointId(pointId);
			request.setPointName(pointName);

			// Photos are encoded into the request only on commit, so drafts keep just the urls.
			// With no images, the images field is cleared to null.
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
					if (savetype.equals("commit")) {
						img.setPhoto(PictureUtil.bitmapToString2(url,
								opcAplication));
					}
					img.setPhotoDate(AllDate.get24DateTime());
					imageList.add(img);
				}
				request.setImages(imageList);
			} else {
				request.setImages(null);
			}

			request.setInfo(info.getText().toString());
			// Each run gives the request a new id, while the task id is set only in save.
			request.setId(UUID.randomUUID().toString());
			request.setMethorName("Save");
			request.setTypecode("03");
			return request;
		}

		@Override
		protected void onPostExecute(SaveNoteRequest result) {
			super.onPostExecute(result);
			if (savetype.equals("commit")) {
				ShenPiActivity.this.save();
			} else {
				ShenPiActivity.this.saveLocal();
			}
		}
	}
}
