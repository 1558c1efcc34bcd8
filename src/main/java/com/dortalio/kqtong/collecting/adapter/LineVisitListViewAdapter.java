/*
 * Feeds a ListView with one row per Point, showing its name, channel, status, contact person,
 * phone and address. getView inflates collecting_linevisit_item only when there is no row to
 * recycle and caches the row's child views in a Holder kept as the row tag. It then rebinds every
 * field on each call. Taps on the phone icon and on the row body both go to the hosting
 * BaseActivity, which can tell them apart by their tags: the icon carries the row position as an
 * Integer, and the row body carries the Point itself.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.entity.Point;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;

import java.util.ArrayList;

/**
 * LineVisitListViewAdapter
 *
 * @ListView
 * @线路拜访对象列表
 * @name=collecting_linevisit_listview_item_pointname->点名称
 * @channelname=collecting_linevisit_listview_item_channelname->渠道名称
 * @statusname=collecting_linevisit_listview_item_statusname->状态
 * @linkname=collecting_linevisit_listview_item_linkname->联系人
 * @phonenum=collecting_linevisit_listview_item_phonenum->联系号码
 * @address=collecting_linevisit_listview_item_address->地址
 */
public class LineVisitListViewAdapter extends BaseAdapter {

    /**
     * Serves as the click listener for every row, so BaseActivity must implement
     * View.OnClickListener.
     */
    BaseActivity activity;
    /**
     * Held by reference and read on every call, so changes to this list appear only after
     * notifyDataSetChanged.
     */
    ArrayList<Point> pointList;
    LayoutInflater inflater;

    public LineVisitListViewAdapter(BaseActivity activity,
                                    ArrayList<Point> pointList) {
        this.activity = activity;
        this.pointList = pointList;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return pointList.size();
    }

    @Override
    public Object getItem(int position) {
        return pointList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder viewHolder;
        Point point = pointList.get(position);
        // A null convertView means the ListView has no row to recycle, so a new row is inflated
        // and its views are looked up once; otherwise the Holder saved in the tag is reused.
        if (convertView == null) {
            viewHolder = new Holder();
            convertView = inflater.inflate(
                    R.layout.collecting_linevisit_item, null);
            viewHolder.pointName = (TextView) convertView
                    .findViewById(R.id.collecting_linevisit_listview_item_pointname);
            viewHolder.channelName = (TextView) convertView
                    .findViewById(R.id.collecting_linevisit_listview_item_channelname);
            viewHolder.statusName = (TextView) convertView
                    .findViewById(R.id.collecting_linevisit_listview_item_statusname);
            viewHolder.linkName = (TextView) convertView
                    .findViewById(R.id.collecting_linevisit_listview_item_linkname);
            viewHolder.phoneNum = (TextView) convertView
                    .findViewById(R.id.collecting_linevisit_listview_item_phonenum);
            viewHolder.address = (TextView) convertView
                    .findViewById(R.id.collecting_linevisit_listview_item_address);
            viewHolder.tel = (ImageView) convertView
                    .findViewById(R.id.collecting_linevisit_listview_item_tel);
            viewHolder.linearLayout = (RelativeLayout) convertView
                    .findViewById(R.id.collecting_linevisit_listview_item_LinearLayout);

        } else {
            viewHolder = (Holder) convertView.getTag();
        }
        // Tags and listeners are reset on every bind, not only at inflation, because a recycled
        // row must point at its new position and Point.
        viewHolder.tel.setTag(position);
        viewHolder.linearLayout.setTag(point);
        viewHolder.tel.setOnClickListener(activity);
        viewHolder.linearLayout.setOnClickListener(activity);
        viewHolder.pointName.setText(point.getName());
        viewHolder.channelName.setText(point.getChannelName());
        viewHolder.statusName.setText(point.getStatusName());
        viewHolder.linkName.setText(point.getLinkPerson());
        viewHolder.phoneNum.setText(point.getTelePhone());
        // Address and door number are joined with no separator, e.g. "Road" and "12" give
        // "Road12".
        viewHolder.address.setText(point.getAddress() + point.getDoorNum());
        // Set after binding for both branches, so a freshly inflated row gets its Holder tag here.
        convertView.setTag(viewHolder);
        return convertView;
    }

    public ArrayList<Point> getPointList() {
        return pointList;
    }

    /**
     * Only replaces the reference; the list redraws after notifyDataSetChanged.
     */
    public void setPointList(ArrayList<Point> pointList) {
        this.pointList = pointList;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row.
     */
    class Holder {
        TextView pointName;
        TextView channelName;
        TextView statusName;
        TextView linkName;
        TextView phoneNum;
        TextView address;
        ImageView tel;
        RelativeLayout linearLayout;
    }
}
