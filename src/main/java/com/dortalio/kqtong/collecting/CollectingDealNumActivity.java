/*
 * Shows a paged, searchable list of deal-rate totals per employee for a chosen year and month, and
 * opens the per-employee view when a row is tapped. The spinner, search button, Enter key and
 * pull-to-refresh handlers reset pageIndex and set isFresh before calling getData; load-more calls
 * getData alone. getData sends the request through OpcLoadData, which calls back before() and
 * after(). after() appends the returned page to dealInfo, emptying it first when isFresh is set,
 * and redraws through updateListView.
 */
package com.dortalio.kqtong.collecting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.DealNumAdapter;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Deal;
import com.dortalio.pojo.DealTotalInfo;
import com.dortalio.request.DealTotalRequest;
import com.dortalio.response.FindDealResponse;
import com.dortalio.util.AllDate;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

public class CollectingDealNumActivity extends BaseActivity3 implements LoadDataFromServer
{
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
	XListView listView;
	/** 删选 关键字 */
	EditText searchText;
	/** 搜索 */
	Button search;
	/** 页表适配器 */
	DealNumAdapter adapter;
	/** 提示框 */
	ProgressDialog dialog;

	/**
	 * Zero-based count of pages already loaded. getData sends pageIndex + 1, and after() advances
	 * it only when a page comes back with rows, so after a first page of 20 rows, load-more asks
	 * for page "2".
	 */
	int pageIndex = 0;
	/** 判断是否是刷新 */
	boolean isFresh;
	
	/**
	 * Cleared by the first after() call and never set back here, so before() shows the progress
	 * dialog only for the first request.
	 */
	boolean isFirst = true;
	/** 年 判断是不是第一次触发触发 */
	boolean isYearFirst = true;
	
	/** 请求的返回信息 */
	List<DealTotalInfo> dealInfo = new ArrayList<DealTotalInfo>();
	
	/**
	 * Zero-based position of the selected month; getData adds 1 to get the month number used for
	 * the end date.
	 */
	int monthIndex = 0;
	
	@Override
	public void findView()
	{
		setContentView(R.layout.collecting_dealnum);

		yearSpinner = (Spinner)findViewById(R.id.collecting_dealnum_year);
		monthSpinner = (Spinner)findViewById(R.id.collecting_dealnum_month);
		listView = (XListView)findViewById(R.id.collecting_dealnum_listView);
		searchText = (EditText)findViewById(R.id.collecting_dealnum_edittext);
		search = (Button)findViewById(R.id.collecting_dealnum_search);
		
		yearlist = new ArrayList<String>();

		yearlist.add("2008年");
		yearlist.add("2009年");
		yearlist.add("2010年");
		yearlist.add("2011年");
		yearlist.add("2012年");
		yearlist.add("2013年");
		yearlist.add("2014年");
		yearlist.add("2015年");
		
		// This local adapter shadows the adapter field, which stays null until updateListView
		// builds the DealNumAdapter.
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
		
		// Turns on pull-up loading, which reaches onLoadMore below.
		listView.setPullLoadEnable(true);
		
		
		super.findView();
	}
	
	@Override
	public void setListenner()
	{
		search.setOnClickListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener()
		{
			
			@Override
			public void onRefresh()
			{
				pageIndex = 0;
				isFresh = true;
				getData();
			}
			
			@Override
			public void onLoadMore()
			{
				// Load-more keeps pageIndex and isFresh as they are, so the next page is appended
				// to dealInfo.
				getData();
			}
		});
		
		yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				year = yearlist.get(arg2);
				
