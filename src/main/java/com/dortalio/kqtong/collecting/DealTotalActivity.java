/*
 * Shows a paged list of order statistics with a totals header, filtered by channel, shipment
 * category, product line and a date range, all loaded from a remote report service. Clicks land in
 * one onClick switch. The three filter labels open a shared dialog whose options are fetched once
 * per type from the enum service. The date label flips to a second page with month shortcuts and
 * two date pickers. Filter choices live in working fields, are copied to saved fields on OK and
 * restored from them on cancel, and each confirmed change resets paging and calls getData. Results
 * return through before and after, which append pages or replace the list and refresh the header
 * totals.
 */
package com.dortalio.kqtong.collecting;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.InputForDealTotalAdapter;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Deal;
import com.dortalio.pojo.DealTotalInfo;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.request.DealTotalRequest;
import com.dortalio.request.FindEnumRequest;
import com.dortalio.response.FindDealResponse;
import com.dortalio.response.FindEnumResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.DisplayUtil;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DealTotalActivity extends BaseActivity3 implements
		LoadDataFromServer {

	/**
	 * Filter labels that open the selection dialog when tapped; after OK they show the chosen
	 * name.
	 */
	TextView ch;// 出货
	TextView catName;// 品类
	TextView date;// 日期
	TextView channel;// 渠道

	TextView countNum;// 头部订单数量
	TextView countMoney;// 头部订单总金额

	/**
	 * Start and end date text fields on the date page; their text is the source for the custom
	 * range and for the pickers' initial dates.
	 */
	TextView startTime;
	TextView endTime;

	/**
	 * Switches between the statistics page and the date-filter page; the title text is what the
	 * back handling checks to tell which page is showing.
	 */
	ViewFlipper flipper;
	XListView listView;
	DealTotalAdapter adapter;
	Button selectTime;

	/**
	 * These three behave as one radio group by hand: onClick unchecks the other two itself, and
	 * timeRadioWhich records which one is selected.
	 */
	RadioButton currentRadio;
	RadioButton previousRadio;
	RadioButton defineRadio;

	ListView inputListView;
	InputForDealTotalAdapter inputadapter;
	TextView inputTitle;
	RelativeLayout inputRelativeLayout;// 输入框布局

	View header;
	LayoutInflater inflater;

	/**
	 * 当前页
	 */
	int pageIndex = 0;

	/**
	 * 是否刷新
	 */
	boolean isFresh = false;

	/**
	 * 是第一次进入
	 */
	boolean isFirst = true;

	/**
	 * 各种类型的枚举集合
	 */
	List<OpcEnum> enumChannelList = new ArrayList<OpcEnum>();
	/**
	 * Like the channel list, each list is filled once from the enum service and then reused; an
	 * empty list means it has not been fetched yet.
	 */
	List<OpcEnum> enumDealList = new ArrayList<OpcEnum>();
	;
	List<OpcEnum> enumProductLineList = new ArrayList<OpcEnum>();
	;

	/**
	 * 存储本列表中所有的数据
	 */
	List<DealTotalInfo> dealTotalInfoList = new ArrayList<DealTotalInfo>();
	/**
	 * 请求入口
	 */
	DealTotalRequest request = new DealTotalRequest();

	/**
	 * 进度条
	 */
	ProgressDialog dialog;

	/**
	 * 头部对象
	 */
	DealTotalInfo dealTotalInfoHeader;

	/**
	 * 过滤的参数
	 */
	// 渠道ID
	String channelId;
	// 渠道名称
	String channelName;
	// 出货id
	String dealOutId;
	// 出货名称
	String dealOutName;
	// 品类名称
	String catNameStr;
	// 品类ID
	String catId;
	// 开始时间
	String startTimeStr;
	// 结束时间
	String endTimeStr;
	// 上次确定时的筛选参数
	String savedChannelId, savedChannelName, savedDealOutId,
			savedDealOutName, savedCatNameStr, savedCatId;
	// 时间筛选的哪个RadioButton
	String timeRadioWhich = "";
	/**
	 * 当前选中的是哪项
	 */
	String currentTitle = "";

	/**
	 * 显示筛选条件的弹出框
	 */
	Dialog edialog;

	/**
	 * screenWidth 屏幕的宽度 screenHeigth 屏幕的高度
	 */
	int screenWidth;
	int screenHeigth;
	DisplayMetrics dm;// 显示窗口

	/**
	 * 这里面存的是各项输入框的高度 key 是标题 value是高度
	 */
	HashMap<String, Integer> map = new HashMap<String, Integer>();

	/**
	 * Today's year, month (1-based) and day, set in initData.
	 */
	int year;
	// 月
	int month;
	// 日
	int day;

	/**
	 * 日期弹出框
	 */
	MyDatePickerDialog myDatePickerDialog;

	/**
	 * 加载布局
	 */
	@SuppressLint("InflateParams")
	@Override
	public void findView() {
		// Inflates the page, looks up each view, builds the filter dialog and the list header, and
		// records the screen size used for dialog sizing; the dialog's OK and cancel buttons use
		// this activity's onClick.
		setContentView(R.layout.collecting_dealtotal);
		listView = (XListView) findViewById(R.id.collecting_dealtotal_listView);
		// Enables the pull-up footer, whose load-more callback is set in setListenner.
		listView.setPullLoadEnable(true);

		ch = (TextView) findViewById(R.id.collecting_dealtotal_ch);
		catName = (TextView) findViewById(R.id.collecting_dealtotal_catName);
		date = (TextView) findViewById(R.id.collecting_dealtotal_date);
		channel = (TextView) findViewById(R.id.collecting_dealtotal_channel);

		startTime = (TextView) findViewById(R.id.collecting_dealtotal_startTime);
		endTime = (TextView) findViewById(R.id.collecting_dealtotal_endTime);

		flipper = (ViewFlipper) findViewById(R.id.collecting_dealtotal_ViewFlipper);
		selectTime = (Button) findViewById(R.id.collecting_dealtotal_selectTime);

		currentRadio = (RadioButton) findViewById(R.id.collecting_dealtotal_radioButton1);
		previousRadio = (RadioButton) findViewById(R.id.collecting_dealtotal_radioButton3);
		defineRadio = (RadioButton) findViewById(R.id.collecting_dealtotal_radioButton2);

		super.findView();

		// 弹出的筛选的界面布局
		edialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		// The filter dialog is built once here and reused for all three filter types; only its
		// title, option list and height change.
		edialog.setContentView(R.layout.inputfordealtotal);
		Button cannel = (Button) edialog
				.findViewById(R.id.inputForDealTotal_cannel);
		Button ok = (Button) edialog
				.findViewById(R.id.inputForDealTotal_ok);

		inputTitle = (TextView) edialog
				.findViewById(R.id.inputForDealTotal_title);
		inputListView = (ListView) edialog
				.findViewById(R.id.inputForDealTotal_listView);
		inputRelativeLayout = (RelativeLayout) edialog
				.findViewById(R.id.inputForDealTotal_RelativeLayout);

		ok.setOnClickListener(this);
		cannel.setOnClickListener(this);

		inflater = LayoutInflater.from(getApplicationContext());
		header = inflater.inflate(R.layout.collecting_dealtotal_header, null);

		countNum = (TextView) header
				.findViewById(R.id.collecting_dealtotal_header_num);
		countMoney = (TextView) header
				.findViewById(R.id.collecting_dealtotal_header_money);

		// The header is added here, before updateListView sets an adapter, which is the order
		// older ListView versions require for header views.
		listView.addHeaderView(header);

		// Screen size in pixels feeds the dialog width (five sixths of the screen) and the height
		// cap in calInputHeight.
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeigth = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

	/**
	 * 控件监听
	 */
	@Override
	public void setListenner() {
		ch.setOnClickListener(this);
		catName.setOnClickListener(this);
		date.setOnClickListener(this);
		channel.setOnClickListener(this);
		selectTime.setOnClickListener(this);

		currentRadio.setOnClickListener(this);
		previousRadio.setOnClickListener(this);
		defineRadio.setOnClickListener(this);

		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);

		super.setListenner();

		// Pull-down refresh restarts at page zero and sets isFresh so after() clears old rows and
		// refreshes the totals; load-more keeps pageIndex, which after() has already moved past
		// the last non-empty page.
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				pageIndex = 0;
				isFresh = true;
				getData();
			}

			@Override
			public void onLoadMore() {
				getData();
			}
		});

	}

	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unvisit_top_back:// 返回按钮
			// Back from the date page returns to the list and resets the title; any title
			// containing the statistics word, including the one set in initData, closes the
			// activity.
			if (title.getText().toString().equals("日期筛选")) {
				title.setText("客户订货统计");
				flipper.showPrevious();
			} else if (title.getText().toString().contains("统计")) {
				finish();
			}
			break;
		case R.id.collecting_dealtotal_date:// 日期筛选
			title.setText("日期筛选");
			flipper.showNext();
			break;
		case R.id.collecting_dealtotal_channel:// 渠道筛选
			currentTitle = "渠道筛选";
			// An empty list means the options were never loaded: getEnumList fetches them and its
			// callback shows the dialog; otherwise the cached list is shown at once.
			if (enumChannelList.size() == 0) {
				getEnumList("Channel");
			} else {
				updateInputListView(enumChannelList);
				inputTitle.setText(currentTitle);
				setInputHeight();
				edialog.show();
			}
			break;
		case R.id.collecting_dealtotal_ch:// 出货筛选
			currentTitle = "出货筛选";
			if (enumDealList.size() == 0) {
				getEnumList("OrderCategory");
			} else {
				updateInputListView(enumDealList);
				inputTitle.setText(currentTitle);
				setInputHeight();
				edialog.show();
			}
			break;
		case R.id.collecting_dealtotal_catName:// 品类筛选
			currentTitle = "品类筛选";
			if (enumProductLineList.size() == 0) {
				getEnumList("ProductLine");
			} else {
				updateInputListView(enumProductLineList);
				inputTitle.setText(currentTitle);
				setInputHeight();
				edialog.show();
			}
			break;
		case R.id.collecting_dealtotal_radioButton1:// 本月

			// Tapping the selected shortcut again unchecks it and clears both bounds, so the next
			// request carries null dates; tapping it fresh selects the current month's first and
			// last day.
			previousRadio.setChecked(false);
			defineRadio.setChecked(false);
			if (timeRadioWhich.equals("本月")) {
				currentRadio.setChecked(false);
				startTimeStr = null;
				endTimeStr = null;
				timeRadioWhich = "";
			} else {
				timeRadioWhich = "本月";
				currentRadio.setChecked(true);
				startTimeStr = AllDate.getCurrentMonthfirstDay();
				endTimeStr = AllDate.getCurrentMonthLastDay();
			}

			break;

		case R.id.collecting_dealtotal_radioButton3:// 上月

			currentRadio.setChecked(false);
			defineRadio.setChecked(false);
			if (timeRadioWhich.equals("上月")) {
				previousRadio.setChecked(false);
				startTimeStr = null;
				endTimeStr = null;
				timeRadioWhich = "";
			} else {
				timeRadioWhich = "上月";
				previousRadio.setChecked(true);
				startTimeStr = AllDate.getLastMonthfirstDay();
				endTimeStr = AllDate.getLastMonthLastDay();
			}

			break;

		case R.id.collecting_dealtotal_radioButton2:// 自定义

			currentRadio.setChecked(false);
			previousRadio.setChecked(false);
			if (timeRadioWhich.equals("自定义")) {
				defineRadio.setChecked(false);
				startTimeStr = null;
				endTimeStr = null;
				timeRadioWhich = "";
			} else {
				defineRadio.setChecked(true);
				timeRadioWhich = "自定义";
				// The custom range takes whatever the two text fields hold at this moment, which
				// initData fills with this month's bounds.
				startTimeStr = startTime.getText().toString();
				endTimeStr = endTime.getText().toString();
			}
			break;
		case R.id.collecting_dealtotal_endTime:// 结束时间选择
			// Id 1 builds the start picker and any other id the end picker; see onCreateDialog.
			showDialog(2);
			break;
		case R.id.collecting_dealtotal_startTime:// 开始时间选择
			showDialog(1);
			break;
		case R.id.collecting_dealtotal_selectTime:// 时间筛选完毕,更新数据
			title.setText("客户订货统计");
			flipper.showPrevious();
			// Nothing is requested while dates are being picked; only this button reloads, using
			// the range held in startTimeStr and endTimeStr.
			if (timeRadioWhich.equals("本月")) {
				date.setText(AllDate.getMonthInYear());
			}
			if (timeRadioWhich.equals("上月")) {
				date.setText(AllDate.getLastMonth());
			}
			if (timeRadioWhich.equals("自定义")) {
				// The custom label joins both bounds formatted by month, with the month character
				// replaced by a dot.
				date.setText(AllDate.prasentDateFormatToMonth(startTimeStr)
						.replace("月", ".")
						+ "-"
						+ AllDate.prasentDateFormatToMonth(
								endTimeStr).replace("月", "."));
			}
			if (timeRadioWhich.equals("")) {
				date.setText("日期");
			}
			pageIndex = 0;
			isFresh = true;
			getData();
			break;

		case R.id.inputForDealTotal_ok:
			// 确定按钮,更新头部内容
			if (catNameStr != null) {
				catName.setText(catNameStr);
			}
			if (dealOutName != null) {
				ch.setText(dealOutName);
			}
			if (channelName != null) {
				channel.setText(channelName);
			}
			// Commits the working filters as the saved set, so a later cancel restores to this
			// point, then reloads from page one.
			savedChannelId = channelId;
			savedChannelName = channelName;
			savedDealOutId = dealOutId;
			savedDealOutName = dealOutName;
			savedCatNameStr = catNameStr;
			savedCatId = catId;
			pageIndex = 0;
			isFresh = true;
			getData();
			edialog.dismiss();
			break;
		case R.id.inputForDealTotal_cannel:
			// Cancel discards picks made since the last OK by restoring the saved values.
			channelId = savedChannelId;
			channelName = savedChannelName;
			dealOutId = savedDealOutId;
			dealOutName = savedDealOutName;
			catNameStr = savedCatNameStr;
			catId = savedCatId;
			edialog.dismiss();
			break;
		case R.id.inputfordealtotal_item_radioButton:
			/*
			 * 当点选筛选框中的选项时
			 */
			RadioButton radioButton = (RadioButton) v;
			// Each option row stores its position in the radio button tag; index 0 is the "all"
			// entry prepended in getEnumList.
			int index = (Integer) radioButton.getTag();
			OpcEnum opcEnume = null;
			List<OpcEnum> list = null;
			// currentTitle, set when the dialog was opened, decides which list and which working
			// filter the pick belongs to.
			if (currentTitle.equals("渠道筛选")) {
				list = enumChannelList;
				opcEnume = enumChannelList.get(index);
				channelId = opcEnume.getId();
				channelName = opcEnume.getName();
			}
			if (currentTitle.equals("出货筛选")) {
				list = enumDealList;
				opcEnume = enumDealList.get(index);
				dealOutId = opcEnume.getId();
				dealOutName = opcEnume.getName();
			}
			if (currentTitle.equals("品类筛选")) {
				list = enumProductLineList;
				opcEnume = enumProductLineList.get(index);
				catId = opcEnume.getId();
				catNameStr = opcEnume.getName();
			}

			// Marks only the picked entry as checked, then redraws so that one option appears
			// selected.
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

	/**
	 * 设置输入框高度,根据listview items个数确定
	 */
	private void setInputHeight() {
		// Reads the height calInputHeight stored under the current title, so that title's options
		// must already have been loaded; the width is five sixths of the screen, for example 600
		// px on a 720 px screen.
		int height = map.get(currentTitle);
		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
				(screenWidth * 5) / 6, height);
		inputRelativeLayout.setLayoutParams(params);

	}

	/**
	 * Starts at 250 dp and adds one 28 dp row for each index above 2 up to count, the number of
	 * rows fitting in 40% of the screen height. Example: at 2 px per dp and 1280 px height, count
	 * is (int)(512 / 56) = 9; a six-entry list adds rows for i = 3, 4, 5, giving 500 + 168 = 668
	 * px, while a twenty-entry list stops after i = 9, giving 500 + 7 × 56 = 892 px.
	 */
	public void calInputHeight(List<OpcEnum> list) {
		if (list != null) {
			int addHeigth = DisplayUtil.dip2px(opcAplication, 250);
			// 自适应输入框高度
			int itemHeigth = DisplayUtil.dip2px(opcAplication, 28);
			int count = (int) ((screenHeigth * 0.4) / itemHeigth);
			// 0.4是屏幕的40%
			for (int i = 0; i < list.size(); i++) {
				if (i > count) {
					// 不添加了
				} else {
					if (i > 2) {
						addHeigth += itemHeigth;
					}
				}
			}
			map.put(currentTitle, addHeigth);
		}
	}

	/**
	 * 更新各种输入框
	 */
	public void updateInputListView(List<OpcEnum> eList) {
		// One adapter is shared by all three filter lists; later calls swap its list instead of
		// creating a new adapter.
		if (inputadapter == null) {
			inputadapter = new InputForDealTotalAdapter(DealTotalActivity.this,
					eList);
			inputListView.setAdapter(inputadapter);
		} else {
			inputadapter.setEnumList(eList);
			inputadapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same reuse pattern for the result list; onUpDate on the list view follows in both branches.
	 */
	public void updateListView() {
		if (adapter == null) {
			adapter = new DealTotalAdapter(this, dealTotalInfoList);
			listView.setAdapter(adapter);
		} else {
			adapter.setDealTotalInfoList(dealTotalInfoList);
			adapter.notifyDataSetChanged();
		}
		listView.onUpDate();
	}

	@Override
	public void initData() {
		title.setText("订单统计");

		// 当前的日期
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		int calMonth = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, hence the added one.
		month = calMonth + 1;

		// Fills the custom range fields with this month's bounds, while startTimeStr and
		// endTimeStr stay null until a date option is chosen, so the first load sends no date
		// filter.
		startTime.setText(AllDate.getCurrentMonthfirstDay());
		endTime.setText(AllDate.getCurrentMonthLastDay());
		super.initData();
		getData();
	}

	private void getData() {

		// Builds the request from the working filter fields and reuses one request object for
		// every page. The page sent is pageIndex + 1, so pageIndex 0 requests page 1; the page
		// size is fixed at 20.
		request.setStartTime(startTimeStr);
		request.setEndTime(endTimeStr);
		request.setChannelId(channelId);
		request.setDealOutId(dealOutId);
		request.setCatId(catId);
		request.setPageIndex(pageIndex + 1 + "");
		request.setPageSize("20");
		request.setMethorName("GetOrderStatistics");
		request.setServerName("reportserver");
		request.setEmployeeId(Header.getInstance(opcAplication).getEmployeeId());

		// Passes this activity as the callback, so before() and after() below handle the response.
		new OpcLoadData<FindDealResponse>(this, opcAplication,
				FindDealResponse.class.getName()).execute(request);
	}

	public void getEnumList(final String enumType) {
		// A new request for each call, shadowing the field of the same name, so the order request
		// keeps its filters.
		final FindEnumRequest request = new FindEnumRequest();
		request.setTypeCode(enumType);
		request.setMethorName("FindAll");
		request.setServerName("enumserver");

		new OpcLoadData<FindEnumResponse>(new LoadDataFromServer<FindEnumResponse>() {

			@Override
			public void before() {
				// Uses the same progress dialog field as the order load, but shows it for every
				// option fetch.
				if (dialog == null) {
					dialog = new ProgressDialog(DealTotalActivity.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();
			}

			@Override
			public void after(FindEnumResponse t) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (t != null) {
					FindEnumResponse response = t;

					// Replaces the list with the server result and prepends an "all" entry
					// constructed as checked, which shifts server entries down one to match the
					// row tags; the height is computed here so setInputHeight can read it below.
					if (enumType.equals("Channel")) {
						currentTitle = "渠道筛选";
						// 渠道
						enumChannelList = response.getResult();
						enumChannelList.add(0, new OpcEnum("所有渠道", true));
						updateInputListView(enumChannelList);
						calInputHeight(enumChannelList);
					}
					if (enumType.equals("OrderCategory")) {
						currentTitle = "出货筛选";
						// 出货类别
						enumDealList = response.getResult();
						enumDealList.add(0, new OpcEnum("所有出货", true));
						updateInputListView(enumDealList);
						calInputHeight(enumDealList);
					}
					if (enumType.equals("ProductLine")) {
						currentTitle = "品类筛选";
						// 品类
						enumProductLineList = response.getResult();
						enumProductLineList
								.add(0, new OpcEnum("所有品类", true));
						updateInputListView(enumProductLineList);
						calInputHeight(enumProductLineList);
					}
					setInputHeight();
					// Skips showing the dialog if the activity is already finishing when the
					// response arrives.
					if (!isFinishing()) {
						edialog.show();
					}
					inputTitle.setText(currentTitle);
				}
			}
		}, opcAplication, FindEnumResponse.class.getName()).execute(request);
	}

	@Override
	public void before() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		// Only the first load shows the progress dialog; refresh and load-more run without it.
		if (isFirst) {
			dialog.show();
		}
	}

	@Override
	public void after(Object t) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (t != null) {
			FindDealResponse response = (FindDealResponse) t;
			Deal result = response.getResult();
			// A refresh clears old rows first, so the returned first page replaces them.
			if (isFresh) {
				// 如果是刷新的话，则把集合清空
				dealTotalInfoList.clear();
			}
			List<DealTotalInfo> list = result.getList();
			// pageIndex advances only when rows arrive, so after an empty page the next load-more
			// asks for the same page again.
			if (list != null && list.size() > 0) {
				dealTotalInfoList.addAll(list);
				pageIndex++;
			}
			// Totals are set from the first response and from each refresh; load-more pages leave
			// them unchanged.
			if (isFresh || isFirst) {
				DealTotalInfo header = result.getTotal();
				countNum.setText(header.getTradeAmount());
				countMoney.setText(header.getTradeMoney());
			}
			isFirst = false;
			isFresh = false;
			updateListView();
		} else {
			// A null response still calls onUpDate on the list view, as updateListView does on
			// success.
			listView.onUpDate();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Android caches a dialog made through showDialog for each id, so this runs once per
		// picker and its initial date comes from the field text at that first open.
		if (id == 1) {
			int[] defaultDate = AllDate.getYMDByString(startTime.getText()
					.toString());
			myDatePickerDialog = new MyDatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							// DatePicker months are zero-based, so one is added; parts are not
							// zero-padded, so month index 2 and day 5 give "-3-5" after the year.
							String d1 = year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth;
							// When the comparison helper returns "0" for the picked start against
							// the current end, the pick is rejected with a toast and nothing
							// changes; otherwise both range strings are refreshed and the custom
							// option becomes selected.
							if (AllDate.compare_date_ymd2(d1, endTime.getText().toString()).equals("0")) {
								showToast("开启日期不能大于截至日期");
							} else {
								startTime.setText(d1);
								startTimeStr = startTime.getText()
										.toString();
								endTimeStr = endTime.getText().toString();
								previousRadio.setChecked(false);
								currentRadio.setChecked(false);
								defineRadio.setChecked(true);
								timeRadioWhich = "自定义";
							}
						}
					}, defaultDate[0], defaultDate[1], defaultDate[2]);
		} else {
			int[] defaultDate = AllDate.getYMDByString(endTime.getText()
					.toString());
			myDatePickerDialog = new MyDatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							String d2 = year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth;
							// The end picker applies the same check, passing the current start
							// first and the picked end second.
							if (AllDate.compare_date_ymd2(startTime.getText()
									.toString(), d2).equals("0")) {
								showToast("截至日期不能小于开始日期");
							} else {
								endTime.setText(d2);
								startTimeStr = startTime.getText().toString();
								endTimeStr = endTime.getText().toString();
								previousRadio.setChecked(false);
								currentRadio.setChecked(false);
								defineRadio.setChecked(true);
								timeRadioWhich = "自定义";
							}
						}
					}, defaultDate[0], defaultDate[1], defaultDate[2]);

		}

		return myDatePickerDialog;
	}

	/**
	 * Adds no behaviour of its own to DatePickerDialog.
	 */
	private class MyDatePickerDialog extends DatePickerDialog {
		public MyDatePickerDialog(Context context, OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}
	}

	/**
	 * 监听Back键按下事件: 日期筛选界面时返回上一页, 统计界面时关闭当前Activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first back press, not on repeats. From the date page it returns to the
		// list; on a statistics title it finishes; under any other title it consumes the key by
		// returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (title.getText().toString().equals("日期筛选")) {
				title.setText("客户订货统计");
				flipper.showPrevious();
			} else if (title.getText().toString().contains("统计")) {
				finish();
			} else {
				return true;
			}
		}
		return false;
	}

}
