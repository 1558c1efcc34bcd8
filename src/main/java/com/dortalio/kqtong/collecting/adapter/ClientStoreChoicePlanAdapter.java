package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.ClientStoreChoicePlanActivity;
import com.dortalio.pojo.Plan;

import java.util.List;

/**
 * 巡店方案列表。行的tag为其下标，点击交给ClientStoreChoicePlanActivity处理
 */
public class ClientStoreChoicePlanAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<Plan> planList;
	ClientStoreChoicePlanActivity activity;

	public ClientStoreChoicePlanAdapter(List<Plan> planList, ClientStoreChoicePlanActivity activity) {
		this.planList = planList;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return planList.size();
	}

	@Override
	public Object getItem(int position) {
		return planList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.collecting_store_choice_plan_item, null);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.collecting_store_choice_plan_item_RelativeLayout);
			holder.name = (TextView) convertView.findViewById(R.id.collecting_store_choice_plan_item_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.name.setText(planList.get(position).getName() + "");
		holder.layout.setTag(position);
		holder.layout.setOnClickListener(activity);
		return convertView;
	}

	class Holder {
		RelativeLayout layout;
		TextView name;
	}

	public void setPlanList(List<Plan> planList) {
		this.planList = planList;
	}

}
