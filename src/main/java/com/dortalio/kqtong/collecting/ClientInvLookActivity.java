/*
 * Shows paged stock records for the current point, filtered by the start and end date fields, and
 * opens the detail screen when a row is tapped. initData loads the first page. The OK button and
 * pull-to-refresh restart paging, while load-more appends the next page. Each request goes to the
 * "FindAll" method of "stockserver" through OpcLoadData, which receives this activity as its
 * callback: before() shows progress and after(Object) merges the StockListResponse into stockList
 * and refreshes the list. The shared flags isRequestIng, isFirst and isFresh, together with
 * pageIndex, set how each response is applied and keep two requests from overlapping.
 */
package com.dortalio.kqtong.collecting;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.dortalio.entity.Point;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.InvLookExtendListViewAdapter;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Stock;
import com.dortalio.request.FindByIdRequest;
import com.dortalio.response.StockListResponse;
import com.dortalio.util.AllDate;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 客户管理-》进销存查询
 */
public class ClientInvLookActivity extends BaseActivityForOneButton implements LoadDataFromServer {
	// 服务器数据
	List<Stock> stockList = new ArrayList<Stock>();

	EditText startDate, endDate;
	XListView listView;
	Button okButton;

	// 记录页码
	int pageIndex = 0;
	/**
	 * isFirst decides whether before() shows the progress dialog. It is true for the first load
	 * and after an OK press, and after() clears it, so pull gestures rely on the list's own
	 * indicator instead.
	 */
	boolean isFirst = true;
	/**
	 * isFresh marks that the next non-null response replaces stockList rather than appending to
	 * it.
	 */
	boolean isFresh = true;
	// 记录请求状态
	boolean isRequestIng = false;
	ProgressDialog dialog;
	// 定义时间控件
	int year;
	/**
	 * After initData, month is held 1-based, so onCreateDialog subtracts one before handing it to
	 * the picker.
	 */
	int month;
	int day;

	Point point;
	InvLookExtendListViewAdapter invLookExtendListViewAdapter;

	@Override
	public void findView() {
		// 设置页面
		setContentView(R.layout.collecting_client_inv_look);

		// 查找控件
		listView = (XListView) findViewById(R.id.collecting_client_inv_look_ListView);
		startDate = (EditText) findViewById(R.id.collecting_client_inv_look_startDate);
		endDate = (EditText) findViewById(R.id.collecting_client_inv_look_endDate);
		okButton = (Button) findViewById(R.id.collecting_client_inv_look_ok);

		super.findView();
		topButton.setVisibility(View.GONE);
		// 初始时关闭上拉加载更多，有数据后再开启
		listView.setPullLoadEnable(false);

	}

	@Override
	public void setListenner() {
		super.setListenner();
		// 添加监听器
		startDate.setOnClickListener(this);
		endDate.setOnClickListener(this);
		okButton.setOnClickListener(this);

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// While a request is in flight the gesture is dropped, and onUpDate only stops the
				// list's indicator, so two pages are never fetched at once.
				if (isRequestIng) {
					listView.onUpDate();
					return;
				}
				pageIndex = 0;
				isFresh = true;
				getInvList();
			}

