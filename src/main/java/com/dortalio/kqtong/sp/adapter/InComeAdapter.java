/*
 * Feeds a list of InCome records to a ListView, one income_listview row each with eight text
 * fields filled from the record's getters. The first getView for a row looks up all eight views
 * once into a Holder and keeps it in the row's tag, and later calls reuse it. The list is held by
 * reference. A caller that replaces it through setInComeList must call notifyDataSetChanged for
 * the rows to change.
 */
package com.dortalio.kqtong.sp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.sp.OrderIncomeActivity;
import com.dortalio.pojo.InCome;

import java.util.List;

public class InComeAdapter extends BaseAdapter {
	OrderIncomeActivity activity;
	List<InCome> inComeList;
	LayoutInflater inflater;

	public InComeAdapter(OrderIncomeActivity activity,
			List<InCome> inComeList) {
		super();
		this.activity = activity;
		this.inComeList = inComeList;
		inflater = LayoutInflater.from(activity);
	}

	public int getCount() {
		return inComeList.size();
	}

	public Object getItem(int position) {
		return inComeList.get(position);
	}

	/**
	 * The id is just the position, so ids are not stable when the list is reordered or replaced.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * findViewById runs only when convertView is null. A recycled row brings its Holder back
	 * through getTag. Every text field is rewritten on each call, so no row keeps values from its
	 * previous position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final InCome come = inComeList.get(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.income_listview, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.income_item_name);
			holder.employee = (TextView) convertView
					.findViewById(R.id.income_item_employee);
			holder.real_income = (TextView) convertView
					.findViewById(R.id.income_item_real_income);
			holder.income = (TextView) convertView
					.findViewById(R.id.income_item_income);
			holder.debt = (TextView) convertView
					.findViewById(R.id.income_item_debt);
			holder.debt2 = (TextView) convertView
					.findViewById(R.id.income_item_debt_2);
			holder.order = (TextView) convertView
					.findViewById(R.id.income_item_order);
			holder.order_2 = (TextView) convertView
					.findViewById(R.id.income_item_order_2);
		} else
			holder = (Holder) convertView.getTag();
		convertView.setTag(holder);
		holder.name.setText(come.getPoint());
		holder.employee.setText(come.getEmployee());
		// View names and getter names do not match one to one (income shows getInitMoney,
		// real_income shows getArMoney, debt shows getCashMoney). This pairing alone decides which
		// amount lands in which column.
		holder.income.setText(come.getInitMoney());
		holder.real_income.setText(come.getArMoney());
		holder.debt.setText(come.getCashMoney());
		holder.debt2.setText(come.getLostMoney());
		holder.order.setText(come.getOrderMoney());
		holder.order_2.setText(come.getAgentMoney());
		return convertView;
	}

	public List<InCome> getInComeList() {
		return inComeList;
	}

	public void setInComeList(List<InCome> inComeList) {
		this.inComeList = inComeList;
	}

	/**
	 * 持有者类
	 */
	class Holder {
		TextView name, employee, real_income, income, debt, debt2, order,
				order_2;
	}

}
