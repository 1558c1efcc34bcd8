/*
 * Builds a contact picker page from a layout for a send activity's pager. It fetches employees
 * from the employee server twenty at a time, filtered by the search box text and the activity's
 * job id, and lets the user pick recipients. The working pick lives in preselector, and
 * updateListView and updateGalleyView redraw the list's check flags and the gallery of picked
 * people from it after each change. When the activity's selectType is 主送 at most one person is
 * picked through the checkZ flag; otherwise any number are picked through the check flag. Back,
 * complete and org copy preselector out to the activity through pageto1 before moving the pager,
 * and the top-right button moves the pager without copying.
 */
package com.dortalio.kqtong.office;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForSend;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.kqtong.message.SendLeaveActivity;
import com.dortalio.kqtong.message.SendMessageActivity;
import com.dortalio.kqtong.message.SendRenwuActivity;
import com.dortalio.kqtong.message.SendShareActivity;
import com.dortalio.kqtong.message.SendWorkOutActivity;
import com.dortalio.kqtong.message.ShenPiActivity;
import com.dortalio.kqtong.message.adapter.SelectedAdapter;
import com.dortalio.kqtong.office.adapter.SelectPersonAdapter;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Contracts;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.request.FindAllContacts;
import com.dortalio.request.FindEnumRequest;
import com.dortalio.response.FindEnumResponse;
import com.dortalio.response.FindPsnBookResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

public class SelectLinkPersonPage implements View.OnClickListener {
    public Gallery gallery;
    public SelectPersonAdapter linkmanAdapter;
    public Button position;
    public Button orgButton;
    public XListView seclectLinkmanlist;
    public Button employeeButton;
    public BaseActivityForSend activity;
    public OPCAplication opcApplication;
    public View view;
    public Button linkman_search;
    public EditText seclectLinkmanedit;
    public Button linkman_complete;
    public SelectedAdapter galleryAdapter;
    public Button back;
    public Button cannel;
    /**
     * Number of pages already appended to contactsList, counted from zero. It grows only when a
     * response brings at least one contact.
     */
    public int pageIndex = 0;
    // 是否第一次从网络获取数据
    public boolean isFirst = true;
    // 是否第一次加载
    public boolean isInited = false;
    /**
     * Set in before() of either request and cleared in after(); getList reads it to drop load-more
     * calls while a request is running.
     */
    boolean isLoading = false;
    /**
     * Bumped for each contact request. Each callback keeps its own number and drops its response
     * unless that number is still the latest, so an older page cannot land after a new search has
     * started.
     */
    int requestSeq = 0;
    CheckBox allSelect;
    public View all;
    TextView tvCheckAllLabel;

    /**
     * Names the host activity (Note, RenWu, Leave, Share, ShenPi, Message or OutWork). onClick and
     * tabWidget cast activity to the matching class, and for any other value those branches do
     * nothing.
     */
    String type;
    /**
     * Contacts loaded so far across all pages. Only the first response of a new search clears it.
     */
    public List<Contracts> contactsList = new ArrayList<Contracts>();
    /**
     * Working pick shown in the gallery. Entries are matched to list rows by id, so a pick stays
     * ticked after the list is cleared and reloaded.
     */
    public List<Contracts> preselector = new ArrayList<Contracts>();
    /**
     * Receives the single 主送 pick when pageto1 copies it out. The multi-pick result goes to the
     * activity's selectContactsList instead.
     */
    public List<Contracts> selectContactsListZ = new ArrayList<Contracts>();
    /**
     * Job choices for the position filter. They are fetched while the list is empty and reused
     * after that, and index 0 holds a 所有职位 entry that is added after loading.
     */
    public List<OpcEnum> enumJobList = new ArrayList<OpcEnum>();
    RelativeLayout zsRelativeLayout;

    /**
     * Views are inflated and listeners wired here. Nothing is fetched until initData, a search or
     * a load-more calls getList.
     */
    public SelectLinkPersonPage(BaseActivityForSend activity, String type) {
        super();
        this.activity = activity;
        this.opcApplication = activity.opcAplication;
        this.type = type;
        findView();
        setListener();
    }

