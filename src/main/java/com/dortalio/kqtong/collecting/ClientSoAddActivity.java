/*
 * Lets a visiting user browse products for the current point in a paged, searchable, expandable
 * list, and enter an order quantity and price for each unit of measure of one product at a time.
 * getSolist loads products in a background task, and its results replace or extend soList
 * depending on isChange; the product-line spinner filled by getEnumList narrows the query through
 * categoryId. Tapping a product or one of its unit rows points currentSo at it, and filldialog
 * fills the shared edit dialog. Confirming copies the dialog fields into the shown categories, and
 * saveSo sends currentSo to the server. One ProgressDialog serves every load, and two flags let
 * whichever initial load ends last dismiss it.
 */
package com.dortalio.kqtong.collecting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.dao.PointDao;
import com.dortalio.dao.VisitDao;
import com.dortalio.entity.Category;
import com.dortalio.entity.ProductForSo;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.SoAddExtendListViewAdapter;
import com.dortalio.kqtong.common.BaseActivityForVisiting;
import com.dortalio.myview.XExtendableListView;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.request.FindEnumRequest;
import com.dortalio.request.FindInitSoRequest;
import com.dortalio.response.FindEnumResponse;
import com.dortalio.response.FindSoListResponse;
import com.dortalio.util.AllDate;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.OpcLoadData3;
import com.dortalio.webservice.SoService;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ClientSoAddActivity extends BaseActivityForVisiting {
	/**
	 * Edit dialog rows: row 1 shows the first unit of the selected category, row 2 the second,
	 * which is hidden when there is only one.
	 */
	TextView uom_name_1, uom_name_2;
	EditText amount_1, amount_2;
	TextView txtSoInv;

	EditText price_1, price_2;

	Spinner spinner_in, spinner;
	AlertDialog.Builder builder;
	LinearLayout item_LinearLayout;
	Dialog edialog;
	/**
	 * Products shown in the list. A load clears it only when isChange is set and otherwise
	 * appends, so the group positions used as view tags index into it.
	 */
	ArrayList<ProductForSo> soList = new ArrayList<ProductForSo>();
	SoAddExtendListViewAdapter adapter;
	XExtendableListView listView;
	ProgressDialog dialog;
	/**
	 * Units in the edit dialog: the categories of currentSo that share the selected category id.
	 * Index 0 maps to row 1's fields and index 1 to row 2's; the list is emptied on cancel and on
	 * each inner spinner change.
	 */
	List<Category> cList = new ArrayList<Category>();

	String categoryId;// 产品系列Id

	TextView inputForSo_title;
	Button productSearch;
	EditText searchEdit;
	/**
	 * True when the next load must start over: it clears soList, re-reads the search box and shows
	 * the progress dialog. onPostExecute sets it back to false, so a later onLoadMore appends.
	 */
	boolean isChange = true;
	/**
	 * Next page to request. It starts at 1 and grows only when a page returns at least one
	 * product, so an empty page is asked for again on the next load-more.
	 */
	int pageIndex = 1;
	/**
	 * The search text of the last reload; load-more keeps it.
	 */
	String queryText;

	List<OpcEnum> enumProductLineList = new ArrayList<OpcEnum>();

	/**
	 * Set when the product load and the product-line load finish; whichever completes second
	 * dismisses the shared progress dialog.
	 */
	boolean initOrderFinnish = false;
	boolean initEnumFinnish = false;

	boolean isSpinnerFirst = true;

	/**
	 * Unit row tapped last, taken from the view tag; its group position locates the product in
	 * soList.
	 */
	Category pro = null;

	/**
	 * Product the edit dialog works on; saveSo sends it, with the amounts and prices written into
	 * its categories.
	 */
	ProductForSo currentSo;

	/**
	 * Order id from the launching intent's "Id" extra. When it is present, the first load fetches
	 * that order's products instead of the point's list.
	 */
	String id;

	@Override
	public void findView() {
		setContentView(R.layout.collecting_client_so_add);
		spinner = (Spinner) findViewById(R.id.unvisit_top_query_spinner);
		listView = (XExtendableListView) findViewById(R.id.collecting_client_so_up_listView);
		searchEdit = (EditText) findViewById(R.id.collecting_client_so_up_edittext);
		productSearch = (Button) findViewById(R.id.collecting_client_so_up_search);
		super.findView();

		edialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		edialog.setContentView(R.layout.inputforso2);
		Button cannel = (Button) edialog.findViewById(R.id.inputForSo_cannel);
		Button ok = (Button) edialog.findViewById(R.id.inputForSo_ok);
		inputForSo_title = (TextView) edialog.findViewById(R.id.inputForSo_title);
		uom_name_1 = (TextView) edialog.findViewById(R.id.inputfor_order_uom_name_1);
		uom_name_2 = (TextView) edialog.findViewById(R.id.inputfor_order_uom_name_2);
		amount_1 = (EditText) edialog.findViewById(R.id.inputfor_order_amount_1);
		amount_2 = (EditText) edialog.findViewById(R.id.inputfor_order_amount_2);
		txtSoInv = (TextView) edialog.findViewById(R.id.txtSoInv);

		price_1 = (EditText) edialog.findViewById(R.id.inputfor_order_price_1);
		price_2 = (EditText) edialog.findViewById(R.id.inputfor_order_price_2);

		spinner_in = (Spinner) edialog.findViewById(R.id.inputfor_so_edit_spinner);
		item_LinearLayout = (LinearLayout) edialog.findViewById(R.id.inputfor_order_uom_item_LinearLayout);

		ok.setOnClickListener(this);
		cannel.setOnClickListener(this);

		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);

		next.setText("订单确认");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		isChange = true;
		pageIndex = 1;
		getSolist("0", point.getId(), pageIndex + "");
	}

	@Override
	public void setListenner() {
		// Pull-to-refresh restarts at page 1 and clears the list. Load-more leaves isChange as the
		// last finished load set it (false), so it requests pageIndex and appends.
		listView.setXListViewListener(new XExtendableListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				isChange = true;
				pageIndex = 1;
				getSolist("0", point.getId(), pageIndex + "");

			}

			@Override
			public void onLoadMore() {
				getSolist("0", point.getId(), pageIndex + "");

			}
		});

		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on key down makes one press run one search; returning false still
				// lets the EditText handle the key.
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager ma = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
					if (ma.isActive()) {
						if (dialog == null) {
							dialog = new ProgressDialog(ClientSoAddActivity.this);
							dialog.setMessage("请稍等...");
						}
						dialog.show();
						isChange = true;
						pageIndex = 1;
						getSolist("0", point.getId(), pageIndex + "");
					}
				}
				return false;
			}
		});

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Spinner positions map directly onto enumProductLineList, whose entry 0 is the
				// one getEnumList inserts ahead of the server's product lines.
				categoryId = enumProductLineList.get(position).getId();
				// the first selection happens when the adapter is set; skip reloading then
				if (!isSpinnerFirst) {
					pageIndex = 1;
					isChange = true;
					getSolist("0", point.getId(), pageIndex + "");
				}
				isSpinnerFirst = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		productSearch.setOnClickListener(this);

		super.setListenner();
	}

	@Override
	public void onClick(View v) {
		int index;
		switch (v.getId()) {
		case R.id.collecting_client_so_up_search:
			if (dialog == null) {
				dialog = new ProgressDialog(this);
				dialog.setMessage("请稍等...");
			}
			dialog.show();
			pageIndex = 1;
			isChange = true;
			getSolist("0", point.getId(), pageIndex + "");
			break;
		case R.id.collecting_client_so_add_item_RelativeLayout:

			if (isFinishing()) {
				return;
			}

			// The row's tag is read as its group position in soList. The product is expanded and
			// marked open, and the dialog opens with no category preselected.
			index = (Integer) v.getTag();
			currentSo = soList.get(index);

			listView.expandGroup(index);

			currentSo.setOpen("1");

			filldialog("", "", "num");

			edialog.show();

			adapter.notifyDataSetChanged();
			break;
		case R.id.myview_price:
			// A unit row carries its Category as tag; that category's id preselects the matching
			// entry in the dialog's inner spinner.
			pro = (Category) v.getTag();
			index = pro.getGroupPosition();
			currentSo = soList.get(index);

			filldialog(pro.getCategoryId(), pro.getuOMId(), "price");
			updateListView(soList);
			edialog.show();

			break;
		case R.id.myview_num:
			pro = (Category) v.getTag();
			index = pro.getGroupPosition();
			currentSo = soList.get(index);

			filldialog(pro.getCategoryId(), pro.getuOMId(), "num");
			updateListView(soList);
			edialog.show();

			break;
		case R.id.inputForSo_ok:

			// Writes the dialog fields back by position. cList holds the same Category objects as
			// currentSo's list, so these values are what saveSo sends; entries past index 1 get no
			// values.
			for (Category c : cList) {
				if (cList.indexOf(c) == 0) {
					c.setNum(amount_1.getText().toString());
					c.setPrice(price_1.getText().toString());
				}
				if (cList.indexOf(c) == 1) {
					c.setNum(amount_2.getText().toString());
					c.setPrice(price_2.getText().toString());
				}
			}

			saveSo();

			if (!isFinishing()) {
				edialog.dismiss();
			}
			break;
		case R.id.inputForSo_cannel:

			// Clearing cList only drops the dialog's link to the categories; values already
			// written back by an inner spinner change stay in currentSo.
			cList.clear();
			updateListView(soList);

			if (!isFinishing()) {
				edialog.dismiss();
			}
			break;
		case R.id.visiting_top_next:
			// Passes only the point id; the confirm screen gets nothing from soList.
			Intent intent = new Intent(ClientSoAddActivity.this, ClientSoConfirmActivity.class);
			intent.putExtra("pointId", point.getId());
			startActivity(intent);
			break;
		}
		super.onClick(v);
	}

	/**
	 * Rebuilds the inner category spinner for currentSo; its selection listener loads the chosen
	 * category's units into the dialog rows. When cid matches a category, that category is
	 * selected.
	 */
	private void filldialog(String cid, String uid, String type) {
		final List<Category> list = currentSo.getCategorys();
		// one spinner entry per distinct category
		final List<Category> cListSpinner = new ArrayList<Category>();
		// Nested scan keeps the first Category seen for each category id. Example: entries A/box,
		// A/piece, B/box give the spinner entries A and B.
		for (Category c : list) {
			boolean isExist_spinner = false;
			for (Category cc : cListSpinner) {
				if (cc.getCategoryId().equals(c.getCategoryId())) {
					isExist_spinner = true;
				}
			}
			if (!isExist_spinner) {
				cListSpinner.add(c);
			}

		}

		spinner_in.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// keep the values entered for the previously selected category
				for (Category c : cList) {
					if (cList.indexOf(c) == 0) {
						c.setNum(amount_1.getText().toString());
						c.setPrice(price_1.getText().toString());
					}
					if (cList.indexOf(c) == 1) {
						c.setNum(amount_2.getText().toString());
						c.setPrice(price_2.getText().toString());
					}
				}

				cList.clear();
				inputForSo_title.setText(currentSo.getProductName() + currentSo.getSpecName());
				txtSoInv.setText(currentSo.getInv());
				Category sc = cListSpinner.get(position);
				String cid = sc.getCategoryId();

				// Every category sharing the selected id becomes a unit of the dialog; only the
				// first two are bound to rows.
				for (Category c : list) {
					if (c.getCategoryId().equals(cid)) {
						cList.add(c);
					}
				}

				if (cList.size() != 0) {

					// With a single unit, row 2 is hidden. A fixPrice of exactly "0" is the only
					// case that makes the price editable; null or any other value locks it.
					if (cList.size() == 1) {
						Category c1 = cList.get(0);
						item_LinearLayout.setVisibility(View.GONE);
						uom_name_1.setText(c1.getUom());
						amount_1.setText(c1.getNum());
						price_1.setText(c1.getPrice());

						if (c1.getFixPrice() != null && c1.getFixPrice().equals("0")) {
							price_1.setClickable(true);
							price_1.setBackgroundResource(R.drawable.base_editview_selector);
							price_1.setFocusable(true);

						} else {
							price_1.setClickable(false);
							price_1.setBackgroundDrawable(null);
							price_1.setFocusable(false);
						}

						if (type.equals("num")) {
						} else {

						}
					} else {
						// With two or more units, both rows are filled from the first two, and
						// each row's price lock follows that row's own fixPrice.
						Category c1 = cList.get(0);
						Category c2 = cList.get(1);

						if (c2.getuOMId().equals(uid)) {
							if (type.equals("num")) {
							} else {
							}
						} else {
							if (type.equals("num")) {

							} else {
							}
						}

						if (c1.getFixPrice() != null && c1.getFixPrice().equals("0")) {
							price_1.setClickable(true);
							price_1.setBackgroundResource(R.drawable.base_editview_selector);
						} else {
							price_1.setClickable(false);
							price_1.setBackgroundDrawable(null);
						}

						if (c2.getFixPrice() != null && c2.getFixPrice().equals("0")) {
							price_2.setClickable(true);
							price_2.setBackgroundResource(R.drawable.base_editview_selector);
						} else {
							price_2.setClickable(false);
							price_2.setBackgroundDrawable(null);
						}

						item_LinearLayout.setVisibility(View.VISIBLE);
						uom_name_1.setText(c1.getUom());
						amount_1.setText(c1.getNum());
						price_1.setText(c1.getPrice());

						uom_name_2.setText(c2.getUom());
						amount_2.setText(c2.getNum());
						price_2.setText(c2.getPrice());
					}

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// A new adapter is made on each call. Drop-down rows reuse convertView, while the closed
		// view inflates a fresh layout every time.
		ArrayAdapter adapter = new ArrayAdapter(opcAplication, R.layout.opc_spinner_item_bg, cListSpinner) {

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.opc_spinner_item, null);
				}
				TextView label = (TextView) convertView.findViewById(R.id.opc_spinner_item_name);
				label.setText(cListSpinner.get(position).getName());
				return convertView;
			}

			@SuppressLint("ViewHolder")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Category c = cListSpinner.get(position);
				View view = getLayoutInflater().inflate(R.layout.opc_spinner_item_bg, null);
				TextView text = (TextView) view.findViewById(R.id.opc_spinner_item_bg_name);
				text.setText(c.getName());
				return view;
			}
		};

		spinner_in.setAdapter(adapter);

		// Selects the first spinner entry whose category id equals cid; with no match, the
		// adapter's default selection stays.
		if (cListSpinner != null && cListSpinner.size() > 0 && cid != null) {
			for (Category c : cListSpinner) {
				if (c.getCategoryId().equals(cid)) {
					spinner_in.setSelection(cListSpinner.indexOf(c));
					break;
				}
			}
		}
	}

	/**
	 * Saves currentSo for the point in the background behind the shared progress dialog, which an
	 * earlier load must already have created. Success means the server's reply contains "成功"
	 * (success).
	 */
	private void saveSo() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return SoService.getInstance(opcAplication).saveOneOrder(
						point.getId(), currentSo);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dialog.dismiss();

				if (result.contains("成功")) {
					showToast("成功");
					// 订单保存成功后，更新任务状态和拜访时间
					new Thread() {
						@Override
						public void run() {
							// These local database writes run on their own thread, so the list
							// refresh below does not wait for them.
							VisitDao visitDao = new VisitDao(opcAplication);
							step.setStatusCode("2");
							visitDao.updateStep(step);
							PointDao dao = new PointDao(opcAplication);
							dao.updateLastVisitById(point.getId(), AllDate.getCurrentTime());
						}
					}.start();

				} else {
					showToast("失败");
				}
				updateListView(soList);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog.show();
			}
		}.execute();
	}

	@Override
	public void initData() {
		super.initData();

		if (step == null || point == null) {
			return;
		}

		id = getIntent().getStringExtra("Id");
		point = opcAplication.point;
		if (id == null) { // 初始化
			getSolist("0", point.getId(), pageIndex + "");
		} else {
			getSolist("1", id, pageIndex + "");
		}

		getEnumList();
	}

	/**
	 * The first call creates and attaches the adapter; later calls hand it the list and notify it.
	 * Each call re-expands every group and stops the load-more and refresh indicators, even after
	 * a load that returned nothing.
	 */
	public void updateListView(ArrayList<ProductForSo> soList) {
		if (adapter == null) {
			adapter = new SoAddExtendListViewAdapter(ClientSoAddActivity.this, soList);
			listView.setAdapter(adapter);
			expandGroup();
		} else {
			adapter.setParentList(soList);
			expandGroup();
			adapter.notifyDataSetChanged();
		}
		listView.stopLoadMore();
		listView.onUpDate();
	}

	/**
	 * Type "0" loads a page of the point's products, filtered by categoryId and queryText; any
	 * other type loads products for id through SoService. index is the page number as text.
	 */
	public void getSolist(final String type, final String id, final String index) {
		// A fresh search re-reads the box, while load-more reuses queryText; text typed without
		// searching does not change later pages.
		if (isChange || queryText == null) {
			queryText = searchEdit.getText().toString().trim();
		}
		new AsyncTask<String, Void, ArrayList<ProductForSo>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog == null) {
					dialog = new ProgressDialog(ClientSoAddActivity.this);
					dialog.setMessage("请稍等...");
				}
				// The dialog appears only for loads that start over; load-more runs without it.
				if (!dialog.isShowing() && isChange) {
					dialog.show();
				}
			}

			@Override
			protected ArrayList<ProductForSo> doInBackground(String... params) {
				ArrayList<ProductForSo> list = null;
				if (type.equals("0")) {

					FindInitSoRequest request = new FindInitSoRequest();
					request.setMethorName("Init");
					request.setServerName("orderserver");
					request.setPageIndex(index);
					request.setCategoryId(categoryId);
					request.setPageSize("20");
					// This uses the inherited pointId field, not the id argument; for type "0", id
					// is used only as the unused execute parameter.
					request.setPointId(pointId);
					request.setSearchText(queryText);

					OpcLoadData3<FindSoListResponse> server = new OpcLoadData3<FindSoListResponse>(opcAplication,FindSoListResponse.class.getName());
					// The loader's doInBackground is called directly on this worker thread. A null
					// response leaves list null, which onPostExecute treats like an empty page.
					FindSoListResponse response =server.doInBackground(request);
					if(response!=null){
						list = (ArrayList<ProductForSo>)response.getResult();
					}
				} else {
					list = SoService.getInstance(opcAplication).getProductForSoById(params[0], index);
				}

				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<ProductForSo> result) {
				super.onPostExecute(result);

				initOrderFinnish = true;
				if (initEnumFinnish && dialog.isShowing() && !isFinishing()) {
					dialog.dismiss();
				}

				// Example: a refresh sets pageIndex to 1 and isChange; 20 products come back, so
				// soList is replaced and pageIndex becomes 2. The next load-more then asks for
				// page "2" and appends.
				if (isChange) {
					soList.clear();
				}
				isChange = false;
				if (result != null && result.size() > 0) {
					soList.addAll(result);
					pageIndex++;
				}
				updateListView(soList);
			}
		}.execute(id);
	}

	public void expandGroup() {
		// Needs adapter to be set; it is called only from updateListView after the adapter exists.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	public void getEnumList() {
		// Fetches every ProductLine enum. before shows the shared progress dialog, and after fills
		// the product-line spinner.
		FindEnumRequest request = new FindEnumRequest();
		request.setTypeCode("ProductLine");
		request.setMethorName("FindAll");
		request.setServerName("enumserver");

		new OpcLoadData<FindEnumResponse>(new LoadDataFromServer<FindEnumResponse>() {

			@Override
			public void before() {
				if (dialog == null) {
					dialog = new ProgressDialog(ClientSoAddActivity.this);
					dialog.setMessage("请稍等...");
				}
				if (!dialog.isShowing()) {
					dialog.show();
				}

			}

			@Override
			public void after(FindEnumResponse result) {
				initEnumFinnish = true;
				if (initOrderFinnish && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result == null) {
					return;
				}
				FindEnumResponse response = result;
				enumProductLineList = response.getResult();
				// The inserted "全部" (all) entry takes position 0, shifting the server entries by
				// one so spinner positions equal list indices in onItemSelected.
				enumProductLineList.add(0, new OpcEnum("全部", false));

				ArrayAdapter adapter = getSpinnerAdapter(enumProductLineList);
				spinner.setAdapter(adapter);

			}
		}, opcAplication, FindEnumResponse.class.getName()).execute(request);

	}

	/**
	 * Builds a spinner adapter over list; drop-down rows reuse convertView, while the closed view
	 * inflates a new layout on each call.
	 */
	private ArrayAdapter getSpinnerAdapter(final List<OpcEnum> list) {
		ArrayAdapter adapter = new ArrayAdapter(this, R.layout.opc_spinner_item_bg, list) {

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.opc_spinner_item, null);
				}
				TextView label = (TextView) convertView.findViewById(R.id.opc_spinner_item_name);
				label.setText(list.get(position).getName());
				return convertView;
			}

			@SuppressLint("ViewHolder")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				OpcEnum o = list.get(position);
				View view = LayoutInflater.from(opcAplication).inflate(R.layout.opc_spinner_item_bg, null);

				TextView text = (TextView) view.findViewById(R.id.opc_spinner_item_bg_name);
				text.setText(o.getName());
				return view;
			}
		};
		return adapter;
	}
}
