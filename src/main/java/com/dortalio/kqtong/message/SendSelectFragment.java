/*
 * Second page of a task-sending screen: the user picks one main recipient and any number of copy
 * recipients from a paged, searchable contact list, then the form built on the activity's first
 * fragment is saved together with those recipients. A ViewFlipper switches between the summary
 * page and the picker. selectType decides whether picker taps edit selectContactsListZ (one
 * person) or selectContactsList (many). Contacts arrive page by page into contactsList, and
 * updateListView re-marks them from the two selection lists before grouping them by organisation.
 * save() gathers the form in an AsyncTask and sends it with a workflow describing the recipients;
 * on success it pushes notifications and opens the reply screen.
 */
package com.dortalio.kqtong.message;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dortalio.entity.EmployeeCc;
import com.dortalio.entity.Flex;
import com.dortalio.entity.Header;
import com.dortalio.entity.JGRequest;
import com.dortalio.entity.SelectContact;
import com.dortalio.entity.WorkFlow;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.kqtong.message.adapter.LinkmanAdapter;
import com.dortalio.kqtong.message.adapter.SelectedAdapter;
import com.dortalio.kqtong.message.adapter.ZCSendAdapter;
import com.dortalio.myview.SecnodProjectView;
import com.dortalio.myview.XExtendableListView;
import com.dortalio.pojo.Contracts;
import com.dortalio.pojo.Image;
import com.dortalio.request.FindAllContacts;
import com.dortalio.request.SaveNoteRequest;
import com.dortalio.response.FindAllContactsResponse;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.JGSend;
import com.dortalio.util.PictureUtil;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SendSelectFragment extends Fragment implements LoadDataFromServer,
		View.OnClickListener {
	/**
	 * Cast from getActivity() in onCreateView; save() reads the form fragment and layout id
	 * through it, so the host must be a SendMainRenwuActivity.
	 */
	SendMainRenwuActivity activity;
	String activityName;
	/**
	 * One progress dialog shared by contact loading and saving, created lazily by whichever runs
	 * first.
	 */
	ProgressDialog dialog;
	LinkmanAdapter linkmanAdapter;
	SelectedAdapter galleryAdapter;
	ZCSendAdapter adapter;
	Gallery gallery;
	ListView zcsend_list;// 人员列表
	Button zcsend_btn_return;// 返回
	XExtendableListView seclectLinkmanlist;// 人员列表
	EditText seclectLinkmanedit;// 人员搜索框
	Button linkman_search, linkman_complete;// 搜索
	Button zcsend_csend_btn;// 抄送人
	Button scsend_zsend_btn;// 主送人
	Button zcsend_button_next;// 下一步
	Button scsend_sms_cs;// 短信
	Button scsend_sms_zs;
	Button scsend_msg_cs;// 信息
	Button scsend_msg_zs;
	CheckBox scsend_sms_csckb;// 短信状态
	CheckBox scsend_sms_zsckb;
	CheckBox scsend_msg_csckb;// 信息状态
	CheckBox scsend_msg_zsckb;
	RelativeLayout zsRelativeLayout;
	OPCAplication opcAplication;
	TextView zcsend_zsend_tv;
	TextView zcsend_text;
	// 第一个页面的控件
	ViewFlipper flipper;

	/**
	 * True until a picker is first opened; only that first opening loads a page.
	 */
	boolean isFirstSelect = true;// 是否为第一次选择收件人
	/**
	 * Count of contact pages loaded so far; requests ask for pageIndex + 1, so the first request
	 * asks for page "1".
	 */
	int pageIndex = 0;
	/**
	 * Makes the progress dialog show only for the first load after creation or after a new search,
	 * not for each load-more.
	 */
	boolean isFirst = true;

	List<Contracts> contactsList = new ArrayList<Contracts>();// 通讯录人员列表

	List<Contracts> selectContactsList = new ArrayList<Contracts>();// 通讯录选中人员列表
	/**
	 * Holds at most one entry after onePersonSelect, which clears it before adding.
	 */
	List<Contracts> selectContactsListZ = new ArrayList<Contracts>();// 通讯录选中人员列表（主发）
	/**
	 * Either "主送" (main) or "抄送" (copy); set by the two picker buttons and read by the gallery,
	 * the contact adapter and item taps.
	 */
	String selectType = "主送";// 可以是抄送或者主送
	String title = "发任务";
	/**
	 * Title saved while the picker shows "选择联系人", restored when the picker closes.
	 */
	String oldtitle = "";

	/**
	 * Rebuilt by makeGroup from contactsList each time the contact list view updates.
	 */
	List<SelectContact> groupList = new ArrayList<SelectContact>();// 分组列表

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_zcsend, null);

		zcsend_button_next = (Button) view
				.findViewById(R.id.zcsend_button_next);
		zcsend_btn_return = (Button) view.findViewById(R.id.zcsend_btn_return);
		zcsend_list = (ListView) view.findViewById(R.id.zcsend_list);
		flipper = (ViewFlipper) view
				.findViewById(R.id.select_linkman_ViewFlipper);// 翻转变量
		gallery = (Gallery) view.findViewById(R.id.select_linkman_grid);// 已选人员
		linkman_complete = (Button) view.findViewById(R.id.linkman_complete);// 选择完成
		seclectLinkmanlist = (XExtendableListView) view
				.findViewById(R.id.selectlinkman_list);// 选人列表

		linkman_search = (Button) view.findViewById(R.id.seclectlinkman_search);// 查询
		seclectLinkmanedit = (EditText) view
				.findViewById(R.id.seclectlinkman_edit);// 输入框

		zcsend_csend_btn = (Button) view.findViewById(R.id.zcsend_csend_btn);// 抄送按钮
		scsend_zsend_btn = (Button) view.findViewById(R.id.scsend_zsend_btn);// 主送按钮
		zcsend_zsend_tv = (TextView) view.findViewById(R.id.zcsend_zsend_tv);// 主题上面的显示文字
		zcsend_text = (TextView) view.findViewById(R.id.zcsend_text);// 显示在主题上的文字

		scsend_sms_csckb = (CheckBox) view.findViewById(R.id.scsend_sms_csckb);// 短信抄送键
		scsend_sms_zsckb = (CheckBox) view.findViewById(R.id.scsend_sms_zsckb);// 短信主送键

		scsend_sms_cs = (Button) view.findViewById(R.id.scsend_sms_cs);// 短信抄送文字
		scsend_sms_zs = (Button) view.findViewById(R.id.scsend_sms_zs);

		scsend_msg_csckb = (CheckBox) view.findViewById(R.id.scsend_msg_csckb);
		scsend_msg_zsckb = (CheckBox) view.findViewById(R.id.scsend_msg_zsckb);

		scsend_msg_cs = (Button) view.findViewById(R.id.scsend_msg_cs);
		scsend_msg_zs = (Button) view.findViewById(R.id.scsend_msg_zs);

		zsRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.scsend_zend_zsRelativeLayout);

		seclectLinkmanlist.setPullRefreshEnable(false);

		// The activity and application must be set before getList(), which passes opcAplication to
		// the loader and builds the dialog from activity.
		activity = (SendMainRenwuActivity) getActivity();
		opcAplication = (OPCAplication) activity.getApplication();
		// Loads the first contact page at once, which also shows the dialog because isFirst starts
		// true.
		getList();

		setListenner();

		return view;
	}

	public void setListenner() {// 监听
		seclectLinkmanlist.setXListViewListener(new XExtendableListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Scrolling to the end asks for the next page with the current search text.
				getList();
			}
		});
		linkman_search.setOnClickListener(this);
		linkman_complete.setOnClickListener(this);

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Tapping a chip deselects that person from the list the gallery is showing; for
				// the main list the single entry is dropped and its contact's main flag cleared.
				if (selectType.equals("主送")) {// 选择主送人员
					Contracts c = selectContactsListZ.get(arg2);
					selectContactsListZ.clear();
					for (Contracts cc : contactsList) {
						if (cc.getId().equals(c.getId())) {
							cc.setCheckZ(false);
							break;
						}
					}
				} else {// 选择抄送人员
					// The copy entry is read before removal so its id can clear the matching
					// contact's flag; only the first match is cleared.
					Contracts c = selectContactsList.get(arg2);
					for (Contracts cc : contactsList) {
						if (cc.getId().equals(c.getId())) {
							cc.setCheck(false);
							break;
						}
					}
					selectContactsList.remove(arg2);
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				adapter.notifyDataSetChanged();
			}
		});

	}

	protected void getList() {
		FindAllContacts request = new FindAllContacts();
		// The int addition runs before string concatenation, so pageIndex 2 sends "3".
		request.setPageIndex(pageIndex + 1 + "");
		request.setPageSize("20");
		request.setSearchText(seclectLinkmanedit.getText().toString().trim());
		request.setServerName("employeeserver");
		request.setMethorName("FindAll");
		new OpcLoadData<FindAllContactsResponse>(
				new LoadDataFromServer<FindAllContactsResponse>() {

					@Override
					public void before() {
						if (dialog == null) {
							dialog = new ProgressDialog(activity);
							dialog.setMessage("请稍等...");
						}
						if (isFirst) {
							dialog.show();
							isFirst = false;
						}
					}

					@Override
					public void after(FindAllContactsResponse t) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						if (t != null) {
							FindAllContactsResponse response = t;
							ArrayList<Contracts> list = response.getResult();
							// pageIndex advances only on a non-empty page, so an empty result
							// leaves it unchanged and the next load-more asks for the same page
							// again.
							if (list != null && list.size() > 0) {
								contactsList.addAll(list);
								pageIndex++;
								updateListView();
							}
						}
					}
				}, opcAplication, "com.dortalio.response.FindAllContactsResponse")
				.execute(request);
	}

	// 点击监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Rows with this id carry their Contracts as the view tag; the current selectType decides
		// single or multi selection.
		case R.id.linkman_item_linear:// 获得子项的时候
			if (selectType.equals("主送"))
				onePersonSelect(v);
			else
				morePersonSelect(v);
			updateListView();
			updateGalleyView();
			updateSendListView();
			break;

		case R.id.linkman_btn_return:// 联系人页面返回
		// Return and complete act the same: restore the title, flip back to the summary page and
		// show the main recipient's name, or blank when none is chosen.
		case R.id.linkman_complete:// 联系人页面完成

			title = oldtitle;
			zcsend_text.setText(title);// 主题上的文字
			flipper.showPrevious();
			zcsend_button_next.setVisibility(View.VISIBLE);
			if (selectContactsListZ.size() > 0)
				zcsend_zsend_tv.setText(selectContactsListZ.get(0).getName());
			else
				zcsend_zsend_tv.setText("");
			updateSendListView();
			break;

		case R.id.seclectlinkman_search:// 搜索联系人
			// A new search restarts paging from page 1 with an empty list and shows the dialog
			// again.
			isFirst = true;
			pageIndex = 0;
			contactsList.clear();
			getList();
			break;

		case R.id.zcsend_button_next:
			save();
			break;

		case R.id.scsend_zsend_btn:// 点击选择主送人员
			selectType = "主送";
			// The current title is kept in oldtitle so closing the picker can restore it.
			oldtitle = title;
			title = "选择联系人";
			zcsend_text.setText(title);// 主题上的文字
			flipper.showNext();
			updateGalleyView();
			updateListView();
			updateSendListView();
			// The next button stays hidden while the picker is shown and is made visible again by
			// return or complete.
			zcsend_button_next.setVisibility(View.GONE);
			// Later openings reuse contactsList instead of loading again.
			if (isFirstSelect)
				getList();
			isFirstSelect = false;

			break;

		case R.id.zcsend_csend_btn:// 点击选择抄送人员
			// Same as the main branch but for copy recipients; here getList() runs before the
			// views refresh.
			selectType = "抄送";
			oldtitle = title;
			title = "选择联系人";
			zcsend_text.setText(title);// 主题上的文字
			flipper.showNext();
			zcsend_button_next.setVisibility(View.GONE);
			if (isFirstSelect)
				getList();
			isFirstSelect = false;
			updateGalleyView();
			updateListView();
			updateSendListView();
			break;

		case R.id.scsend_msg_zs:
			// Each label button inverts its checkbox, so tapping the text has the same effect as
			// tapping the box.
			if (scsend_msg_zsckb.isChecked())
				scsend_msg_zsckb.setChecked(false);
			else
				scsend_msg_zsckb.setChecked(true);
			break;
		case R.id.scsend_sms_zs:
			if (scsend_sms_zsckb.isChecked())
				scsend_sms_zsckb.setChecked(false);
			else
				scsend_sms_zsckb.setChecked(true);
			break;
		case R.id.scsend_msg_cs:
			if (scsend_msg_csckb.isChecked())
				scsend_msg_csckb.setChecked(false);
			else
				scsend_msg_csckb.setChecked(true);
			break;
		case R.id.scsend_sms_cs:
			if (scsend_sms_csckb.isChecked())
				scsend_sms_csckb.setChecked(false);
			else
				scsend_sms_csckb.setChecked(true);
			break;
		case R.id.sendmsg_item_del:
			// The delete button's tag is the row's index into selectContactsList; the flag is
			// cleared on the selected entry and on every same-id contact in contactsList, since
			// these can be separate objects.
			int index = (Integer) v.getTag();
			Contracts c = selectContactsList.get(index);
			c.setCheck(false);
			for (Contracts cc : contactsList) {
				if (cc.getId().equals(c.getId()))
					cc.setCheck(false);
			}
			selectContactsList.remove(c);
			updateSendListView();
			break;
		}

	}

	/**
	 * Same dialog logic as the callback built in getList(), for loads that use the fragment itself
	 * as the listener.
	 */
	public void before() {
		if (dialog == null) {
			dialog = new ProgressDialog(activity);
			dialog.setMessage("请稍等...");
		}
		if (isFirst) {
			dialog.show();
			isFirst = false;
		}
	}

	public void after(Object t) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (t != null) {
			// The result is treated as a contact page; a non-empty page is appended and counted,
			// and the list is redrawn even when the page is empty.
			FindAllContactsResponse response = (FindAllContactsResponse) t;
			ArrayList<Contracts> list = response.getResult();
			if (list != null && list.size() > 0) {
				contactsList.addAll(list);
				pageIndex++;
			}
			updateListView();
		}
	}

	/**
	 * Runs in two stages: an AsyncTask turns the form rows into a SaveNoteRequest, then
	 * OpcLoadData sends it with the recipients attached in its before() callback.
	 */
	private void save() {
		new AsyncTask<Void, Void, SaveNoteRequest>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog == null) {
					dialog = new ProgressDialog(activity);
					dialog.setMessage("请稍等...");
				}

				// Shown on every save, unlike contact loading, and dismissed only when the save
				// response arrives.
				dialog.show();

			}

			@Override
			protected SaveNoteRequest doInBackground(Void... params) {
				SaveNoteRequest request = new SaveNoteRequest();
				// Each child of the first fragment's form layout is cast to SecnodProjectView and
				// yields one Flex, in layout order.
				SendRenwuFormFragment fisrtFragment = activity.fisrtFragment;
				LinearLayout linearLayout = fisrtFragment.activity_form_LinearLayout;
				int count = linearLayout.getChildCount();
				List<Flex> flexs = new ArrayList<Flex>();
				for (int i = 0; i < count; i++) {
					SecnodProjectView flexView = (SecnodProjectView) linearLayout
							.getChildAt(i);
					Flex flex = new Flex();
					flexs.add(flex);
					flex.setCode(flexView.getCode());
					String model = flexView.getInputModel();
					flex.setInputMode(model);
					// For mode "001", the first checkbox gives "1", the second gives "0", and
					// neither gives an empty value.
					if ("001".equals(model)) {// 1或0
						if (flexView.getCheckBox().isChecked()) {
							flex.setValue("1");
						} else if (flexView.getCheckBoxNot().isChecked()) {
							flex.setValue("0");
						} else {
							flex.setValue("");
						}
					} else if ("005".equals(model) || "006".equals(model)
							|| "007".equals(model)) {// 下拉缺省带id 单选只记录id
						// 多选 id1,id2,id3
						flex.setValue(flexView.getIdValue());
					} else if ("004".equals(model)) {// 文本或数字
						EditText text = flexView.getEdit();
						// A system field ("1") fills the request's own info or date field instead;
						// its Flex is still added, but without a value.
						if ("1".equals(flexView.getIsSys())) {
							request.setInfo(text.getText().toString());
						} else {
							if (text != null) {
								flex.setValue(text.getText().toString());
							}
						}

					} else if ("008".equals(model)) {// 日期
						EditText text = flexView.getEdit();
						if ("1".equals(flexView.getIsSys())) {
							request.setDocDate(text.getText().toString());
						} else {
							if (text != null) {
								flex.setValue(text.getText().toString());
							}
						}
					} else if ("020".equals(model)) {// 图片
						// Each image path becomes its own Image with a fresh UUID, the
						// application's current location fields, the encoded picture and the
						// current time.
						List<String> imgUrl = flexView.getImgUrl();
						ArrayList<Image> imageList = new ArrayList<Image>();
						for (String url : imgUrl) {
							Image img = new Image();
							img.setAddress(opcAplication.address);
							img.setCity(opcAplication.city);
							img.setCounty(opcAplication.district);
							img.setProvince(opcAplication.province);
							img.setlAT(opcAplication.latitudeStr);
							img.setlON(opcAplication.longitudeStr);
							img.setId(UUID.randomUUID().toString());
							img.setPhoto(PictureUtil.bitmapToString2(url,
									opcAplication));
							img.setPhotoDate(AllDate.get24DateTime());
							imageList.add(img);
						}
						flex.setImages(imageList);
					} else {
						// Any other mode stores the edit text when the row has one.
						EditText text = flexView.getEdit();
						if (text != null) {
							flex.setValue(text.getText().toString());
						}
					}
				}
				request.setServerName("workrepserver");
				request.setId(UUID.randomUUID().toString());
				request.setMethorName("Save");
				// Type code "02" later decides which reply screen opens.
				request.setTypecode("02");
				request.setLayoutId(fisrtFragment.layoutId);

				// 设置扩展表值
				request.setFlexs(flexs);
				return request;
			}

			@Override
			protected void onPostExecute(final SaveNoteRequest request) {
				super.onPostExecute(request);
				// The task id set here is sent to the server, used in the push notifications and
				// passed to the reply screen.
				request.setTaskId(UUID.randomUUID().toString());
				new OpcLoadData<SaveResponse>(new LoadDataFromServer<SaveResponse>() {

					@Override
					public void before() {
						WorkFlow wf = new WorkFlow();
						List<EmployeeCc> employeeIds = new ArrayList<EmployeeCc>();
						for (Contracts contracts : selectContactsList) {
							employeeIds.add(new EmployeeCc(contracts.getId(),
									contracts.getName(), contracts
											.getMobilePhone()));
						}
						wf.setEmployeeCc(employeeIds);

						// Each flag is set to "1" only when its box is checked and is left unset
						// otherwise.
						if (scsend_msg_zsckb.isChecked()) {
							wf.setIsMsgRcv("1");
						}
						if (scsend_msg_csckb.isChecked()) {
							wf.setIsMsgCc("1");
						}
						if (scsend_sms_zsckb.isChecked()) {
							wf.setIsMmsRcv("1");
						}
						if (scsend_sms_csckb.isChecked()) {
							wf.setIsMmsCc("1");
						}

						// Only the first main recipient is sent; with none chosen the field stays
						// unset.
						if (selectContactsListZ.size() > 0) {
							wf.setRcvPsnId(selectContactsListZ.get(0).getId());
						}

						request.setWorkflow(wf);
					}

					@Override
					public void after(SaveResponse t) {

						if (SendSelectFragment.this.dialog.isShowing()) {
							SendSelectFragment.this.dialog.dismiss();
						}
						if (t != null) {
							// Only a result of "1" counts as success; any other result just closes
							// the dialog and leaves the user on this screen.
							if (t.getResult().equals("1")) {
								// Push notifications go out on their own thread once the server
								// has accepted the save.
								sendNotificonfig(request);
								Intent intent = null;
								// Requests carrying type code 02, which doInBackground sets, open
								// DynamicReplyRenWuActivity; others open DynamicReplyActivity.
								if ("02".equals(request.getTypecode())) {
									intent = new Intent(activity,
											DynamicReplyRenWuActivity.class);
								} else {
									intent = new Intent(activity,
											DynamicReplyActivity.class);
								}

								intent.putExtra("DynamicId",
										request.getTaskId());
								intent.putExtra("DynamicType", title);
								intent.putExtra("DynamicCode",
										request.getTypecode());

								// StatusCode is "01" when the signed-in employee is also the main
								// recipient, else empty.
								String rcvId = request.getWorkflow()
										.getRcvPsnId();
								intent.putExtra("StatusCode",
										Header.getInstance(opcAplication)
												.getEmployeeId()
												.equals(rcvId) ? "01" : "");
								startActivity(intent);

								// The second-to-last entry of activityList is finished along with
								// this activity; with one entry or fewer only this activity
								// closes.
								int size = opcAplication.activityList.size();
								if (size > 1)
									opcAplication.activityList.get(size - 2)
											.finish();

								activity.finish();
							}
						}
					}
				}, opcAplication, "com.dortalio.response.SaveResponse")
						.execute(request);

			}
		}.execute();
	}

	/**
	 * Sends one push per recipient on a separate thread, copy recipients first, then the main
	 * recipient; a person in both lists gets two.
	 */
	private void sendNotificonfig(final SaveNoteRequest request) {
		new Thread() {
			public void run() {
				JGRequest params = new JGRequest();
				String message = String.valueOf(request.getInfo());
				// Messages longer than 42 characters are cut to the first 40 plus "...": a
				// 50-character text becomes 43 characters, while a 42-character one is kept whole.
				if (message.length() > 42) {
					params.setMessage(message.subSequence(0, 40).toString()
							+ "...");
				} else {
					params.setMessage(message);
				}

				// One JGRequest is reused; only alias (mobile number) and title (name) change
				// between sends, while the message and the two map entries stay the same.
				params.getMap().put("DynamicId", request.getTaskId());
				params.getMap().put("DynamicCode", request.getTypecode());
				for (Contracts c : selectContactsList) {
					params.setAlias(c.getMobilePhone());
					params.setTitle(c.getName());
					JGSend.getInstance().sendNotificationByAlias(params);
				}
				for (Contracts c : selectContactsListZ) {
					params.setAlias(c.getMobilePhone());
					params.setTitle(c.getName());
					JGSend.getInstance().sendNotificationByAlias(params);
				}
			};
		}.start();
	}

	/**
	 * Toggles a contact in the copy list; removeOrAdd matches by id, so the entry is found even
	 * when the tagged object is another instance from a reloaded page, and adding never creates a
	 * duplicate id.
	 */
	public void morePersonSelect(View v) {
		Contracts c = (Contracts) v.getTag();
		// 看目前是选中还是没有
		if (c.isCheck()) {// 原来选过了，所以要去除
			c.setCheck(false);
			Contracts contracts = removeOrAdd(c);
			if (contracts != null)
				selectContactsList.remove(contracts);
		} else {// 原来没选过，所以要变成选中
			c.setCheck(true);
			if (removeOrAdd(c) == null)
				selectContactsList.add(c);// 去除重复的人
		}
	}

	/**
	 * Makes the tapped contact the only main recipient, or clears it when that contact already
	 * was: if X is main and Y is tapped, the list becomes [Y]; tapping Y again empties it.
	 */
	public void onePersonSelect(View v) {
		Contracts c = (Contracts) v.getTag();
		boolean wasMain = !selectContactsListZ.isEmpty()
				&& selectContactsListZ.get(0).getId().equals(c.getId());
		selectContactsListZ.clear();// 只有主发要强行清空，因为不管干嘛都是只发给一个人，所以要清空
		if (wasMain) {// 原来选过了，所以要去除
			c.setCheckZ(false);
			Contracts contracts = removeOrAdd(c);
			if (contracts != null)
				selectContactsListZ.remove(contracts);
		} else {
			c.setCheckZ(true);
			selectContactsListZ.add(c);
		}
		// Clears the main flag on every other contact so at most the tapped one stays marked.
		for (Contracts cc : contactsList) {
			if (!cc.getId().equals(c.getId())) {
				cc.setCheckZ(false);
			}
		}
	}

	/**
	 * 在已选人员列表中查找同一个人
	 * 
	 * @param c
	 * @return Contracts
	 */
	private Contracts removeOrAdd(Contracts c) {
		// Returns the first entry of selectContactsList with the same id, or null; it only
		// searches and changes nothing.
		Contracts contracts = null;
		for (Contracts cc : selectContactsList) {
			if (cc.getId().equals(c.getId())) {
				contracts = cc;
				break;
			}
		}
		return contracts;
	}

	/**
	 * The gallery shows the copy list or the main list depending on selectType; the adapter is
	 * created once and later pointed at the right list.
	 */
	void updateGalleyView() {
		if (galleryAdapter == null) {
			if (selectType.equals("抄送"))
				galleryAdapter = new SelectedAdapter(activity,
						selectContactsList);
			else
				galleryAdapter = new SelectedAdapter(activity,
						selectContactsListZ);
			gallery.setAdapter(galleryAdapter);
		} else {
			if (selectType.equals("抄送"))
				galleryAdapter.setList(selectContactsList);
			else
				galleryAdapter.setList(selectContactsListZ);
			galleryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The summary list always shows copy recipients; the main recipient is shown separately in
	 * zcsend_zsend_tv.
	 */
	void updateSendListView() {
		if (adapter == null) {
			adapter = new ZCSendAdapter(this, selectContactsList);
			zcsend_list.setAdapter(adapter);
		} else {
			adapter.setList(selectContactsList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Re-applies selection flags onto contactsList by id, because newly loaded pages hold fresh
	 * objects whose flags are unset; it only sets flags, so clearing is left to the deselect
	 * paths.
	 */
	private void updateListView() {
		for (Contracts c : selectContactsList) {
			for (Contracts cc : contactsList) {
				if (c.getId().equals(cc.getId())) {
					cc.setCheck(true);
				}
			}
		}
		for (Contracts c : selectContactsListZ) {
			for (Contracts cc : contactsList) {
				if (c.getId().equals(cc.getId())) {
					cc.setCheckZ(true);
				}
			}
		}
		makeGroup();
		if (linkmanAdapter == null) {// 从通讯录过来
			linkmanAdapter = new LinkmanAdapter(this, groupList);
			linkmanAdapter.setSelectType(selectType);
			seclectLinkmanlist.setAdapter(linkmanAdapter);
			expandGroup();
		} else {
			linkmanAdapter.setSelectType(selectType);
			linkmanAdapter.setList(groupList);
			expandGroup();
			linkmanAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Groups consecutive contacts that share an organisation name, in load order: names A, A, B, A
	 * give three groups [A, A], [B], [A].
	 */
	private void makeGroup() {
		// A sentinel that differs from ordinary names so the first contact opens a group.
		String oldName = "!!!";
		List<Contracts> son = null;
		groupList.clear();
		SelectContact group;
		for (Contracts c : contactsList) {
			String newName = c.getOrgFullName();
			// A null name always starts a new group, so each contact without an organisation forms
			// its own group.
			if (newName == null || !newName.equals(oldName)) {
				group = new SelectContact();
				son = new ArrayList<Contracts>();
				group.setOrgName(c.getOrgFullName());
				group.setContractsList(son);
				groupList.add(group);

			}
			son.add(c);
			oldName = newName;
		}
	}

	/**
	 * Expands every group so all loaded contacts are visible without tapping headers.
	 */
	public void expandGroup() {
		for (int i = 0; i < linkmanAdapter.getGroupCount(); i++) {
			seclectLinkmanlist.expandGroup(i);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
