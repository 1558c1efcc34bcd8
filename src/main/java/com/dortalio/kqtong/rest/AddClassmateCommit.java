/*
 * Lets the user invite a colleague by filling in a form. The two sex radio buttons are toggled by
 * hand in onClick, which also records the chosen value in sexStr. Pressing OK checks that the name
 * is not blank and that the mobile number has the required shape. It then fills a Contracts with
 * method "Save", server "employeeserver" and a random UUID id, and sends it through OpcLoadData.
 * The loader's before shows a shared progress dialog; after dismisses it and shows a toast with
 * the result.
 */
package com.dortalio.kqtong.rest;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dortalio.dao.ContactsDao;
import com.dortalio.entity.User;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.pojo.Contracts;
import com.dortalio.response.BaseResponse;
import com.dortalio.response.SaveResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.OpcLoadData3;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddClassmateCommit extends BaseActivity3 implements
		LoadDataFromServer {

	EditText name;
	EditText cardNum;
	EditText qq;
	EditText description;
	Button ok;
	EditText mobilePhone;
	EditText job;
	EditText position;
	TextView org;
	EditText sellArea;
	RadioButton female;
	RadioButton male;
	/**
	 * Stays null until one of the radio buttons is clicked, so a form sent without choosing sex
	 * carries a null sex.
	 */
	String sexStr;
	Contracts c;
	ProgressDialog dialog;
	int id;
	String num;
	ContactsDao dao;
	String matename;
	@Override
	public void findView() {
		setContentView(R.layout.activity_addclassmate_commit);
		name = (EditText) findViewById(R.id.addclassmate_commit_username);
		cardNum = (EditText) findViewById(R.id.addclassmate_commit_cardNum);
		qq = (EditText) findViewById(R.id.addclassmate_commit_qq);
		description = (EditText) findViewById(R.id.addclassmate_commit_Description);
		ok = (Button) findViewById(R.id.addclassmate_commit_ok);
		mobilePhone = (EditText) findViewById(R.id.addclassmate_commit_mobilePhone);
		job = (EditText) findViewById(R.id.addclassmate_commit_job);
		position = (EditText) findViewById(R.id.addclassmate_commit_position);
		org = (TextView) findViewById(R.id.addclassmate_commit_Org);
		sellArea = (EditText) findViewById(R.id.addclassmate_commit_SellArea);
		female = (RadioButton) findViewById(R.id.addclassmate_commit_female);
		male = (RadioButton) findViewById(R.id.addclassmate_commit_male);

		super.findView();
	}

	@Override
	public void setListenner() {
		female.setOnClickListener(this);
		male.setOnClickListener(this);
		ok.setOnClickListener(this);
		super.setListenner();
	}

	@Override
	public void initData() {
		title.setText("邀请同事");
		super.initData();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// The radio buttons are unchecked and checked explicitly, so only one is ever on even if
		// they are not in one group.
		case R.id.addclassmate_commit_male:
			female.setChecked(false);
			male.setChecked(true);
			sexStr = "男";
			break;
		case R.id.addclassmate_commit_female:
			female.setChecked(true);
			male.setChecked(false);
			sexStr = "女";
			break;
		case R.id.addclassmate_commit_ok:
			// The check trims, so a name of only spaces is rejected, but setName below sends the
			// untrimmed text.
			if (name.getText().toString().trim().equals("")) {
				showToast("姓名不能为空");
				return;
			}
			// matches() must cover the whole text: 11 digits, a leading 1, then 3, 5, 7 or 8.
			// "13812345678" passes; "14812345678" and "+8613812345678" fail.
			Pattern p = Pattern.compile("1[3578][0-9]{9}"); // 验证手机号
			Matcher m = p.matcher(mobilePhone.getText().toString());
			boolean b = m.matches();

			if (!b) {
				showToast("手机号格式不正确");
				return;
			}

			c = new Contracts();
			c.setDescription(description.getText().toString());
			c.setMethorName("Save");
			c.setServerName("employeeserver");
			c.setName(name.getText().toString());
			c.setqQ(qq.getText().toString());
			c.setCode(cardNum.getText().toString());
			c.setSex(sexStr);
			c.setMobilePhone(mobilePhone.getText().toString());
			// A new UUID is made on each tap, so pressing OK twice sends two records with
			// different ids.
			c.setId(UUID.randomUUID().toString());

			new OpcLoadData<SaveResponse>(new LoadDataFromServer<SaveResponse>() {

				@Override
				public void before() {
					// The dialog is created once and reused on later taps and by save().
					if (dialog == null) {
						dialog = new ProgressDialog(AddClassmateCommit.this);
						dialog.setMessage("请稍等...");
					}
					dialog.show();
				}

				@Override
				public void after(SaveResponse t) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					// A null response gives no toast. Status "1" shows success; any other status
					// shows the message, and the +"" turns a null message into the text "null".
					if (t != null) {
						String result = "";
						result = t.getStatus();
						showToast("1".equals(result) ? "成功" : t.getMsg() + "");
					}
				}
			},opcAplication,"com.dortalio.response.SaveResponse").execute(c);

			break;
		}

		// Also runs after a successful submit. The validation returns above skip it.
		super.onClick(v);
	}

	/**
	 * Builds a task that calls OpcLoadData3 synchronously on the worker thread. On status "1" it
	 * marks the user with this id as invited through dao. onPreExecute refreshes c from the form
	 * fields before the work starts.
	 */
	private void save() {
		new AsyncTask<Void, Void, SaveResponse>() {
			@Override
			protected SaveResponse doInBackground(Void... params) {
				OpcLoadData3<SaveResponse> server = new OpcLoadData3<SaveResponse>(
						opcAplication,"com.dortalio.response.SaveResponse");
				BaseResponse response = server.doInBackground(c);
				if(response!=null){
					if(response.getStatus()!=null&&response.getStatus().equals("1")){
						User u=new User();
						u.setId(id);
						u.setIsinvite("1");
						dao.saveOrUpdate(u);
					}
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(SaveResponse result) {
				super.onPostExecute(result);
				if(result==null){
					showToast("邀请失败");
					return;
				}
				if(result.getStatus()!=null&&result.getStatus().equals("1")){
					showToast("邀请成功");
					finish();
				}else{
					showToast((result.getMsg()!=null)?result.getMsg():"邀请失败");
				}
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog == null) {
					dialog = new ProgressDialog(AddClassmateCommit.this);
					dialog.setMessage("请稍等...");
				}
				if(!dialog.isShowing()){
					dialog.show();
				}
				c.setDescription(description.getText().toString());
				c.setMethorName("Save");
				c.setServerName("employeeserver");
				c.setName(name.getText().toString());
				c.setqQ(qq.getText().toString());
				c.setCode(cardNum.getText().toString());
				c.setSex(sexStr);
			}
		};
	}

	/**
	 * Empty because the interface on the class has to be implemented; the submit path uses its own
	 * anonymous loader instead.
	 */
	@Override
	public void before() {

	}

	@Override
	public void after(Object t) {

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a showing progress dialog from outliving the activity's window.
		if(dialog!=null){
			dialog.dismiss();
		}
	}
}
