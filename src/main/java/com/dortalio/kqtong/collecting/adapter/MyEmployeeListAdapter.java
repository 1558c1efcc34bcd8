/*
 * Lists Contracts entries for picking people, each row showing a checkbox, name, job and
 * organisation. getView reuses recycled rows through the ViewHolder kept in the row tag and
 * rebinds all fields each time. The checkbox only mirrors the entry's isCheck flag, and the
 * adapter itself never changes that flag. The row container carries the Contracts object as its
 * tag and sends clicks to the hosting BaseActivity.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.pojo.Contracts;

import java.util.List;

/**
 * MyEmployeeListAdapter
 *
 * @人员选择
 * @LinearLayout=linkman_item_linear->点击调用
 * @CheckBox=linkman_item_ckb->是否选择
 * @TextView=linkman_item_name->名称
 * @TextView=linkman_item_pos->岗位
 * @TextView=linkman_item_org->组织机构
 */
public class MyEmployeeListAdapter extends BaseAdapter {

    /**
     * Held by reference; the position passed to getView indexes straight into it.
     */
    List<Contracts> list;
    BaseActivity activity;
    LayoutInflater layoutInflater;

    public MyEmployeeListAdapter(BaseActivity activity, List<Contracts> list) {
        this.list = list;
        this.activity = activity;
        layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Contracts contracts = list.get(position);

        if (convertView == null) {

            holder = new ViewHolder();
            convertView = layoutInflater.inflate(
                    R.layout.activity_linkman_item, null);
            holder.llayout = (LinearLayout) convertView
                    .findViewById(R.id.linkman_item_linear);
            holder.box = (CheckBox) convertView
                    .findViewById(R.id.linkman_item_ckb);
            holder.name = (TextView) convertView
                    .findViewById(R.id.linkman_item_name);
            holder.pos = (TextView) convertView
                    .findViewById(R.id.linkman_item_pos);
            holder.org = (TextView) convertView
                    .findViewById(R.id.linkman_item_org);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both states are set explicitly because a recycled row may still show the previous
        // entry's tick.
        if (contracts.isCheck()) {
            holder.box.setChecked(true);
        } else {
            holder.box.setChecked(false);
        }
        holder.name.setText(contracts.getName());
        holder.pos.setText(contracts.getJob());
        holder.org.setText(contracts.getOrg());
        // The tag is the Contracts object itself, so a click handler gets the entry without
        // needing a position.
        holder.llayout.setTag(contracts);
        holder.llayout.setOnClickListener(activity);
        return convertView;
    }

    public List<Contracts> getList() {
        return list;
    }

    /**
     * Replaces the reference only; rows change after the adapter is notified.
     */
    public void setList(List<Contracts> list) {
        this.list = list;
    }

    class ViewHolder {
        LinearLayout llayout;
        TextView name;
        TextView org;
        TextView pos;
        CheckBox box;
    }

}
