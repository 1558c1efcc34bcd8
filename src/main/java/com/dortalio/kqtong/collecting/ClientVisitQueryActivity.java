/*
 * Shows a paged, searchable list of client visits, with a second pager page that holds advanced
 * filters. Each page of rows comes from the visit service through OpcLoadData, which calls
 * before() and then after() on this activity. Search, refresh, load-more and applying the filters
 * all go through getList, which reads the current form fields and the selected filter ids. after()
 * appends the returned rows to visitList and advances pageIndex. The channel, status and category
 * filters share one dialog: currentTitle tells it which filter it is editing, each choice list is
 * fetched on first use and then cached, and map2 keeps the dialog height for each filter.
 */
package com.dortalio.kqtong.collecting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.adapter.ViewPagerListAdapter;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.InputForDealTotalAdapter;
import com.dortalio.kqtong.collecting.adapter.VisitQueryListViewAdapter;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.kqtong.visit.YYVisitZJActivity;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.request.FindEnumRequest;
import com.dortalio.request.FindVisitListRequest;
import com.dortalio.request.SaveVisitRequest;
import com.dortalio.response.FindEnumResponse;
import com.dortalio.response.FindVisitListResponse;
import com.dortalio.util.DisplayUtil;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClientVisitQueryActivity extends BaseActivity3 implements
		LoadDataFromServer {
	EditText searchText;
	EditText from2;
	EditText to2;
	VisitQueryListViewAdapter adapter;
	XListView listView;
	public Button back2;
	TextView title2;
	View view2;
	int index;
	Button search;
	ProgressDialog dialog;
	private List<View> listViews; // Tab页面列表
	View view;
	public Button topButton;
	Button clear;
	EditText provice;
	EditText city;
	EditText county;
	Button channel;
	Button status;
	Button abc;
	Dialog edialog;
	TextView inputTitle;
	ListView inputListView;
	RelativeLayout inputRelativeLayout;
	InputForDealTotalAdapter inputadapter;
	Button choice;
	/**
	 * Counts the pages already loaded. getList asks for pageIndex + 1, and after() raises it only
	 * when a page returns rows, so an empty page is asked for again on the next load-more.
	 */
	int pageIndex = 0;// 默认第一页
	/**
	 * While true, before() shows the progress dialog. The first non-null response clears it, so
	 * later refreshes and load-mores run without the dialog until a new search sets it again.
	 */
	boolean isFirst = true;// 是否是第一次查询
	/**
	 * Set when the next successful response must replace visitList instead of being appended to
	 * it; after() clears it once it has been used.
	 */
	boolean isFresh = false;// 是否是刷新
	String from;
	String to;
	// 屏幕宽和高
	int screenHeigth;
	int screenWidth;
	/**
	 * Holds the rows of every page loaded so far, and the list adapter is given this same list. A
	 * row's Integer tag is its position here.
	 */
	List<SaveVisitRequest> visitList = new ArrayList<SaveVisitRequest>();

	/**
	 * Names the filter the shared dialog is editing. It is compared with the three title strings
	 * in onClick and in the enum callback, and it is also the key into map2, so all of these
	 * strings must match exactly.
	 */
	String currentTitle = "";

	/**
	 * Selected filter ids sent with every query; clear sets them to null.
	 */
	String channelId;
	String statusId;
	String abcId;

	/**
	 * Empty means the choices for that filter have not been fetched yet, which makes its button
	 * call getEnumList instead of opening the dialog.
	 */
	List<OpcEnum> enumChannelList = new ArrayList<OpcEnum>();
	List<OpcEnum> enumStatusList = new ArrayList<OpcEnum>();
	List<OpcEnum> enumAbcList = new ArrayList<OpcEnum>();

	String channelName = "所有渠道";
	String statusName = "所有状态";
	String abcName = "所有分类";

	/**
	 * Dialog height in pixels for each filter title, written by calInputHeight and read by
	 * setInputHeight.
	 */
	HashMap<String, Integer> map2 = new HashMap<String, Integer>();
	public ViewPager mPager; // Tab页面内容
	public TextView title;
	DisplayMetrics dm;
	LayoutInflater inflater;

	/**
	 * Builds both pager pages: page 0 holds the search box and the result list, and page 1 holds
	 * the filter form. The filter dialog is created once here and reused, and the screen size is
	 * read here for sizing that dialog.
	 */
	@SuppressLint("InflateParams")
	@Override
	public void findView() {
		setContentView(R.layout.collecting_visit_query);

		mPager = (ViewPager) findViewById(R.id.visit_query_viewPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();

		view = mInflater.inflate(R.layout.collecting_visit_query_page1, null);
		back = (Button) view.findViewById(R.id.unvisit_top_back);
		title = (TextView) view.findViewById(R.id.unvisit_top_title);
		listView = (XListView) view
				.findViewById(R.id.collecting_visit_query_listView);

		search = (Button) view.findViewById(R.id.collecting_visit_query_search);
		searchText = (EditText) view
				.findViewById(R.id.collecting_visit_query_edittext);
		choice = (Button) view
				.findViewById(R.id.position_distribute_choicepage1);
		listView.setPullLoadEnable(true);

		view2 = mInflater.inflate(R.layout.position_distibuting_page2, null);
		listViews.add(view);
		listViews.add(view2);

		mPager.setAdapter(new ViewPagerListAdapter(listViews, this));
		mPager.setCurrentItem(0);

		clear = (Button) view2.findViewById(R.id.query_distributelist_clear);
		channel = (Button) view2
				.findViewById(R.id.query_distributelist_channel);
		status = (Button) view2.findViewById(R.id.query_distributelist_status);
		abc = (Button) view2.findViewById(R.id.query_distributelist_abc);
		from2 = (EditText) view2.findViewById(R.id.query_distributelist_from);
		to2 = (EditText) view2.findViewById(R.id.query_distributelist_to);
		provice = (EditText) view2
				.findViewById(R.id.query_distributelist_provice);
		city = (EditText) view2.findViewById(R.id.query_distributelist_city);
		county = (EditText) view2
				.findViewById(R.id.query_distributelist_county);

		back2 = (Button) view2.findViewById(R.id.top_one_button_back);
		title2 = (TextView) view2.findViewById(R.id.top_one_button_title);
		topButton = (Button) view2.findViewById(R.id.top_one_button__ok);
		topButton.setText("确定");
		title.setText("高级查找");

		edialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		edialog.setContentView(R.layout.inputfordealtotal);

		Button cannel = (Button) edialog
				.findViewById(R.id.inputForDealTotal_cannel);
		Button ok = (Button) edialog.findViewById(R.id.inputForDealTotal_ok);
		inputTitle = (TextView) edialog
				.findViewById(R.id.inputForDealTotal_title);
		inputListView = (ListView) edialog
				.findViewById(R.id.inputForDealTotal_listView);
		inputRelativeLayout = (RelativeLayout) edialog
				.findViewById(R.id.inputForDealTotal_RelativeLayout);

		ok.setOnClickListener(this);
		cannel.setOnClickListener(this);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeigth = dm.heightPixels;
		screenWidth = dm.widthPixels;

	}

	@Override
	public void setListenner() {
		super.setListenner();
		choice.setOnClickListener(this);
		clear.setOnClickListener(this);
		channel.setOnClickListener(this);
		status.setOnClickListener(this);
		abc.setOnClickListener(this);
		back2.setOnClickListener(this);
		topButton.setOnClickListener(this);
		search.setOnClickListener(this);
		// A refresh restarts from the first page and marks the list to be replaced. A load-more
		// leaves pageIndex as it is, so it asks for the page after the last one that returned
		// rows.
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
		searchText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter restarts the search from the first page and shows the progress dialog
				// again, but only when the input method reports active. Returning false leaves the
				// key event to other handlers.
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);

						pageIndex = 0;
						isFresh = true;
						isFirst = true;

						getList();
					}

				}
				return false;
			}
		});

	}

	/**
	 * 查询网络数据
	 */
	protected void getList() {
		FindVisitListRequest request = new FindVisitListRequest();
		// The page number on the request is 1-based. With two pages loaded (pageIndex 2), page "3"
		// of 20 rows is requested. The filters are read straight from the form fields, so edits on
		// the filter page also apply to a load-more started before ok is pressed.
		request.setPageIndex(String.valueOf(pageIndex + 1));
		request.setPageSize("20");
		request.setServerName("visitserver");
		request.setMethorName("FindAll");
		request.setSearchText(searchText.getText().toString());
		request.setAbcId(abcId);
		request.setChannelId(channelId);
		request.setStatusId(statusId);
		request.setCity(city.getText().toString());
		request.setCounty(county.getText().toString());
		request.setProvince(provice.getText().toString());
		request.setSpanMax(to2.getText().toString());
		request.setSpanMin(from2.getText().toString());
		// The response comes back through before() and after() on this activity.
		new OpcLoadData<FindVisitListResponse>(this, opcAplication,
				"com.dortalio.response.FindVisitListResponse").execute(request);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.position_distribute_choicepage1:
			mPager.setCurrentItem(1);
			break;
		case R.id.query_distributelist_clear:

			// Resets every filter and unchecks every choice, including the "all" entries, but runs
			// no query. The list reloads only when the filter page is left by back or ok.
			channelId = null;
			statusId = null;
			abcId = null;
			channelName = "所有渠道";
			statusName = "所有状态";
			abcName = "所有分类";
			from2.setText("");
			to2.setText("");
			provice.setText("");
			city.setText("");
			county.setText("");
			channel.setText(channelName);
			abc.setText(abcName);
			status.setText(statusName);
			for (OpcEnum o : enumChannelList) {
				o.setCkeck(false);
			}
			for (OpcEnum o : enumStatusList) {
				o.setCkeck(false);
			}
			for (OpcEnum o : enumAbcList) {
				o.setCkeck(false);
			}

			break;
		case R.id.query_distributelist_channel:
			currentTitle = "渠道筛选";
			// On the first tap, getEnumList fetches the choices and its callback opens the dialog.
			// Later taps reuse the cached list and the height stored for this title.
			if (enumChannelList.size() == 0) {
				getEnumList("Channel");
			} else {
				updateInputListView(enumChannelList);
				inputTitle.setText(currentTitle);
				setInputHeight();
				edialog.show();
			}
			break;
		case R.id.query_distributelist_abc:
			currentTitle = "分类筛选";
			if (enumAbcList.size() == 0) {
				getEnumList("CustABC");
			} else {
				updateInputListView(enumAbcList);
				inputTitle.setText(currentTitle);
				setInputHeight();
				edialog.show();
			}
			break;
		case R.id.query_distributelist_status:
			currentTitle = "状态筛选";
			if (enumStatusList.size() == 0) {
				getEnumList("CustStatus");
			} else {
				updateInputListView(enumStatusList);
				inputTitle.setText(currentTitle);
				setInputHeight();
				edialog.show();
			}
			break;
		case R.id.top_one_button_back:
		case R.id.top_one_button__ok:
			// Back and ok both apply the filters: they return to the list page and rerun the query
			// from the first page, with the progress dialog shown.
			from = from2.getText().toString();
			to = to2.getText().toString();

			mPager.setCurrentItem(0);
			pageIndex = 0;
			isFresh = true;
			isFirst = true;

			getList();
			break;
		case R.id.collecting_visit_query_item_RelativeLayout: {
			// The row's tag holds its position in visitList.
			int index = (Integer) v.getTag();
			SaveVisitRequest visit = visitList.get(index);
			Intent intent = new Intent(this, ClientVisitLookActivity.class);
			intent.putExtra("VisitId", visit.getId());
			startActivity(intent);
			ClientVisitQueryActivity.this.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		}
		case R.id.collecting_visit_query_item_xg:

			// Here the tag holds the visit object itself. Its fields are passed as extras so the
			// edit screen opens already filled in, with "Activity" naming this screen as the
			// caller.
			SaveVisitRequest vinfo = (SaveVisitRequest) v.getTag();
			Intent intentVisit = new Intent(this, YYVisitZJActivity.class);
			intentVisit.putExtra("Activity", "ClientVisitQueryActivity");
			intentVisit.putExtra("PointId", vinfo.getPointId());
			intentVisit.putExtra("PointName", vinfo.getPoint());
			intentVisit.putExtra("Info", vinfo.getDescription());
			intentVisit.putExtra("DocDate", vinfo.getDocDate());
			intentVisit.putExtra("NextPlan", vinfo.getNextPlan());
			intentVisit.putExtra("NextDate", vinfo.getNextDate());
			intentVisit.putExtra("StatusId", vinfo.getCustStatusId());
			intentVisit.putExtra("VisitTypeId", vinfo.getVisitTypeId());
			startActivity(intentVisit);
			ClientVisitQueryActivity.this.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.collecting_visit_query_search:
			pageIndex = 0;
			isFresh = true;
			isFirst = true;

			getList();
			break;
		case R.id.inputForDealTotal_ok:
			edialog.dismiss();
			// The entry checked in the dialog's list becomes that filter only on ok, and the button
			// labels follow.
			for (OpcEnum o : inputadapter.getEnumList()) {
				// Tapping an entry unchecks the others in its list, so normally one entry passes
				// this test. The same loop then writes that entry into whichever filter
				// currentTitle names.
				if (!o.isCkeck())
					continue;
				if (currentTitle.equals("渠道筛选")) {
					channelId = o.getId();
					channelName = o.getName();
				}
				if (currentTitle.equals("状态筛选")) {
					statusId = o.getId();
					statusName = o.getName();
				}
				if (currentTitle.equals("分类筛选")) {
					abcId = o.getId();
					abcName = o.getName();
				}
			}
			channel.setText(channelName);
			abc.setText(abcName);
			status.setText(statusName);
			break;
		case R.id.inputForDealTotal_cannel:
			edialog.dismiss();
			// Cancel takes back the taps: the check marks return to the filters in force (an
			// unset id is the "all" entry's "").
			for (OpcEnum o : enumChannelList) {
				o.setCkeck((channelId == null ? "" : channelId).equals(o.getId()));
			}
			for (OpcEnum o : enumStatusList) {
				o.setCkeck((statusId == null ? "" : statusId).equals(o.getId()));
			}
			for (OpcEnum o : enumAbcList) {
				o.setCkeck((abcId == null ? "" : abcId).equals(o.getId()));
			}
			break;
		case R.id.inputfordealtotal_item_radioButton:
		case R.id.inputfordealtotal_item_name:
			// The tag is the entry's position in the list of the filter being edited. The tapped
			// entry becomes the only checked one, compared by equals, and the adapter is refreshed
			// to show it.
			int index = (Integer) v.getTag();
			OpcEnum opcEnume = null;
			List<OpcEnum> list = null;

			if (currentTitle.equals("渠道筛选")) {
				list = enumChannelList;
				opcEnume = enumChannelList.get(index);
				// Only the check mark moves here; the dialog's ok takes the checked entry, and
				// cancel puts the marks back.
			}

			if (currentTitle.equals("状态筛选")) {
				list = enumStatusList;
				opcEnume = enumStatusList.get(index);
			}

			if (currentTitle.equals("分类筛选")) {
				list = enumAbcList;
				opcEnume = enumAbcList.get(index);
			}
			opcEnume.setCkeck(true);

			for (OpcEnum o : list) {
				if (!o.equals(opcEnume)) {
					o.setCkeck(false);
				}
			}

			updateInputListView(list);
			break;
		default:
			break;
		}
	}

	@Override
	public void initData() {
		// Runs the first query. isFirst is still true at this point, so the progress dialog is
		// shown.
		super.initData();
		title.setText("拜访查询");
		title2.setText("拜访查询");
		getList();
	}

	@Override
	public void before() {
		// The progress dialog is created on first use and then reused for every later query.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		if (isFirst) {
			dialog.show();
		}
	}

	@Override
	public void after(Object t) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// A null result leaves the list and the paging untouched and only calls onUpDate on the
		// list view.
		if (t != null) {
			isFirst = false;
			if (isFresh) {
				isFresh = false;
				visitList.clear();
			}

			FindVisitListResponse response = (FindVisitListResponse) t;
			List<SaveVisitRequest> list = response.getResult();
			// Example: after a refresh from pageIndex 0 returns 20 rows, the list holds those 20
			// and pageIndex becomes 1. A load-more that then returns no rows adds nothing, and
			// pageIndex stays 1.
			if (null != list && list.size() > 0) {
				visitList.addAll(list);
				pageIndex++;
			}
			updateListView();
		} else {
			listView.onUpDate();
		}
	}

	private void updateListView() {
		// The adapter is created only once and is given visitList. When the product type is "Trad"
		// it also gets the summary flag "1" and the employee id. Later calls only pass the list
		// again and notify the adapter.
		if (adapter == null) {

			adapter = new VisitQueryListViewAdapter(this, visitList);
			String type = Header.getInstance(opcAplication).getProductType();
			if (type != null && type.equals("Trad")) {
				adapter.setIsCanMotifySumary("1");
				adapter.setEmployeeId(Header.getInstance(opcAplication)
						.getEmployeeId());
			}
			listView.setAdapter(adapter);
		} else {
			adapter.setVisitList(visitList);
			adapter.notifyDataSetChanged();
		}
		listView.onUpDate();
	}

	/**
	 * 获取筛选用的枚举列表
	 */
	public void getEnumList(final String enumType) {
		// The callback stores the server list and puts a checked "all" entry first. It then sets
		// currentTitle to the type that was fetched, computes and applies the dialog height, and
		// shows the dialog.
		FindEnumRequest enumRequest = new FindEnumRequest();
		enumRequest.setTypeCode(enumType);
		enumRequest.setMethorName("FindAll");
		enumRequest.setServerName("enumserver");
		new OpcLoadData<FindEnumResponse>(
				new LoadDataFromServer<FindEnumResponse>() {

					@Override
					public void before() {
					}

					@Override
					public void after(FindEnumResponse t) {
						if (t != null) {

							if (enumType.equals("Channel")) {
								enumChannelList = t.getResult();
								enumChannelList.add(0, new OpcEnum("所有渠道",
										true));
								// currentTitle is set again here because calInputHeight uses it as
								// the map2 key for the height it stores.
								currentTitle = "渠道筛选";
								updateInputListView(enumChannelList);
								calInputHeight(enumChannelList);
							}
							if (enumType.equals("CustStatus")) {
								enumStatusList = t.getResult();
								enumStatusList.add(0, new OpcEnum("所有状态", true));
								currentTitle = "状态筛选";
								updateInputListView(enumStatusList);
								calInputHeight(enumStatusList);
							}
							if (enumType.equals("CustABC")) {
								enumAbcList = t.getResult();
								enumAbcList.add(0, new OpcEnum("所有分类", true));
								currentTitle = "分类筛选";
								updateInputListView(enumAbcList);
								calInputHeight(enumAbcList);
							}
							setInputHeight();
							edialog.show();
							inputTitle.setText(currentTitle);
						}
					}
				}, opcAplication, "com.dortalio.response.FindEnumResponse")
				.execute(enumRequest);
	}

	/**
	 * 更新DialogListView
	 * 
	 * @param eList
	 */
	public void updateInputListView(List<OpcEnum> eList) {
		// One adapter serves all three filters; switching to another filter only swaps its list.
		if (inputadapter == null) {
			inputadapter = new InputForDealTotalAdapter(this, eList);
			inputListView.setAdapter(inputadapter);
		} else {
			inputadapter.setEnumList(eList);
			inputadapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置分类弹出框高度
	 * 
	 * @param list
	 */
	public void calInputHeight(List<OpcEnum> list) {

		if (list != null) {
			// 小于等于3 不用设置高度，因为以默认形式弹出
			int addHeigth = DisplayUtil.dip2px(opcAplication, 250);
			int itemHeigth = DisplayUtil.dip2px(opcAplication, 28);
			// 额外增加的高度最多约为屏幕高度的2/5
			int count = (int) (screenHeigth * 0.4 / itemHeigth);

			for (int i = 0; i < list.size(); i++) {

				// The entries at index 3 up to count each add one item height. Example: with a
				// 1920-pixel screen and an item height of 84 pixels, count is 768 / 84 = 9. A
				// 12-entry list then adds indexes 3 to 9, which is seven items or 588 pixels on
				// top of the base, while a 3-entry list keeps the base height.
				if (i <= count && i > 2) {
					addHeigth += itemHeigth;
				}
			}
			map2.put(currentTitle, addHeigth);
		} else {
			return;
		}
	}

	private void setInputHeight() {
		// The stored height is unboxed, so calInputHeight must already have run for the current
		// title. The width is five sixths of the screen, for example 900 of 1080 pixels.
		int height = map2.get(currentTitle);
		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
				screenWidth * 5 / 6, height);
		inputRelativeLayout.setLayoutParams(params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back on the filter page returns to the list page instead of leaving; on the list
			// page it finishes the activity.
			if (mPager.getCurrentItem() == 1) {
				mPager.setCurrentItem(0);
				return false;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	};

}