				// The first year selection event sends no request. The month handler has no such
				// guard and does the query, using whatever year holds at that point.
				if (!isYearFirst)
				{
					pageIndex = 0;
					isFresh = true;
					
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
				// month keeps the label text, e.g. "3月", which getData turns into "3-1" for the
				// start date.
				month = monthList.get(arg2);
				monthIndex = arg2;
				pageIndex = 0;
				isFresh = true;
				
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

					InputMethodManager imm = (InputMethodManager)v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden and the query sent only when the input method is
					// active.
					if (imm.isActive())
					{
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						pageIndex = 0;
						isFresh = true;
						getData();
					}
				}
				// Returning false lets the key event continue to the EditText's own handling.
				return false;
			}
		});
		super.setListenner();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.collecting_dealnum_search:
			{
				pageIndex = 0;
				isFresh = true;
				getData();
				break;
			}
			case R.id.collecting_dealnum_item_RelativeLayout:
			{
				// The row's tag is read as an Integer index into dealInfo.
				int index = (Integer)v.getTag();
				DealTotalInfo info = dealInfo.get(index);
				
				Intent intent = new Intent(this, CollectingDealNumEmployeeActivity.class);
				intent.putExtra("EmployeeId", info.getEmployeeId());
				// Year and Month are passed as spinner labels such as "2014年" and "3月".
				// CollectingDealNumEmployeeActivity matches them against its own lists with
				// contains.
				intent.putExtra("Year", year);
				intent.putExtra("Month", month);
				intent.putExtra("EmployeeName", info.getEmployee());
				startActivity(intent);
				break;
			}
			default:
				break;
		}
		super.onClick(v);
	}
	
	
	
	@Override
	public void initData()
	{
		super.initData();
		title.setText("成交率");
		
		initSpinner();
	}
	/**
	 * 初始化 年 月
	 */
	private void initSpinner()
	{
		String defaultYear = AllDate.getYear();
		int i = 0;
		// Substring match. If the current year is not among the entries, no selection is made
		// here and the spinner stays on its first entry, which year then holds (the month
		// selection below queries with it).
		year = yearlist.get(0);
		for (String year : yearlist)
		{
			if (year.contains(defaultYear))
			{
				yearSpinner.setSelection(i);
				break;
			}else
			{
				i++;
			}
		}
		
		String defaultmonth = AllDate.getMonthInYear();
		
		int j = 0;
		
		for (String month : monthList)
		{
			if (month.contains(defaultmonth))
			{
				monthSpinner.setSelection(j);
				break;
			}else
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
		
		// The start date is built by text replacement: year "2014年" becomes "2014-" and month "3月"
		// becomes "3-1", giving "2014-3-1".
		request.setStartTime(year.replace("年", "-")+month.replace("月", "-1"));
		// The end date is the same year prefix followed by whatever AllDate.getLastDayByMonth
		// returns for the one-based month, e.g. 3 for March.
		request.setEndTime(year.replace("年", "-")+AllDate.getLastDayByMonth(monthIndex+1));
		request.setPageIndex((pageIndex + 1) + "");
		request.setPageSize("20");
		request.setSearchText(searchText.getText().toString());
		request.setMethorName("GetEmployeeTradeRate");
		request.setServerName("reportserver");
		request.setEmployeeId(Header.getInstance(opcAplication).getEmployeeId());
		
		new OpcLoadData<FindDealResponse>(this, opcAplication, "com.dortalio.response.FindDealResponse").execute(request);
	}
	
	/**
	 * 更新页表
	 */
	private void updateListView()
	{
		// The adapter is created on the first redraw only; after that it is handed dealInfo again
		// and notified.
		if (adapter == null)
		{
			adapter = new DealNumAdapter(this, dealInfo);
			listView.setAdapter(adapter);
		} else
		{
			adapter.setDealInfo(dealInfo);
			adapter.notifyDataSetChanged();
		}
		listView.onUpDate();
	}
	
	@Override
	public void before()
	{
		if (dialog == null)
		{
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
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
		isFirst = false;
		if (t != null)
		{

			// The held rows are emptied before the new page is added, so a refresh that returns no
			// rows leaves the list empty. The flag is cleared so the following load-more appends.
			if (isFresh)
			{
				isFresh = false;
				dealInfo.clear();
			}
			
			FindDealResponse response = (FindDealResponse)t;
			Deal result = response.getResult();
			
			List<DealTotalInfo> list = result.getList();
			
			// An empty or missing page leaves pageIndex unchanged, so the next load-more asks for
			// the same page again.
			if (list != null && list.size() > 0)
			{
				dealInfo.addAll(list);
				pageIndex ++;
			}
			updateListView();
		} else
		{
			// A null result skips the data handling but still calls onUpDate, as the non-null path
			// does through updateListView.
			listView.onUpDate();
		}
		
	}
	

}
