package com.dortalio.kqtong.collecting;

import static com.dortalio.kqtong.collecting.VisitSupport.*;
import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.dortalio.util.GetWebService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import companyserver.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class ClientInvUpTest {
	@Before
	public void setUp() {
		TestSupport.server();
		fresh();
	}

	@After
	public void tearDown() {
		done();
	}

	/** Job 44, 41: stock counted for two products (stockserver/Save), step shown uploaded; the record then read back from the prepare step's stock records. */
	@Test
	public void countsTwoProducts() {
		TestSupport.loginToMain();
		VisitStepActivity hub = hub("P001");
		final ClientInvUpActivity inv = tap(hub, "Visit.Inv", ClientInvUpActivity.class).get();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return inv.invUpListViewAdapter != null && inv.invUpListViewAdapter.getGroupCount() == 3;
			}
		});
		for (int g = 0; g < 2; g++) {
			int flat = inv.listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0));
			TestSupport.click(TestSupport.row(inv.listView, flat).findViewById(R.id.invdateview_value));
			inv.editView.getValueView().setText(g == 0 ? "12" : "7");
			TestSupport.click(inv.edialog.findViewById(R.id.inputForInv_ok));
			TestSupport.settle(800);
		}
		JsonObject doc = TestSupport.stored("Stock").get(0).getAsJsonObject();
		assertEquals("P001", doc.get("PointId").getAsString());
		assertEquals(2, counted(doc));
		hub = hub("P001");
		assertEquals("已上传", status(hub, "Visit.Inv"));
		ActivityController<VisitPrepareActivity> ready = tap(hub, "Visit.Ready", VisitPrepareActivity.class);
		assertEquals("华联超市(张江店)", ((TextView) ready.get().findViewById(R.id.visit_prepare_point)).getText().toString());
		TestSupport.click(ready.get(), R.id.visiting_prepare_kcxlcx);
		final ClientInvLookActivity look = open(ClientInvLookActivity.class).get();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return look.invLookExtendListViewAdapter != null;
			}
		});
		TestSupport.waitFor(() -> Steps.rows(look.listView) > 0);
		TestSupport.click(Steps.row(look.listView, 0).findViewById(R.id.collecting_client_inv_look_item_group_RelativeLayout));
		final ClientInvLookInfoActivity info = open(ClientInvLookInfoActivity.class).get();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return info.adapter != null;
			}
		});
		assertEquals(2, info.adapter.getGroupCount());
	}

	/** Job 44: of 23 products the list shows 20; a load-more that fails stops its footer, and the next adds the other 3 below them. */
	@Test
	public void loadsTheNextPage() {
		for (int i = 0; i < 20; i++) {
			JsonObject p = new JsonObject();
			p.addProperty("Id", "G1" + i);
			p.addProperty("Name", "商品" + i);
			CompanyServer.store().put("Product", p);
		}
		TestSupport.loginToMain();
		final ClientInvUpActivity inv = tap(hub("P001"), "Visit.Inv", ClientInvUpActivity.class).get();
		TestSupport.waitFor(() -> inv.invUpListViewAdapter != null && inv.invUpListViewAdapter.getGroupCount() == 20);
		TestSupport.row(inv.listView, inv.listView.getCount() - 2);
		String url = GetWebService.url;
		GetWebService.url = "http://localhost:1/";
		TestSupport.click(inv.listView.findViewById(R.id.xlistview_footer_content));
		TestSupport.waitFor(() -> !inv.listView.findViewById(R.id.xlistview_footer_progressbar).isShown());
		GetWebService.url = url;
		TestSupport.click(inv.listView.findViewById(R.id.xlistview_footer_content));
		TestSupport.waitFor(() -> inv.invUpListViewAdapter.getGroupCount() == 23);
		assertEquals("商品19", inv.productForInvList.get(22).getProductName());
	}

	static int counted(JsonObject doc) {
		int n = 0;
		for (int i = 0; i < doc.getAsJsonArray("Lines").size(); i++)
			if (doc.getAsJsonArray("Lines").get(i).toString().contains("\"Amount\":\"" + (i == 0 ? 12 : 7) + "\""))
				n++;
		return n;
	}
}
