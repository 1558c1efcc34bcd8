/*
 * Drives a two-level offline map list. Each group is an OffLineBaiDu category shown by its getCatg
 * text, and each child is an OffLineInfo that pairs a city search record with an optional download
 * element. getChildView turns that pair into a city label, a size or percent text, and captions
 * for a download button and a delete button. Both buttons carry the OffLineInfo as tag and route
 * clicks to OfflineMap, which acts on them.
 */
package com.dortalio.kqtong.rest.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.dortalio.entity.OffLineBaiDu;
import com.dortalio.entity.OffLineInfo;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.rest.OfflineMap;

import java.util.List;

/**
 * 地图适配器
 */
public class MapListViewAdapter extends BaseExpandableListAdapter {

	OfflineMap offlineMap;
	List<OffLineBaiDu> obdList;
	LayoutInflater inflater;

	public MapListViewAdapter(OfflineMap offlineMap, List<OffLineBaiDu> obdList) {
		this.offlineMap = offlineMap;
		this.obdList = obdList;
		inflater = LayoutInflater.from(offlineMap);
	}

	public Object getChild(int groupPosition, int childPosition) {

		return obdList.get(groupPosition).getList().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressWarnings("deprecation")
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Holder2 holder = null;
		// getChild returns the same entry uncast; here it must be an OffLineInfo or the cast
		// throws.
		OffLineInfo offLineInfo = (OffLineInfo) obdList.get(groupPosition).getList().get(childPosition);
		MKOLSearchRecord record = offLineInfo.getRecord();
		MKOLUpdateElement element = offLineInfo.getElement();

		if (convertView == null) {
			holder = new Holder2();
			convertView = inflater.inflate(R.layout.bd_off_map_son, null);
			holder.name = (TextView) convertView.findViewById(R.id.map_cityName);
			holder.size = (TextView) convertView.findViewById(R.id.map_size);
			holder.map_RelativeLayout = (RelativeLayout) convertView.findViewById(R.id.map_RelativeLayout);
			holder.down = (Button) convertView.findViewById(R.id.map_down);
			holder.delete = (Button) convertView.findViewById(R.id.map_delete);
		} else {
			holder = (Holder2) convertView.getTag();
		}

		// No element means the city has not been downloaded. The row then shows the full size, a
		// 下载 caption and a grey, non-clickable delete button, unless the info's status string
		// marks it as waiting, which changes the caption to 暂停.
		if (element == null) {
			holder.name.setText(record.cityName);
			holder.size.setText(formatDataSize(record.size));
			holder.delete.setBackgroundResource(R.color.gray5);
			holder.down.setText("下载");
			holder.delete.setClickable(false);
			if ("等待...".equals(offLineInfo.getStatus())) {
				holder.name.setText(record.cityName + "(等待中...)");
				holder.size.setText(formatDataSize(record.size));
				holder.down.setText("暂停");
			}

		} else {
			// The checks below are separate ifs, so a later match overwrites an earlier one.
			// Status 1 with ratio 100 ends as 已下载 with the full size, while status 2 with ratio
			// 100 ends as waiting because the status-2 check comes last.
			holder.delete.setBackgroundResource(R.drawable.base_button_selector);
			holder.delete.setClickable(true);
			// 状态
			if (element.status == 1) {
				holder.name.setText(record.cityName + "(下载中...)");
				holder.size.setText(element.ratio + "%");
				holder.down.setText("暂停");
			}
			if (element.status == 6 || element.status == 8) {
				holder.name.setText(record.cityName + "(网络异常)");
				holder.size.setText("---");
				holder.down.setText("重下");
			}
			if (element.status == 3) {
				holder.name.setText(record.cityName + "(已暂停)");
				holder.size.setText(element.ratio + "%");
				holder.down.setText("继续");
			}
			// A status of 4 or a ratio of 100 counts as finished, so the caption becomes 查看 rather
			// than a pause or resume action.
			if (element.status == 4 || element.ratio == 100) {
				holder.name.setText(record.cityName + "(已下载)");
				holder.size.setText(formatDataSize(record.size));
				holder.down.setText("查看");
			}
			if (element.status == 2) {
				holder.name.setText(record.cityName + "(等待中...)");
				holder.size.setText(formatDataSize(record.size));
				holder.down.setText("暂停");
			}

		}

		holder.down.setTag(offLineInfo);
		holder.down.setOnClickListener(offlineMap);
		holder.delete.setTag(offLineInfo);
		holder.delete.setOnClickListener(offlineMap);
		// The child holder is tagged on every call, while getGroupView tags only when it inflates.
		convertView.setTag(holder);
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return obdList.get(groupPosition).getList().size();
	}

	public Object getGroup(int groupPosition) {
		return obdList.get(groupPosition);
	}

	public int getGroupCount() {
		return obdList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Holder holder = null;
		OffLineBaiDu baiDu = obdList.get(groupPosition);
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.bd_off_map_group, null);
			holder.name = (TextView) convertView.findViewById(R.id.map_catName);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.name.setText(baiDu.getCatg());

		return convertView;
	}

	/**
	 * False fits ids that are plain positions, which shift when the lists change.
	 */
	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class Holder {
		TextView name;// 组名
	}

	class Holder2 {
		TextView name, size;// 名称，大小
		Button down, delete;// 下载，删除
		RelativeLayout map_RelativeLayout;
	}

	/**
	 * Sizes under 1 MiB are whole kilobytes by integer division: 524288 gives "512K" and 1000
	 * gives "0K". Larger sizes get one decimal in megabytes: 1572864 gives "1.5M".
	 */
	public String formatDataSize(int size) {
		String ret = "";
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}

	public List<OffLineBaiDu> getObdList() {
		return obdList;
	}

	public void setObdList(List<OffLineBaiDu> obdList) {
		this.obdList = obdList;
	}

}
