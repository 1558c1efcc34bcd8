/*
 * Leave-request screen where the user picks an approver and copy recipients, chooses a leave type,
 * sets start and end dates and times, attaches up to four photos, and then either submits the
 * request or keeps it as a local draft. Three ViewPager pages hold the form, a person picker and
 * an organisation picker, and the pickers fill selection lists that the form reads. On start, a
 * draft of type "04" and the leave-type list load in parallel. Whichever of the two finishes
 * second selects the spinner entry matching leaveType. Submitting runs FillDataAsyn("commit") and
 * then save(); pausing before a successful submit runs FillDataAsyn("save") and then saveLocal().
 */
package com.dortalio.kqtong.message;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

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
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class SendLeaveActivity extends BaseActivityForSend {

	/**
	 * Created lazily by updateSendListView; while it is null the list has not yet been given its
	 * header, footer and adapter.
	 */
	ZCSendAdapter adapter;

	/**
	 * Leave types from the server; spinner positions index straight into this list, so it must be
	 * replaced together with the spinner adapter.
	 */
	List<OpcEnum> leaveList = new ArrayList<OpcEnum>();
	/**
	 * Default approver, read from login preferences and replaced by the draft's recipient when a
	 * draft has one.
	 */
	Contracts leader;
	EditText info, date, time, endDate, endTime;
	Button selectDate, selectTime, endSelectDate, endSelectTime;
	CheckBox zsCheckBox, csCheckBox;
	RelativeLayout zsRelativeLayout, csRelativeLayout;
	Spinner spinner;
	ListView zcsend_list;
	View page1, page2, page3, header, footer;
	LayoutInflater inflater;
	private List<View> listViews; // Tab页面列表
	/**
	 * Date and time captured in initData; month is stored 1-based, and mHour/mMinute are also
	 * overwritten by whichever time picker was set last.
	 */
	int year, mHour, mMinute, month, day;
	/**
	 * The id is sent with the request, while the name is only written into drafts.
	 */
	String leaveType, leaveTypeName;

	@Override
	public void findView() {

		setContentView(R.layout.activity_leave);
		mPager = (ViewPager) findViewById(R.id.office_viewPager);

		inflater = LayoutInflater.from(this);
		page1 = inflater.inflate(R.layout.office_send_leave_page1, null);
		sp = new SelectLinkPersonPage(this, "Leave");
		sp2 = new SelectLinkOrgPage(this, "Leave");
		page2 = sp.getView();
		page3 = sp2.getView();
		listViews = new ArrayList<View>();

		// Page order matters: index 0 is the form, 1 the person picker and 2 the organisation
		// picker, and onClick jumps to index 1 for the approver.
		listViews.add(page1);
		listViews.add(page2);
		listViews.add(page3);
		// The form fields sit in a ListView header and the notification checkboxes in its footer,
		// so they scroll with the copy-recipient rows between them.
		header = inflater.inflate(R.layout.office_sennd_leave_header, null);

		footer = inflater.inflate(R.layout.office_sennd_leave_footer, null);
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

		zsNameTextView = (TextView) header.findViewById(R.id.zcsend_zsend_tv);
		zsCheckBox = (CheckBox) footer.findViewById(R.id.send_notification_zs);
		csCheckBox = (CheckBox) footer.findViewById(R.id.send_notification_cs);
		spinner = (Spinner) header.findViewById(R.id.office_note_add_spinner);
		date = (EditText) header.findViewById(R.id.leave_showdate);
		time = (EditText) header.findViewById(R.id.leave_showtime);
		selectDate = (Button) header.findViewById(R.id.leave_pickdate);
		selectTime = (Button) header.findViewById(R.id.leave_picktime);

		endDate = (EditText) header.findViewById(R.id.leave_endshowdate);
		endTime = (EditText) header.findViewById(R.id.leave_endshowtime);

		endSelectDate = (Button) header.findViewById(R.id.leave_endpickdate);
		endSelectTime = (Button) header.findViewById(R.id.leave_endpicktime);

		send.setText("发送");
		// The base setup runs only after every view above has been bound.
		super.findView();
		SharedPreferences pre = this.getSharedPreferences("loginvalue",
				MODE_PRIVATE);
		leader = new Contracts();
		leader.setId(pre.getString("LeaderId", ""));
		leader.setName(pre.getString("LeaderName", ""));
		// An empty stored id means no default approver; otherwise the leader becomes the only
		// entry of the approver list and its name is shown.
		if (!leader.getId().equals("")) {
			sp.selectContactsListZ.add(leader);
			zsNameTextView.setText(sp.selectContactsListZ.get(0).getName());
		}

	}

	@Override
	public void setListenner() {
		super.setListenner();
		addImage.setOnClickListener(this);
		selectDate.setOnClickListener(this);
		selectTime.setOnClickListener(this);
		endSelectDate.setOnClickListener(this);
		endSelectTime.setOnClickListener(this);
		date.setOnClickListener(this);
		time.setOnClickListener(this);
		endDate.setOnClickListener(this);
		endTime.setOnClickListener(this);
		// Both id and name are taken by position from leaveList, so the list and the spinner
		// adapter must stay in step.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				leaveType = leaveList.get(position).getId();
				leaveTypeName = leaveList.get(position).getName();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		csRelativeLayout.setOnClickListener(this);
		zsRelativeLayout.setOnClickListener(this);
		send.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("请假申请");
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar months are 0-based: March comes back as 2 and is stored as 3, and the date
		// pickers subtract one again.
		month = month + 1;
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		// Written without zero padding, e.g. the seventh of March becomes "...-3-7".
		date.setText(new StringBuilder().append(year).append("-").append(month)
				.append("-").append(day));

		// 结束日期默认为次日
		c.add(Calendar.DAY_OF_MONTH, 1);
		// Calendar.add rolls month and year over, so the last day of December becomes January 1 of
		// the next year.
		endDate.setText(new StringBuilder().append(c.get(Calendar.YEAR)).append("-")
				.append(c.get(Calendar.MONTH) + 1).append("-")
				.append(c.get(Calendar.DAY_OF_MONTH)));
		// Binds header, footer and adapter before the async loads below can refill the list.
		updateSendListView();
		// 获取本地信息
		getLocalInfo();
		// 获取类型
		getEnumList();
	}

	/**
	 * 获取本地保存的信息
	 */
	private void getLocalInfo() {
		// Reads the draft from the local database on a background thread and refills the form on
		// the UI thread; the progress dialog is created only if none exists yet.
		new AsyncTask<Void, Void, Note>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog == null) {
					dialog = new ProgressDialog(SendLeaveActivity.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();
			}

			@Override
			protected Note doInBackground(Void... params) {
				// The DAO is created lazily and kept for saveLocal and for deleting the draft
				// after a submit.
				if (dao == null)
					dao = new OADao(opcAplication);
				return dao.findNoteByType("04");

			}

			@Override
			protected void onPostExecute(Note result) {
				super.onPostExecute(result);
				note = result;
				// With no draft, only the dialog is closed and the preference-based approver
				// stays.
				if (note == null) {
					if (!isFinishing())
						if (dialog.isShowing())
							dialog.dismiss();
					return;
				}
				if (note.getZsrId() != null) {
					leader = new Contracts();
					leader.setId(note.getZsrId());
					leader.setName(note.getZsrName());
					// Clearing first keeps exactly one approver: the draft's recipient replaces
					// the default.
					sp.selectContactsListZ.clear();
					sp.selectContactsListZ.add(leader);
					zsNameTextView
							.setText(sp.selectContactsListZ.get(0).getName());
				}
				// The saved SaveNoteRequest becomes request, which FillDataAsyn later reuses
				// instead of creating a new one.
				request = note.getNoteSave();
				if (request != null) {
					info.setText(request.getInfo());
					date.setText(note.getLeaveStartDate());
					time.setText(note.getLeaveStartTime());
					endDate.setText(note.getLeaveEndDate());
					endTime.setText(note.getLeaveEndTime());
					leaveType = request.getType2Id();
					// Matches only if the leave types have already arrived; otherwise getEnumList
					// applies leaveType when its list comes in.
					if (leaveList != null && leaveList.size() > 0
							&& leaveType != null) {

						for (OpcEnum oe : leaveList) {
							if (oe.getId().equals(leaveType)) {
								spinner.setSelection(leaveList.indexOf(oe));
								break;
							}
						}
					}
					WorkFlow wf = request.getWorkflow();
					if (wf != null) {
						List<EmployeeCc> list = wf.getEmployeeCc();
						if (list != null)

							for (EmployeeCc cc : list) {
								// An entry carries an employee id or, for an organisation, an org
								// id; the employee id wins when both are set.
								String s = cc.getEmployeeId() == null ? cc
										.getOrgId() : cc.getEmployeeId();
								selectContactsList.add(new Contracts(s, cc
										.getEmployeeName(), cc.getTel()));
							}

					}
					List<Image> imageList = request.getImages();
					if (imageList != null)
						for (Image i : imageList)
							makeCurrentPhoto(i.getUrl());

				}
				if (!isFinishing())
					if (dialog.isShowing())
						dialog.dismiss();
				// Refreshes the copy-recipient rows with any entries just restored.
				updateSendListView();

			}

		}.execute();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_one_button__ok:
			if (sp.selectContactsListZ == null
					|| sp.selectContactsListZ.size() == 0) {
				showToast("必须选择审批人");
				return;
			}

			// Start and end are built as "date time" strings; submission is refused when
			// AllDate.compare_date_ymd returns "0" for the pair.
			String start = new StringBuilder().append(date.getText().toString())
					.append(" ").append(time.getText().toString()).toString();
			String end = new StringBuilder()
					.append(endDate.getText().toString()).append(" ")
					.append(endTime.getText().toString()).toString();
			if ("0".equals(AllDate.compare_date_ymd(start, end))) {
				showToast("开始不能大于结束");
				return;
			}
			// Reached only with an approver chosen and the date check passed.
			saveInfo();
			break;
		case R.id.top_one_button_back:
			finish();
			break;
		case R.id.scsend_zend_csRelativeLayout:
			// The copy-recipient row opens the page at prepageNum without animation, while the
			// approver row below jumps to page 1.
			selectType = "抄送";

			mPager.setCurrentItem(prepageNum, false);
			break;
		case R.id.office_note_add_image_add:
			// At four attached images the picker dialog is not opened.
			if (imageCount == 4) {
				showToast("不能超过4张图片");
			} else
				createDialog();
			break;
		case R.id.scsend_zend_zsRelativeLayout:
			selectType = "主送";
			mPager.setCurrentItem(1);

			break;
		case R.id.sendmsg_item_del:
			// Each delete button's tag holds its row index in selectContactsList; the contact is
			// unchecked before removal and the person page's gallery and list are refreshed so
			// they drop it too.
			int i = (Integer) v.getTag();
			Contracts c = selectContactsList.get(i);
			c.setCheck(false);
			selectContactsList.remove(c);
			updateSendListView();
			sp.updateGalleyView();
			sp.updateListView();

			break;
		case R.id.leave_pickdate:
		case R.id.leave_showdate:
			// Dialog ids are 0 start date, 1 start time, 2 end date, 3 end time; the button and
			// the text field open the same picker.
			showDialog(0);
			break;
		case R.id.leave_picktime:
		case R.id.leave_showtime:
			showDialog(1);
			break;
		case R.id.leave_endpickdate:
		case R.id.leave_endshowdate:
			showDialog(2);
			break;
		case R.id.leave_endpicktime:
		case R.id.leave_endshowtime:
			showDialog(3);
			break;
		}

	}

	private void saveInfo() {
		// Builds the request off the UI thread; FillDataAsyn.onPostExecute then calls save().
		new FillDataAsyn("commit").execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取类型
	 */
	public void getEnumList() {
		// Asks the enum service for all values of the leave-type code.
		FindEnumRequest request = new FindEnumRequest();
		request.setTypeCode("LeaveType");
		request.setMethorName("FindAll");
		request.setServerName("enumserver");

		new OpcLoadData<FindEnumResponse>(
				new LoadDataFromServer<FindEnumResponse>() {

					@Override
					public void before() {
						if (dialog == null) {
							dialog = new ProgressDialog(SendLeaveActivity.this);
							dialog.setMessage("请稍等...");
						}
						// The dialog may already be up from getLocalInfo, so it is shown only when
						// not visible.
						if (dialog.isShowing() == false)
							dialog.show();
					}

					@Override
					public void after(FindEnumResponse t) {

						if (dialog.isShowing())
							dialog.dismiss();

						// A null response leaves the spinner empty and leaveType unchanged.
						if (t != null) {
							leaveList = t.getResult();

							// getView builds a fresh view for the closed spinner each time, while
							// getDropDownView reuses convertView for the open list.
							ArrayAdapter adapter = new ArrayAdapter(
									opcAplication, R.layout.opc_spinner_item_bg,
									leaveList) {

								@Override
								public View getDropDownView(int position,
										View convertView, ViewGroup parent) {
									if (convertView == null) {
										convertView = getLayoutInflater()
												.inflate(
														R.layout.opc_spinner_item,
														null);
									}

									TextView label = (TextView) convertView
											.findViewById(R.id.opc_spinner_item_name);

									label.setText(leaveList.get(position)
											.getName());
									return convertView;
								}

								@Override
								public View getView(int position,
										View convertView, ViewGroup parent) {

									OpcEnum type = leaveList.get(position);
									View view = getLayoutInflater().inflate(
											R.layout.opc_spinner_item_bg, null);
									TextView text = (TextView) view
											.findViewById(R.id.opc_spinner_item_bg_name);
									text.setText(type.getName());
									return view;
								}
							};

							spinner.setAdapter(adapter);
							// A draft's leaveType is matched by id; with none, the first type
							// becomes the default, so a type is sent even if the spinner is never
							// touched.
							if (leaveList != null && leaveList.size() > 0) {

								if (leaveType != null) {

									for (OpcEnum oe : leaveList) {
										if (oe.getId().equals(leaveType)) {
											spinner.setSelection(leaveList
													.indexOf(oe));
											break;
										}
									}
								} else
									leaveType = leaveList.get(0).getId();

							}
						}
					}
				}, opcAplication, "com.dortalio.response.FindEnumResponse")
				.execute(request);
	}

	/**
	 * Activity keeps each created dialog by id, so each picker is built once with the values
	 * current then; both date pickers start at the date from initData.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 0)
			return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// monthOfYear is 0-based and is shifted by one to match the text format used
					// in initData.
					date.setText(new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth));
				}
			}, year, month - 1, day);
		else if (id == 1)
			return new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
					mHour = hourOfDay;
					mMinute = minute;
					// Minutes are padded to two digits but hours are not: 9 and 5 give "9:05", 14
					// and 30 give "14:30".
					time.setText(new StringBuilder()
							.append(mHour)
							.append(":")
							.append(
									mMinute < 10 ? "0" + mMinute
											: mMinute));
				}
			}, mHour, mMinute, true);
		else if (id == 2)
			return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
					endDate.setText(new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth));
				}
			}, year, month - 1, day);
		else
			return new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
					mHour = hourOfDay;
					mMinute = minute;
					// Same H:mm form for the end time, sharing mHour and mMinute with the start
					// picker.
					endTime.setText(new StringBuilder()
							.append(mHour)
							.append(":")
							.append(
									mMinute < 10 ? "0" + mMinute
											: mMinute));
				}
			}, mHour, mMinute, true);
	}

	/**
	 * The first call attaches header, footer and adapter once, adding header and footer before
	 * setAdapter as older ListView versions require; later calls only pass the current list and
	 * redraw.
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

	/**
	 * 提交到服务器
	 */
	private void save() {
		// A fresh task id for each submit; it is also handed to the next screen as DynamicId.
		request.setTaskId(UUID.randomUUID().toString());
		new OpcLoadData<SaveResponse>(new LoadDataFromServer<SaveResponse>() {
			@Override
			public void before() {
				if (dialog == null) {
					dialog = new ProgressDialog(SendLeaveActivity.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();

				// The workflow is rebuilt from the current selections just before sending,
				// replacing any restored from the draft.
				WorkFlow wf = new WorkFlow();
				List<EmployeeCc> employeeIds = new ArrayList<EmployeeCc>();
				for (Contracts contracts : selectContactsList) {

					employeeIds
							.add(new EmployeeCc(contracts.getId(), contracts
									.getName(), contracts.getMobilePhone()));
				}
				wf.setEmployeeCc(employeeIds);
				// Notification flags are set to "1" only when checked and are otherwise left
				// unset.
				if (zsCheckBox.isChecked()) {
					wf.setIsMsgRcv("1");
				}
				if (csCheckBox.isChecked())
					wf.setIsMsgCc("1");
				// Only the first approver is sent as the receiving person.
				if (sp.selectContactsListZ.size() > 0) {
					wf.setRcvPsnId(sp.selectContactsListZ.get(0).getId());
				}
				request.setWorkflow(wf);
			}

			@Override
			public void after(SaveResponse t) {
				if (dialog.isShowing())
					dialog.dismiss();
				if (t != null) {
					// Success is a result of "1"; a null response or any other result keeps the
					// screen open.
					if (t.getResult().equals("1")) {
						// isCommit stops onPause from writing a new draft when finish() runs.
						isCommit = true;
						if (note != null) {
							// The submitted draft is deleted on a background thread.
							new Thread() {
								@Override
								public void run() {
									dao.delete(note);
								}
							}.start();
						}
						Intent intent;
						if ("02".equals(request.getTypecode())) {
							intent = new Intent(SendLeaveActivity.this,
									DynamicReplyRenWuActivity.class);
						} else {
							intent = new Intent(SendLeaveActivity.this,
									DynamicReplyActivity.class);
						}
						intent.putExtra("DynamicId", request.getTaskId());
						intent.putExtra("DynamicType", "请假");
						intent.putExtra("DynamicCode", request.getTypecode());
						String rcvId = request.getWorkflow().getRcvPsnId();
						// StatusCode is "01" when the logged-in employee is the approver,
						// otherwise empty.
						intent.putExtra("StatusCode", Header.getInstance(
								opcAplication).getEmployeeId()
								.equals(rcvId) ? "01" : "");
						startActivity(intent);
						finish();

					}
				}
			}
		}, opcAplication, "com.dortalio.response.SaveResponse").execute(request);
	}

	/**
	 * 保存本地
	 */
	public void saveLocal() {
		// note is the draft loaded in getLocalInfo, or the one BaseActivityForSend.onPause made.
		if (note != null) {
			// The database write runs on a plain thread; with no note nothing is stored.
			new Thread() {
				@Override
				public void run() {
					// All fields come from request, which FillDataAsyn has just built; the
					// approver fields are kept as they were when none is chosen.
					note.setInfo(request.getInfo());
					if (sp.selectContactsListZ.size() > 0) {
						note.setZsrId(sp.selectContactsListZ.get(0).getId());
						note.setZsrName(sp.selectContactsListZ.get(0).getName());
					}
					WorkFlow wf = new WorkFlow();
					List<EmployeeCc> employeeIds = new ArrayList<EmployeeCc>();
					for (Contracts contracts : selectContactsList) {

						employeeIds
								.add(new EmployeeCc(contracts.getId(),
										contracts.getName(), contracts
												.getMobilePhone()));
					}
					wf.setEmployeeCc(employeeIds);
					request.setWorkflow(wf);
					// The draft keeps the type name and the four date and time strings separately
					// so getLocalInfo can refill each field.
					request.setType2(leaveTypeName);
					note.setDocType("04");
					note.setNoteSave(request);
					note.setLeaveStartDate(date.getText().toString());
					note.setLeaveStartTime(time.getText().toString());
					note.setLeaveEndDate(endDate.getText().toString());
					note.setLeaveEndTime(endTime.getText().toString());
					dao.saveOrUpdate(note);
				}
			}.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Every pause before a successful submit saves the form as a draft.
		if (!isCommit)
			new FillDataAsyn("save").execute();

	}

	/**
	 * 填充数据
	 */
	private class FillDataAsyn extends AsyncTask<Void, Void, SaveNoteRequest> {
		/**
		 * Either "commit" or "save"; it decides whether progress shows, whether photos are
		 * encoded, and which step follows.
		 */
		String savetype;

		FillDataAsyn(String type) {
			savetype = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Progress shows only for a commit, and only if a dialog was already created.
			if (dialog != null && !dialog.isShowing()) {
				if (savetype.equals("commit"))
					dialog.show();
			}

		}

		@Override
		protected SaveNoteRequest doInBackground(Void... params) {
			// Reuses the request restored from a draft, so fields not set below carry over.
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
			// DocDate2 holds the end and DocDate the start, each as "date time".
			request.setDocDate2(new StringBuilder(endDate.getText().toString())
					.append(" ").append(endTime.getText().toString())
					.toString());
			request.setDocDate(new StringBuilder().append(date.getText().toString()).append(" ").append(time.getText()
					.toString())
					.toString());
			request.setType2Id(leaveType);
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
					// Photo data is encoded only for a submit; drafts keep just the URL.
					if (savetype.equals("commit"))
						img.setPhoto(PictureUtil.bitmapToString2(url,opcAplication));
					img.setPhotoDate(AllDate.get24DateTime());
					imageList.add(img);
				}

				request.setImages(imageList);
			} else {
				// Clearing images when none are attached drops any list left on a reused request.
				request.setImages(null);
			}
			request.setInfo(info.getText().toString());
			// A new id on every fill, so each submit or draft save carries its own request id.
			request.setId(UUID.randomUUID().toString());
			request.setMethorName("Save");
			request.setTypecode("04");
			return request;
		}

		@Override
		protected void onPostExecute(SaveNoteRequest result) {
			super.onPostExecute(result);
			// A commit sends the request to the server; a save writes the local draft.
			if (savetype.equals("commit"))
				save();
			else
				saveLocal();
		}
	}

}