    @SuppressLint("InflateParams")
    public void findView() {
        LayoutInflater mInflater = activity.getLayoutInflater();
        view = mInflater.inflate(R.layout.select_linkman, null);
        linkman_search = (Button) view.findViewById(R.id.seclectlinkman_search);
        orgButton = (Button) view.findViewById(R.id.select_person_page_org);
        employeeButton = (Button) view.findViewById(R.id.select_person_page_employee);
        position = (Button) view.findViewById(R.id.linkman_position);
        back = (Button) view.findViewById(R.id.top_one_button_back);
        cannel = (Button) view.findViewById(R.id.top_one_button__ok);
        gallery = (Gallery) view.findViewById(R.id.select_linkman_grid);
        linkman_complete = (Button) view.findViewById(R.id.linkman_complete);
        seclectLinkmanlist = (XListView) view.findViewById(R.id.selectlinkman_list);
        seclectLinkmanedit = (EditText) view.findViewById(R.id.seclectlinkman_edit);
        // Pull-to-refresh is off and only load-more is on, because paging forward is the only way
        // more contacts arrive.
        seclectLinkmanlist.setPullRefreshEnable(false);
        seclectLinkmanlist.setPullLoadEnable(true);
        // Inflated with no parent and added as a list header, so the select-all box and its label
        // scroll with the rows.
        all = mInflater.inflate(
                R.layout.select_linkman_header_parent, null);
        seclectLinkmanlist.addHeaderView(all);
        tvCheckAllLabel=(TextView)all.findViewById(R.id.tv_check_all_label);
        allSelect = (CheckBox) all.findViewById(R.id.select_linkman_allselect);
    }

    /**
     * Starts the first page load. Because isInited is still false, that response calls the
     * activity's toPage1InitData instead of drawing the list.
     */
    public void initData() {
        getList();
    }

