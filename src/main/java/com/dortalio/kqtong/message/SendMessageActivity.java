/*
 * Screen for writing a message, with three pager pages: a compose page and two contact pickers.
 * The compose page is a list whose header holds the text field and whose rows are the chosen
 * contacts. On start, a background task loads a local draft of doc type "01" and restores its text
 * and contacts into the shared request and selectContactsList. Send checks the input, then
 * FillDataAsyn("commit") fills the request and save() posts it. On pause, unless a send succeeded,
 * FillDataAsyn("save") fills the same request and saveLocal() stores it as the draft.
 */
package com.dortalio.kqtong.message;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.dortalio.pojo.Note;
import com.dortalio.request.SaveNoteRequest;
import com.dortalio.response.SaveResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SendMessageActivity extends BaseActivityForSend {

	// 初始化变量
	View page1, page2, page3, header;
	/**
	 * Add order fixes the pager indexes: 0 is the compose page, 1 the person picker, 2 the org
	 * picker.
	 */
	private List<View> listViews;
	LayoutInflater inflater;
	// 选择联系人
	ListView zcsend_list;
	ZCSendAdapter adapter;
	// 发送信息控件
	EditText info;

	RelativeLayout csRelativeLayout;

	@Override
	public void findView() {
		setContentView(R.layout.activity_leave);
		mPager = (ViewPager) findViewById(R.id.office_viewPager);
		inflater = LayoutInflater.from(this);
		page1 = inflater.inflate(R.layout.office_send_message_page1, null);
		sp = new SelectLinkPersonPage(this, "Message");
		sp2 = new SelectLinkOrgPage(this, "Message");

		page2 = sp.getView();
		page3 = sp2.getView();
		listViews = new ArrayList<View>();
		listViews.add(page1);
		listViews.add(page2);
		listViews.add(page3);

		// The header is inflated on its own and attached in updateSendListView, so the text field
		// scrolls together with the contact rows.
		header = inflater.inflate(R.layout.office_sennd_message_header, null);

		mPager.setAdapter(new ViewPagerListAdapter(listViews, this));
		mPager.setCurrentItem(0);

		zcsend_list = (ListView) page1.findViewById(R.id.zcsend_list);
		title = (TextView) page1.findViewById(R.id.top_one_button_title);
		send = (Button) page1.findViewById(R.id.top_one_button__ok);
		back = (Button) page1.findViewById(R.id.top_one_button_back);
		info = (EditText) header.findViewById(R.id.office_note_add_info);
		csRelativeLayout = (RelativeLayout) header.findViewById(R.id.scsend_zend_csRelativeLayout);

		send.setText("发送");

		// Called last, after title, send and back have been assigned.
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
		csRelativeLayout.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		// The same null guard is repeated in both async tasks, because each one can run while the
		// dialog field is still null.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}

		title.setText("发消息");

		// The first call creates the adapter and attaches the header before the draft arrives. The
		// call in getLocalInfo then only refreshes it.
		updateSendListView();
		getLocalInfo();
	}

	// 获取草稿箱消息
	private void getLocalInfo() {
		new AsyncTask<Void, Void, Note>() {

			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog == null) {
					dialog = new ProgressDialog(SendMessageActivity.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();

			};

			@Override
			protected Note doInBackground(Void... params) {
				if (dao == null) {
					dao = new OADao(opcAplication);
				}
				// "01" is the doc type that saveLocal writes, so this reads back drafts saved by
				// this screen.
				return dao.findNoteByType("01");
			}

			@Override
			protected void onPostExecute(Note result) {
				super.onPostExecute(result);
				note = result;
				// With no draft there is nothing to restore, and the empty list already shown by
				// initData stays.
				if (note == null) {
					if (!SendMessageActivity.this.isFinishing() && dialog.isShowing()) {
						dialog.dismiss();
					}
				} else {

					// The draft holds the whole request, which becomes the shared request and is
					// reused by the next save or send.
					request = note.getNoteSave();
					if (request != null) {
						info.setText(request.getInfo());
						// 如果草稿箱有选择联系人，直接加进去集合
						WorkFlow wf = request.getWorkflow();
						if(wf != null)
						{
							List<EmployeeCc> list = wf.getEmployeeCc();
							if (list != null) {
								for (EmployeeCc cc : list) {
									// Org entries carry no employee id. For example, an entry with
									// a null employee id and org id "A" is restored as a contact
									// with id "A".
									String s = cc.getEmployeeId() == null ? cc.getOrgId() : cc.getEmployeeId();
									selectContactsList.add(new Contracts(s, cc.getEmployeeName(), cc.getTel()));
								}
							}
						}
					}
					if (!SendMessageActivity.this.isFinishing() && dialog.isShowing()) {
						dialog.dismiss();
					}
					updateSendListView();
				}
			}

		}.execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_one_button__ok:
			String sendinfo = info.getText().toString().trim();
			// Input is trimmed first, so text made only of spaces counts as empty.
			if (sendinfo.equals("")) {
				showToast("请输入内容");
			} else if (selectContactsList == null || selectContactsList.size() == 0) {
				showToast("至少选择一个发送人");
			} else {
				saveInfo();
			}
			break;
		case R.id.top_one_button_back:
			finish();
			break;
		case R.id.scsend_zend_csRelativeLayout:
			selectType = "抄送";
			// selectType marks the picker as choosing cc contacts before the pager jumps to the
			// page index held in prepageNum.
			mPager.setCurrentItem(prepageNum, false);
			break;

		case R.id.sendmsg_item_del:
			// The row's tag is read as its index into selectContactsList. After removal, the
			// picker's gallery and list are refreshed so the contact no longer shows as checked.
			int position = (Integer) v.getTag();
			Contracts contract = selectContactsList.get(position);
			contract.setCheck(false);
			selectContactsList.remove(contract);
			updateSendListView();
			sp.updateGalleyView();
			sp.updateListView();
			break;
		}
	}

	private void saveInfo() {
		new FillDataAsyn("commit").execute();

	}

	public void updateSendListView() {
		if (adapter == null) {
			adapter = new ZCSendAdapter(this, selectContactsList);
			// Guarded by the null adapter, so the header is added only once, and always before
			// setAdapter.
			zcsend_list.addHeaderView(header);
			zcsend_list.setAdapter(adapter);
		} else {
			adapter.setList(selectContactsList);
			adapter.notifyDataSetChanged();
		}
	}

	private void save() {
		
		// A new task id is made for each send, and on success it is passed as DynamicId to the
		// next screen.
		request.setTaskId(UUID.randomUUID().toString());
		new OpcLoadData<SaveResponse>(new LoadDataFromServer<SaveResponse>() {

			@Override
			public void before() {
				WorkFlow wf = new WorkFlow();
				List<EmployeeCc> employeeIds = new ArrayList<EmployeeCc>();
				for (Contracts contracts : selectContactsList) {
					employeeIds.add(new EmployeeCc(contracts.getId(), contracts.getName(),contracts.getMobilePhone()));
				}
				wf.setEmployeeCc(employeeIds);
				// The receiver is the first contact chosen in the person picker. With none chosen,
				// rcvPsnId stays unset.
				if(sp.selectContactsListZ.size() > 0)
				{
					wf.setRcvPsnId(sp.selectContactsListZ.get(0).getId());
				}
				request.setWorkflow(wf);
			}

			@Override
			public void after(SaveResponse t) {
				if(dialog.isShowing())
				{
					dialog.dismiss();
				}
				// Only result "1" counts as success. Any other result only dismisses the dialog
				// and leaves the screen open.
				if (t != null && t.getResult().equals("1")) {
					isCommit = true;
					 // The draft is deleted on a separate thread, and isCommit stops onPause from
					 // writing it again.
					 if(note != null){
					 new Thread(){
					 public void run(){
					 dao.delete(note);
					 }
					 }.start();
					 }
					
					Intent intent = null;
					if("02".equals(request.getTypecode())){
						intent = new Intent(SendMessageActivity.this, DynamicReplyRenWuActivity.class);
					}else{
						intent = new Intent(SendMessageActivity.this, DynamicReplyActivity.class);
					}
					
					intent.putExtra("DynamicId", request.getTaskId());
					intent.putExtra("DynamicType", "消息");
					intent.putExtra("DynamicCode", request.getTypecode());
					String rcvId = request.getWorkflow().getRcvPsnId();
					// "01" is passed when the logged-in employee is also the chosen receiver, and
					// an empty string otherwise.
					intent.putExtra("StatusCode",
							Header.getInstance(opcAplication).getEmployeeId()
									.equals(rcvId) ? "01" : "");
					startActivity(intent);
					finish();
				}
			}
		}, opcAplication, "com.dortalio.response.SaveResponse").execute(request);
	}

	/**
	 * 保存草稿
	 */
	public void saveLocal() {
		// Only a draft loaded in getLocalInfo is updated. When none was found, nothing is stored.
		if (note != null) {
			new Thread() {
				public void run() {
					note.setInfo(request.getInfo());
					// 选择人
					WorkFlow wf = new WorkFlow();
					List<EmployeeCc> employeeIds = new ArrayList<EmployeeCc>();
					for (Contracts contracts : selectContactsList) {
						employeeIds.add(new EmployeeCc(contracts.getId(), contracts.getName(), contracts
								.getMobilePhone()));
					}
					wf.setEmployeeCc(employeeIds);
					// The workflow is rebuilt from the current contacts without a receiver id.
					request.setWorkflow(wf);
					// 通知Type
					note.setDocType("01");
					note.setNoteSave(request);
					dao.saveOrUpdate(note);
				}
			}.start();
		} 
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Every pause before a successful send writes the draft again.
		if(!isCommit)
		{
			new FillDataAsyn("save").execute();
		}
	}
	
	private class FillDataAsyn extends AsyncTask<Void, Void, SaveNoteRequest> {

		/**
		 * Holds "save" or "commit", which selects the branch taken in onPostExecute.
		 */
		String savetype;// 标记save or commit
		
		FillDataAsyn(String type)
		{
			savetype = type;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = new ProgressDialog(SendMessageActivity.this);
				dialog.setMessage("请稍等...");
			}
			// The dialog is shown only for a send, so draft saves on pause run without it.
			if (savetype.equals("commit")) {
				dialog.show();
			}
		}

		@Override
		protected SaveNoteRequest doInBackground(Void... params) {
			// The existing request (from the draft or an earlier run) is reused, and its fields
			// are overwritten. A fresh id is set on each run.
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
			request.setInfo(info.getText().toString());
			request.setId(UUID.randomUUID().toString());
			request.setMethorName("Save");
			request.setTypecode("01");
			return request;
		}

		@Override
		protected void onPostExecute(SaveNoteRequest result) {
			super.onPostExecute(result);
			// Any value other than "commit" takes the draft path.
			if (savetype.equals("commit")) {
				save();
			} else {
				saveLocal();
			}
		}

	}

}
