/*
 * Pages through the company address book 20 contacts at a time, filtered by the search box text.
 * Search, Enter and pull-to-refresh reset pageIndex and set isFresh, while load-more keeps both,
 * so getList asks for page pageIndex + 1. after clears contactsList on a fresh load, appends a
 * non-empty page, advances pageIndex and has updateListView rebind. Each row view carries its list
 * index as its tag. A row tap opens ContactLookActivity with the contact id, and the phone and
 * message icons call or text that contact's mobile number.
 */
package com.dortalio.kqtong.office;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.kqtong.office.adapter.ContactsListAdapter;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Contracts;
import com.dortalio.request.FindAllContacts;
import com.dortalio.response.FindAllContactsResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;

public class ContactsActivity extends BaseActivity3 implements View.OnKeyListener,LoadDataFromServer {
	EditText edit;
	XListView listView;
	Button search;
	ProgressDialog dialog;

	/**
	 * Pages already loaded; after two non-empty pages it is 2 and the next request asks for "3".
	 */
	int pageIndex = 0;// 页码
	/**
	 * isFirst gates the progress dialog in before, and only search and Enter set it back to true.
	 * isFresh makes the next after clear the list before appending.
	 */
	boolean isFirst = true;
    boolean isFresh = false;
	ArrayList<Contracts> contactsList = new ArrayList<Contracts>();
	ContactsListAdapter adapter;

	public void findView() {
		setContentView(R.layout.office_contacts_look);
		listView = (XListView) findViewById(R.id.office_contacts_listView);
		edit = (EditText) findViewById(R.id.office_contacts_edittext);
		search = (Button) findViewById(R.id.office_contacts_search);

		listView.setPullLoadEnable(true);
		super.findView();
	}

	public void setListenner() {
		search.setOnClickListener(this);
		edit.setOnKeyListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				pageIndex = 0;
			    isFresh = true;
				getList();
			}

			@Override
			public void onLoadMore() {
				getList();
			}
		});
		super.setListenner();
	}

	protected void getList() {
		FindAllContacts request = new FindAllContacts();
		// The sum runs first: pageIndex 0 gives "1".
		request.setPageIndex(1 + pageIndex + "");
		request.setPageSize("20");
		request.setSearchText(edit.getText().toString().trim());
		request.setServerName("employeeserver");
		request.setMethorName("FindAll");
		new OpcLoadData<FindAllContactsResponse>(ContactsActivity.this,
				opcAplication, "com.dortalio.response.FindAllContactsResponse")
		.execute(request);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
			case R.id.office_contacts_list_item_RelativeLayout:
				// The tag is the row's index in contactsList; the size check skips an index past
				// the list.
				int index=(Integer)v.getTag();
				if(index<contactsList.size()){
					Contracts c=	contactsList.get(index);
					Intent intent=new Intent(ContactsActivity.this,ContactLookActivity.class);
					intent.putExtra("ContactsId", c.getId());
					startActivity(intent);
				}
				break;
			case R.id.office_contacts_list_item_phone:
				int index1=(Integer) v.getTag();
				Contracts c1=	contactsList.get(index1);
				 String telNum =c1.getMobilePhone();
					// Dials through ACTION_CALL only when the contact has a non-empty mobile
					// number.
					if (telNum != null && !telNum.equals("")) {
						Intent intent = new Intent(
								Intent.ACTION_CALL,
								Uri.parse("tel:" + telNum));
						startActivity(intent);
					}
		break;
			case R.id.office_contacts_list_item_mesg:
				int index2=(Integer) v.getTag();
				Contracts c2=	contactsList.get(index2);		
					String smsNum = c2.getMobilePhone();
					if (smsNum != null && !smsNum.equals("")) {
						Uri uri = Uri.parse("smsto:" + smsNum);
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						startActivity(it);
					}
					break;
			case R.id.office_contacts_search:
				// Restarts from page 1 with the dialog shown, and the result replaces the old
				// rows.
				isFresh=true;
				isFirst=true;
				pageIndex=0;
				getList();
				break;
		}
	}

	@Override
	public void initData() {
		title.setText("企业通讯录");
		super.initData();
		getList();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_ENTER == keyCode
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager imm = (InputMethodManager) v
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				pageIndex=0;	
				isFresh=true;
				isFirst = true;
				getList();
			}
		}
		// Returning false leaves the Enter key to normal EditText handling.
		return false;
	}

	@Override
	public void before() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		if(isFirst){
			dialog.show();
			isFirst=false;			
		}
	}

	@Override
	public void after(Object t) {
		// The dialog is left alone once the activity is finishing.
		if (dialog.isShowing() && !isFinishing()) {
			dialog.dismiss();
		}
		if (t != null) {
			// Clearing waits for a response, so a null result keeps the old rows and leaves
			// isFresh set for the next one.
			if(isFresh){
				isFresh = false;
				contactsList.clear();
			}
			FindAllContactsResponse response = (FindAllContactsResponse) t;
			ArrayList<Contracts> list = response.getResult();
			if (list != null) {
				if (list.size() > 0) {
					contactsList.addAll(list);
					// A page with no rows leaves pageIndex as it was, so another load-more asks
					// for the same page again.
					pageIndex++;
				}
			}
			updateListView();
		}
	}

	private void updateListView() {
		// An empty result, including a refresh that found nothing, shows a toast and empties the rows.
		if (contactsList == null || contactsList.size() == 0) {
			showToast("未找到匹配的通讯录");
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			listView.onUpDate();
		} else {
			if (adapter == null) {
				adapter = new ContactsListAdapter(this, contactsList);
				listView.setAdapter(adapter);
			} else {
				adapter.setContactsList(contactsList);
				adapter.notifyDataSetChanged();
			}
			listView.onUpDate();
		}
	}
}
