/*
 * Shows a visit step's stock lines for the current point and lets the user edit and save them.
 * initData sets today's date and calls getEnumList, which fills the product-line spinner; its
 * selection sets categoryId and calls getInvList, which loads 20 products per page from the stock
 * server into productForInvList. updateListView flags each group's last item and redraws the
 * expandable list. Tapping an item value opens edialog with a date editor for column type "2" or
 * an amount-and-price editor otherwise. OK copies the edits into son, and saveInv sends the whole
 * Stock back; on success a background thread records the step and point as visited.
 */
package com.dortalio.kqtong.collecting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.dao.PointDao;
import com.dortalio.dao.VisitDao;
import com.dortalio.entity.InvHeader;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.InvUpListViewAdapter;
import com.dortalio.kqtong.common.BaseActivityForVisiting;
import com.dortalio.myview.InvDateView;
import com.dortalio.myview.InvEditorView;
import com.dortalio.myview.XExtendableListView;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.pojo.Stock;
import com.dortalio.pojo.StockInfo;
import com.dortalio.pojo.StockInfoItem;
import com.dortalio.request.FindEnumRequest;
import com.dortalio.request.InitStockRequest;
import com.dortalio.response.FindEnumResponse;
import com.dortalio.response.InitStockResponse;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.AllDate;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

@SuppressLint("InflateParams")
public class ClientInvUpActivity extends BaseActivityForVisiting {
	Button productSearch;
	XExtendableListView listView;
	InvUpListViewAdapter invUpListViewAdapter;
	EditText edittext;
	String categoryId;
	AlertDialog.Builder builder;
	ArrayList<StockInfo> productForInvList;
	List<OpcEnum> enumProductLineList = new ArrayList<OpcEnum>();
	Spinner spinner;
	TextView selectDate;
	LinearLayout upDateLinearLayout;
	/**
	 * Ids passed to onCreateDialog: DATE_DIALOG fills the header date, DATE_DIALOG_SCAN fills the
	 * open date editor.
	 */
	final int DATE_DIALOG = 0;
	final int DATE_DIALOG_SCAN = 1;
	/**
	 * Today's date as set in initData, with month 1-based; getInvList sends it as the doc date,
	 * and the pickers get month - 1.
	 */
	int year;
	int month;
	int day;
	Dialog edialog;
	TextView input_title;
	LinearLayout inputlayout;
	InvDateView dateview;
	InvEditorView editView;
	Stock stock;
	InvHeader header;
	ProgressDialog dialog;
	/**
	 * True when the next getInvList should fetch page 1, replace the list and show the progress
	 * dialog; each response clears it.
	 */
	boolean isFrist = true;
	/**
	 * Pages of products in the list. Load-more asks for the page after them and appends it.
	 */
	int pageIndex;
	/**
	 * The search text of page 1; later pages keep it.
	 */
	String queryText;
	boolean isMotifyDate;
	/**
	 * The item being edited, taken from the tapped view's tag; OK and the DATE_DIALOG_SCAN picker
	 * write into it.
	 */
	StockInfoItem son;
	int index3;

	/**
	 * Inflates the layout before super.findView, then builds one translucent edit dialog that is
	 * reused for every edit; its OK and cancel buttons go to onClick.
	 */
	@Override
	public void findView() {
		setContentView(R.layout.collecting_client_inv_up);
		spinner=(Spinner)findViewById(R.id.unvisit_top_query_spinner);
		productSearch = (Button) findViewById(R.id.collecting_client_inv_up__search);
		listView = (XExtendableListView) findViewById(R.id.collecting_client_inv_up_listView);
		edittext = (EditText) findViewById(R.id.collecting_client_inv_up_edittext);
		upDateLinearLayout = (LinearLayout) findViewById(R.id.inv_up_LinearLayout);
		selectDate = (TextView) findViewById(R.id.visitstep_header_selectDate);
		super.findView();
		edialog = new Dialog(ClientInvUpActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		edialog.setContentView(R.layout.inputforinv);
		Button cannel = (Button) edialog.findViewById(R.id.inputForInv_cannel);
		Button ok = (Button) edialog.findViewById(R.id.inputForInv_ok);
		input_title = (TextView) edialog.findViewById(R.id.inputForInv_title);
		ok.setText("确定");
		ok.setOnClickListener(this);
		cannel.setOnClickListener(this);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
	}

	@Override
	public void setListenner() {
		super.setListenner();
		productSearch.setOnClickListener(this);

		// Pull-to-refresh is disabled, so only onLoadMore does anything; isFrist is false by then,
		// so getInvList asks for the next page.
		listView.setXListViewListener(new XExtendableListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				getInvList();
			}
		});

