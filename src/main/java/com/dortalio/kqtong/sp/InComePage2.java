/*
 * Builds the advanced-search page for OrderIncomeActivity: it inflates the page, wires its
 * buttons, and drives a single picker dialog for the channel, status, class and line filters. Each
 * filter list is fetched from the server through OpcLoadData the first time its button is pressed,
 * then cached and reused. currentTitle is shared state that says which list the dialog is editing
 * and keys the dialog heights stored in map2. Picking an item writes its id straight into the
 * activity's fields. The sort radio buttons store a code in sort, and confirm or back copies the
 * region text into the activity and returns the pager to page 0.
 */
package com.dortalio.kqtong.sp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.DealTotalAdapter;
import com.dortalio.kqtong.collecting.MyEmployeeListActivity;
import com.dortalio.kqtong.collecting.adapter.InputForDealTotalAdapter;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.request.FindEnumRequest;
import com.dortalio.request.FindIdNameRequest;
import com.dortalio.response.FindEnumResponse;
import com.dortalio.util.DisplayUtil;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InComePage2 implements View.OnClickListener {
	DealTotalAdapter adapter2;
	/**
	 * Position of the last tapped dialog row, read from the row radio button's tag.
	 */
	int index;
	/**
	 * Code of the selected sort radio button, or null until one is tapped; the clear button does
	 * not reset it.
	 */
	public String sort;
	/**
	 * Names the filter the dialog is showing. The item-click branch matches on it to pick a list,
	 * and map2 uses it as a key, so it must be set before a list is shown.
	 */
	public String currentTitle = "";
	/**
	 * Cached filter lists. A list is empty until its first fetch, and onClick fetches only while
	 * it is empty.
	 */
	List<OpcEnum> enumChannelList = new ArrayList<OpcEnum>();
	List<OpcEnum> enumStatusList = new ArrayList<OpcEnum>();
	List<OpcEnum> enumAbcList = new ArrayList<OpcEnum>();
	List<OpcEnum> enumLineList = new ArrayList<OpcEnum>();

	// 缓存名字
	String channelName = "所有渠道";
	/**
	 * These labels are written to the buttons only when the dialog's OK is pressed, not when a row
	 * is tapped.
	 */
	String statusName = "所有状态";
	String abcName = "所有分类";
	String lineName = "所有线路";

	/**
	 * Dialog height in pixels per filter title, filled by calInputHeight and read by
	 * setInputHeight.
	 */
	HashMap<String, Integer> map2 = new HashMap<String, Integer>();
	LayoutInflater inflater;
	public OrderIncomeActivity activity;
	/**
	 * Root of the inflated page, returned by getView for the pager.
	 */
	View view;
	Button clear, employee, line, channel, status, abc;
	EditText provice, city, county;
	public Button back;
	public TextView title;
	public Button topButton;
	public TextView seqtv;
	RadioButton MoneyUpRadioButton, MoneyDownRadioButton,
			IncomeUpRadioButton, IncomeDownRadioButton,
			IncomeRealUpRadioButton, IncomeRealDownRadioButton,
			Debt1UpRadioButton, Debt1DownRadioButton, Debt2UpRadioButton,
			Debt2DownRadioButton;

	/**
	 * 筛选项
	 */
	Dialog edialog;
	/**
	 * Widgets inside edialog. The list view keeps one adapter for all four filters.
	 */
	TextView inputTitle;
	ListView inputListView;
	InputForDealTotalAdapter inputadapter;
	RelativeLayout inputRelativeLayout;
	DisplayMetrics dm;
	/**
	 * Screen size in pixels, read once in the constructor and used to size the dialog.
	 */
	int screenHeigth, screenWidth;

	/**
	 * Finds every widget, builds the filter dialog once for reuse, and records the screen size
	 * before setListener registers this page as the click handler.
	 */
	public InComePage2(OrderIncomeActivity activity) {
		this.activity = activity;
		view = activity.getLayoutInflater().inflate(
				R.layout.income_page2, null);

		clear = (Button) view.findViewById(R.id.query_distributelist_clear);
		employee = (Button) view
				.findViewById(R.id.query_distributelist_employee);
		line = (Button) view.findViewById(R.id.query_distributelist_line);
		channel = (Button) view.findViewById(R.id.query_distributelist_channel);
		status = (Button) view.findViewById(R.id.query_distributelist_status);
		abc = (Button) view.findViewById(R.id.query_distributelist_abc);
		provice = (EditText) view
				.findViewById(R.id.query_distributelist_provice);
		city = (EditText) view.findViewById(R.id.query_distributelist_city);
		county = (EditText) view.findViewById(R.id.query_distributelist_county);
		back = (Button) view.findViewById(R.id.top_one_button_back);
		title = (TextView) view.findViewById(R.id.top_one_button_title);
		topButton = (Button) view.findViewById(R.id.top_one_button__ok);
		seqtv = (TextView) view.findViewById(R.id.query_distributelist_seq_tv);

		MoneyUpRadioButton = (RadioButton) view
				.findViewById(R.id.query_distributelist_order_money_up);
		MoneyDownRadioButton = (RadioButton) view
				.findViewById(R.id.query_distributelist_order_money_down);
		IncomeUpRadioButton = (RadioButton) view
				.findViewById(R.id.query_distributelist_order_income_up);
		IncomeDownRadioButton = (RadioButton) view
				.findViewById(R.id.query_distributelist_order_income_down);
		IncomeRealUpRadioButton = (RadioButton) view
				.findViewById(R.id.query_distributelist_order_income_real_up);
		IncomeRealDownRadioButton = (RadioButton) view
				.findViewById(R.id.query_distributelist_order_income_real_down);
		Debt1UpRadioButton = (RadioButton) view
				.findViewById(R.id.query_distributelist_order_debt_1_up);
		Debt1DownRadioButton = (RadioButton) view
				.findViewById(R.id.query_distributelist_order_debt_1_down);
		Debt2UpRadioButton = (RadioButton) view
				.findViewById(R.id.query_distributelist_order_debt_2_up);
		Debt2DownRadioButton = (RadioButton) view
				.findViewById(R.id.query_distributelist_order_debt_2_down);

		topButton.setText("确定");
		title.setText("高级查找");

		/**
		 * 筛选项
		 */
		edialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		// The dialog's OK and cancel buttons also route to this onClick.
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
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeigth = dm.heightPixels;
		screenWidth = dm.widthPixels;

		setListener();
	}

	/**
	 * Registers this page as the listener for the page's buttons and all ten sort radio buttons.
	 * The dialog rows' radio buttons are not registered here; the adapter is handed this page
	 * instead.
	 */
	public void setListener() {
		clear.setOnClickListener(this);
		channel.setOnClickListener(this);
		line.setOnClickListener(this);
		employee.setOnClickListener(this);
		status.setOnClickListener(this);
		abc.setOnClickListener(this);
		back.setOnClickListener(this);
		topButton.setOnClickListener(this);
		MoneyUpRadioButton.setOnClickListener(this);
		MoneyDownRadioButton.setOnClickListener(this);
		IncomeUpRadioButton.setOnClickListener(this);
		IncomeDownRadioButton.setOnClickListener(this);
		IncomeRealUpRadioButton.setOnClickListener(this);
		IncomeRealDownRadioButton.setOnClickListener(this);
		Debt1UpRadioButton.setOnClickListener(this);
		Debt1DownRadioButton.setOnClickListener(this);
		Debt2UpRadioButton.setOnClickListener(this);
		Debt2DownRadioButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// One handler serves every control, dispatched on the view id.
		switch (v.getId()) {
			case R.id.query_distributelist_clear:
				// The line list is fetched per employee and the employee is reset here, so
				// emptying it forces a fresh fetch. The other lists are kept and only unchecked.
				enumLineList.clear();
				activity.employeeId = null;
				activity.employeeName = null;
				activity.vistLineId = null;
				activity.channelId = null;
				activity.statusId = null;
				activity.abcId = null;
				channelName = "所有渠道";
				statusName = "所有状态";
				abcName = "所有分类";
				lineName = "所有线路";

				provice.setText("");
				city.setText("");
				county.setText("");
				channel.setText(channelName);
				abc.setText(abcName);
				status.setText(statusName);
				line.setText(lineName);
				employee.setText("选择业务员");
				// With every entry unchecked, the cached dialogs reopen with no row selected,
				// including the leading "all" entry.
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
			case R.id.query_distributelist_employee:
				// Hands the current employee id to the picker. The chosen employee comes back into
				// the activity, not through this page.
				intent = new Intent(activity, MyEmployeeListActivity.class);
				intent.putExtra("EmployeeId", activity.employeeId);
				intent.putExtra("Activity", "InCome");
				activity.startActivity(intent);
				activity.overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				break;
			case R.id.query_distributelist_line:
				currentTitle = "线路筛选";
				// When the list is empty, getLineList opens the dialog itself once the response
				// arrives. Otherwise the cached list is shown straight away, and its height is
				// already in map2.
				if (enumLineList.size() == 0) {
					getLineList();
				} else {
					updateInputListView(enumLineList);
					inputTitle.setText(currentTitle);
					setInputHeight();
					edialog.show();
				}
				break;
			case R.id.query_distributelist_channel:
				currentTitle = "渠道筛选";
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
			// Back and confirm act the same way: hide the keyboard, copy the three region fields
			// into the activity, and return to page 0.
			case R.id.top_one_button__ok:
				closeInputMethod();
				activity.provice = provice.getText().toString();
				activity.city = city.getText().toString();
				activity.county = county.getText().toString();
				activity.mPager.setCurrentItem(0);
				break;
			case R.id.query_distributelist_order_money_up:
				sort = "10";
				// setSort makes the tapped button the only checked one among the ten.
				setSort(v);
				break;
			case R.id.query_distributelist_order_money_down:
				sort = "11";
				setSort(v);
				break;
			case R.id.query_distributelist_order_debt_1_up:
				sort = "40";
				setSort(v);
				break;
			case R.id.query_distributelist_order_debt_1_down:
				sort = "41";
				setSort(v);
				break;
			case R.id.query_distributelist_order_income_up:
				sort = "20";
				setSort(v);
				break;
			case R.id.query_distributelist_order_income_down:
				sort = "21";
				setSort(v);
				break;
			case R.id.query_distributelist_order_income_real_up:
				sort = "30";
				setSort(v);
				break;
			case R.id.query_distributelist_order_income_real_down:
				sort = "31";
				setSort(v);
				break;
			case R.id.query_distributelist_order_debt_2_up:
				sort = "50";
				setSort(v);
				break;
			case R.id.query_distributelist_order_debt_2_down:
				sort = "51";
				setSort(v);
				break;
			case R.id.inputForDealTotal_ok:
				edialog.dismiss();
				// Only now do the buttons show the names picked in the dialog.
				channel.setText(channelName + "");
				abc.setText(abcName + "");
				status.setText(statusName + "");
				line.setText(lineName + "");
				break;
			case R.id.inputForDealTotal_cannel:
				// Cancel only dismisses. Any id already written to the activity by a row tap stays
				// in place.
				edialog.dismiss();
				break;
			case R.id.inputfordealtotal_item_radioButton:
				// The row's tag holds its index in the list currently shown.
				RadioButton radioButton = (RadioButton) v;
				index = (Integer) radioButton.getTag();

				OpcEnum opcEnume = null;
				List<OpcEnum> list = null;
				// currentTitle decides which list the index refers to and which activity id and
				// cached name it updates.
				if (currentTitle.equals("渠道筛选")) {
					list = enumChannelList;
					opcEnume = enumChannelList.get(index);
					activity.channelId = opcEnume.getId();
					channelName = opcEnume.getName();
				}
				if (currentTitle.equals("状态筛选")) {
					list = enumStatusList;
					opcEnume = enumStatusList.get(index);
					activity.statusId = opcEnume.getId();
					statusName = opcEnume.getName();
				}
				if (currentTitle.equals("分类筛选")) {
					list = enumAbcList;
					opcEnume = enumAbcList.get(index);
					activity.abcId = opcEnume.getId();
					abcName = opcEnume.getName();
				}
				if (currentTitle.equals("线路筛选")) {
					list = enumLineList;
					opcEnume = enumLineList.get(index);
					activity.vistLineId = opcEnume.getId();
					lineName = opcEnume.getName();
				}
				opcEnume.setCkeck(true);
				// Keeps exactly one row checked by clearing every other entry, matched with
				// equals, then redraws the list.
				for (OpcEnum o : list) {
					if (!o.equals(opcEnume)) {
						o.setCkeck(false);
					}
				}
				updateInputListView(list);
				break;
		}
	}

	/**
	 * 设置排序
	 * 
	 * @param v
	 */
	private void setSort(View v) {
		// Compares by reference against each of the ten buttons. Afterwards the tapped button is
		// checked and every other one is cleared.
		RadioButton b = (RadioButton) v;
		if (MoneyUpRadioButton != b) {
			MoneyUpRadioButton.setChecked(false);
		} else {
			MoneyUpRadioButton.setChecked(true);
		}

		if (MoneyDownRadioButton != b) {
			MoneyDownRadioButton.setChecked(false);
		} else {
			MoneyDownRadioButton.setChecked(true);
		}

		if (IncomeUpRadioButton != b) {
			IncomeUpRadioButton.setChecked(false);
		} else {
			IncomeUpRadioButton.setChecked(true);
		}

		if (IncomeDownRadioButton != b) {
			IncomeDownRadioButton.setChecked(false);
		} else {
			IncomeDownRadioButton.setChecked(true);
		}

		if (IncomeRealUpRadioButton != b) {
			IncomeRealUpRadioButton.setChecked(false);
		} else {
			IncomeRealUpRadioButton.setChecked(true);
		}

		if (IncomeRealDownRadioButton != b) {
			IncomeRealDownRadioButton.setChecked(false);
		} else {
			IncomeRealDownRadioButton.setChecked(true);
		}

		if (Debt1UpRadioButton != b) {
			Debt1UpRadioButton.setChecked(false);
		} else {
			Debt1UpRadioButton.setChecked(true);
		}

		if (Debt1DownRadioButton != b) {
			Debt1DownRadioButton.setChecked(false);
		} else {
			Debt1DownRadioButton.setChecked(true);
		}

		if (Debt2UpRadioButton != b) {
			Debt2UpRadioButton.setChecked(false);
		} else {
			Debt2UpRadioButton.setChecked(true);
		}

		if (Debt2DownRadioButton != b) {
			Debt2DownRadioButton.setChecked(false);
		} else {
			Debt2DownRadioButton.setChecked(true);
		}
	}

	/**
	 * Lines are requested per employee, so with no employee chosen only a toast is shown and no
	 * request is sent.
	 */
	private void getLineList() {
		if (activity.employeeId == null) {
			activity.showToast("请先选择业务员");
		} else {
			FindIdNameRequest request = new FindIdNameRequest();
			request.setEmployeeId(activity.employeeId);
			request.setMethorName("FindLine");
			request.setServerName("pointserver");

			// before and after run around the request. They show and dismiss page1's dialog as a
			// progress indicator, and only while the activity is not finishing.
			OpcLoadData<FindEnumResponse> opc = new OpcLoadData<FindEnumResponse>(
					new LoadDataFromServer<FindEnumResponse>() {
						@Override
						public void before() {
							if (activity.page1.dialog != null
									&& !activity.isFinishing()) {
								activity.page1.dialog.show();
							}
						}

						@Override
						public void after(FindEnumResponse t) {
							if (!activity.isFinishing()) {
								activity.page1.dialog.dismiss();
							}
							// When a response arrived, the list is rebuilt with a checked "all
							// lines" entry at index 0 and the dialog is shown.
							if (t != null) {
								currentTitle = "线路筛选";
								enumLineList.clear();
								// The list object is kept and refilled, so any references to it
								// stay valid.
								enumLineList.add(0, new OpcEnum("所有线路", true));
								enumLineList.addAll(t.getResult());
								updateInputListView(enumLineList);
								calInputHeight(enumLineList);
								setInputHeight();
								edialog.show();
								inputTitle.setText(currentTitle);
							}
						}
					}, activity.opcAplication,
					"com.dortalio.response.FindEnumResponse");
			opc.execute(request);

		}
	}

	/**
	 * Fetches the enum list for "Channel", "CustStatus" or "CustABC". The response list replaces
	 * the cached list reference, and a checked "all" entry is put at index 0. Other type codes
	 * only dismiss the progress dialog and show the picker with its current title.
	 */
	public void getEnumList(final String enumType) {
		FindEnumRequest request = new FindEnumRequest();
		request.setTypeCode(enumType);
		request.setMethorName("FindAll");
		request.setServerName("enumserver");

		OpcLoadData<FindEnumResponse> opc = new OpcLoadData<FindEnumResponse>(
				new LoadDataFromServer<FindEnumResponse>() {
					@Override
					public void before() {
						if (activity.page1.dialog != null
								&& !activity.isFinishing()) {
							activity.page1.dialog.show();
						}
					}

					@Override
					public void after(FindEnumResponse t) {
						if (activity.page1.dialog != null
								&& !activity.isFinishing()) {
							activity.page1.dialog.dismiss();
						}
						if (t != null) {
							FindEnumResponse response = t;
							if (enumType.equals("Channel")) {
								currentTitle = "渠道筛选";
								// 渠道
								enumChannelList = response.getResult();
								enumChannelList.add(0,
										new OpcEnum("所有渠道", true));
								updateInputListView(enumChannelList);
								calInputHeight(enumChannelList);
							}
							if (enumType.equals("CustStatus")) {
								currentTitle = "状态筛选";
								// 状态
								enumStatusList = response.getResult();
								enumStatusList
										.add(0, new OpcEnum("所有状态", true));
								updateInputListView(enumStatusList);
								calInputHeight(enumStatusList);
							}
							if (enumType.equals("CustABC")) {
								currentTitle = "分类筛选";
								// 分类
								enumAbcList = response.getResult();
								enumAbcList.add(0, new OpcEnum("所有分类", true));
								updateInputListView(enumAbcList);
								calInputHeight(enumAbcList);
							}
							// calInputHeight has just stored a height for the current title, so
							// setInputHeight can read it.
							setInputHeight();
							edialog.show();
							inputTitle.setText(currentTitle);
						}
					}
				}, activity.opcAplication,
				"com.dortalio.response.FindEnumResponse");
		opc.execute(request);
	}

	/**
	 * The first call creates the adapter. Later calls swap its list and refresh, so one adapter
	 * serves all four filters.
	 */
	public void updateInputListView(List<OpcEnum> eList) {
		if (inputadapter == null) {
			inputadapter = new InputForDealTotalAdapter(this, eList);
			inputListView.setAdapter(inputadapter);
		} else {
			inputadapter.setEnumList(eList);
			inputadapter.notifyDataSetChanged();
		}
	}

	/**
	 * Height is a 250dp base plus one 28dp row for each index from 3 up to count, where count is
	 * how many rows fit in 40% of the screen. Example: a 1920px screen with rows of 84px gives
	 * count 768/84 = 9, so a 12-entry list adds rows 3 to 9, which is 7 × 84 px. A list of 3 or
	 * fewer entries keeps the base height.
	 */
	public void calInputHeight(List<OpcEnum> list) {
		if (list != null) {
			int addHeigth = DisplayUtil.dip2px(
					activity.opcAplication, 250);
			int itemHeigth = DisplayUtil.dip2px(
					activity.opcAplication, 28);
			int count = (int) ((screenHeigth * 0.4) / itemHeigth);
			for (int i = 0; i < list.size(); i++) {
				if (i <= count && i > 2) {
					addHeigth += itemHeigth;
				}
			}
			map2.put(currentTitle, addHeigth);
		}
	}

	/**
	 * Width is 5/6 of the screen, e.g. 900px on a 1080px screen. The height comes from map2 for
	 * the current title.
	 */
	private void setInputHeight() {
		int height = map2.get(currentTitle);
		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
				(screenWidth * 5 / 6), height);
		inputRelativeLayout.setLayoutParams(params);
	}

	/**
	 * Hides the soft keyboard using the city field's window token, and only when the input method
	 * reports itself active.
	 */
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(city.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Root view of this page, for placing it in the activity's pager.
	 */
	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

}