			@Override
			public void onLoadMore() {
				if (isRequestIng) {
					listView.onUpDate();
					return;
				}
				// Load-more keeps pageIndex and the current rows, so the next page is appended.
				getInvList();
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.collecting_client_inv_look_startDate:
			showDialog(1111);
			break;
		case R.id.collecting_client_inv_look_endDate:
			showDialog(2222);
			break;
		case R.id.collecting_client_inv_look_ok:
			// A press during a request is ignored; otherwise paging restarts with the dialog shown
			// and the rows replaced.
			if (!isRequestIng) {
				pageIndex = 0;
				isFirst = true;
				isFresh = true;
				getInvList();
			}

			break;

		case R.id.collecting_client_inv_look_item_group_RelativeLayout:
			// The row tag holds its position in stockList, the same list the adapter was given.
			// The Stock id goes out as the "Id" extra that ClientInvLookInfoActivity reads.
			int index = (Integer) v.getTag();
			Stock stock = stockList.get(index);
			Intent intent = new Intent(this, ClientInvLookInfoActivity.class);
			intent.putExtra("Id", stock.getId());
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void initData() {
		super.initData();
		point =  opcAplication.point;
		title.setText("进销存查询");
		Calendar c = Calendar.getInstance();

		// 获取当前年月日
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		month = month + 1;
		getInvList();
	}

	public void getInvList() {
		isRequestIng = true;
		FindByIdRequest requst = new FindByIdRequest();
		requst.setPointId(point.getId());
		// pageIndex counts the pages already received, so the server is sent one more: after two
		// non-empty pages it is 2, and page "3" of 20 rows is requested.
		requst.setPageIndex((pageIndex + 1) + "");
		requst.setPageSize("20");
		requst.setServerName("stockserver");
		requst.setStartDate(startDate.getText().toString());
		requst.setEndDate(endDate.getText().toString());
		requst.setMethorName("FindAll");
		OpcLoadData<StockListResponse> opcLoadData = new OpcLoadData<StockListResponse>(
				this, opcAplication, "com.dortalio.response.StockListResponse");
		opcLoadData.execute(requst);
	}

	@Override
	public void before() {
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
		// A null result keeps the rows and pageIndex and only stops the list indicator. A non-null
		// but empty result still clears the rows on a fresh load, then turns load-more off.
		isRequestIng = false;
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		isFirst = false;
		if (t != null) {
			if (isFresh) {
				isFresh = false;
				stockList.clear();
			}
			StockListResponse response = (StockListResponse) t;
			List<Stock> list = response.getResult();
			if (list != null && list.size() > 0) {
				stockList.addAll(list);
				// Only a non-empty page advances pageIndex and re-enables load-more.
				pageIndex++;
				listView.setPullLoadEnable(true);
			} else {

				listView.setPullLoadEnable(false);
			}
			updateListView();
		} else {
			listView.onUpDate();
		}
	}

	private void updateListView() {
		if (invLookExtendListViewAdapter == null) {
			// The adapter is built once around stockList; later calls pass it the same list and
			// notify it.
			invLookExtendListViewAdapter = new InvLookExtendListViewAdapter(this,stockList);
			listView.setAdapter(invLookExtendListViewAdapter);
		} else {
			invLookExtendListViewAdapter.setGroupList(stockList);
			invLookExtendListViewAdapter.notifyDataSetChanged();
		}
		listView.onUpDate();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {

		// The picker opens on the date taken in initData, with month shifted back to 0-based. Id
		// 1111 edits the start field, and any other id edits the end field.
		return new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year,
							int month, int day) {
						// Picker months are 0-based, hence the +1; the text has no zero padding,
						// so the fifth day reads 5.
						String text = year + "-" + (month + 1) + "-" + day;
						if (id==1111) {
							// In both branches, when the other field already has text and
							// AllDate.compare_date_ymd2 returns "0" for the start/end pair, the
							// pick is refused with a toast and the field keeps its old text.
							if (!endDate.getText().toString().equals("")&&AllDate.compare_date_ymd2(text,endDate.getText().toString()).equals("0")) {
								showToast("开启日期不能大于结束日期");
								return;
							}
							startDate.setText(text);
						} else {
							if (!startDate.getText().toString().equals("")&&AllDate.compare_date_ymd2(startDate.getText().toString(),text).equals("0")) {
								showToast("结束日期不能小于开始日期");
								return;
							}
							
							endDate.setText(year + "-" + (month + 1) + "-" + day);
						}
						
						
					}
				}, year, month - 1, day);
	}

	/**
	 * 点击退出事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a non-repeated back press finishes the screen; every other key returns false
		// without calling the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return false;
	}
}
