/*
 * Lets the user edit an existing customer record fetched by id, and save it or disable it.
 * getCurrentPoint loads the record and the option lists in the background, fills the four
 * spinners, then calls fillData to copy the record into the form and select its stored options.
 * Saving copies the form and the current spinner choices back onto the shared point field and
 * sends a Save request, whose reply arrives in after(), where it is cached and written to the
 * local store. Disabling sets a flag and reuses the save path. New coordinates and address come
 * back from the position screen through onNewIntent.
 */
package com.dortalio.kqtong.collecting;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.dao.PointDao;
import com.dortalio.entity.Channel;
import com.dortalio.entity.Point;
import com.dortalio.entity.PointEnums;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.request.FindByIdRequest;
import com.dortalio.response.BaseResponse;
import com.dortalio.response.FindPointEmumsResponse;
import com.dortalio.response.FindPointResponse;
import com.dortalio.response.SavePointResponse;
import com.dortalio.util.DisplayUtil;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.OpcLoadData3;
import com.dortalio.webservice.PointService;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
public class ClientInfoMotifyActivity extends BaseActivityForOneButton implements LoadDataFromServer, View.OnTouchListener, GestureDetector.OnGestureListener {
    // Tapping this image opens the position editor for the loaded record.
    ImageView iamgeView;
    // Id of the record being edited; it comes from the launching intent and is kept across
    // instance-state save and restore.
    String pointId;
    // Record loaded by getCurrentPoint; saving and disabling both change this object in place and
    // send it, so nothing can be saved until it has loaded.
    Point point;
    // Location values taken from the loaded record in fillData, or from the position screen in
    // onNewIntent; they are written back on save only when the address text has changed.
    String lat, lon, city, district, province;
    Button commit, delete;
    EditText khname, address, telNum, linkPerson, mobilePhone, qq, weiXin, description, coverArea, openDate, visitSeq;
    // The last two are Spinner views despite their names; they show the customer status list and
    // the ABC class list.
    Spinner spinner, visitRateSpinner, custStatusSpinnerAdapter, custAbcSpinnerAdapter;
    GestureDetector mGestureDetector;
    // Option lists from the enumeration response: channels, customer status, visit frequency and
    // ABC class, each backing one spinner.
    List<Channel> list, custStatuslist, visitRateList, custAbclist;
    // Id and name of the current choice in each spinner, set to the first entry when options load,
    // then to the record's stored value, then on each user selection; save copies them onto the
    // record.
    String channelId, channelName, channelIdForRate, channelNameForRate, channelIdForStatus, channelNameForStatus, channelIdForAbc, channelNameForAbc;
    // Progress dialog shared by the initial load and by saving; it is created on first need and
    // reused.
    ProgressDialog dialog;
    ProgressBar bar;
    // Translucent confirmation dialog shown before disabling the record; its OK and cancel buttons
    // route to this activity's onClick.
    Dialog edialog;
    Button deleteOk, deleteCannel;
    TextView deleteInfo;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the record id so a recreated activity can load the same record again.
        outState.putString("PointId", pointId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        pointId = savedInstanceState.getString("PointId");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the id before super.onCreate runs, so it is already set during anything
            // super.onCreate starts.
            pointId = savedInstanceState.getString("PointId");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findView() {
        setContentView(R.layout.collecting_clientinfo_motify);
        commit = (Button) findViewById(R.id.top_one_button__ok);
        delete = (Button) findViewById(R.id.top_one_button_delete);
        khname = (EditText) findViewById(R.id.collecting_clientinfo_motify_pointname);
        address = (EditText) findViewById(R.id.collecting_clientinfo_motify_info_address);
        weiXin = (EditText) findViewById(R.id.collecting_clientinfo_motify_weiXin);
        qq = (EditText) findViewById(R.id.collecting_clientinfo_motify_qq);
        telNum = (EditText) findViewById(R.id.collecting_clientinfo_motify_telphone);
        linkPerson = (EditText) findViewById(R.id.collecting_clientinfo_motify_linkperson);
        mobilePhone = (EditText) findViewById(R.id.collecting_clientinfo_motify_mobilePhone);
        visitSeq = (EditText) findViewById(R.id.collecting_clientinfo_motify_visitSeq);
        visitRateSpinner = (Spinner) findViewById(R.id.collecting_clientinfo_motify_visitRate);
        description = (EditText) findViewById(R.id.collecting_clientinfo_motify_description);
        coverArea = (EditText) findViewById(R.id.collecting_clientinfo_motify_coverArea);
        openDate = (EditText) findViewById(R.id.collecting_clientinfo_motify_openDate);
        bar = (ProgressBar) findViewById(R.id.collecting_clientadd_ProgressBar);
        spinner = (Spinner) findViewById(R.id.collecting_clientinfo_motify_spinner);
        custStatusSpinnerAdapter = (Spinner) findViewById(R.id.collecting_clientadd_statusspinner);
        custAbcSpinnerAdapter = (Spinner) findViewById(R.id.collecting_clientadd_abcspinner);
        iamgeView = (ImageView) findViewById(R.id.collecting_clientinfo_motify_posAddr);
        // Runs after every view lookup, so the base class setup happens once these fields are
        // assigned.
        super.findView();
        // The detector sends gesture callbacks to this activity; only onFling acts on them.
        mGestureDetector = new GestureDetector(this);
        ScrollView viewSnsLayout = (ScrollView) findViewById(R.id.collecting_info_motify);
        // Touches on the scroll view go to onTouch, which passes them to the gesture detector.
        viewSnsLayout.setOnTouchListener(this);
        // Long-clickable lets the scroll view keep getting the touch events the detector needs to
        // see a fling.
        viewSnsLayout.setLongClickable(true);
        edialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

        edialog.setContentView(R.layout.dialog_posmodfiy);
        deleteOk = (Button) edialog.findViewById(R.id.dialog_posmitify_ok);
        deleteCannel = (Button) edialog.findViewById(R.id.dialog_posmitify_cannel);
        deleteInfo = (TextView) edialog.findViewById(R.id.dialog_posmitify_newAddress);
        // The dialog's text views are reused for a yes-or-no prompt asking whether to disable the
        // record.
        deleteInfo.setText("您确定要禁用吗？");
        deleteOk.setText("确定");
        deleteCannel.setText("取消");
        deleteOk.setOnClickListener(this);
        deleteCannel.setOnClickListener(this);
    }

    @Override
    public void setListenner() {
        iamgeView.setOnClickListener(this);
        commit.setOnClickListener(this);
        delete.setOnClickListener(this);
        openDate.setOnClickListener(this);
        // Each spinner listener stores the id and name of the chosen entry, looked up by position
        // in its backing list. The lists must already be filled, and the spinners have no adapter
        // until then.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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
        // Base listeners are set after this screen's own, including the back button that onClick
        // handles.
        super.setListenner();
    }

    // Read from the launching intent in initData; nothing else in this class uses it.
    String type;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_one_button_back:
                finish();
                break;
            case R.id.dialog_posmitify_ok:
                if (point != null) {
                    // Marks the record disabled; save then sends this flag, and after() uses it to
                    // decide whether to leave the screen.
                    point.setIsDelete2("1");
                }
                edialog.dismiss();
                // falls through: the disabled flag is sent with a normal save
            case R.id.top_one_button__ok:
                // Both a plain save and a confirmed disable go through these checks: network
                // first, then a non-empty trimmed name, then a loaded record.
                if (!DisplayUtil.isConnect(opcAplication)) {
                    showToast("请检查网络连接");
                } else {
                    if (khname.getText().toString().trim().equals("")) {
                        showToast("客户名称不能为空");
                        return;
                    }
                    if (dialog == null) {
                        dialog = new ProgressDialog(this);
                        dialog.setMessage("请稍等...");
                    }
                    if (point == null) {
                        showToast("无客户修改,请重新获取");
                    } else {
                        dialog.show();
                        // Location fields are copied only when the address text differs from the
                        // stored one. Otherwise the stored coordinates stay, even if onNewIntent
                        // set new ones while the address text stayed the same.
                        if (!address.getText().toString().equals(point.getAddress())) {
                            point.setAddress(address.getText().toString());
                            point.setProvince(province);

                            point.setCity(city);
                            point.setCounty(district);
                            point.setLatitude(lat);
                            point.setLongitude(lon);
                        }
                        // Spinner choices are copied whatever they are, so a record whose stored
                        // option matched no list entry is saved with the first entry's value.
                        point.setChannelName(channelName);
                        point.setChannelId(channelId);
                        point.setAbcId(channelIdForAbc);
                        point.setQq(qq.getText().toString());
                        point.setWeiXin(weiXin.getText().toString());
                        point.setAbcName(channelNameForAbc);
                        point.setStatusName(channelNameForStatus);
                        point.setStatusId(channelIdForStatus);
                        // Visit frequency is stored in the generic seg1 (id) and seg2 (name)
                        // fields; fillData matches seg1 when it selects the spinner entry.
                        point.setSeg1(channelIdForRate);
                        point.setSeg2(channelNameForRate);
                        point.setLinkPerson(linkPerson.getText().toString());
                        point.setName(khname.getText().toString());
                        point.setTelePhone(telNum.getText().toString());
                        point.setCoverArea(coverArea.getText().toString());
                        point.setOpenDate(openDate.getText().toString());
                        point.setDescription(description.getText().toString());
                        String vl = point.getLastVisit();
                        // A missing or empty last-visit value is replaced with a fixed placeholder
                        // date before sending.
                        if (vl == null || vl.equals("")) {
                            point.setLastVisit("1990-01-01");
                        }
                        // An empty visit sequence is sent as null rather than as an empty string.
                        point.setVisitSeq(visitSeq.getText().toString().equals("") ? null : visitSeq.getText().toString());
                        point.setMobilePhone(mobilePhone.getText().toString());
                        // Clears any earlier error text so the request does not carry it; fillData
                        // treats non-empty error text as a failed load.
                        point.setErrorInfo("");
                        point.setMethorName("Save");
                        point.setServerName("pointserver");
                        // Passing this activity makes the loader report back through before() and
                        // after(); the class name string names the response type to build from the
                        // reply.
                        OpcLoadData<SavePointResponse> server = new OpcLoadData<SavePointResponse>(this, opcAplication, "com.dortalio.response.SavePointResponse");
                        server.execute(point);
                    }
                }
                break;
            case R.id.top_one_button_delete:
                // Disabling only opens the confirmation; the change is sent from the OK branch
                // above.
                edialog.show();
                break;
            case R.id.collecting_clientinfo_motify_posAddr:
                // The position screen is opened only once a record with an id has loaded. The
                // current coordinates and address text go with it, and the Activity extra names
                // this screen as the caller.
                if (point != null && point.getId() != null) {
                    Intent positionIntent = new Intent(this, ClientInfoPositionMotifyActivity.class);
                    positionIntent.putExtra("PointId", point.getId());
                    positionIntent.putExtra("BdLon", lon);
                    positionIntent.putExtra("BdLat", lat);
                    positionIntent.putExtra("BdAddress", address.getText().toString());
                    positionIntent.putExtra("Activity", "ClientInfoMotifyActivity");
                    startActivity(positionIntent);
                }
                break;
            case R.id.collecting_clientinfo_motify_openDate:
                // Id 1 makes the framework call onCreateDialog, which builds the date picker.
                showDialog(1);
                break;
            case R.id.dialog_posmitify_cannel:
                edialog.dismiss();
                break;
            default:
                break;
        }
    }

    PointDao pointDao;

    @Override
    public void initData() {
        super.initData();
        // Local store that after() writes the saved record to.
        pointDao = new PointDao(opcAplication);
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Month is kept 1-based here; onCreateDialog subtracts one because DatePickerDialog
        // expects a 0-based month.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        type = getIntent().getStringExtra("type");
        Intent intent = getIntent();
        if (intent != null) {
            // The intent's id replaces any value restored in onCreate.
            pointId = intent.getStringExtra("PointId");
        }
        // Starts the background load; the form stays empty until it finishes.
        getCurrentPoint();
    }

    int year, month, day;
    MyDatePickerDialog myDatePickerDialog;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Results from the position screen: coordinates, region names and the new address
            // text. The province key is spelled Provice as the sender writes it.
            lat = intent.getStringExtra("Latitude");
            lon = intent.getStringExtra("Longitude");
            province = intent.getStringExtra("Provice");
            district = intent.getStringExtra("District");
            city = intent.getStringExtra("City");
            String addstr = intent.getStringExtra("Address");
            // Only the address text is shown. The location fields wait until save, which writes
            // them only if this text differs from the stored address.
            address.setText(addstr);
        }
        // Replaces the stored intent so later getIntent calls see these extras.
        setIntent(intent);
    }

    public void getCurrentPoint() {
        // With no id nothing is fetched, and the form stays blank with save disabled by the null
        // record check.
        if (pointId != null) {
            new AsyncTask<Void, Void, FindPointEmumsResponse>() {
                @Override
                protected FindPointEmumsResponse doInBackground(Void... params) {
                    FindPointEmumsResponse response = null;
                    // OpcLoadData3 is run synchronously here by calling its doInBackground
                    // directly on this task's worker thread.
                    OpcLoadData3<FindPointResponse> server = new OpcLoadData3<FindPointResponse>(opcAplication, "com.dortalio.response.FindPointResponse");
                    FindByIdRequest request = new FindByIdRequest();
                    request.setMethorName("FindEdit");
                    request.setServerName("pointserver");
                    request.setId(pointId);
                    BaseResponse baseResponse = server.doInBackground(request);
                    if (baseResponse != null) {
                        FindPointResponse res = (FindPointResponse) baseResponse;
                        // The fetched record is also cached on the application object. The option
                        // lists are fetched only when a record came back, so a null result below
                        // means the record or its lists failed to load.
                        point = res.getResult();
                        if (point != null) {
                            opcAplication.point = point;
                            PointService pointService = PointService.getInstance(opcAplication);
                            response = pointService.getChanelList2();
                        }
                    }
                    return response;
                }

                protected void onPostExecute(FindPointEmumsResponse result) {
                    super.onPostExecute(result);
                    if (!isFinishing()) {
                        // The dialog always exists here because onPreExecute created it; it is
                        // dismissed only while the activity is still alive.
                        dialog.dismiss();
                    }
                    if (result != null) {
                        List<PointEnums> enums = result.getResult();
                        // Each enumeration type code fills the matching list and spinner and takes
                        // the first entry as the default choice. fillData later replaces that
                        // default with the record's stored value.
                        for (PointEnums em : enums) {
                            if (em.getTypeCode().equals("CustStatus")) {
                                custStatuslist = (ArrayList<Channel>) em.getValueList();
                                ArrayAdapter adapter = fillSpinner(custStatuslist);
                                custStatusSpinnerAdapter.setAdapter(adapter);
                                channelIdForStatus = custStatuslist.get(0).getId();
                                channelNameForStatus = custStatuslist.get(0).getName();
                            }
                            if (em.getTypeCode().equals("Channel")) {
                                list = em.getValueList();
                                ArrayAdapter adapter = fillSpinner(list);
                                spinner.setAdapter(adapter);
                                channelId = list.get(0).getId();
                                channelName = list.get(0).getName();
                            }
                            if (em.getTypeCode().equals("VisitFreq")) {
                                visitRateList = (ArrayList<Channel>) em.getValueList();
                                ArrayAdapter adapter = fillSpinner(visitRateList);
                                visitRateSpinner.setAdapter(adapter);
                                // Only the visit-frequency list is checked for entries before its
                                // first entry is read; the other three lists are read at index 0
                                // directly.
                                if (visitRateList.size() > 0) {
                                    channelIdForRate = visitRateList.get(0).getId();
                                    channelNameForRate = visitRateList.get(0).getName();
                                }
                            }
                            if (em.getTypeCode().equals("CustABC")) {
                                custAbclist = (ArrayList<Channel>) em.getValueList();
                                ArrayAdapter adapter = fillSpinner(custAbclist);
                                custAbcSpinnerAdapter.setAdapter(adapter);
                                channelIdForAbc = custAbclist.get(0).getId();
                                channelNameForAbc = custAbclist.get(0).getName();
                            }

                        }
                        // Called after all lists are set, because fillData walks each of them to
                        // select the record's stored option.
                        fillData();
                    }
                }

                ;

                protected void onPreExecute() {
                    super.onPreExecute();
                    // Shows the shared progress dialog before the fetch, creating it if saving has
                    // not created it yet.
                    if (dialog == null) {
                        dialog = new ProgressDialog(ClientInfoMotifyActivity.this);
                        dialog.setMessage("请稍等...");
                    }
                    if (!dialog.isShowing())
                        dialog.show();
                }

                ;
            }.execute();

        }
    }

    // Copies the loaded record into the form and the location fields. Error text on the record is
    // shown as a toast instead.
    protected void fillData() {
        if (point != null && (point.getErrorInfo() == null || point.getErrorInfo().equals(""))) {
            String approve = point.getIsApprove();
            // An approval flag of "0" changes the title to mark the record as not yet approved.
            if (approve != null && approve.equals("0")) {
                title.setText("客户档案(未审核)");
            }
            lat = point.getLatitude();
            lon = point.getLongitude();
            province = point.getProvince();
            city = point.getCity();
            district = point.getCounty();
            khname.setText(point.getName());
            telNum.setText(point.getTelePhone());
            linkPerson.setText(point.getLinkPerson());
            qq.setText(point.getQq());
            weiXin.setText(point.getWeiXin());
            description.setText(point.getDescription());
            coverArea.setText(point.getCoverArea());
            openDate.setText(point.getOpenDate());
            visitSeq.setText(point.getVisitSeq());
            mobilePhone.setText(point.getMobilePhone());
            address.setText(point.getAddress());
            // Selects the spinner entry whose id equals the stored channel id. With no match or a
            // null id, the first-entry default set in onPostExecute stays.
            for (Channel c : list) {
                if (point.getChannelId() != null && point.getChannelId().equals(c.getId())) {
                    spinner.setSelection(list.indexOf(c));
                    channelId = c.getId();
                    channelName = c.getName();
                    break;
                }
            }
            for (Channel c : custStatuslist) {
                if (point.getStatusId() != null && point.getStatusId().equals(c.getId())) {
                    custStatusSpinnerAdapter.setSelection(custStatuslist.indexOf(c));
                    channelIdForStatus = c.getId();
                    channelNameForStatus = c.getName();
                    break;
                }
            }
            for (Channel c : custAbclist) {
                if (point.getAbcId() != null && point.getAbcId().equals(c.getId())) {
                    custAbcSpinnerAdapter.setSelection(custAbclist.indexOf(c));
                    channelIdForAbc = c.getId();
                    channelNameForAbc = c.getName();
                    break;
                }
            }
            // Visit frequency is matched on seg1, the field that save writes the chosen frequency
            // id into.
            for (Channel c : visitRateList) {
                if (point.getSeg1() != null && point.getSeg1().equals(c.getId())) {
                    visitRateSpinner.setSelection(visitRateList.indexOf(c));
                    channelIdForRate = c.getId();
                    channelNameForRate = c.getName();
                    break;
                }
            }
        } else {
            showToast(point.getErrorInfo());
        }

    }

    @Override
    public void before() {

    }

    @Override
    public void after(Object t) {
        // Reply handler for the Save request started in onClick. The progress dialog is closed
        // first, whatever the outcome.
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
        if (t != null) {
            SavePointResponse res = (SavePointResponse) t;
            // A status of "1" means success. Any other status, or a null reply, keeps the screen
            // open; a null reply shows no message.
            if ("1".equals(res.getStatus())) {
                opcAplication.point = point;
                // The local write runs on its own thread, off the UI thread; the on-screen result
                // does not wait for it.
                new Thread() {
                    public void run() {
                        pointDao.saveOrReplace(point);
                    }
                }.start();
                // A disabled record leaves this screen for the main screen, tagged with this
                // screen's name; a normal save stays here.
                if (point.getIsDelete2() != null && point.getIsDelete2().equals("1")) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("Activity", "ClientInfoMotifyActivity");
                    startActivity(intent);
                    finish();
                } else {
                    showToast("保存成功");
                }
            } else {
                showToast("保存失败,请重试!");
            }

        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The picker starts on today's date set in initData, converting the stored 1-based month
        // back to 0-based. It is built on each call, though the framework usually asks only once
        // per dialog id.
        myDatePickerDialog = new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Writes year-month-day with the month converted back to 1-based and no zero
                // padding, so month index 2 and day 5 become year-3-5.
                openDate.setText(new StringBuilder().append(year).append("-").append((monthOfYear + 1)).append("-")
                        .append(dayOfMonth));
            }
        }, year, month - 1, day);
        return myDatePickerDialog;
    }


    private class MyDatePickerDialog extends DatePickerDialog {
        public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // swiping left opens the visit screen
        if (e1 != null && e2 != null && e1.getX() - e2.getX() > 150 && Math.abs(velocityX) > 0) {
            Intent intent = new Intent(this, ClientVisitActivity.class);
            startActivity(intent);
            // This screen is finished, so it is not on the back stack under the visit screen.
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // Returning false leaves the touch unconsumed, so the scroll view can still scroll.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Feeds every scroll-view touch to the gesture detector, which decides whether it was a
        // fling.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        // The first back press closes the screen; key repeats and all other keys return false
        // without calling the superclass.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            returnValue = true;
        } else {
            returnValue = false;
        }
        return returnValue;
    }

    // Builds a spinner adapter that shows each Channel's name, drawn from the list passed in
    // rather than the adapter's own items.
    private ArrayAdapter fillSpinner(List<Channel> myList) {
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.opc_spinner_item_bg, myList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Drop-down rows reuse the recycled view when one is given and inflate a row
                    // layout only when none is.
                    convertView = getLayoutInflater().inflate(R.layout.opc_spinner_item, null);
                }
                TextView label = (TextView) convertView.findViewById(R.id.opc_spinner_item_name);
                label.setText(myList.get(position).getName());
                return convertView;
            }

            @SuppressLint("ViewHolder")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Channel type = myList.get(position);
                // The closed-spinner view is inflated fresh on every call instead of reusing
                // convertView, which the ViewHolder suppression acknowledges.
                View view = getLayoutInflater().inflate(R.layout.opc_spinner_item_bg, null);
                TextView text = (TextView) view.findViewById(R.id.opc_spinner_item_bg_name);
                text.setText(type.getName());
                return view;
            }
        };
        return adapter;
    }

}
