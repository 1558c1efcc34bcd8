/*
 * Shows a form for entering a new customer point and sends it to the server. initData loads four
 * option lists (Channel, CustStatus, CustABC, VisitFreq) and fills the spinners with them, and
 * each spinner listener keeps the chosen item's id and name in fields. The list comes from the
 * local EnumDao when there is no connection and from PointService when there is one. The OK button
 * builds a Point from the inputs and those fields and hands it to OpcLoadData, and after() gets
 * the result, which it casts to SaveResponse. One ProgressDialog field is shared by the list
 * loading and the save. The caller's "Activity" extra decides which screen the back button and
 * back key open before this one finishes.
 */
package com.dortalio.kqtong.collecting;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.dao.EnumDao;
import com.dortalio.dao.PointDao;
import com.dortalio.entity.Channel;
import com.dortalio.entity.Header;
import com.dortalio.entity.Point;
import com.dortalio.entity.PointEnums;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.kqtong.sp.PointListActivity;
import com.dortalio.kqtong.visit.MyPointActivity;
import com.dortalio.response.FindPointEmumsResponse;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.GsonUtils;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.PointService;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * 新增客户Activity
 */
public class ClientAddActivity extends BaseActivityForOneButton implements LoadDataFromServer {

    /**
     * Text inputs that the OK handler reads into the Point; only pointName is checked for content,
     * after trimming.
     */
    EditText pointName, linkName, address, telPhone, qq, weixin, description, coverArea, openDate,
            mobilePhone, visitSeq;
    /**
     * All four are Spinners, despite the names of the last two; each keeps its chosen item in one
     * of the id/name field pairs below.
     */
    Spinner visitRateSpinner, spinner, custStatusSpinnerAdapter, custAbcSpinnerAdapter;
    ImageView imageView;
    /**
     * The date the form starts with, set in initData; month is kept 1-based there, so
     * onCreateDialog subtracts one again.
     */
    int year, month, day;
    /**
     * bdLat, bdLon, province, district and city are only filled by onNewIntent and can still be
     * null when saving. activity holds the caller's name and picks the back target. id is the
     * point id, made once and kept across recreation.
     */
    String bdLon, bdLat, province, district, city, pointId, activity, id;
    Point point;
    Dialog lDialog;
    /**
     * Id/name pairs of the current selection in each spinner. They are set to the first list item
     * when a list loads and changed by the item-selected listeners.
     */
    String channelId, channelName, channelIdForStatus, channelNameForStatus, channelIdForAbc, channelNameForAbc;
    String channelIdForRate, channelNameForRate;
    /**
     * Option lists from the enum response; each spinner listener looks up its list by position, so
     * a list must be assigned before its adapter is set.
     */
    ArrayList<Channel> list, visitRateList, custAbclist, custStatuslist;
    PointDao pointDao;
    MyDatePickerDialog myDatePickerDialog;
    /**
     * Created lazily and reused by the list loading and by the save; onDestroy dismisses it so no
     * window is left showing.
     */
    ProgressDialog dialog;
    ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the caller name and point id under the same keys that onSaveInstanceState
        // writes, so a save after recreation reuses the same id.
        if (savedInstanceState!=null){
            activity=savedInstanceState.getString("activity");
            id=savedInstanceState.getString("Id");
        }

    }

    @Override
    public void findView() {
        // The layout must be set before any findViewById call, or every lookup returns null; the
        // base lookups run after all of these.
        setContentView(R.layout.collecting_clientadd);
        pointName = (EditText) findViewById(R.id.collecting_clientadd_pointname);
        linkName = (EditText) findViewById(R.id.collecting_clientadd_linkperson);
        telPhone = (EditText) findViewById(R.id.collecting_clientadd_telphone);
        address = (EditText) findViewById(R.id.collecting_clientadd_address);
        qq = (EditText) findViewById(R.id.collecting_clientadd_qq);
        weixin = (EditText) findViewById(R.id.collecting_clientadd_visitWeixin);
        description = (EditText) findViewById(R.id.collecting_clientadd_description);
        coverArea = (EditText) findViewById(R.id.collecting_clientadd_coverArea);
        openDate = (EditText) findViewById(R.id.collecting_clientadd_openDate);
        mobilePhone = (EditText) findViewById(R.id.collecting_clientadd_mobilePhone);
        visitSeq = (EditText) findViewById(R.id.collecting_clientadd_visitSeq);
        visitRateSpinner = (Spinner) findViewById(R.id.collecting_clientadd_visitRate);
        spinner = (Spinner) findViewById(R.id.collecting_clientadd_spinner);
        custStatusSpinnerAdapter = (Spinner) findViewById(R.id.collecting_clientadd_statusspinner);
        custAbcSpinnerAdapter = (Spinner) findViewById(R.id.collecting_clientadd_abcspinner);
        imageView = (ImageView) findViewById(R.id.collecting_clientadd_posAddr);
        bar = (ProgressBar) findViewById(R.id.collecting_clientadd_ProgressBar);
        super.findView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("activity", activity);
        outState.putString("Id", id);
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing keeps the destroyed activity from leaking its
        // window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Picks up the location extras delivered to this running activity and shows the delivered
        // address in the address field; note the key is spelled "Provice".
        if (intent != null){
            bdLat = intent.getStringExtra("Latitude");
            bdLon = intent.getStringExtra("Longitude");
            province = intent.getStringExtra("Provice");
            district = intent.getStringExtra("District");
            city = intent.getStringExtra("City");
            String addstr=intent.getStringExtra("Address");
            address.setText(addstr);
        }
    }

    @Override
    public void setListenner() {
        super.setListenner();
        openDate.setOnClickListener(this);
        imageView.setOnClickListener(this);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into list, which matches because the adapter was built
                // from that same list.
                channelId = list.get(position).getId();
                channelName = list.get(position).getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        custStatusSpinnerAdapter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                channelIdForStatus = custStatuslist.get(position).getId();
                channelNameForStatus = custStatuslist.get(position).getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        custAbcSpinnerAdapter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                channelIdForAbc = custAbclist.get(position).getId();
                channelNameForAbc = custAbclist.get(position).getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        visitRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                channelIdForRate = visitRateList.get(position).getId();
                channelNameForRate = visitRateList.get(position).getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void initData() {
        // The base initialisation runs first; title and opcAplication are used right after it.
        super.initData();
        pointDao = new PointDao(opcAplication);
        title.setText("新增客户");
        //设置初始时间
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is 0-based, so March gives 2 and is shown as 3; days and months are not
        // zero-padded, giving text like Y-3-5.
        month++;
        openDate.setText(year + "-" + month + "-" + day);
        Intent intent = getIntent();
        if (intent != null) {
            // This value replaces any caller name restored in onCreate whenever the launching
            // intent is present.
            activity = intent.getStringExtra("Activity");
        }
        new AsyncTask<String, Void, FindPointEmumsResponse>() {
            @Override
            protected FindPointEmumsResponse doInBackground(String... params) {
                FindPointEmumsResponse response = null;
                // Offline, the four lists come from the enum types cached in EnumDao and are
                // parsed from JSON; online they are fetched fresh from PointService.
                if (!DisplayUtil.isConnect(opcAplication)) {
                    String json = new EnumDao(opcAplication).getEnumDataByType("Channel,CustStatus,CustABC,VisitFreq");
                    response = GsonUtils.fromJson(json, FindPointEmumsResponse.class);
                } else {
                    response = PointService.getInstance(opcAplication).getChanelList2();
                }
                return response;
            }

            @Override
            protected void onPostExecute(FindPointEmumsResponse response) {
                super.onPostExecute(response);
                // The dialog shown in onPreExecute is always dismissed; a null response leaves the
                // spinners empty and the selection fields null.
                dialog.dismiss();
                if (response != null) {
                    List<PointEnums> enums = response.getResult();
                    ArrayAdapter adapter = null;
                    // Each entry is matched against the four type codes by separate checks;
                    // unknown codes are ignored, and a code that appears twice ends with its last
                    // list in place.
                    for (PointEnums em : enums) {
                        if (em.getTypeCode().equals("CustStatus")) {
                            custStatuslist = (ArrayList<Channel>) em.getValueList();
                            adapter = fillSpinner(custStatuslist);
                            custStatusSpinnerAdapter.setAdapter(adapter);
                            // The first item is copied into the fields by hand because a spinner
                            // shows item 0 at once, and the point should carry that value even if
                            // the user never touches it.
                            if (custStatuslist.size() > 0) {
                                channelIdForStatus = custStatuslist.get(0).getId();
                                channelNameForStatus = custStatuslist.get(0).getName();
                            }
                        }
                        if (em.getTypeCode().equals("Channel")) {
                            list = (ArrayList<Channel>) em.getValueList();
                            adapter = fillSpinner(list);
                            spinner.setAdapter(adapter);
                            if (list.size() > 0) {
                                channelId = list.get(0).getId();
                                channelName = list.get(0).getName();
                            }
                        }
                        if (em.getTypeCode().equals("VisitFreq")) {
                            visitRateList = (ArrayList<Channel>) em.getValueList();
                            adapter = fillSpinner(visitRateList);
                            visitRateSpinner.setAdapter(adapter);
                            if (visitRateList.size() > 0) {
                                channelIdForRate = visitRateList.get(0).getId();
                                channelNameForRate = visitRateList.get(0).getName();
                            }
                        }
                        if (em.getTypeCode().equals("CustABC")) {
                            custAbclist = (ArrayList<Channel>) em.getValueList();
                            adapter = fillSpinner(custAbclist);
                            custAbcSpinnerAdapter.setAdapter(adapter);
                            if (custAbclist.size() > 0) {
                                channelIdForAbc = custAbclist.get(0).getId();
                                channelNameForAbc = custAbclist.get(0).getName();
                            }
                        }
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Built only once, so a later save reuses the same dialog object.
                if (dialog == null) {
                    dialog = new ProgressDialog(ClientAddActivity.this);
                    dialog.setMessage("请稍等...");
                }
                dialog.show();
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_one_button_back:
                // Goes back by the caller's name: the two point lists get "IsNeedFresh" and the
                // main screen gets "RefreshPointList". Any other or missing caller just finishes
                // with no new screen.
                if (activity != null && activity.equals("MyPointActivity")) {
                    Intent intent = new Intent(this, MyPointActivity.class);
                    intent.putExtra("Activity", "IsNeedFresh");
                    startActivity(intent);
                } else if (activity != null && activity.equals("PointListActivity")) {
                    Intent intent = new Intent(this, PointListActivity.class);
                    intent.putExtra("Activity", "IsNeedFresh");
                    startActivity(intent);
                } else if (activity != null && activity.equals("DistributeList")) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("Activity", "RefreshPointList");
                    startActivity(intent);
                }
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                break;
            case R.id.top_one_button__ok:
                //保存新增的拜访点信息
                if (!DisplayUtil.isConnect(opcAplication)) {
                    showToast("请检查网络连接");
                    return;
                } else {
                    if (pointName.getText().toString().trim().equals("")) {
                        showToast("客户名称不能为空");
                        return;
                    }
                    if (dialog == null) {
                        dialog = new ProgressDialog(this);
                        dialog.setMessage("请稍等...");
                    }
                    dialog.show();
                    point = new Point();
                    if (pointId != null) {
                        point.setId(pointId);
                    }
                    // A new UUID is made only once per activity (and kept across recreation), so
                    // pressing OK again sends the same id rather than a second record.
                    if (id == null) {
                        id = UUID.randomUUID().toString();
                    }
                    point.setId(id);
                    // Text fields are stored as typed, with no trimming; the spinner-derived ids
                    // and names may be null if their list failed to load.
                    point.setAddress(address.getText().toString());
                    point.setChannelName(channelName);
                    point.setChannelId(channelId);
                    point.setAbcId(channelIdForAbc);
                    point.setAbcName(channelNameForAbc);
                    point.setStatusName(channelNameForStatus);
                    point.setStatusId(channelIdForStatus);
                    point.setLatitude(bdLat);
                    point.setLongitude(bdLon);
                    point.setLinkPerson(linkName.getText().toString());
                    point.setName(pointName.getText().toString());
                    point.setWeiXin(weixin.getText().toString());
                    point.setQq(qq.getText().toString());
                    point.setTelePhone(telPhone.getText().toString());
                    point.setProvince(province);
                    point.setCity(city);
                    point.setCounty(district);
                    point.setCoverArea(coverArea.getText().toString());
                    point.setOpenDate(openDate.getText().toString());
                    // The visit-frequency choice is carried in the two generic seg fields.
                    point.setSeg1(channelIdForRate);
                    point.setSeg2(channelNameForRate);
                    point.setVisitSeq(visitSeq.getText().toString());
                    point.setMobilePhone(mobilePhone.getText().toString());
                    // The new point is marked as not deleted and valid, with a fixed placeholder
                    // last-visit value and a creation time from AllDate.
                    point.setIsDelete("0");
                    point.setIsValid("1");
                    point.setLastVisit("1990-01-01");
                    point.setCreatedOn(AllDate.get24DateTime());
                    point.setEmployeeId(Header.getInstance(opcAplication).getEmployeeId());
                    point.setErrorInfo("");
                    // Method and server names travel on the point itself; the response class is
                    // named as a string so that after() can cast the result to SaveResponse.
                    point.setMethorName("Save");
                    point.setServerName("pointserver");
                    new OpcLoadData<>(this, opcAplication, "com.dortalio.response.SaveResponse").execute(point);
                }
                break;
            case R.id.collecting_clientadd_openDate:
                // Uses the activity's managed dialog id; onCreateDialog ignores the id and always
                // builds the date picker.
                showDialog(1);
                break;
            case R.id.collecting_clientadd_posAddr:
                //进入客户位置修改界面
                Intent positionIntent = new Intent(this, ClientInfoPositionMotifyActivity.class);
                positionIntent.putExtra("PointId", "");
                positionIntent.putExtra("BdLon", bdLon);
                positionIntent.putExtra("BdLat", bdLat);
                positionIntent.putExtra("BdAddress", address.getText().toString());
                positionIntent.putExtra("Activity", "ClientAddActivity");
                startActivity(positionIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    @Override
    public void before() {
    }

    @Override
    public void after(Object t) {
        // Skips the dismissal when the activity is already finishing.
        if (!isFinishing()) {
            dialog.dismiss();
        }
        if (t != null) {
            // Only status "1" counts as success; any other status shows the retry toast, and a
            // null result only closes the dialog.
            if ("1".equals(((SaveResponse) t).getStatus())) {
                // The local copy is written on a background thread after the server accepts the
                // save; saveOrReplace keyed on the same id lets a repeated save overwrite it.
                new Thread() {
                    @Override
                    public void run() {
                        pointDao.saveOrReplace(point);
                    }
                }.start();
                String type = Header.getInstance(opcAplication).getProductType();
                // Only for product type "FMCG" is the user asked whether to start a visit; any
                // other type just gets a success toast.
                if (type != null && type.equals("FMCG") && !isFinishing()) {
                    showDialog();
                } else {
                    showToast("保存成功");
                }
            } else {
                showToast("保存失败,请重试!");
            }
        }
    }

    /**
     * 以下方法为获取日期用
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // The onDateSet parameters hide the year/month/day fields, so picking a date changes only
        // the text and never those fields. Because a managed dialog is built only once, the picker
        // keeps its own last state.
        myDatePickerDialog = new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is 0-based, so one is added to match the text format set in
                // initData.
                openDate.setText(new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth));
            }
        }, year, month - 1, day);
        return myDatePickerDialog;
    }

    /**
     * Builds an adapter showing each Channel's name, with one layout for the closed spinner and
     * another for its drop-down rows.
     */
    private ArrayAdapter fillSpinner(final List<Channel> myList) {
        ArrayAdapter adapter = new ArrayAdapter<Channel>(this, R.layout.opc_spinner_item_bg, myList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Drop-down rows reuse convertView when one is given; only a new row is inflated.
                if (convertView == null) {
                    LayoutInflater inflater = getLayoutInflater();
                    convertView = inflater.inflate(R.layout.opc_spinner_item, null);
                }
                TextView name = (TextView) convertView.findViewById(R.id.opc_spinner_item_name);
                name.setText(myList.get(position).getName());
                return convertView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The closed view inflates a fresh layout on every call rather than reusing
                // convertView.
                Channel type = myList.get(position);
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.opc_spinner_item_bg, null);
                TextView label = (TextView) view.findViewById(R.id.opc_spinner_item_bg_name);
                label.setText(type.getName());
                return view;
            }
        };
        return adapter;
    }

    /**
     * Adds nothing of its own to DatePickerDialog; it passes every argument through.
     */
    private class MyDatePickerDialog extends DatePickerDialog {
        public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year,
                                  int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same back routing as the top back button. After finishing, the key event is still passed
        // to the base class.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (activity != null && activity.equals("MyPointActivity")) {
                Intent intent = new Intent(this, MyPointActivity.class);
                intent.putExtra("Activity", "IsNeedFresh");
                startActivity(intent);
            } else if (activity != null && activity.equals("PointListActivity")) {
                Intent intent = new Intent(this, PointListActivity.class);
                intent.putExtra("Activity", "IsNeedFresh");
                startActivity(intent);
            } else if (activity != null && activity.equals("DistributeList")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("Activity", "RefreshPointList");
                startActivity(intent);
            }
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    void showDialog() {
        // The confirm dialog is built once and listeners are attached on that first build; later
        // calls just show it again.
        if (lDialog == null) {
            lDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            lDialog.setContentView(R.layout.exit);

            Button ok = (Button) lDialog.findViewById(R.id.exit_ok);
            TextView title = (TextView) lDialog.findViewById(R.id.exit_sign);
            TextView textview = (TextView) lDialog.findViewById(R.id.office_dialog_text);
            title.setText("");
            textview.setText("开始拜访吗？");

            Button cannel = (Button) lDialog.findViewById(R.id.exit_canel);
            lDialog.show();
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    lDialog.cancel();
                    Intent intent = new Intent(ClientAddActivity.this, VisitStepActivity.class);
                    intent.putExtra("Activity", "ClientAddActivity");
                    // Before opening the visit screen, the new point's id is stored as the current
                    // point both in SharedPreferences (written synchronously with commit) and on
                    // the application object. This screen then finishes.
                    SharedPreferences pre = getSharedPreferences("CurrentPointId", MODE_PRIVATE);
                    pre.edit().putString("CurrentPointId", id).commit();
                    opcAplication.currentPointId = id;
                    startActivity(intent);
                    finish();
                }
            });
            cannel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling only hides the dialog; the saved point stays, and the user stays
                    // on this form.
                    lDialog.cancel();
                }
            });
        } else {
            lDialog.show();
        }
    }
}