    public void setListener() {
        // Enter in the search box restarts the search, but only on key-down and only when the
        // input method reports active. The keyboard is hidden first. Returning false lets the key
        // event go on to other handlers.
        seclectLinkmanedit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        allSelect.setChecked(false);
                        // Resetting pageIndex and isFirst makes getList request page 1 even while
                        // a load is running, and makes its response replace the list instead of
                        // appending to it.
                        pageIndex = 0;
                        isFirst = true;
                        getList();
                    }
                }
                return false;
            }
        });
        seclectLinkmanlist.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Select-all is unticked before more rows are appended, because the new rows are
                // not picked.
                allSelect.setChecked(false);
                getList();
            }
        });
        position.setOnClickListener(this);
        orgButton.setOnClickListener(this);
        tvCheckAllLabel.setOnClickListener(this);
        allSelect.setOnClickListener(this);
        back.setOnClickListener(this);
        cannel.setOnClickListener(this);
        linkman_search.setOnClickListener(this);
        linkman_complete.setOnClickListener(this);
        // A tap in the gallery drops that person. arg2 is the gallery position, which indexes
        // preselector because the gallery adapter is built on that list.
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // In 主送 mode the pick holds at most one person, so the list is emptied outright
                // and that person's checkZ is cleared in the list by id.
                if (activity.selectType.equals("主送")) {// 主送
                    Contracts c = preselector.get(arg2);
                    preselector.clear();
                    for (Contracts cc : contactsList) {
                        if (cc.getId().equals(c.getId())) {
                            cc.setCheckZ(false);
                            break;
                        }
                    }
                } else {
                    // 抄送
                    Contracts c = preselector.get(arg2);
                    // The matching row is found by id and unticked. The entry is then removed by
                    // its gallery position.
                    for (Contracts cc : contactsList) {
                        if (cc.getId().equals(c.getId())) {
                            cc.setCheck(false);
                            break;
                        }
                    }
                    preselector.remove(arg2);
                }
                // The list is redrawn first so its flags match preselector, then the gallery.
                updateListView();
                updateGalleyView();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One handler serves the page's buttons, the select-all box and its label, and list rows
        // whose view id is linkman_item_linear; for a row, the clicked contact is read from the
        // view's tag.
        switch (v.getId()) {
            case R.id.top_one_button_back:
            case R.id.linkman_complete:
                // Back and complete both copy the pick out and return to pager page 0.
                tabWidget(0);
                break;
            // Returns to page 0 without calling pageto1, so picks made on this page are not copied
            // out to the activity.
            case R.id.top_one_button__ok: {
                if (type.equals("Note")) {// 通知
                    NoteAddActivity a = (NoteAddActivity) activity;
                    a.mPager.setCurrentItem(0);
                } else if (type.equals("RenWu")) {// 任务
                    SendRenwuActivity renwu = (SendRenwuActivity) activity;
                    renwu.mPager.setCurrentItem(0);
                } else if (type.equals("Leave")) {// 请假
                    SendLeaveActivity leave = (SendLeaveActivity) activity;
                    leave.mPager.setCurrentItem(0);
                } else if (type.equals("Share")) {// 协同
                    SendShareActivity leave = (SendShareActivity) activity;
                    leave.mPager.setCurrentItem(0);
                } else if (type.equals("ShenPi")) {// 申请
                    ShenPiActivity leave = (ShenPiActivity) activity;
                    leave.mPager.setCurrentItem(0);
                } else if (type.equals("Message")) {// 留言
                    SendMessageActivity leave = (SendMessageActivity) activity;
                    leave.mPager.setCurrentItem(0);
                } else if (type.equals("OutWork")) {// 外出
                    SendWorkOutActivity out = (SendWorkOutActivity) activity;
                    out.mPager.setCurrentItem(0);
                }
                break;
            }
            case R.id.linkman_item_linear:
                // A row tap replaces the single pick in 主送 mode and adds or removes one contact in
                // any other mode.
                if (activity.selectType.equals("主送")) {// 主送
                    onePersonSelect(v);
                } else {
                    morePersonSelect(v);
                }
                updateListView();
                updateGalleyView();
                break;
            case R.id.seclectlinkman_search:
                // Same restart as pressing Enter in the search box.
                allSelect.setChecked(false);
                pageIndex = 0;
                isFirst = true;
                getList();
                break;
            // 子页面跳转
            case R.id.select_person_page_org:
                // Copies the pick out like back does, then shows pager page 2.
                tabWidget(2);
                break;
            case R.id.linkman_position:
                allSelect.setChecked(false);
                // The job list is fetched only while it is empty. Later taps show the cached list
                // in the activity's dialog straight away.
                if (enumJobList.size() == 0) {
                    getEnumList("Job");
                } else {
                    activity.updateInputListView(enumJobList);
                    activity.edialog.show();
                }
                break;
            case R.id.select_linkman_allselect: {
                // The box has already flipped when its click listener runs, so isChecked is the
                // new state. Ticking adds each loaded contact whose id is not yet in preselector.
                // Unticking removes the match of each loaded contact and keeps picks from earlier
                // searches that are no longer in the list.
                if (allSelect.isChecked()) {
                    for (Contracts c : contactsList) {
                        String id = c.getId();
                        boolean isExist = false;
                        for (Contracts cc : preselector) {
                            if (cc.getId().equals(id)) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist)
                            preselector.add(c);
                        c.setCheck(true);
                    }
                } else {
                    for (Contracts c : contactsList) {
                        Contracts cs = null;
                        for (Contracts cc : preselector) {
                            if (cc.getId().equals(c.getId())) {
                                cs = cc;
                                break;
                            }
                        }
                        // If no match is found, cs stays null and remove(null) just returns false.
                        preselector.remove(cs);
                        c.setCheck(false);
                    }
                }
                updateGalleyView();
                updateListView();
                break;
            }
            case R.id.tv_check_all_label: {
                // The label flips the box in code, because setChecked does not fire the box's
                // click listener. It then runs the same add or remove pass.
                if (allSelect.isChecked()) {
                    allSelect.setChecked(false);
                    for (Contracts c : contactsList) {
                        Contracts cs = null;
                        for (Contracts cc : preselector) {
                            if (cc.getId().equals(c.getId())) {
                                cs = cc;
                                break;
                            }
                        }
                        preselector.remove(cs);
                        c.setCheck(false);
                    }
                } else {
                    allSelect.setChecked(true);
                    for (Contracts c : contactsList) {
                        String id = c.getId();
                        boolean isExist = false;
                        for (Contracts cc : preselector) {
                            if (cc.getId().equals(id)) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist)
                            preselector.add(c);
                        c.setCheck(true);
                    }
                }
                updateGalleyView();
                updateListView();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each branch casts activity to the class named by type, copies the pick out with pageto1,
     * switches the pager to indexs without animation and has the activity redraw its recipient
     * list. Example: type Leave with indexs 2 shows the third page of SendLeaveActivity's pager.
     */
    private void tabWidget(int indexs) {
        if (type.equals("Note")) {// 通知
            NoteAddActivity a = (NoteAddActivity) activity;
            pageto1();
            a.mPager.setCurrentItem(indexs, false);
            a.updateSendListView();
        } else if (type.equals("RenWu")) {// 任务
            SendRenwuActivity renwu = (SendRenwuActivity) activity;
            pageto1();
            renwu.mPager.setCurrentItem(indexs, false);
            renwu.updateSendListView();
        } else if (type.equals("Leave")) {// 请假
            SendLeaveActivity leave = (SendLeaveActivity) activity;
            pageto1();
            leave.mPager.setCurrentItem(indexs, false);
            leave.updateSendListView();
        } else if (type.equals("Share")) {// 协同
            SendShareActivity leave = (SendShareActivity) activity;
            pageto1();
            leave.mPager.setCurrentItem(indexs, false);
            leave.updateSendListView();
        } else if (type.equals("ShenPi")) {// 申请
            ShenPiActivity leave = (ShenPiActivity) activity;
            pageto1();
            leave.mPager.setCurrentItem(indexs, false);
            leave.updateSendListView();
        } else if (type.equals("Message")) {// 留言
            SendMessageActivity leave = (SendMessageActivity) activity;
            pageto1();
            leave.mPager.setCurrentItem(indexs, false);
            leave.updateSendListView();
        } else if (type.equals("OutWork")) {// 外出
            SendWorkOutActivity out = (SendWorkOutActivity) activity;
            pageto1();
            out.mPager.setCurrentItem(indexs, false);
            out.updateSendListView();
        }
    }

    private void pageto1() {
        // In 主送 mode the pick is copied into selectContactsListZ and the first name is shown in
        // the activity's text view, or the text is set to empty when nothing is picked. In any
        // other mode the activity's selectContactsList is replaced with preselector's entries.
        if (activity.selectType.equals("主送")) {// 主送
            selectContactsListZ.clear();
            selectContactsListZ.addAll(preselector);
            if (selectContactsListZ.size() > 0) {
                activity.zsNameTextView.setText(selectContactsListZ.get(0).getName());
            } else {
                activity.zsNameTextView.setText("");
            }
        } else {
            activity.selectContactsList.clear();
            activity.selectContactsList.addAll(preselector);
        }
    }

    public void updateGalleyView() {
        // The adapter is built once on preselector. Later calls hand it preselector again and
        // notify it, so the gallery follows changes made to that list in place.
        if (galleryAdapter == null) {
            galleryAdapter = new SelectedAdapter(activity, preselector);
            gallery.setAdapter(galleryAdapter);
        } else {
            galleryAdapter.setList(preselector);
            galleryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新List
     */
    public void updateListView() {
        // 从选择了中选出已经选择了的
        for (Contracts c : contactsList) {
            // Each row's flag is set from preselector by id: a match sets it and no match clears
            // it. Only the current mode's flag changes, check for 抄送 and checkZ for anything else,
            // so rows loaded after a pick come up ticked.
            boolean isExist = false;
            for (Contracts cc : preselector) {
                if (c.getId().equals(cc.getId())) {
                    if (activity.selectType.equals("抄送"))
                        c.setCheck(true);
                    else
                        c.setCheckZ(true);
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                if (activity.selectType.equals("抄送"))
                    c.setCheck(false);
                else
                    c.setCheckZ(false);
            }
        }
        // The adapter is built once with this page as its owner. The mode is passed on every
        // redraw so the rows show the flag for that mode.
        if (linkmanAdapter == null) {
            linkmanAdapter = new SelectPersonAdapter(this, contactsList);
            linkmanAdapter.setSelectType(activity.selectType);
            seclectLinkmanlist.setAdapter(linkmanAdapter);
        } else {
            linkmanAdapter.setSelectType(activity.selectType);
            linkmanAdapter.setList(contactsList);
            linkmanAdapter.notifyDataSetChanged();
        }
        seclectLinkmanlist.onUpDate();
    }

    /**
     * Multi-pick toggle that uses the row's check flag as its current state. Unticking removes the
     * preselector entry with the same id. Ticking adds the row's object only when no entry has
     * that id, so this path never adds a second entry for one id.
     */
    public void morePersonSelect(View v) {
        Contracts c = (Contracts) v.getTag();
        Contracts cs = c;
        boolean isExist = false;
        if (c.isCheck()) {
            c.setCheck(false);
            for (Contracts cc : preselector) {
                if (cc.getId().equals(c.getId())) {
                    isExist = true;
                    cs = cc;
                    break;
                }
            }
            if (isExist)
                preselector.remove(cs);
        } else {
            c.setCheck(true);
            for (Contracts cc : preselector) {
                if (cc.getId().equals(c.getId())) {
                    isExist = true;
                    cs = cc;
                    break;
                }
            }
            if (!isExist)
                preselector.add(cs);
        }
    }

    /**
     * Single-pick toggle for 主送. preselector is emptied first and the tapped contact is added back
     * only if it was not already picked, so tapping the current pick leaves nothing picked. Every
     * other loaded row then has checkZ cleared.
     */
    public void onePersonSelect(View v) {
        Contracts c = (Contracts) v.getTag();
        preselector.clear();
        if (c.isCheckZ()) {
            c.setCheckZ(false);
        } else {
            c.setCheckZ(true);
            preselector.add(c);
        }
        for (Contracts cc : contactsList) {
            if (!cc.getId().equals(c.getId())) {
                cc.setCheckZ(false);
            }
        }
    }

    public void getList() {
        // A load-more call made while another request is running is dropped, not queued; a new
        // search (isFirst) is sent anyway and only the latest request's response is used.
        // getEnumList sets the same flag.
        if (!isLoading || isFirst) {
            // Captured for the callback, which compares it with requestSeq when the response
            // arrives.
            final int seq = ++requestSeq;
            FindAllContacts request = new FindAllContacts();
            // The int terms are added before the string join. With pageIndex at 0 the request asks
            // for page 1, and after two pages have arrived it asks for page 3.
            request.setPageIndex(pageIndex + 1 + "");// 从1开始
            request.setPageSize("20");
            // The activity's jobId and the trimmed search text filter the result.
            request.setJobId(activity.jobId);
            request.setSearchText(seclectLinkmanedit.getText().toString().trim());
            request.setServerName("employeeserver");
            request.setMethorName("FindAll");
            new OpcLoadData<FindPsnBookResponse>(new LoadDataFromServer<FindPsnBookResponse>() {
                @Override
                public void before() {
                    isLoading = true;
                    // The loading dialog is shown for a fresh search only, not for load-more.
                    if (activity.dialog != null && isFirst)
                        activity.dialog.show();
                }

                @Override
                public void after(FindPsnBookResponse t) {
                    // A response from a superseded request is dropped before it touches any state,
                    // including isLoading and the dialog.
                    if (seq != requestSeq)
                        return;
                    isLoading = false;
                    if (activity.dialog != null && activity.dialog.isShowing())
                        activity.dialog.dismiss();
                    // A null response leaves the list, pageIndex and isFirst as they were, so the
                    // next call asks for the same page again.
                    if (t != null) {
                        if (isFirst)
                            contactsList.clear();
                        isFirst = false;
                        ArrayList<Contracts> list = (ArrayList<Contracts>) t.getResult();
                        // An empty page neither changes the list nor advances pageIndex, so
                        // scrolling again asks for the same page.
                        if(list != null && list.size() > 0){
                            contactsList.addAll(list);
                            pageIndex++;
                        }
                        // The first load that returns a response hands off to the activity's
                        // toPage1InitData instead of drawing here. Every later load redraws the
                        // list directly.
                        if (!isInited) {
                            isInited = true;
                            activity.toPage1InitData();
                        } else {
                            updateListView();
                        }
                    }
                }
            }, opcApplication, "com.dortalio.response.FindPsnBookResponse").execute(request);
        }
    }

    /**
     * Fetches an enum list by type code from the enum server. Only Job is stored: the result
     * replaces enumJobList with a 所有职位 entry at index 0, and it is passed to the activity's input
     * list and used to size it. The choice dialog opens for any non-null response.
     */
    public void getEnumList(final String enumType) {
        FindEnumRequest request = new FindEnumRequest();
        request.setTypeCode(enumType);
        request.setMethorName("FindAll");
        request.setServerName("enumserver");
        new OpcLoadData<FindEnumResponse>(new LoadDataFromServer<FindEnumResponse>() {
            @Override
            public void before() {
                // Sets the same flag as getList, so a load-more call made during this fetch is
                // dropped.
                isLoading = true;
                if (activity.dialog != null)
                    activity.dialog.show();
            }

            @Override
            public void after(FindEnumResponse t) {
                isLoading = false;
                if (activity.dialog != null && activity.dialog.isShowing())
                    activity.dialog.dismiss();
                if (t != null) {
                    FindEnumResponse response = t;
                    if (enumType.equals("Job")) {
                        enumJobList = response.getResult();
                        enumJobList.add(0, new OpcEnum("所有职位", true));
                        activity.updateInputListView(enumJobList);
                        activity.calInputHeight(enumJobList);
                    }
                    // The dialog is not shown once the activity is finishing, because that
                    // activity's window may already be gone.
                    if (activity.isFinishing()) {
                    } else {
                        activity.edialog.show();
                    }
                }
            }
        }, opcApplication, "com.dortalio.response.FindEnumResponse").execute(request);
    }

    /**
     * The root inflated in findView, which exists from construction on.
     */
    public View getView() {
        return view;
    }

}
