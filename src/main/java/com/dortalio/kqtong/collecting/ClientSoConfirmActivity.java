/*
 * Shows the order confirmation screen during a visit: a list of ordered products with a header for
 * recipient details and a footer for total, discount and amount received. initDataCallBack loads
 * the order from the server into orderConfirm, and fillData copies it into the views. Row taps
 * open a shared edit dialog that changes the current line and recalculates the total. Saving, back
 * and submit all go through submit, which copies the form into orderConfirm, sends it and then
 * moves to the next screen. The discount and received fields are kept consistent with each other
 * by two text watchers.
 */
package com.dortalio.kqtong.collecting;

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

import com.dortalio.dao.PointDao;
import com.dortalio.entity.OrderConfirm;
import com.dortalio.entity.ProductForSo;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.SoListViewAdapterForConfirm;
import com.dortalio.kqtong.common.BaseActivityForVisiting;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.request.FindByIdRequest;
import com.dortalio.response.OrderConfirmResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.Parsent;
import com.dortalio.webservice.OpcLoadData3;
import com.dortalio.webservice.SoService;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ClientSoConfirmActivity extends BaseActivityForVisiting {
	ListView listView;
	
	Button jxdh;
	Button bcdh;
	LayoutInflater inflater;
	SoListViewAdapterForConfirm adapter;
	
	EditText name;
	EditText tel;//电话
	EditText address;//地址
	EditText remark;
	
	/**商品总金额**/
	EditText total;
	/**折扣金额**/
	EditText discountMoney;
	/**实收金额**/
	EditText tradeMoney;
	/**折扣金额容器**/
	LinearLayout discountMoneyLinearLayout;
	/**实收金额容器**/
	LinearLayout tradeMoneyLinearLayout;
	
	/**
	 * Product lines shown by the adapter; it is the same list object as orderConfirm.getSoList()
	 * after loading, so removals here also shrink that list.
	 */
	ArrayList<ProductForSo> soList;
	/**
	 * Line picked by the last row tap; the dialog's OK and cancel buttons act on it, so it must be
	 * set before the dialog is shown.
	 */
	ProductForSo currentSo;
	/**
	 * One progress dialog shared by the load and the submit tasks, created lazily by whichever
	 * runs first.
	 */
	ProgressDialog dialog;
	/**
	 * Watcher fields are kept so each watcher can detach and reattach itself while it writes.
	 */
	DiscountMoneyListenter disListener;
	TradeMoneyListenter tradeListener;
	
	/**
	 * Single reusable dialog for editing a line's quantity and, when allowed, its unit price.
	 */
	Dialog edialog;
	EditText edit_num;
	EditText edit_price;
	
	LinearLayout priceLinearLayout;//dj的容器
	
	TextView inputforsoconfirm_title;//产品名字
	TextView catName;//品牌类目名字
	EditText pointNameEdit;//点名称
	
	
	/**
	 * Order loaded from the server; null until loading succeeds, which is what the empty checks
	 * below test.
	 */
	OrderConfirm orderConfirm;
	String orderId;//订单id
	String pointId;//网点id
	
	/**
	 * "01" is sent for a save and "02" for a final submit; the button handlers set it before
	 * calling submit.
	 */
	String submitType="01";//提交类型
	OPCAplication opcAplication;
	boolean isInputingDiscountMoney;
	
	/**
	 * Inflates the header and footer and wires the edit dialog's buttons to this activity's
	 * onClick before calling the base class setup, which supplies next and topTitle.
	 */
	@Override
	public void findView() {
		setContentView(R.layout.collecting_client_so_confirm);
		opcAplication=(OPCAplication) getApplication();
		
		pointId=getIntent().getStringExtra("pointId");
		orderId=getIntent().getStringExtra("OrderId");
		
		jxdh=(Button) this.findViewById(R.id.collecting_client_so_confirm_jxdh);
		bcdh=(Button) this.findViewById(R.id.collecting_client_so_confirm_bcdh);
		
		listView=(ListView) this.findViewById(R.id.collecting_clientinfo_so_confirm_listView);
		inflater=LayoutInflater.from(getApplicationContext());
		View header=inflater.inflate(R.layout.collecting_client_so_confirm_header, null);
		name=(EditText) header.findViewById(R.id.collecting_client_so_confirm_header_name);
		pointNameEdit=(EditText) header.findViewById(R.id.collecting_client_so_confirm_header_pointName);
		tel=(EditText) header.findViewById(R.id.collecting_client_so_confirm_header_tel);
		address=(EditText) header.findViewById(R.id.collecting_client_so_confirm_header_address);
		remark=(EditText) header.findViewById(R.id.collecting_client_so_confirm_header_remark);
		
		View footer=inflater.inflate(R.layout.collecting_client_so_confirm_footer, null);
		total=(EditText) footer.findViewById(R.id.collecting_client_so_confirm_total);
		
		discountMoney=(EditText) footer.findViewById(R.id.collecting_client_so_confirm_discountMoney);
		tradeMoney=(EditText) footer.findViewById(R.id.collecting_client_so_confirm_tradeMoney);
		discountMoneyLinearLayout=(LinearLayout) footer.findViewById(R.id.collecting_client_so_confirm_discountMoneyLinearLayout);
		tradeMoneyLinearLayout=(LinearLayout) footer.findViewById(R.id.collecting_client_so_confirm_tradeMoneyLinearLayout);
		
		
		
		// Header and footer are added before any adapter is set, which older ListView versions
		// require.
		listView.addHeaderView(header);
		listView.addFooterView(footer);
		
		
		edialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		edialog.setContentView(R.layout.inputforsoconfirm);
		Button dialogcannel = (Button) edialog
				.findViewById(R.id.inputforsoconfirm_cannel);
		Button dialogOk = (Button) edialog.findViewById(R.id.inputforsoconfirm_ok);
		dialogOk.setText("确定");
		
		priceLinearLayout=(LinearLayout) edialog.findViewById(R.id.inputforsoconfirm_priceLinearLayout);
		
		edit_num = (EditText) edialog.findViewById(R.id.inputforsoconfirm_num);
		edit_price = (EditText) edialog
				.findViewById(R.id.inputforsoconfirm_price);
		catName = (TextView) edialog.findViewById(R.id.inputforsoconfirm_catName);
		inputforsoconfirm_title=(TextView) edialog.findViewById(R.id.inputforsoconfirm_title);
		
		// Both dialog buttons go through onClick, where their ids pick the OK or cancel branch.
		dialogOk.setOnClickListener(this);
		dialogcannel.setOnClickListener(this);
		
		super.findView();
		next.setText("提交订单");
		topTitle.setText("订单确认");
	}

	/**
	 * Also attaches the two money watchers; from then on any text set in either field triggers a
	 * recalculation of the other.
	 */
	@Override
	public void setListenner() {
		jxdh.setOnClickListener(this);
		bcdh.setOnClickListener(this);
		
		disListener=new DiscountMoneyListenter();
		discountMoney.addTextChangedListener(disListener);
		tradeListener=new TradeMoneyListenter();
		tradeMoney.addTextChangedListener(tradeListener);
		
		super.setListenner();
	}

	/**
	 * Dispatches every click on the screen by view id; row buttons carry their list position as
	 * the view tag.
	 */
	@Override
	public void onClick(View v) {
		boolean isFocus=false;
		switch (v.getId()) {
		case R.id.collecting_client_so_confirm_jxdh:
			Intent intent = new Intent(this, ClientSoAddActivity.class);
			startActivity(intent);
			this.finish();
			break;
		case R.id.collecting_client_so_confirm_bcdh:
			submitType="01";
			// Saving with no order or no lines only shows a toast and sends nothing.
			if(orderConfirm==null||orderConfirm.getSoList().size()==0){
				showToast("您还没有订货");
			}else{
				submit("非提交");
			}
			
			break;
		case R.id.collecting_client_so_add_confirm_item_delete:
			int index3 = (Integer) v.getTag();
			currentSo = soList.get(index3);
			
			String totalMoney2 = total.getText().toString();
			// Takes this line's price times quantity off the footer total, for example total 50
			// with price 5 and quantity 2 gives 40.
			float newTotalMoney2 = Parsent.toFloat(totalMoney2)
					- Parsent.toFloat(currentSo.getPrice())
					* Parsent.toFloat(currentSo.getNum());
			total.setText(newTotalMoney2+"");
			tradeMoney.setText((newTotalMoney2-Parsent.toFloat(discountMoney.getText().toString()))+"");
			submitType="01";
			if(orderConfirm==null||orderConfirm.getSoList().size()==0){
				
			}else{
				soList.remove(index3);
				upDataListView();
			}
			break;
		case R.id.collecting_client_so_add_confirm_item_dj:
			// The price button falls through into the quantity case; isFocus stops the quantity
			// field from taking focus away from the price field.
			edit_price.requestFocus();
			isFocus=true;
		case R.id.collecting_client_so_add_confirm_item_num:// 输入数量
			int index4 = (Integer) v.getTag();
			currentSo = soList.get(index4);
			currentSo.setOrdering(true);
			edit_num.setText(currentSo.getNum());
			if(!isFocus){
				edit_num.requestFocus();
			}
			
			// Unit price is editable only when the line's fixPrice is "0"; otherwise the price row
			// is hidden but still filled so OK keeps the current price.
			if (currentSo.getFixPrice() != null
					&& currentSo.getFixPrice().equals("0")) {
				priceLinearLayout.setVisibility(View.VISIBLE);
				edit_price.setText(currentSo.getPrice());
				edit_price.selectAll();
			} else {
				priceLinearLayout.setVisibility(View.GONE);
				edit_price.setText(currentSo.getPrice());
			}
			edit_num.selectAll();

			inputforsoconfirm_title.setText(currentSo.getProductName());
			catName.setText(currentSo.getCategoryName());

			edialog.show();
			break;
		case R.id.inputforsoconfirm_ok:
			String totalMoney = total.getText().toString();
			// Replaces the line's old subtotal with the new one: total 50, old price 5 and
			// quantity 2, new price 6 and quantity 3 gives 50 - 10 + 18 = 58.
			float newTotalMoney = Parsent.toFloat(totalMoney)
					- Parsent.toFloat(currentSo.getPrice())
					* Parsent.toFloat(currentSo.getNum())
					+ Parsent.toFloat(edit_price.getText().toString())
					* Parsent.toFloat(edit_num.getText().toString());
			total.setText(newTotalMoney+"");
			tradeMoney.setText((newTotalMoney-Parsent.toFloat(discountMoney.getText().toString()))+"");
			
			// The line is updated only after the total is recalculated, because that step needs
			// the old price and quantity.
			currentSo.setNum(edit_num.getText().toString());
			currentSo.setPrice(Parsent.toFloat(edit_price.getText().toString())+"");
			
			edialog.dismiss();
			upDataListView();
			break;
		case R.id.inputforsoconfirm_cannel:
			// Cancel only clears the ordering flag set when the dialog opened; price and quantity
			// stay unchanged.
			currentSo.setOrdering(false);
			upDataListView();
			edialog.dismiss();
			break;
			
		case R.id.visiting_top_back:
			// Top back behaves like the back key: leave directly when there is nothing ordered,
			// otherwise save first.
			if(orderConfirm==null||orderConfirm.getSoList().size()==0){
				finish();
			}else{
				submit("非提交");
			}
			break;
		// Sets submitType to "02" so the server treats this as a final submission rather than a
		// save.
		case R.id.visiting_top_next:
			// 提交
			submitType="02";
			if(orderConfirm==null||orderConfirm.getSoList().size()==0){
				showToast("您还没有订货");
			}else{
				submit("提交");
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * actionType "提交" marks a final submit; any other value is a save that returns to the ordering
	 * screen.
	 */
	public void submit(final String actionType){
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// Copies the header, footer and current lines into orderConfirm so the server gets
				// what is on screen.
				orderConfirm.setDescription((remark.getText().toString()));// 订单备注
				orderConfirm.setRcvAddress(address.getText().toString());// 收货地址
				orderConfirm.setRcvPerson(name.getText().toString());
				orderConfirm.setTotalMoney(total.getText().toString());
				orderConfirm.setRcvPhone(tel.getText().toString());
				orderConfirm.setDiscountMoney(discountMoney.getText().toString());// 折扣金额
				orderConfirm.setSoList(soList);
				orderConfirm.setSubmitType(submitType);
				return SoService.getInstance(opcAplication).saveConfirm(
						orderConfirm);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dialog.dismiss();
				// A result of "1" also records the current time as the point's last visit, on a
				// separate thread so the database write stays off the UI thread.
				if (result.equals("1")) {
					new Thread() {

						@Override
						public void run() {
							PointDao dao=new PointDao(opcAplication);
							dao.updateLastVisitById(point.getId(), AllDate.getCurrentTime());
						}
						
					}.start();
				}
				
				
				// Only a successful final submit moves on to the visit steps; a save, or any
				// result other than "1", returns to the ordering screen.
				if(result.equals("1")&&"提交".equals(actionType)){//提交成功
					Intent intent = new Intent(ClientSoConfirmActivity.this,
							VisitStepActivity.class);
					startActivity(intent);
					
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					finish();
				}else{
					//返回订货页面
					Intent intent = new Intent(ClientSoConfirmActivity.this,
							ClientSoAddActivity.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					finish();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog == null) {
					dialog = new ProgressDialog(ClientSoConfirmActivity.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();
			}
		}.execute();
	}
	
	

	/**
	 * Loads the order on a background thread and then fills the screen with it; if the response is
	 * null the views stay empty and orderConfirm stays null.
	 */
	@Override
	public void initDataCallBack() {
		new AsyncTask<Void, Void, OrderConfirm>() {

			@Override
			protected OrderConfirm doInBackground(Void... params) {

				FindByIdRequest request = new FindByIdRequest();
				request.setServerName("orderserver");
				// With no order id the request asks for the newest order of the point; with an id
				// it fetches that order.
				if(orderId==null){
					request.setPointId(pointId);
					request.setMethorName("FindNew");
				}else{
					request.setId(orderId);
					request.setMethorName("Find");
				}
				OpcLoadData3 server = new OpcLoadData3<>(
						opcAplication, "com.dortalio.response.OrderConfirmResponse");
				// The OpcLoadData3 task's doInBackground is called directly, so the request runs
				// on this task's thread rather than as a separate task.
				OrderConfirmResponse response = (OrderConfirmResponse) server.doInBackground(request);
				return response != null ? response.getResult() : null;
			}

			@Override
			protected void onPostExecute(OrderConfirm result) {
				super.onPostExecute(result);
				// The progress dialog is dismissed only while the activity is not finishing.
				if(!ClientSoConfirmActivity.this.isFinishing()){
					dialog.dismiss();
				}
				if (result != null) {
					topTitle.setText("订单确认");
					orderConfirm = result;
					// Discount and received-amount rows are shown only when the order's fixPriceH
					// is "0".
					if(orderConfirm.getFixPriceH()!=null&&orderConfirm.getFixPriceH().equals("0")){
						discountMoneyLinearLayout.setVisibility(View.VISIBLE);
						tradeMoneyLinearLayout.setVisibility(View.VISIBLE);
					}else{
						discountMoneyLinearLayout.setVisibility(View.GONE);
						tradeMoneyLinearLayout.setVisibility(View.GONE);
					}
					soList=orderConfirm.getSoList();
					fillData();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog == null) {
					dialog = new ProgressDialog(ClientSoConfirmActivity.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();
			}
		}.execute();
	}
	@Override
	public void initData() {
		super.initData();
		
		
		
	}
	
	/**
	 * Builds the adapter once and fills the header and footer from orderConfirm; it does nothing
	 * while soList is null.
	 */
	protected void fillData(){
		if(soList!=null){
			if(adapter==null){
				adapter=new SoListViewAdapterForConfirm(this, soList);
				listView.setAdapter(adapter);
			}
			
			total.setText(orderConfirm.getTotalMoney());
			discountMoney.setText(orderConfirm.getDiscountMoney());
			tradeMoney.setText(orderConfirm.getTradeMoney());
			
			name.setText(orderConfirm.getRcvPerson());
			tel.setText(orderConfirm.getRcvPhone());
			address.setText(orderConfirm.getAddress());
			remark.setText(orderConfirm.getDescription());
			
			pointNameEdit.setText(point.getName());
		}
	}
	/**
	 * Hands the current list to the adapter and redraws; it assumes fillData has already created
	 * the adapter.
	 */
	public void upDataListView() {
		adapter.setProductForSoList(soList);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * When the discount changes, sets received = total - discount, for example total "100" and
	 * discount "15" give "85.0" through BigDecimal subtraction of the parsed floats.
	 */
	private class DiscountMoneyListenter implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			// Detaching itself stops its own write back to discountMoney from starting this
			// watcher again.
			discountMoney.removeTextChangedListener(disListener);
			
			String value=new BigDecimal(String.valueOf(Parsent.toFloat(total.getText().toString()))).subtract(new BigDecimal(String.valueOf(Parsent.toFloat(s.toString())))).toPlainString();
			
			// This write starts TradeMoneyListenter, which sets discount = total - received; that
			// gives back the value just typed, so the round trip ends stable.
			tradeMoney.setTextKeepState(value);
			discountMoney.setTextKeepState(s);
			
			discountMoney.addTextChangedListener(disListener);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
	/**
	 * Mirror of the discount watcher: when the received amount changes, sets discount = total -
	 * received, so total 100 and received 90 give discount "10.0".
	 */
	private class TradeMoneyListenter implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			tradeMoney.removeTextChangedListener(tradeListener);
			
			String value=new BigDecimal(String.valueOf(Parsent.toFloat(total.getText().toString()))).subtract(new BigDecimal(String.valueOf(Parsent.toFloat(s.toString())))).toPlainString();
			discountMoney.setTextKeepState(value);
			tradeMoney.setTextKeepState(s);
			
			tradeMoney.addTextChangedListener(tradeListener);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
	
	/**
	 * With lines ordered, the back key saves instead of leaving and returns true to consume the
	 * event; submit's result then picks the next screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(orderConfirm==null||orderConfirm.getSoList().size()==0){
				finish();
				flag= super.onKeyDown(keyCode, event);
			}else{
				submit("非提交");
				flag = true;
			}
		}else{
			flag= super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
