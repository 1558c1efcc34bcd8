/*
 * Shows one order as an editable list and saves it back to the server. initData loads the order:
 * it looks it up by orderId when one was passed, otherwise it asks for a new order for pointId. It
 * then stores the result in orderConfirm and soList and fills the header, rows and footer through
 * fillData. Item clicks set currentSo and open the shared edit dialog, whose ok button recomputes
 * the footer total. Two text watchers keep discount and trade money adding up to that total.
 * submit copies every field into orderConfirm, saves it with SoService, then goes on to
 * SpOrderSoActivity.
 */
package com.dortalio.kqtong.sp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalio.entity.OrderConfirm;
import com.dortalio.entity.ProductForSo;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.SoListViewAdapterForConfirm;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.request.FindByIdRequest;
import com.dortalio.response.OrderConfirmResponse;
import com.dortalio.util.Parsent;
import com.dortalio.webservice.OpcLoadData3;
import com.dortalio.webservice.SoService;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SpSoConfirmActivity extends BaseActivityForOneButton {

	EditText total;
	EditText address;
	EditText tel;
	EditText remark;
	EditText name;
	EditText pointNameEdit;
	EditText discountMoney;
	EditText tradeMoney;
	LinearLayout discountMoneyLinearLayout;
	LinearLayout tradeMoneyLinearLayout;
	Dialog edialog;
	ListView listView;
	ArrayList<ProductForSo> soList;
	SoListViewAdapterForConfirm adapter;
	/**
	 * Row chosen by the last item click. The dialog's ok and cancel handlers read it, so those
	 * buttons rely on an item click having set it first.
	 */
	ProductForSo currentSo;
	/**
	 * Sent to the server with the order. The top ok button sets "02"; back, save and delete set
	 * "01" before any save.
	 */
	String submitType = "01";
	Button jxdh;
	Button bcdh;
	LayoutInflater inflater;
	ProgressDialog dialog;
	EditText edit_num;
	EditText edit_price;
	TextView catName;
	String pointId;
	String pointName;
	String orderId;
	OrderConfirm orderConfirm;// 订单详情

	TextView inputforsoconfirm_title;
	LinearLayout priceLinearLayout;
	OPCAplication opcAplication;
	/**
	 * Kept as fields so each watcher can detach and reattach itself around its own writes.
	 */
	DiscountMoneyListenter disListener;
	TradeMoneyListenter tradeListener;
	boolean isInputingDiscountMoney;

	@Override
	public void findView() {

		setContentView(R.layout.sp_so_confirm);
		opcAplication = (OPCAplication) getApplication();
		this.pointId = getIntent().getStringExtra("PointId");
		this.pointName = getIntent().getStringExtra("PointName");
		this.orderId = getIntent().getStringExtra("OrderId");
		jxdh = (Button) findViewById(R.id.collecting_client_so_confirm_jxdh);
		bcdh = (Button) findViewById(R.id.collecting_client_so_confirm_bcdh);
		listView = (ListView) findViewById(R.id.collecting_clientinfo_so_confirm_listView);

		inflater = LayoutInflater.from(getApplicationContext());

		View header = inflater.inflate(R.layout.collecting_client_so_confirm_header, null);
		name = (EditText) header.findViewById(R.id.collecting_client_so_confirm_header_name);
		pointNameEdit = (EditText) header.findViewById(R.id.collecting_client_so_confirm_header_pointName);
		tel = (EditText) header.findViewById(R.id.collecting_client_so_confirm_header_tel);
		address = (EditText) header.findViewById(R.id.collecting_client_so_confirm_header_address);
		remark = (EditText) header.findViewById(R.id.collecting_client_so_confirm_header_remark);

		View footer = inflater.inflate(R.layout.collecting_client_so_confirm_footer, null);
		total = (EditText) footer.findViewById(R.id.collecting_client_so_confirm_total);

		discountMoney = (EditText) footer.findViewById(R.id.collecting_client_so_confirm_discountMoney);
		tradeMoney = (EditText) footer.findViewById(R.id.collecting_client_so_confirm_tradeMoney);
		discountMoneyLinearLayout = (LinearLayout) footer.findViewById(R.id.collecting_client_so_confirm_discountMoneyLinearLayout);
		tradeMoneyLinearLayout = (LinearLayout) footer.findViewById(R.id.collecting_client_so_confirm_tradeMoneyLinearLayout);
		// The header and footer are added here, before fillData sets the adapter, which is the
		// order older ListView versions require.
		listView.addHeaderView(header);
		listView.addFooterView(footer);

		// One dialog is built once and reused for every row edit; its ok and cancel buttons both
		// route to onClick.
		edialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		edialog.setContentView(R.layout.inputforsoconfirm);
		Button dialogcannel = (Button) edialog.findViewById(R.id.inputforsoconfirm_cannel);
		priceLinearLayout = (LinearLayout) edialog.findViewById(R.id.inputforsoconfirm_priceLinearLayout);
		Button dialogOk = (Button) edialog.findViewById(R.id.inputforsoconfirm_ok);
		dialogOk.setText("确定");
		edit_num = (EditText) edialog.findViewById(R.id.inputforsoconfirm_num);
		edit_price = (EditText) edialog.findViewById(R.id.inputforsoconfirm_price);
		this.catName = (TextView) edialog.findViewById(R.id.inputforsoconfirm_catName);
		this.inputforsoconfirm_title = (TextView) edialog.findViewById(R.id.inputforsoconfirm_title);
		dialogOk.setOnClickListener(SpSoConfirmActivity.this);
		dialogcannel.setOnClickListener(SpSoConfirmActivity.this);
		super.findView();
	}

	@Override
	public void setListenner() {
		jxdh.setOnClickListener(SpSoConfirmActivity.this);
		bcdh.setOnClickListener(SpSoConfirmActivity.this);
		disListener = new DiscountMoneyListenter();
		discountMoney.addTextChangedListener(disListener);
		tradeListener = new TradeMoneyListenter();
		tradeMoney.addTextChangedListener(tradeListener);
		super.setListenner();
	}

	private class DiscountMoneyListenter implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Detaching first stops the write to discountMoney below from calling this method
			// again. Trade becomes total minus discount, computed in BigDecimal from the float
			// strings; e.g. 100.0 and 15.5 give "84.5".
			discountMoney.removeTextChangedListener(disListener);
			String value = new BigDecimal(String.valueOf(Parsent.toFloat(total.getText().toString()))).subtract(new BigDecimal(String.valueOf(Parsent.toFloat(s.toString())))).toPlainString();
			tradeMoney.setTextKeepState(value);
			// Writing tradeMoney above fires the trade watcher, which rewrites discountMoney as
			// total minus trade. This line puts the user's own text back, since s still refers to
			// the old Editable.
			discountMoney.setTextKeepState(s);
			discountMoney.addTextChangedListener(disListener);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

	}

	private class TradeMoneyListenter implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Mirror of the discount watcher: discount becomes total minus trade, and the user's
			// trade text is restored after the nested discount write.
			tradeMoney.removeTextChangedListener(tradeListener);
			String value = new BigDecimal(String.valueOf(Parsent.toFloat(total.getText().toString()))).subtract(new BigDecimal(String.valueOf(Parsent.toFloat(s.toString())))).toPlainString();
			discountMoney.setTextKeepState(value);
			tradeMoney.setTextKeepState(s);
			tradeMoney.addTextChangedListener(tradeListener);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	}

	@Override
	public void onClick(View v) {
		boolean isFocus = false;
		switch (v.getId()) {
		case R.id.collecting_client_so_add_confirm_item_delete:
			// The clicked view's tag is used as the row's index into soList.
			int index = (Integer) v.getTag();
			currentSo = soList.get(index);
			String totalMoney = total.getText().toString();
			// The row's price times num is taken off the total, e.g. total 50 minus 5 times 2
			// gives 40; with discount 5, trade becomes 35.
			float newTotal = Parsent.toFloat(totalMoney) - (Parsent.toFloat(currentSo.getPrice()) * Parsent.toFloat(currentSo.getNum()));

			total.setText(new StringBuilder(String.valueOf(newTotal)).toString());
			tradeMoney.setText(new StringBuilder(String.valueOf(newTotal - Parsent.toFloat(discountMoney.getText().toString()))).toString());
			submitType = "01";
			// The total is adjusted in every case, but the row is only removed from soList when
			// the loaded order has items.
			if (orderConfirm == null || orderConfirm.getSoList().size() == 0) {
			} else {
				soList.remove(index);
				upDataListView();
			}
			break;
		case R.id.collecting_client_so_add_confirm_item_dj:
			edit_price.requestFocus();
			// isFocus stops the fall-through code from moving focus from price to num.
			isFocus = true;
			// falls through: the price item opens the same dialog as the number item
		case R.id.collecting_client_so_add_confirm_item_num:
			int index1 = (Integer) v.getTag();
			currentSo = soList.get(index1);
			// Cancel resets this flag to false; ok leaves it true.
			currentSo.setOrdering(true);
			edit_num.setText(currentSo.getNum());
			if (!isFocus) {
				edit_num.requestFocus();
			}
			// The price row is shown only when fixPrice is "0". When hidden, it is still filled,
			// so ok recomputes with the unchanged price.
			if (currentSo.getFixPrice() != null && currentSo.getFixPrice().equals("0")) {
				priceLinearLayout.setVisibility(View.VISIBLE);
				edit_price.setText(currentSo.getPrice());
				edit_price.selectAll();
			} else {
				priceLinearLayout.setVisibility(View.GONE);
				edit_price.setText(currentSo.getPrice());
			}
			edit_num.selectAll();
			edit_price.selectAll();
			inputforsoconfirm_title.setText(currentSo.getProductName());
			catName.setText(currentSo.getCategoryName());
			edialog.show();
			break;
		case R.id.top_one_button_back:
			submitType = "01";
			// An empty or unloaded order just closes; otherwise it is saved as "非提交", which then
			// navigates away.
			if (orderConfirm == null || orderConfirm.getSoList().size() == 0) {
				finish();
			} else {
				submit("非提交");
			}
			break;
		case R.id.top_one_button__ok:
			submitType = "02";
			if (orderConfirm == null || orderConfirm.getSoList().size() == 0) {
				this.showToast("您还没有订货");
			} else {
				submit("提交");
			}
			break;
		case R.id.collecting_client_so_confirm_jxdh:
			// Leaves for SpOrderSoActivity with the point extras and finishes without saving any
			// edits.
			Intent intent = new Intent(this, SpOrderSoActivity.class);
			intent.putExtra("PointId", pointId);
			intent.putExtra("PointName", pointName);
			startActivity(intent);
			this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
			break;
		case R.id.collecting_client_so_confirm_bcdh:
			this.submitType = "01";
			if (orderConfirm == null || orderConfirm.getSoList().size() == 0) {
				this.showToast("您还没有订货");
			} else {
				this.submit("非提交");
			}
			break;
		case R.id.inputforsoconfirm_ok:

			String totalMoney2 = total.getText().toString();
			// The new total is the old total minus the row's old line plus the edited line. For
			// example, 100 minus 10 times 3 plus 12 times 2 gives 94. This must run before setNum
			// and setPrice overwrite the old values.
			float newTotalMoney = Parsent.toFloat(totalMoney2) - (Parsent.toFloat(currentSo.getPrice()) * Parsent.toFloat(currentSo.getNum()))
					+ (Parsent.toFloat(edit_price.getText().toString())) * (Parsent.toFloat(edit_num.getText().toString()));

			total.setText(new StringBuilder(String.valueOf(newTotalMoney)).toString());
			tradeMoney.setText(new StringBuilder(String.valueOf(newTotalMoney - Parsent.toFloat(discountMoney.getText().toString()))).toString());

			currentSo.setNum(edit_num.getText().toString());
			// The price is stored as the float's string form, so a parsed 12 is stored as "12.0".
			currentSo.setPrice(new StringBuilder(String.valueOf(Parsent.toFloat(edit_price.getText().toString()))).toString());
			edialog.dismiss();
			upDataListView();
			break;
		case R.id.inputforsoconfirm_cannel:
			currentSo.setOrdering(false);
			upDataListView();
			edialog.dismiss();
			break;
		}

	}

	/**
	 * 提交订货
	 */
	public void submit(final String actionType) {
		// Callers only reach this with a loaded, non-empty orderConfirm. doInBackground reads the
		// widgets' text, and the progress dialog stays up until the server answers.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				orderConfirm.setDescription(remark.getText().toString());
				orderConfirm.setRcvAddress(address.getText().toString());
				orderConfirm.setRcvPerson(name.getText().toString());
				orderConfirm.setTotalMoney(total.getText().toString());
				orderConfirm.setRcvPhone(tel.getText().toString());
				orderConfirm.setSoList(soList);
				orderConfirm.setSubmitType(submitType);
				// Every save sends document type "02" together with the discount text.
				orderConfirm.setDocTypeCode("02");
				orderConfirm.setDiscountMoney(discountMoney.getText().toString());

				String back = SoService.getInstance(opcAplication).saveConfirm(orderConfirm);
				return back;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dialog.dismiss();
				// "提交" navigates only when the server returns "1", and opens SpOrderSoActivity
				// without the point extras. Any other result just dismisses the dialog and stays
				// on this screen.
				if ("1".equals(result)&&"提交".equals(actionType)) {
					Intent intentF = new Intent(SpSoConfirmActivity.this, SpOrderSoActivity.class);
					startActivity(intentF);
					SpSoConfirmActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					finish();
				}else if ("非提交".equals(actionType)){
					Intent intent = new Intent(SpSoConfirmActivity.this, SpOrderSoActivity.class);
					intent.putExtra("PointId", pointId);
					intent.putExtra("PointName", pointName);
					SpSoConfirmActivity.this.startActivity(intent);
					SpSoConfirmActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					finish();
				}

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The progress dialog is created lazily and shared with initData, so whichever
				// task runs first builds it.
				if (dialog == null) {
					dialog = new ProgressDialog(SpSoConfirmActivity.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();
			}

		}.execute();

	}

	@Override
	public void initData() {
		super.initData();
		new AsyncTask<Void, Void, OrderConfirm>() {

			@Override
			protected OrderConfirm doInBackground(Void... params) {

				FindByIdRequest request = new FindByIdRequest();
				request.setServerName("orderserver");
				// A missing orderId means a new order for the point (FindNew); otherwise the
				// existing order is fetched by id (Find).
				if (orderId == null) {
					request.setPointId(pointId);
					request.setMethorName("FindNew");
				} else {
					request.setId(orderId);
					request.setMethorName("Find");
				}
				OpcLoadData3<OrderConfirmResponse> server = new OpcLoadData3<OrderConfirmResponse>(opcAplication, "com.dortalio.response.OrderConfirmResponse");
				OrderConfirmResponse response = server.doInBackground(request);
				// A null response yields null, and onPostExecute then leaves orderConfirm null.
				// Because of that, back only closes the screen, and both the top ok and save
				// buttons only show the toast.
				return response != null ? response.getResult() : null;
			}

			@Override
			protected void onPostExecute(OrderConfirm result) {
				super.onPostExecute(result);
				// The progress dialog is dismissed only while the activity is not finishing.
				if (!SpSoConfirmActivity.this.isFinishing()) {
					dialog.dismiss();
				}
				if (result != null) {
					orderConfirm = result;
					// The discount and trade rows are shown only when fixPriceH is "0".
					if (orderConfirm.getFixPriceH() != null && orderConfirm.getFixPriceH().equals("0")) {
						discountMoneyLinearLayout.setVisibility(View.VISIBLE);
						tradeMoneyLinearLayout.setVisibility(View.VISIBLE);
					} else {
						discountMoneyLinearLayout.setVisibility(View.GONE);
						tradeMoneyLinearLayout.setVisibility(View.GONE);
					}

					soList = orderConfirm.getSoList();
					fillData();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog == null) {
					dialog = new ProgressDialog(SpSoConfirmActivity.this);
					dialog.setMessage("请稍等...");
				}

				dialog.show();
			}

		}.execute();
	}

	/**
	 * The adapter is created once, over the soList loaded at that time. Later edits go through
	 * upDataListView. Total is written first because both watchers compute from it. Once they are
	 * attached, the final tradeMoney write fires its watcher, which sets discountMoney to total
	 * minus that trade value.
	 */
	protected void fillData() {
		if (adapter == null) {
			adapter = new SoListViewAdapterForConfirm(this, soList);
			listView.setAdapter(adapter);
		}
		total.setText(orderConfirm.getTotalMoney());
		discountMoney.setText(orderConfirm.getDiscountMoney());
		tradeMoney.setText(orderConfirm.getTradeMoney());
		name.setText(orderConfirm.getRcvPerson());
		pointNameEdit.setText(pointName);
		tel.setText(orderConfirm.getRcvPhone());
		address.setText(orderConfirm.getAddress());
		remark.setText(orderConfirm.getDescription());
	}

	/**
	 * Depends on fillData having created the adapter. It passes the current soList again before
	 * notifying, so removals show up.
	 */
	public void upDataListView() {
		adapter.setProductForSoList(soList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key follows the top back button. With items, it saves as "非提交" and returns
			// true to consume the key, leaving the save's onPostExecute to move on.
			if (orderConfirm == null || orderConfirm.getSoList().size() == 0) {
				finish();
				return super.onKeyDown(keyCode, event);
			} else {
				submitType = "01";
				submit("非提交");
				return true;
			}

		} else
			return super.onKeyDown(keyCode, event);
	}

}
