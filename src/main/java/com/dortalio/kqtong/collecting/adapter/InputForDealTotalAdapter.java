/*
 * Lists OpcEnum entries as rows holding a name and a radio button whose checked state mirrors
 * isCkeck. Which object receives clicks depends on the constructor used: the DistributeList2 or
 * AllClientPage2 passed in, else the BaseActivity, which also gets clicks on the name, else the
 * InComePage2. Both views are tagged with the row position, so a listener receives a view whose
 * tag indexes enumList; the adapter itself never changes isCkeck.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.AllClientPage2;
import com.dortalio.kqtong.collecting.DistributeList2;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.sp.InComePage2;
import com.dortalio.pojo.OpcEnum;

import java.util.List;

public class InputForDealTotalAdapter extends BaseAdapter {

	List<OpcEnum> enumList;
	LayoutInflater inflater;

	BaseActivity activity;
	DistributeList2 distributeList;
	AllClientPage2 allClientPage2;
	InComePage2 inComePage2;

	public InputForDealTotalAdapter(BaseActivity activity, List<OpcEnum> enumList) {
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.enumList = enumList;
	}

	/**
	 * Also copies the page's activity, but because distributeList is set too, getView routes radio
	 * clicks to the page, not the activity.
	 */
	public InputForDealTotalAdapter(DistributeList2 distributeList, List<OpcEnum> eList) {
		activity = distributeList.activity;
		inflater = LayoutInflater.from(activity);
		this.enumList = eList;
		this.distributeList = distributeList;

	}

	public InputForDealTotalAdapter(AllClientPage2 allClientPage2, List<OpcEnum> eList) {
		activity = allClientPage2.activity;
		inflater = LayoutInflater.from(activity);
		this.enumList = eList;
		this.allClientPage2 = allClientPage2;

	}

	/**
	 * Leaves activity null, so getView falls through to the last branch and inComePage2 handles
	 * radio clicks.
	 */
	public InputForDealTotalAdapter(InComePage2 inComePage2, List<OpcEnum> eList) {
		inflater = LayoutInflater.from(inComePage2.activity);
		this.enumList = eList;
		this.inComePage2 = inComePage2;

	}

	@Override
	public int getCount() {
		return enumList.size();
	}

	@Override
	public Object getItem(int position) {
		return enumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OpcEnum opcEnum = enumList.get(position);
		// A new row is inflated on every call; convertView is not reused.
		View view = inflater.inflate(R.layout.inputfordealtotal_item, null);
		TextView name = (TextView) view.findViewById(R.id.inputfordealtotal_item_name);
		RadioButton radioButton = (RadioButton) view.findViewById(R.id.inputfordealtotal_item_radioButton);

		if (opcEnum.isCkeck()) {
			radioButton.setChecked(true);
		} else {
			radioButton.setChecked(false);
		}
		// Order matters: distributeList and allClientPage2 are checked before activity because
		// their constructors also set activity, so only the plain BaseActivity constructor reaches
		// the activity branch, the one branch that also makes the name clickable.
		if (distributeList != null) {
			radioButton.setOnClickListener(distributeList);
		} else if (allClientPage2 != null) {
			radioButton.setOnClickListener(allClientPage2);
		} else if (activity != null) {
			radioButton.setOnClickListener(activity);
			name.setOnClickListener(activity);
		} else {
			radioButton.setOnClickListener(inComePage2);
		}
		name.setTag(position);
		radioButton.setTag(position);
		name.setText(opcEnum.getName());
		return view;
	}

	public List<OpcEnum> getEnumList() {
		return enumList;
	}

	/**
	 * Replaces the list reference; positions already tagged on visible rows index the old list
	 * until getView runs again.
	 */
	public void setEnumList(List<OpcEnum> enumList) {
		this.enumList = enumList;
	}

}
