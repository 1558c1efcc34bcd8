/*
 * Shows the paged deal-rate rows for one employee, starting from the employee id, name, year and
 * month passed in the launching Intent. Filter changes from the spinners, the search button and
 * the Enter key reset pageIndex and set isChange and isFirst before calling getData. Stopping a
 * scroll at the end of the list calls getData alone and shows the footer ProgressBar, with
 * isContinueGoing blocking overlapping requests. OpcLoadData calls before() and after() around
 * each request. after() replaces dealNumEmployeeList when isChange is set, otherwise appends to
 * it, and then refreshes the adapter.
 */
package com.dortalio.kqtong.collecting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.CollectingDealNumEmployeeAdapter;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.pojo.Deal;
import com.dortalio.pojo.DealTotalInfo;
import com.dortalio.request.DealTotalRequest;
import com.dortalio.response.FindDealResponse;
import com.dortalio.util.AllDate;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

public class CollectingDealNumEmployeeActivity extends BaseActivity implements LoadDataFromServer
{
	/** 返回 */
	ImageView back;
	/** 年 */
	Spinner yearSpinner;
	/** 月 */
	Spinner monthSpinner;
	/** 年数据 */
	List<String> yearlist;
	/** 月数据 */
	List<String> monthList;
	/** 年 */
	String year;
	/** 月 */
	String month;
	/** 显示列表 */
	ListView listView;
	/** 删选 关键字 */
	EditText searchText;
	/** 搜索 */
	Button search;
	/** 页表适配器 */
	CollectingDealNumEmployeeAdapter adapter;
	/** 提示框 */
	ProgressDialog dialog;
	/** 第几页 */
	int pageIndex = 0;
	/** 员工名称 */
	TextView employee;
	/** 接着往下滑 */
	boolean isContinueGoing = false;
	/** 更改筛选条件 */
	boolean isChange = false;
	/** 加载更多 */
	ProgressBar bar;
	/** 第一次载入 */
	boolean isFirst = true;
	/** 年 判断是不是第一次触发触发 */
	boolean isYearFirst = true;
	/** 记录listview 现在还能显示几条记录 */
	int visibleItemCount = 0;
	/** listview 上有多少条记录  */
	int totalItemCount = 0;
	
	/**
	 * One past the index of the last visible row, recomputed on every scroll callback; it equals
	 * totalItemCount when the end of the list is on screen.
	 */
	int lastItem = 0;
	/** 请求的返回信息 */
	List<DealTotalInfo> dealNumEmployeeList = new ArrayList<DealTotalInfo>();
	
	/**
	 * Zero-based month position; getData adds 1 for the end date.
	 */
	int monthIndex = 0;
	
	/**
	 * Taken from the "EmployeeId" extra and sent as the request's employee id.
	 */
	String employeeId;
	
	@Override
	public void findView()
	{
		setContentView(R.layout.collecting_dealnumemployee);
		
		back = (ImageView)findViewById(R.id.collecting_dealnumemployee_back);
		yearSpinner = (Spinner)findViewById(R.id.collecting_dealnumemployee_year);
		monthSpinner = (Spinner)findViewById(R.id.collecting_dealnumemployee_month);
		listView = (ListView)findViewById(R.id.collecting_dealnumemployee_listView);
		employee = (TextView)findViewById(R.id.collecting_dealnumemployee_employee);
		bar = (ProgressBar)findViewById(R.id.collecting_dealnumemployee_ProgressBar);
		searchText = (EditText)findViewById(R.id.collecting_dealnumemployee_edittext);
		search = (Button)findViewById(R.id.collecting_dealnumemployee_search);
		
		yearlist = new ArrayList<String>();
		
		yearlist.add("2008年");
		yearlist.add("2009年");
		yearlist.add("2010年");
		yearlist.add("2011年");
		yearlist.add("2012年");
		yearlist.add("2013年");
		yearlist.add("2014年");
		yearlist.add("2015年");
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.myspinner_picturetype,R.id.myspinner_picturetype_name, yearlist);
		yearSpinner.setAdapter(adapter);
		
		monthList = new ArrayList<String>();
		
