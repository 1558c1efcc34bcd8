package com.dortalio.kqtong.sp;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;

import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.TestSupport;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

import companyserver.CompanyServer;

/** 客户回款 (OrderIncomeActivity) for 本季度. */
@RunWith(RobolectricTestRunner.class)
public class QuarterReceiptsTest {
	@Test
	public void quarterAsksForTheQuarter() {
		TestSupport.server();
		// a receipt in this quarter, outside this month
		LocalDate today = LocalDate.now();
		int first = (today.getMonthValue() - 1) / 3 * 3 + 1;
		LocalDate day = today.getMonthValue() == first ? LocalDate.of(today.getYear(), first + 2, 1).plusMonths(1).minusDays(1)
				: LocalDate.of(today.getYear(), first, 1);
		CompanyServer.store().put("Receipt", JsonParser.parseString("{PointId:P001,Money:100,DocDate:'" + day + "'}").getAsJsonObject());
		MainActivity m = TestSupport.loginToMain();
		TestSupport.click(m, R.id.main_sp_LinearLayout);
		TestSupport.click(m.findViewById(R.id.sp_listView).findViewWithTag("Order.RepPointMoney"));
		final OrderIncomeActivity income = TestSupport.next(OrderIncomeActivity.class);
		TestSupport.waitFor(() -> income.page1.inComeList.size() == 3);
		assertEquals("0", income.page1.real_income.getText().toString());
		Spinner period = (Spinner) income.findViewById(R.id.unvisit_top_query_spinner);
		TestSupport.click(period);
		Object popup = ReflectionHelpers.getField(period, "mPopup"); // the spinner's list: a drop-down or a dialog
		ListView choices = popup instanceof ListPopupWindow ? ((ListPopupWindow) popup).getListView() : ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		TestSupport.click(TestSupport.row(choices, 3)); // 本季度
		TestSupport.waitFor(() -> "100".equals(income.page1.real_income.getText().toString()));
	}
}
