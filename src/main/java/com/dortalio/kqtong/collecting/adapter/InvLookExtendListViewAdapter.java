/*
 * Feeds a list view with one row per Stock, showing its point and document date. A click on a
 * row's layout goes to the owning ClientInvLookActivity, which finds the row from the position
 * stored in that layout's tag. The list is held by reference and can be replaced through
 * setGroupList, which does not refresh the view itself.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.ClientInvLookActivity;
import com.dortalio.pojo.Stock;

import java.util.List;

public class InvLookExtendListViewAdapter extends BaseAdapter{

	List<Stock> groupList;
	LayoutInflater inflater;
	ClientInvLookActivity clientInvLookActivity;
	public InvLookExtendListViewAdapter(ClientInvLookActivity clientInvLookActivity,List<Stock> groupList) {
		super();
		this.groupList = groupList;
		inflater = LayoutInflater.from(clientInvLookActivity);
		this.clientInvLookActivity=clientInvLookActivity;
	}
	public List<Stock> getGroupList() {
		return groupList;
	}
	public void setGroupList(List<Stock> groupList) {
		this.groupList = groupList;
	}
	
	@Override
	public int getCount() {
		
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {

		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
	
		// The item is read before any view work, so position must be a valid index into groupList.
		final Stock g=groupList.get(position);
		
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.collecting_client_inv_look_item_group, null);
			holder.textView=(TextView) convertView.findViewById(R.id.collecting_client_inv_look_item_group_date);
			holder.point=(TextView) convertView.findViewById(R.id.collecting_client_inv_look_item_group_point);
			holder.relativeLayout=(RelativeLayout) convertView.findViewById(R.id.collecting_client_inv_look_item_group_RelativeLayout);
		} else {
			// A recycled row already carries the holder stored by the setTag call at the end of
			// this method, so no lookups are repeated.
			holder = (Holder) convertView.getTag();
		}
		
		holder.point.setText(g.getPoint());
		holder.textView.setText(g.getDocDate());
		// A single listener serves all rows, so the position tag is the only way it can tell which
		// row was tapped.
		holder.relativeLayout.setTag(position);
		holder.relativeLayout.setOnClickListener(clientInvLookActivity);
		
		// The tag is set on every call, including the first inflate, so the next reuse of this
		// view finds its holder.
		convertView.setTag(holder);

		return convertView;
	}
	class Holder {
		private TextView textView;
		private RelativeLayout relativeLayout;
		private TextView point;
		
	}

	

}