		monthList.add("1月");
		monthList.add("2月");
		monthList.add("3月");
		monthList.add("4月");
		monthList.add("5月");
		monthList.add("6月");
		monthList.add("7月");
		monthList.add("8月");
		monthList.add("9月");
		monthList.add("10月");
		monthList.add("11月");
		monthList.add("12月");
		
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,R.layout.myspinner_picturetype,R.id.myspinner_picturetype_name, monthList);
		monthSpinner.setAdapter(adapter2);
	}
	
	@Override
	public void setListenner()
	{
		back.setOnClickListener(this);
		search.setOnClickListener(this);
		
		yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				year = yearlist.get(arg2);
				// The first year selection event sends no request; the month handler, which has no
				// such guard, does the query.
				if (!isYearFirst)
				{
					pageIndex = 0;
					isChange = true;
					// isFirst makes before() show the dialog for this query, and isChange tells
					// after() to replace the rows rather than append.
					isFirst = true;
					getData();
				}
				
				isYearFirst = false;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				
			}
		});
		
		monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				month = monthList.get(arg2);
				monthIndex = arg2;
				
				pageIndex = 0;
				isChange = true;
				isFirst = true;
				getData();
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				
			}
		});
		
		searchText.setOnKeyListener(new View.OnKeyListener()
		{
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					
					if (imm.isActive())
					{
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						pageIndex = 0;
						isChange = true;
						isFirst = true;
						getData();
					}
				}
				return false;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				
				// The fields are qualified because the callback parameters share their names.
				CollectingDealNumEmployeeActivity.this.visibleItemCount = visibleItemCount;
				CollectingDealNumEmployeeActivity.this.totalItemCount = totalItemCount;
				
				// e.g. firstVisibleItem 5 and visibleItemCount 15 give lastItem 20, which matches
				// a totalItemCount of 20 and lets the next idle state load more.
				lastItem = firstVisibleItem + visibleItemCount;
				
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				
				// More rows load only when scrolling stops at the end. isContinueGoing blocks a
				// second request until after() clears it.
				if (scrollState == SCROLL_STATE_IDLE && lastItem == totalItemCount && !isContinueGoing)
				{
					isContinueGoing = true;
					bar.setVisibility(View.VISIBLE);
					getData();
				}
				
			}
		});
	}
	
	@Override
	public void initData()
	{
		super.initData();
		
		initSpinner();
	}
	/**
	 * 初始化 年 月
	 */
	private void initSpinner()
	{
		Intent intent = getIntent();
		
		// "Year" and "Month" arrive as labels such as "2014年" and "3月" and are matched below with
		// contains.
		employeeId = intent.getStringExtra("EmployeeId");
		
		String employeeName = intent.getStringExtra("EmployeeName");
		
		employee.setText(employeeName);
		
		String defaultYear = intent.getStringExtra("Year");
		
		int i = 0;
		for (String year : yearlist)
		{
			// If no entry matches, no selection is set here.
			if (year.contains(defaultYear))
			{
				yearSpinner.setSelection(i);
				break;
			} else
			{
				i++;
			}
		}
		
		String defaultmonth = intent.getStringExtra("Month");
		
		int j = 0;
		
		for (String month : monthList)
		{
			if (month.contains(defaultmonth))
			{
				monthSpinner.setSelection(j);
				break;
			} else
			{
				j++;
			}
		}
		
	}
	/**
	 * 网络请求
	 */
	public void getData()
	{
		DealTotalRequest request = new DealTotalRequest();
		
		// Same text replacement as the deal-rate list: "2014年" and "3月" give a start date of
		// "2014-3-1".
		request.setStartTime(year.replace("年", "-")+month.replace("月", "-1"));
		request.setEndTime(year.replace("年", "-")+AllDate.getLastDayByMonth(monthIndex+1));
		request.setPageIndex((pageIndex + 1) + "");
		request.setPageSize("20");
		// This query uses the GetPointTradeRate method and the employee id from the Intent, where
		// the list screen uses the logged-in user's id.
		request.setMethorName("GetPointTradeRate");
		request.setServerName("reportserver");
		request.setEmployeeId(employeeId);
		request.setSearchText(searchText.getText().toString());
		
		
		new OpcLoadData<FindDealResponse>(this, opcAplication, "com.dortalio.response.FindDealResponse").execute(request);
	}
	
	/**
	 * 更新页表
	 */
	private void updateListView()
	{
		if (adapter == null)
		{
			adapter = new CollectingDealNumEmployeeAdapter(this, dealNumEmployeeList);
			listView.setAdapter(adapter);
		} else
		{
			// After a filter change, dealNumEmployeeList is a different list object, so it is
			// handed to the adapter each time before notifying.
			adapter.setList(dealNumEmployeeList);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// The base click handling runs before the switch here.
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.collecting_dealnumemployee_back:
			{
				finish();
				break;
				
			}
			
			case R.id.collecting_dealnumemployee_search:
			{
				pageIndex = 0;
				isChange = true;
				isFirst = true;
				getData();
				break;
			}

			default:
				break;
		}
		
	}
	
	@Override
	public void before()
	{
		if (dialog == null)
		{
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		// Scroll-triggered loads leave isFirst false, so they show only the footer bar, not the
		// dialog.
		if (isFirst)
		{
			dialog.show();
		}
	}
	
	@Override
	public void after(Object t)
	{
		if (dialog.isShowing())
		{
			dialog.dismiss();
		}
		// The bar is hidden and isContinueGoing is cleared before the null check, so a load that
		// returns null still allows another scroll request.
		bar.setVisibility(View.GONE);
		isContinueGoing = false;
		if (t != null)
		{
			// isFirst is cleared only when a response arrives.
			bar.setVisibility(View.GONE);
			isFirst = false;
			FindDealResponse response = (FindDealResponse)t;
			Deal result = response.getResult();
			
			List<DealTotalInfo> list = result.getList();
			
			if (list != null && list.size() > 0)
			{
				// Append path: scroll loads add the page to the existing rows and advance
				// pageIndex.
				if (!isChange)
				{
					dealNumEmployeeList.addAll(list);
					pageIndex++;
				}
			}
			
			if (list != null && list.size() > 0)
			{
				if (isChange)
				{
					// Filter-change path: the returned list replaces the held list outright, so
					// later scroll loads append into that same list object.
					dealNumEmployeeList = list;
					pageIndex++;
				}
			}
			
			// 筛选条件改变但没有结果时清空旧数据
			if (isChange && (list == null || list.size() == 0))
			{
				dealNumEmployeeList.clear();
			}
			
			if (list != null && list.size() > 0)
			{
				
			}
			
			// Clearing isChange here makes the next scroll load append instead of replace.
			isChange = false;
			
			isContinueGoing = false;
			
			updateListView();
		}
		
	}
	
}
