package com.dortalio.kqtong.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dortalio.kqtong.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.kqtong.collecting.MyEmployeeListActivity;
import com.dortalio.kqtong.rest.InitDataActivity2;
import com.dortalio.kqtong.service.InitDataService;
import com.dortalio.myview.OrderApproveView;
import com.dortalio.myview.XListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import companyserver.CompanyServer;

/** Sales tab (SpMain): taking an order, the order list and detail, order approval, customer receipts. */
@RunWith(RobolectricTestRunner.class)
public class SalesTest {
	@Before
	public void setUp() {
		server();
	}

	static void menu(MainActivity m, String code) {
		click(m, R.id.main_sp_LinearLayout);
		View row = m.findViewById(R.id.sp_listView).findViewWithTag(code);
		assertNotNull(code, row);
		click(row);
	}

	/** lets posted work and layout run (the clock moves on so list rows get laid out) */
	static void idle() {
		settle(50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** the laid-out view under root with this id and tag (any when null) */
	static View row(View root, int id, Object tag) {
		idle();
		View v = find(root, id, tag);
		assertNotNull("no row " + tag, v);
		return v;
	}

	static View find(View v, int id, Object tag) {
		if (v.getId() == id && (tag == null || tag.equals(v.getTag())))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), id, tag);
			if (f != null)
				return f;
		}
		return null;
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** the order screen as the customer picker opens it, after login */
	static SpOrderSoActivity orderScreen(String pointId) {
		login(PHONE, PASSWORD);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpOrderSoActivity.class);
		intent.putExtra("PointId", pointId);
		intent.putExtra("PointName", pointId);
		return start(SpOrderSoActivity.class, intent);
	}

	/** the Intent the app started next (for a singleTask screen that gets it as a new intent) */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static JsonObject json(String s) {
		return JsonParser.parseString(s).getAsJsonObject();
	}

	static JsonObject order(String pointId) {
		JsonArray a = CompanyServer.store().where("Order", "PointId", pointId);
		return a.size() == 0 ? null : a.get(0).getAsJsonObject();
	}

	@Test
	public void takesOrderOfTwoProductsForPickedCustomer() {
		MainActivity m = loginToMain();
		m.isLoadPointSuccess = false; // customers not loaded yet: the download screen comes first
		menu(m, "Order.Add");
		final InitDataActivity2 init = next(InitDataActivity2.class);
		Robolectric.buildService(InitDataService.class).create();
		waitFor(() -> init.isFinishing());
		SpOrderSoActivity so = next(SpOrderSoActivity.class);
		click(so, R.id.sp_orderso_pointButton);
		final PointListActivity pick = next(PointListActivity.class);
		waitFor(() -> pick.pointList.size() == 3);
		click(row(root(pick), R.id.collecting_clicentmanage_listviewitem_LinearLayout, 0));
		final SpOrderSoActivity so2 = next(SpOrderSoActivity.class);
		waitFor(() -> so2.soList.size() == 3 && so2.initEnumFinnish);
		for (int i = 0; i < 2; i++) {
			so2.listView.setSelectedGroup(i);
			click(row(root(so2), R.id.collecting_client_so_add_item_RelativeLayout, i));
			idle();
			so2.amount_1.setText(String.valueOf(i + 2));
			click(so2.edialog.findViewById(R.id.inputForSo_ok));
			final int saved = i + 1;
			waitFor(() -> order("P001") != null && order("P001").getAsJsonArray("Lines").size() == saved);
		}
		click(so2, R.id.top_one_button__ok);
		final SpSoConfirmActivity confirm = next(SpSoConfirmActivity.class);
		waitFor(() -> confirm.orderConfirm != null);
		assertEquals("183", confirm.total.getText().toString());
		click(confirm, R.id.top_one_button__ok);
		waitFor(() -> confirm.isFinishing());
		JsonObject o = order("P001");
		assertEquals("02", o.get("Status").getAsString());
		assertEquals("183", o.get("TradeMoney").getAsString());
	}

	@Test
	public void submittingOrderWithoutProductsIsRefused() {
		click(orderScreen("P002"), R.id.top_one_button__ok);
		final SpSoConfirmActivity confirm = next(SpSoConfirmActivity.class);
		waitFor(() -> confirm.orderConfirm != null);
		click(confirm, R.id.top_one_button__ok);
		assertEquals("您还没有订货", ShadowToast.getTextOfLatestToast());
		settle(300);
		assertTrue(!confirm.isFinishing());
		assertNull(order("P002"));
	}

	/** The open order reaches its confirmation by the point choice ("PointId") and by the order list's edit ("OrderId"). */
	@Test
	public void openOrderReachesConfirmationFromPointChoiceAndOrderList() {
		final SpOrderSoActivity so = orderScreen("P001");
		waitFor(() -> so.soList.size() == 3 && so.initEnumFinnish);
		click(row(root(so), R.id.collecting_client_so_add_item_RelativeLayout, 0));
		idle();
		so.amount_1.setText("4");
		click(so.edialog.findViewById(R.id.inputForSo_ok));
		waitFor(() -> order("P001") != null);
		click(so, R.id.sp_orderso_pointButton);
		click(so.edialog2.findViewById(R.id.sp_order_choice_b2));
		final SpSoConfirmActivity confirm = next(SpSoConfirmActivity.class);
		waitFor(() -> confirm.orderConfirm != null);
		assertEquals(1, confirm.soList.size());
		final OrderListActivity list = start(OrderListActivity.class);
		waitFor(() -> list.groupList.size() == 2);
		click(row(root(list), R.id.collecting_client_so_query_item_group_edit, 0));
		SpOrderSoActivity edit = next(SpOrderSoActivity.class);
		click(edit, R.id.top_one_button__ok);
		final SpSoConfirmActivity byId = next(SpSoConfirmActivity.class);
		assertEquals(order("P001").get("Id").getAsString(), byId.orderId);
		waitFor(() -> byId.orderConfirm != null);
		assertEquals("96", byId.total.getText().toString());
	}

	@Test
	public void orderListOpensOrderDetail() {
		MainActivity m = loginToMain();
		menu(m, "Order.List");
		final OrderListActivity list = next(OrderListActivity.class);
		waitFor(() -> list.groupList.size() == 1);
		click(row(root(list), R.id.collecting_client_so_query_item_group_RelativeLayout, 0));
		final OrderInfoActivity info = next(OrderInfoActivity.class);
		waitFor(() -> info.flow != null);
		assertEquals("SO20240920001", info.docNum.getText().toString());
		assertEquals("东方批发部", info.pointName.getText().toString());
		assertEquals("240", info.total.getText().toString());
		assertEquals(1, info.soList.size());
	}

	@Test
	public void agentOrderApprovalShowsInItsFlow() {
		MainActivity m = loginToMain();
		menu(m, "Order.AgentApproveList");
		final OrderApproveActivity list = next(OrderApproveActivity.class);
		waitFor(() -> list.soList.size() == 1);
		click(TestSupport.row(list.listView, 1));
		final OrderApproveConfirmActivity confirm = next(OrderApproveConfirmActivity.class);
		waitFor(() -> confirm.flow != null);
		assertEquals("同意,将流转至财务继续审批", confirm.agreeText.getText().toString());
		confirm.info.setText("可以发货");
		click(confirm, R.id.top_one_button__ok);
		waitFor(() -> confirm.isFinishing());
		JsonObject o = CompanyServer.store().find("Order", "SO0001");
		assertEquals("2", o.get("FlowIndex").getAsString());
		// the approval screen comes back (singleTask) and lists the order for its next step
		list.onNewIntent(started());
		waitFor(() -> list.soList.size() == 1 && list.dialog != null && !list.dialog.isShowing());
		click(TestSupport.row(list.listView, 1));
		final OrderApproveConfirmActivity again = next(OrderApproveConfirmActivity.class);
		waitFor(() -> again.flow != null);
		OrderApproveView step = (OrderApproveView) again.footLinearLayout.getChildAt(0);
		assertEquals("张伟", step.getNameTV().getText().toString());
		assertEquals("同意可以发货", step.getResultTV().getText() + "" + step.getInfoTV().getText());
	}

	@Test
	public void receiptsPerCustomerForPeriodFilteredByLine() {
		String today = CompanyServer.store().today();
		CompanyServer.store().put("Line", json("{Id:L02,Name:'周二线路',EmployeeId:E001}"));
		CompanyServer.store().find("Point", "P003").add("Line", JsonParser.parseString("[{LineId:L02}]"));
		CompanyServer.store().put("Receipt", json("{PointId:P001,Money:100,DocDate:'" + today + "'}"));
		CompanyServer.store().put("Receipt", json("{PointId:P003,Money:50,DocDate:'" + today + "'}"));
		MainActivity m = loginToMain();
		menu(m, "Order.RepPointMoney");
		final OrderIncomeActivity income = next(OrderIncomeActivity.class);
		waitFor(() -> income.page1.inComeList.size() == 3);
		assertEquals("150", income.page1.real_income.getText().toString());
		assertEquals("100", income.page1.inComeList.get(0).getCashMoney());
		// filters: salesman first, then one of his lines
		click(income, R.id.position_distribute_choicepage1);
		click(income.page2.employee);
		final MyEmployeeListActivity emps = next(MyEmployeeListActivity.class);
		waitFor(() -> {
			idle();
			return find(root(emps), R.id.linkman_item_linear, null) != null;
		});
		click(row(root(emps), R.id.linkman_item_linear, null));
		income.onNewIntent(started());
		click(income.page2.line);
		waitFor(() -> income.page2.enumLineList.size() == 3);
		click(row(income.page2.edialog.getWindow().getDecorView(), R.id.inputfordealtotal_item_radioButton, 2));
		click(income.page2.edialog.findViewById(R.id.inputForDealTotal_ok));
		click(income.page2.topButton);
		waitFor(() -> income.page1.inComeList.size() == 1);
		assertEquals("东方批发部", income.page1.inComeList.get(0).getPoint());
		assertEquals("50", income.page1.real_income.getText().toString());
	}

	/** Pulling the receipts list down reloads it in place, each customer shown once. */
	@Test
	public void receiptsPullToRefreshShowsEachCustomerOnce() {
		MainActivity m = loginToMain();
		menu(m, "Order.RepPointMoney");
		final OrderIncomeActivity income = next(OrderIncomeActivity.class);
		waitFor(() -> income.page1.inComeList.size() == 3);
		final XListView list = income.page1.listView;
		int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		assertEquals(3, rows);
		// a finger pulls the list down from its top by 300 px and lets go
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 30; y <= 310; y += 20)
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, x, 310, 0));
		final View spinner = list.findViewById(R.id.xlistview_header_progressbar);
		assertEquals(View.VISIBLE, spinner.getVisibility()); // refreshing
		waitFor(() -> spinner.getVisibility() != View.VISIBLE);
		idle();
		assertEquals(rows, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}
}
