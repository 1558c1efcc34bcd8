package com.dortalio.kqtong.collecting;

import static com.dortalio.kqtong.collecting.VisitSupport.*;
import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ClientSoAddTest {
	@Before
	public void setUp() {
		TestSupport.server();
		fresh();
	}

	@After
	public void tearDown() {
		done();
	}

	/** The order step: the first products ordered in these amounts (orderserver/Init, Save), then its confirmation (FindNew). */
	static ClientSoConfirmActivity confirm(VisitStepActivity hub, String... amounts) {
		ActivityController<ClientSoAddActivity> c = tap(hub, "Visit.Order", ClientSoAddActivity.class);
		final ClientSoAddActivity so = c.get();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return so.adapter != null && so.soList.size() == 3;
			}
		});
		for (int g = 0; g < amounts.length; g++) {
			int flat = so.listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
			TestSupport.click(TestSupport.row(so.listView, flat).findViewById(R.id.collecting_client_so_add_item_RelativeLayout));
			TestSupport.settle(200);
			so.amount_1.setText(amounts[g]);
			TestSupport.click(so.edialog.findViewById(R.id.inputForSo_ok));
			TestSupport.settle(800);
		}
		TestSupport.click(so, R.id.visiting_top_next);
		leave(c);
		final ClientSoConfirmActivity confirm = open(ClientSoConfirmActivity.class).get();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return confirm.orderConfirm != null;
			}
		});
		assertEquals(amounts.length, confirm.soList.size());
		return confirm;
	}

	/** The hub's prepare step, its past orders (orderserver/FindAll) once loaded. */
	static ClientSoLookActivity pastOrders() {
		ActivityController<VisitPrepareActivity> ready = tap(hub("P001"), "Visit.Ready", VisitPrepareActivity.class);
		TestSupport.click(ready.get(), R.id.visiting_prepare_dhcx);
		final ClientSoLookActivity look = open(ClientSoLookActivity.class).get();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return look.groupList.size() > 0;
			}
		});
		return look;
	}

	static void finish(final ClientSoConfirmActivity confirm, int button) {
		TestSupport.click(confirm, button);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return confirm.isFinishing();
			}
		});
	}

	/** Job 45, 41: two products ordered, confirmed and submitted; the step shows uploaded and the order shows in the past orders. */
	@Test
	public void ordersConfirmsAndSubmits() {
		TestSupport.loginToMain();
		VisitStepActivity hub = hub("P001");
		finish(confirm(hub, "3", "2"), R.id.visiting_top_next);
		JsonObject order = stored("Order", "PointId", "P001");
		assertEquals("02", order.get("Status").getAsString());
		assertEquals(2, order.getAsJsonArray("Lines").size());
		assertEquals("已上传", status(hub("P001"), "Visit.Order"));
		assertEquals(1, pastOrders().groupList.size());
	}

	/** On the confirm screen a fixed-price line's quantity changed from 3 to 5 (24 each) makes the total 120, and the line keeps its price. */
	@Test
	public void confirmQuantityEditKeepsFixedPrice() {
		TestSupport.loginToMain();
		ClientSoConfirmActivity confirm = confirm(hub("P001"), "3");
		assertEquals(72f, Float.parseFloat(confirm.total.getText().toString()), 0.001f);
		TestSupport.click(TestSupport.row(confirm.listView, 1).findViewById(R.id.collecting_client_so_add_confirm_item_num));
		TestSupport.settle(200);
		confirm.edit_num.setText("5");
		TestSupport.click(confirm.edialog.findViewById(R.id.inputforsoconfirm_ok));
		TestSupport.settle(200);
		assertEquals(120f, Float.parseFloat(confirm.total.getText().toString()), 0.001f);
		assertEquals(24f, Float.parseFloat(confirm.soList.get(0).getPrice()), 0.001f);
	}

	/** A saved order opened for change from the past orders (ClientSoLookActivity passes "PointId"/"Id", as ClientSoAddActivity reads them) loads that order. */
	@Test
	public void savedOrderOpensForChange() {
		TestSupport.loginToMain();
		finish(confirm(hub("P001"), "3"), R.id.collecting_client_so_confirm_bcdh);
		JsonObject order = stored("Order", "PointId", "P001");
		assertEquals("01", order.get("Status").getAsString());
		ClientSoLookActivity look = pastOrders();
		int flat = look.listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0));
		TestSupport.click(TestSupport.row(look.listView, flat).findViewById(R.id.collecting_client_so_look_item_group_xg));
		final ClientSoAddActivity so = open(ClientSoAddActivity.class).get();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return so.soList.size() > 0;
			}
		});
		assertEquals(order.get("Id").getAsString(), so.id);
		assertEquals(1, so.soList.size());
		assertEquals("3", so.soList.get(0).getCategorys().get(0).getNum());
	}
}
