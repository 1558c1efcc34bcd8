/*
 * Drives the first page of the income-statistics pager: a paged, pull-to-refresh list of
 * per-customer receivables with a totals header. The list is filtered by a date range picked in
 * the spinner, a search text, and filter values held by OrderIncomeActivity. Spinner selection,
 * search, the Enter key, pull-refresh and returning to this page all reset paging and call
 * getData, which keeps one request in flight through OpcLoadData with this object as the
 * before/after callback. after dismisses the dialog, replays any query queued during the request,
 * fills the header totals, and replaces or appends list rows.
 */
package com.dortalio.kqtong.sp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.kqtong.sp.adapter.InComeAdapter;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.InCome;
import com.dortalio.request.FindInComeRequest;
import com.dortalio.response.InComeInfos;
import com.dortalio.response.InComeResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.Parsent;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

/**
 * 收入统计第一页面
 */
@SuppressLint({ "SimpleDateFormat", "InflateParams", "ViewHolder" })
public class InComePage1 implements OnPageChangeListener, OnClickListener,
		LoadDataFromServer {

	OrderIncomeActivity activity;
	OPCAplication opcApplication;
	/**
	 * view
	 */
	View view;
	/**
	 * 列表下拉
	 */
	XListView listView;
	/**
	 * 查询条件
	 */
	Spinner spinner;
	/**
	 * 搜索按钮
	 */
	Button search;
	/**
	 * 筛选
	 */
	Button choice;
	/**
	 * 输入框
	 */
	EditText edit;
	/**
	 * 标题
	 */
	TextView title;
	/**
	 * 返回
	 */
	Button back;
	/**
	 * 布局加载器
	 */
	LayoutInflater inflater;
	/**
	 * 头部view
	 */
	View header;
	/**
	 * 业务人员
	 */
	TextView employee_name;
	/**
	 * 订单金额
	 */
	TextView order;
	/**
	 * 订单金额合计(元)(文字)
	 */
	TextView order_2;
	/**
	 * 本次销售额
	 */
	TextView income;
	/**
	 * 本次收款
	 */
	TextView real_income;
	/**
	 * 总欠款
	 */
	TextView debt;
	/**
	 * 总欠款(元)(文字)
	 */
	TextView debt_2;

	/**
	 * 当前时间
	 */
	String currentDate;

	/**
	 * 时间段选项
	 */
	List<String> dates = new ArrayList<String>();

	// End of the date range sent as DocDateMax; like startDate it is set only by the spinner
	// listener.
	String endDate;
	/**
	 * 访问页数
	 */
	int pageIndex = 0;

	// Set when a new query starts. before shows the progress dialog only while this is true and
	// then clears it, so load-more and pull-refresh run without the dialog.
	boolean isFirst = true;

	/**
	 * 是否正在请求数据
	 */
	boolean isRequesting = false;

	/**
	 * 请求期间是否有新的查询等待执行
	 */
	boolean isPending = false;

	// Tells after to clear the accumulated rows before adding the next result, so a new query
	// replaces the list instead of appending to it.
	boolean isFresh = false;

	/**
	 * 收入列表的全部数据
	 */
	List<InCome> inComeList = new ArrayList<InCome>();

	/**
	 * 收入列表的adapter
	 */
	InComeAdapter adapter;

	// Start of the date range sent as DocDateMin; null until the spinner reports a selection.
	String startDate;

	/**
	 * 合计信息
	 */
	InCome total;

	/**
	 * 进度条
	 */
	public ProgressDialog dialog;

	// Inflates the page and a separate header view for the totals, and adds the header to the
	// list. Listeners are wired before the spinner gets its five date options, so the selection
	// listener is already in place when the adapter is set.
	public InComePage1(OrderIncomeActivity activity) {
		this.activity = activity;
		view = activity.getLayoutInflater().inflate(R.layout.income_page1, null);
		listView = (XListView) view
				.findViewById(R.id.position_distribute_listView);
		spinner = (Spinner) view.findViewById(R.id.unvisit_top_query_spinner);
		search = (Button) view.findViewById(R.id.position_distribute_search);
		choice = (Button) view.findViewById(R.id.position_distribute_choicepage1);
		edit = (EditText) view.findViewById(R.id.position_distribute_edittext);
		title = (TextView) view.findViewById(R.id.unvisit_top_title);
		back = (Button) view.findViewById(R.id.unvisit_top_back);

		inflater = LayoutInflater.from(activity);
		header = inflater.inflate(R.layout.income_listview, null);
		employee_name = (TextView) header.findViewById(R.id.income_item_employee_name);
		order = (TextView) header.findViewById(R.id.income_item_order);
		order_2 = (TextView) header.findViewById(R.id.income_item_order_2);
		income = (TextView) header.findViewById(R.id.income_item_income);
		real_income = (TextView) header.findViewById(R.id.income_item_real_income);
		debt = (TextView) header.findViewById(R.id.income_item_debt);
		debt_2 = (TextView) header.findViewById(R.id.income_item_debt_2);

		employee_name.setText("");

		listView.addHeaderView(header);
		listView.setPullLoadEnable(true);
		// currentDate is captured once here, so the "today" and "this week" ranges stay tied to
		// the moment the page was built.
		currentDate = AllDate.getCurrentTime();
		
		setListenner();

		initData();

		dates.add("今天");
		dates.add("本周");
		dates.add("本月");
		dates.add("本季度");
		dates.add("本年度");
		ArrayAdapter adapter = getSpinnerAdapter(dates);
		spinner.setAdapter(adapter);
	}

	public void setListenner() {
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Any new date range restarts the query: rows are cleared on the next result, the
				// dialog is shown, and paging starts over.
				isFresh = true;
				isFirst = true;
				pageIndex = 0;
				switch (arg2) {
				case 0:
					startDate = currentDate;
					endDate = currentDate;
					getData();
					break;
				case 1:
					startDate = AllDate.getMonDateByStr(currentDate);
					endDate = AllDate.getSunDateByStr(currentDate);
					getData();
					break;
				case 2:
					startDate = AllDate.getCurrentMonthfirstDay();
					endDate = AllDate.getCurrentMonthLastDay();
					getData();
					break;
				case 3:
					// Picks the quarter from the month number; month 5, for example, fails the
					// first test, passes the second, and gives yyyy-04-01 to yyyy-06-30.
					int month = Parsent.intStrToInteger(AllDate.getMonthInYear2());
					if (month < 4) {
						startDate = AllDate.getYear() + "-01-01";
						endDate = AllDate.getYear() + "-03-31";
					} else if (month < 7) {
						startDate = AllDate.getYear() + "-04-01";
						endDate = AllDate.getYear() + "-06-30";
					} else if (month < 10) {
						startDate = AllDate.getYear() + "-07-01";
						endDate = AllDate.getYear() + "-09-30";
					} else {
						startDate = AllDate.getYear() + "-10-01";
						endDate = AllDate.getYear() + "-12-31";
					}
					getData();
					break;
				case 4:
					startDate = AllDate.getYear() + "-01-01";
					endDate = AllDate.getYear() + "-12-31";
					getData();
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		back.setOnClickListener(this);
		search.setOnClickListener(this);
		choice.setOnClickListener(this);
		edit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Enter starts a search only when the input method is active. It refreshes the
					// list but does not set isFirst, so no dialog is shown. Both paths return
					// false, leaving the key event to other handlers.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
						pageIndex = 0;
						isFresh = true;
						getData();
					}
					return false;
				}
				return false;
			}
		});
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				pageIndex = 0;
				isFresh = true;
				getData();
			}

			@Override
			public void onLoadMore() {
				// pageIndex is kept here, so the page after those already appended is requested.
				getData();
			}
		});
	}

	// While isRequesting is set, a call only records isPending, and after replays getData once the
	// current request returns. The page sent is pageIndex + 1, so pageIndex 0 requests page "1"
	// with 20 rows.
	protected void getData() {

		if (!isRequesting) {
			FindInComeRequest requst = new FindInComeRequest();
			requst.setSearchText(edit.getText().toString().trim());

			requst.setServerName("reportserver");
			requst.setMethorName("GetPointMoney");
			requst.setPageIndex(pageIndex + 1 + "");
			requst.setPageSize("20");
			requst.setDocDateMin(startDate);
			requst.setDocDateMax(endDate);

			// 以下是查询条件
			requst.setAbcId(activity.abcId);

			// The sort order comes from the filter page object, while the other filters come from
			// the activity's own fields.
			requst.setSort(activity.page2.sort);

			requst.setChannelId(activity.channelId);
			requst.setCity(activity.city);
			requst.setCounty(activity.county);
			requst.setProvince(activity.provice);
			requst.setEmployeeId(activity.employeeId);
			requst.setLineId(activity.vistLineId);
			requst.setStatusId(activity.statusId);

			new OpcLoadData<InComeResponse>(this,
					opcApplication, "com.dortalio.response.InComeResponse")
					.execute(requst);
			isRequesting = true;
		} else {
			isPending = true;
		}

	}

	// The adapter is created on the first result; afterwards it is handed the same inComeList and
	// notified, and onUpDate is called in both cases.
	private void updateList() {
		if (adapter == null) {
			adapter = new InComeAdapter(activity, inComeList);
			listView.setAdapter(adapter);
		} else {
			adapter.setInComeList(inComeList);
			adapter.notifyDataSetChanged();
		}
		listView.onUpDate();
	}

	public void initData() {
		title.setText("客户应收统计");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unvisit_top_back: // 返回
			activity.finish();
			break;
		case R.id.position_distribute_search: // 点击搜索
			pageIndex = 0;
			isFresh = true;
			isFirst = true;
			getData();
			break;
		// Hides the keyboard before switching the pager to the filter page at index 1.
		case R.id.position_distribute_choicepage1:
			closeInputMethod();
			activity.mPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Coming back to page 0 restarts the query from the first page with the dialog, so filters
		// changed on the other page take effect.
		if (arg0 == 0) {
			pageIndex = 0;
			isFresh = true;
			isFirst = true;
			getData();
		}
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	// Creates the dialog lazily on the first request; after relies on it already existing when it
	// calls isShowing.
	@Override
	public void before() {
		if (dialog == null) {
			dialog = new ProgressDialog(activity);
			dialog.setMessage("请稍等...");
		}
		if (isFirst) {
			dialog.show();
			isFirst = false;
		}

	}

	@Override
	public void after(Object t) {
		isRequesting = false;
		// Dismissal is skipped while the activity is finishing.
		if (dialog.isShowing() && !activity.isFinishing()) {
			dialog.dismiss();
		}
		// A query issued while this request ran makes this result stale. It is dropped without
		// touching the list or totals, and the newer query is sent with the current fields.
		if (isPending) {
			isPending = false;
			getData();
			return;
		}
		if (t != null) {
			InComeResponse response = (InComeResponse) t;

			InComeInfos infos = response.getResult();

			List<InCome> list = infos.getList();
			total = infos.getTotal();
			// If no total comes back, the header keeps its previous figures.
			if (total != null) {
				order.setText(total.getOrderMoney());
				order_2.setText(total.getAgentMoney());
				income.setText(total.getArMoney());
				real_income.setText(total.getCashMoney());
				debt.setText(total.getInitMoney());
				debt_2.setText(total.getLostMoney());
			}
			// Rows are cleared only here, once a response has arrived, so the old rows stay
			// visible while the new query loads.
			if (isFresh) {
				isFresh = false;
				inComeList.clear();
			}

			// pageIndex advances only on a non-empty page, so after an empty result a later
			// load-more asks for the same page again.
			if (list != null && list.size() > 0) {
				inComeList.addAll(list);
				pageIndex++;
			}

			updateList();
		} else {
			// A null result leaves the rows and totals untouched but still calls onUpDate.
			listView.onUpDate();
		}

	}

	// 初始化spinner的adapter
	private ArrayAdapter getSpinnerAdapter(final List<String> list) {

		// The closed spinner uses opc_spinner_item_bg through ArrayAdapter's default view.
		// Dropdown rows are inflated from opc_spinner_item only when no recycled view is passed,
		// then labelled from list.
		ArrayAdapter adapter = new ArrayAdapter(activity,
				R.layout.opc_spinner_item_bg, list) {
			// 下拉列表项
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				if (convertView == null) {
					convertView = activity.getLayoutInflater().inflate(
							R.layout.opc_spinner_item, null);
				}
				TextView label = (TextView) convertView
						.findViewById(R.id.opc_spinner_item_name);
				label.setText(list.get(position));
				return convertView;
			}
		};
		return adapter;
	}

	// Hides the soft keyboard for the search field, and only when the input method reports it is
	// active.
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(edit.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
