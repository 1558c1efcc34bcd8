/*
 * Shows and edits the signed-in employee's profile. initData sends a Find request through
 * OpcLoadData with this activity as callback: before() shows a progress dialog and after() fills
 * the fields and keeps the returned record in c. The OK button copies the edited fields back into
 * that same record and sends it as a Save request with its own inline callback. Saving therefore
 * depends on the earlier load having returned a record; sexStr and dialog are shared between the
 * load and save paths.
 */
package com.dortalio.kqtong.rest;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.pojo.Contracts;
import com.dortalio.request.FindContacts;
import com.dortalio.response.FindContactsResponse;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.DisplayUtil;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

/**
 * The raw LoadDataFromServer implemented here serves only the Find request; the save uses a
 * separate typed callback.
 */
public class OfficeUserInfo extends BaseActivityForOneButton implements LoadDataFromServer {

    TextView mobilePhone, job, sellArea, position,
            org;
    EditText name, qq, description, cardNum;
    ProgressDialog dialog;
    RadioButton female, male;
    /**
     * Stays null until after() receives a record; onClick checks it before saving.
     */
    Contracts c;
    /**
     * Tracks the selected sex independently of the radio buttons and is copied into the record on
     * save.
     */
    String sexStr;

    @Override
    public void findView() {
        setContentView(R.layout.office_userinfo);
        name = (EditText) findViewById(R.id.office_userinfo_username);
        cardNum = (EditText) findViewById(R.id.office_userinfo_cardNum);
        qq = (EditText) findViewById(R.id.office_userinfo_qq);
        description = (EditText) findViewById(R.id.office_userinfo_Description);
        mobilePhone = (TextView) findViewById(R.id.office_userinfo_mobilePhone);
        job = (TextView) findViewById(R.id.office_userinfo_job);
        position = (TextView) findViewById(R.id.office_userinfo_position);
        org = (TextView) findViewById(R.id.office_userinfo_Org);
        sellArea = (TextView) findViewById(R.id.office_userinfo_SellArea);
        female = (RadioButton) findViewById(R.id.office_userinfo_female);
        male = (RadioButton) findViewById(R.id.office_userinfo_male);
        super.findView();
    }

    @Override
    public void setListenner() {
        female.setOnClickListener(this);
        male.setOnClickListener(this);
        super.setListenner();
    }

    @Override
    public void initData() {
        title.setText("个人资料");
        getInfo();
        super.initData();
    }

    /**
     * The employee id comes from the Header singleton. The class-name string tells OpcLoadData
     * which response type to build, and passing this routes results to before()/after() below.
     */
    private void getInfo() {
        FindContacts request = new FindContacts();
        request.setServerName("employeeserver");
        request.setMethorName("Find");
        request.setId(Header.getInstance(opcAplication).getEmployeeId());
        new OpcLoadData<FindContactsResponse>(this, opcAplication,
                "com.dortalio.response.FindContactsResponse").execute(request);
    }

    private void test() {
        try {
            opcAplication.menus = null;
        } catch (Exception e) {
            // 错误信息保存到SD卡
            DisplayUtil.saveSdcard("/sdcard/waiqin/异常捕获/",
                    "OfficeUserInfo:test:" + e.toString() + "\r\n", "error", opcAplication);
        }
    }

    /**
     * Each radio button is checked and unchecked by hand so that sexStr always matches the visible
     * choice.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.office_userinfo_female:
                female.setChecked(true);
                male.setChecked(false);
                sexStr = "女";
                break;
            case R.id.office_userinfo_male:
                female.setChecked(false);
                male.setChecked(true);
                sexStr = "男";
                break;
            // With a record, the save is queued, then break leads on to super.onClick. Without a
            // record, return skips super.onClick entirely.
            case R.id.top_one_button__ok:
                if (c != null) {
                    new OpcLoadData<SaveResponse>(new LoadDataFromServer<SaveResponse>() {

                        // Reuses the loaded record object as the request itself by switching its
                        // method to "Save". Fields not edited here keep their loaded values.
                        @Override
                        public void before() {
                            c.setDescription(description.getText().toString());
                            c.setMethorName("Save");
                            c.setServerName("employeeserver");
                            c.setName(name.getText().toString());
                            c.setqQ(qq.getText().toString());
                            c.setCode(cardNum.getText().toString());
                            c.setSex(sexStr);
                            // The dialog exists only if the Find request's before() already
                            // created it.
                            if (dialog != null && !dialog.isShowing())
                                dialog.show();
                        }

                        @Override
                        public void after(SaveResponse t) {
                            if (dialog.isShowing())
                                dialog.dismiss();
                            String result = t.getResult();
                            // The server result "1" means success; any other value shows failure.
                            showToast(result.equals("1") ? "成功" : "失败");
                        }
                    }, opcAplication, "com.dortalio.response.SaveResponse").execute(c);
                    break;
                }
                return;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    public void before() {
        // Creates the dialog once, and the save callback reuses it.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("请稍等...");
        }
        dialog.show();
    }

    @Override
    public void after(Object t) {
        // Skips dismissing while the activity is finishing.
        if (dialog.isShowing() && !isFinishing())
            dialog.dismiss();
        if (t != null) {
            FindContactsResponse response = (FindContactsResponse) t;
            c = response.getResult();
            if (c != null) {
                name.setText(c.getName());
                cardNum.setText(c.getCode());
                mobilePhone.setText(c.getMobilePhone());
                qq.setText(c.getqQ());
                job.setText(c.getJob());
                position.setText(c.getPosition());
                org.setText(c.getOrg());
                sellArea.setText(c.getSellArea());
                // Any value containing "女" selects female; null or anything else selects male.
                if (c.getSex() != null && c.getSex().contains("女")) {
                    female.setChecked(true);
                    sexStr = "女";
                } else {
                    male.setChecked(true);
                    sexStr = "男";
                }
                description.setText(c.getDescription());
            }
        }
    }

}
