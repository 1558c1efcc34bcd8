/*
 * Shows one contact's details, fetched by the ContactsId extra, and lets the user call or text
 * that contact's mobile number. initData sends a single Find request to employeeserver. after
 * stores the result in c and fills the title and every text field, and the tel and mesg icons do
 * nothing until c is set.
 */
package com.dortalio.kqtong.office;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.pojo.Contracts;
import com.dortalio.request.FindContacts;
import com.dortalio.response.FindContactsResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

public class ContactLookActivity extends BaseActivity3 implements
		LoadDataFromServer {
	TextView username, cardNum, mobilePhone, qq, sex, job, position, org,
			sellArea, description;
	ImageView tel, mesg;
	/**
	 * Null until after receives a contact; onClick checks it, so taps before the load finishes are
	 * ignored.
	 */
	Contracts c;
	ProgressDialog dialog;

	public void findView() {
		setContentView(R.layout.office_look_contacts);
		username = (TextView) findViewById(R.id.office_look_contacts_username);
		cardNum = (TextView) findViewById(R.id.office_look_contacts_cardNum);
		mobilePhone = (TextView) findViewById(R.id.office_look_contacts_mobilePhone);
		qq = (TextView) findViewById(R.id.office_look_contacts_qq);
		sex = (TextView) findViewById(R.id.office_look_contacts_sex);
		job = (TextView) findViewById(R.id.office_look_contacts_job);
		position = (TextView) findViewById(R.id.office_look_contacts_position);
		org = (TextView) findViewById(R.id.office_look_contacts_Org);
		sellArea = (TextView) findViewById(R.id.office_look_contacts_SellArea);
		description = (TextView) findViewById(R.id.office_look_contacts_Description);
		tel = (ImageView) findViewById(R.id.office_look_contacts_tel);
		mesg = (ImageView) findViewById(R.id.office_look_contacts_mesg);
		super.findView();
	}

	public void setListenner() {
		tel.setOnClickListener(this);
		mesg.setOnClickListener(this);
		super.setListenner();
	}

	@Override
	public void onClick(View v) {
		if(c!=null){
			String telNum = c.getMobilePhone();
			super.onClick(v);
			switch(v.getId()){
			case R.id.office_look_contacts_tel:
				// A null or empty number opens nothing; otherwise ACTION_CALL places the call
				// directly instead of opening the dialer.
				if (telNum != null && !telNum.equals("")) {
					Intent intent = new Intent(
							Intent.ACTION_CALL,
							Uri.parse("tel:" + telNum));
					startActivity(intent);
				}
					break;
			case R.id.office_look_contacts_mesg:
				if (telNum != null && !telNum.equals("")) {
					// The smsto: scheme opens a messaging app with the number as recipient.
					Uri uri = Uri.parse("smsto:" + telNum);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(it);
				}
				break;
			}
		}
	}

	@Override
	public void initData() {
		super.initData();
		getInfo();
	}

	private void getInfo() {
		FindContacts request = new FindContacts();
		request.setServerName("employeeserver");
		request.setMethorName("Find");
		// getStringExtra gives null when the extra is absent, and that null is sent as the id.
		request.setId(getIntent().getStringExtra("ContactsId"));
		new OpcLoadData<FindContactsResponse>(ContactLookActivity.this,
				opcAplication, "com.dortalio.response.FindContactsResponse")
				.execute(request);
	}

	@Override
	public void before() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		// Unlike the list screens, this shows the dialog on every load; here that is only the one
		// request from initData.
		dialog.show();
	}

	@Override
	public void after(Object t) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (t != null) {
			FindContactsResponse response = (FindContactsResponse) t;
			c = response.getResult();
			// A null contact leaves the fields as laid out and c null, so the call and message
			// icons stay inert.
			if (c != null) {
				title.setText(c.getName());
				username.setText(c.getName());
				cardNum.setText(c.getCode());
				mobilePhone.setText(c.getMobilePhone());
				qq.setText(c.getqQ());
				sex.setText(c.getSex());
				job.setText(c.getJob());
				position.setText(c.getPosition());
				org.setText(c.getOrg());
				sellArea.setText(c.getSellArea());
				description.setText(c.getDescription());
			}
		}
	}
}