		// Enter on key down hides the keyboard and reloads page 1; returning false lets the
		// EditText handle the key as well.
		edittext.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {

					InputMethodManager imm = (InputMethodManager) v.getContext()
					        .getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
					    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0 );
					    isFrist = true;
					    getInvList();
					}
				}
				return false;
			}
		});

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 indexes enumProductLineList directly, because the adapter is built from
				// that same list with "全部" at position 0.
				categoryId = enumProductLineList.get(arg2).getId();
				isFrist = true;
				getInvList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/**
	 * Both pickers start at the stored date; month - 1 turns the 1-based field into the 0-based
	 * month DatePickerDialog expects.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		case DATE_DIALOG:
			d = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							// Shows the picked date as year-month-day with no zero padding;
							// monthOfYear 0 is shown as 1.
							selectDate.setText(new StringBuilder()
									.append(year).append("-")
									.append((monthOfYear + 1)).append("-")
									.append(dayOfMonth));

						}
					}, year, month - 1, day);

			break;
		case DATE_DIALOG_SCAN:

			d = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							// Writes into the date editor that is currently open and also copies
							// its date into son's valid date.
							dateview.setDate(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
							son.setValidDate(dateview.getDate());

						}
					}, year, month - 1, day);
			break;
		}
		return d;
	}

	/**
	 * View tags carry the data: the group index for a header row and the StockInfoItem for item
	 * views.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int index;
		switch (v.getId()) {

		case R.id.collecting_client_inv_up__search:
			isFrist = true;
			getInvList();
			break;

		case R.id.collecting_client_inv_up_item_RelativeLayout:
			index = (Integer) v.getTag();
			StockInfo inv = productForInvList.get(index);
			// The "0"/"1" open flag records whether the group is collapsed or expanded, so each
			// tap flips both the flag and the list.
			if (inv.getOpen().equals("0")) {
				listView.expandGroup(index);
				inv.setOpen("1");
			} else {
				listView.collapseGroup(index);
				inv.setOpen("0");
			}
			invUpListViewAdapter.notifyDataSetChanged();
			break;
		case R.id.invdateview_value:
		case R.id.invdateview_priceOrDate:
			son = (StockInfoItem) v.getTag();
			index = son.getGroupPosition();
			StockInfo info = productForInvList.get(index);
			input_title.setText(info.getProductName());
			LinearLayout inputlayout = (LinearLayout) edialog
					.findViewById(R.id.inputForInv_LinearLayout2);
			// Clears the previous editor so the dialog holds exactly one editor for the tapped
			// item.
			inputlayout.removeAllViews();
			if (son.getColumnType().equals("2")) {

				dateview = new InvDateView(this);
				dateview.setName(son.getColumn() + ":");
				dateview.setDate(son.getSpanDate());
				dateview.setValue(son.getAmount());
				inputlayout.addView(dateview);
				// Focusing and selecting the value lets the next keystrokes replace the old
				// amount.
				dateview.getValueView().requestFocus();
				dateview.getValueView().selectAll();
			} else {

				editView = new InvEditorView(this);
				editView.setName(son.getColumn() + ":");
				editView.setValue(son.getAmount());
				editView.setPriceValue(son.getPrice());
				inputlayout.addView(editView);
				editView.getValueView().requestFocus();
				editView.getValueView().selectAll();
			}

			updateListView(productForInvList);

			edialog.show();
			break;
		case R.id.inv_up_add:
			son = (StockInfoItem) v.getTag();
			index = son.getGroupPosition();
			StockInfo currentInfo = productForInvList.get(index);

			// The new item is always a date-type entry with a fresh random id, copying the column
			// and category of the tapped item; it goes to the end of its group.
			StockInfoItem newson = new StockInfoItem();
			newson.setColumnType("2");
			newson.setColumn(son.getColumn());
			newson.setId(UUID.randomUUID().toString());
			newson.setCategoryId(son.getCategoryId());
			currentInfo.getItem().add(newson);
			// Redrawing moves the last-item flag from the tapped item to the new one.
			updateListView(productForInvList);
			break;
		case R.id.inputForInv_ok:
			edialog.dismiss();
			// Reads from the editor that matches son's column type, which is the one built when
			// the dialog opened.
			if (son.getColumnType().equals("2")) {
				son.setAmount(dateview.getValue());
				son.setSpanDate(dateview.getDate());
			} else {
				son.setAmount(editView.getValue());
				son.setPrice(editView.getPriceValue());
			}
			// son belongs to productForInvList, which is also the stock's line list, so saveInv
			// sends these edits.
			saveInv();
			break;
		case R.id.inputForInv_cannel:
			// Cancel copies nothing back, so son keeps its earlier values.
			updateListView(productForInvList);
			edialog.dismiss();
			break;
		case R.id.visiting_top_next:
			nextStep();
			break;
		}
	}

	/**
	 * Does nothing without both a step and a point; Calendar.MONTH is 0-based, so January becomes
	 * month 1.
	 */
	@Override
	public void initData() {
		super.initData();
		if (step != null && point != null) {
			selectDate.setText(step.getDocDate());
			final Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			int month1 = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			month = month1 + 1;

			getEnumList();
		}
	}

	/**
	 * Sets the last-date flag only on the final item of each product; for 3 items the items at
	 * index 0 and 1 get false and index 2 gets true. Products with a null item list are skipped.
	 * The first call creates and attaches the adapter, and later calls hand it the list. Both
	 * paths re-expand every group and end the list's loading state.
	 */
	public void updateListView(ArrayList<StockInfo> productForInvList) {
		for (StockInfo info : productForInvList) {
			List<StockInfoItem> son = info.getItem();
			if (son!=null) {
				int size = son.size();
				int index = 0;
				for (StockInfoItem item : son) {
					if (index==size-1) {
						item.setLastDate(true);
					}else {
						item.setLastDate(false);
					}
					index++;
				}
			}
		}
		if (invUpListViewAdapter == null) {
			invUpListViewAdapter = new InvUpListViewAdapter(this,
					productForInvList);
			listView.setAdapter(invUpListViewAdapter);
			expandGroup();
		} else {
			invUpListViewAdapter.setProductForInvList(productForInvList);
			expandGroup();
			invUpListViewAdapter.notifyDataSetChanged();
		}

		listView.onUpDate();
	}

	private void fillData() {

	}

	/**
	 * Relies on getInvList having already set stock and created dialog.
	 */
	private void saveInv() {
		new OpcLoadData<SaveResponse>(
				new LoadDataFromServer<SaveResponse>() {

					@Override
					public void before() {
						if (!dialog.isShowing()) {
							dialog.show();
						}
						// Stamps the point and the current time onto the stock and routes the
						// request to the Save method of stockserver.
						stock.setPointId(point.getId());
						stock.setPoint(point.getName());
						stock.setDocDate(AllDate.getCurrentTime());
						stock.setMethorName("Save");
						stock.setServerName("stockserver");

					}

					@Override
					public void after(SaveResponse t) {
						dialog.dismiss();
						if (t != null) {
							String result = t.getResult();
							// The result "1" means success; any other result shows the server's
							// message. Any non-null response redraws the list.
							if ("1".equals(result)) {
								showToast("成功"); 

								// Writes the step's status "2" and the point's last-visit time
								// through the local DAOs on a separate thread.
								new Thread() {
									public void run() {
										VisitDao visitDao = new VisitDao(
												opcAplication);
										step.setStatusCode("2");
										visitDao.updateStep(step);

										PointDao dao = new PointDao(
												opcAplication);
										dao.updateLastVisitById(point.getId(),
												AllDate.getCurrentTime());
									};
								}.start();
							} else{
								showToast(t.getMsg());
							}
							updateListView(productForInvList);
						}
					}

				}, opcAplication, "com.dortalio.response.SaveResponse")
				.execute(stock);
	}

	/**
	 * Builds the page request; the doc date is year-month-day with a 1-based month and no padding.
	 */
	public void getInvList() {
		InitStockRequest request = new InitStockRequest();
		request.setDocDate(year + "-" + month + "-" + day);
		request.setPointId(point.getId());
		request.setMethorName("Init");
		request.setServerName("stockserver");
		// Search, Enter and spinner changes ask for page 1 and replace the list; load-more asks for
		// the next page of 20 and appends it.
		final boolean isMore = !isFrist && productForInvList != null;
		// For example, with pageIndex 2 and an existing list, load-more asks for page 3, and any
		// page-1 request resets the count.
		final int page = isMore ? pageIndex + 1 : 1;
		request.setPageIndex(page + "");
		request.setPageSize("20");
		if (!isMore) {
			queryText = edittext.getText().toString();
		}
		request.setSearchText(queryText);
		request.setCategoryId(categoryId);
		new OpcLoadData<InitStockResponse>(new LoadDataFromServer<InitStockResponse>() {

			@Override
			public void before() {
				if (dialog == null) {
					dialog = new ProgressDialog(ClientInvUpActivity.this);
					dialog.setMessage("请稍等...");
				}
				// The progress dialog is shown only for page-1 loads; load-more uses the list
				// footer instead.
				if (!dialog.isShowing() && isFrist == true) {
					dialog.show();
				}
			}

			@Override
			public void after(InitStockResponse t) {
				if (dialog.isShowing()&&!isFinishing()) {
					dialog.dismiss();
				}
				isFrist = false;
				// Stops the load-more footer also when the load failed, so it can be tried again.
				listView.onUpDate();
				if (t != null) {
					stock = t.getResult();
					if (stock != null) {
						// An appended page joins the stock's lines, so a save sends every product shown.
						if (isMore) {
							productForInvList.addAll(stock.getLines());
							stock.setLines(productForInvList);
						} else {
							// Page 1 takes the stock's own line list, so later edits and appends
							// change what saveInv sends.
							productForInvList = (ArrayList<StockInfo>) stock.getLines();
						}
						pageIndex = page;
						updateListView(productForInvList);
					}
				}

			}
		}, opcAplication, "com.dortalio.response.InitStockResponse").execute(request);
	}

	/**
	 * Fetches all ProductLine enum values from enumserver for the category spinner.
	 */
	public void getEnumList() {
		FindEnumRequest request = new FindEnumRequest();
		request.setTypeCode("ProductLine");
		request.setMethorName("FindAll");
		request.setServerName("enumserver");

		new OpcLoadData<FindEnumResponse>(new LoadDataFromServer<FindEnumResponse>() {

			@Override
			public void before() {
				if (dialog == null) {
					dialog = new ProgressDialog(ClientInvUpActivity.this);
					dialog.setMessage("请稍等...");
				}
				// On success after does not dismiss this dialog. The spinner selection that follows
				// setAdapter starts getInvList, whose after closes it.
				if (!dialog.isShowing()) {
					dialog.show();
				}

			}

			@SuppressWarnings("unchecked")
			@Override
			public void after(FindEnumResponse t) {
				if (t != null) {

					FindEnumResponse response = t;
					enumProductLineList = (List<OpcEnum>) response.getResult();
					OpcEnum opc = new OpcEnum("全部", false);
					// Puts "全部" first, so spinner position 0 selects it and later positions line
					// up with the server's order.
					enumProductLineList.add(0, opc);
					ArrayAdapter adapter = getSpinnerAdapter(enumProductLineList);
					spinner.setAdapter(adapter);

				} else if (dialog.isShowing() && !isFinishing()) {
					dialog.dismiss();
				}

			}
		}, opcAplication, "com.dortalio.response.FindEnumResponse").execute(request);
	}

	/**
	 * Builds the spinner adapter over the given list: the dropdown rows reuse convertView, while
	 * the closed spinner inflates a new view on each call.
	 */
	@SuppressLint("ViewHolder")
	private ArrayAdapter getSpinnerAdapter(final List<OpcEnum> list) {

		ArrayAdapter adapter = new ArrayAdapter<OpcEnum>(this,
				R.layout.opc_spinner_item_bg, list) {
			public android.view.View getDropDownView(int position,
					View convertView, ViewGroup parent) {

				View view = convertView;

				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.opc_spinner_item,
							null);
				}
				TextView t = (TextView) view
						.findViewById(R.id.opc_spinner_item_name);
				t.setText(list.get(position).getName());
				return view;

			}

			public View getView(int position, View convertView, ViewGroup parent) {
				OpcEnum o = list.get(position);
				View view = LayoutInflater.from(opcAplication).inflate(
						R.layout.opc_spinner_item_bg, null);
				TextView text = (TextView) view
						.findViewById(R.id.opc_spinner_item_bg_name);

				text.setText(o.getName());

				return view;
			}

		};

		return adapter;
	}
	
	/**
	 * Expands every group from 0 to the adapter's group count; the adapter must already be set.
	 */
	public void expandGroup(){
		for (int i = 0; i < invUpListViewAdapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

}
