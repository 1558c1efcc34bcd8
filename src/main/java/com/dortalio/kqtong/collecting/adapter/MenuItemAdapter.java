/*
 * Shows a list of Step entries, each as a button with a status line underneath. Every getView call
 * inflates a fresh collecting_visitstep_item row, marks required steps with a suffix and turns the
 * step's status code into Chinese status text. The row container is tagged with its position and
 * sends clicks to the hosting BaseActivity, which can read the tag to find the step.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.pojo.Step;

import java.util.List;

/**
 * MenuItemAdapter
 * 步骤列表
 *
 * @Button=menu_item_name->步骤名称
 * @RelativeLayout=menu_item_RelativeLayout->点击调用
 */
public class MenuItemAdapter extends BaseAdapter {

    private List<Step> menuList;
    private BaseActivity activity;

    LayoutInflater inflater;
    /**
     * Step count taken once in the constructor and compared in getView to spot the last row, while
     * getCount reads the live list size.
     */
    int size;

    public MenuItemAdapter(List<Step> menuList, BaseActivity activity) {
        this.menuList = menuList;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        size = menuList.size();
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Step menu = menuList.get(position);
        // A new row and Holder are built on every call and convertView is ignored, so nothing
        // bound for an earlier position carries over.
        Holder holder = new Holder();
        convertView = inflater.inflate(R.layout.collecting_visitstep_item,
                null);
        holder.name = (Button) convertView.findViewById(R.id.menu_item_name);
        holder.status = (TextView) convertView
                .findViewById(R.id.menu_item_status);
        holder.relativeLayout = (RelativeLayout) convertView
                .findViewById(R.id.menu_item_RelativeLayout);
        convertView.setTag(holder);
        if (position == 0) {
            holder.relativeLayout
                    .setBackgroundResource(R.drawable.menu_item_selector);
        } else if ((position + 1) == size) {
            holder.relativeLayout
                    .setBackgroundResource(R.drawable.menu_item_selector);
        } else {
            holder.relativeLayout
                    .setBackgroundResource(R.drawable.menu_item_selector);
        }
        // The Integer position is what the activity's shared click handler receives to identify
        // the row.
        holder.relativeLayout.setTag(position);
        holder.relativeLayout.setOnClickListener(activity);

        // Only the exact value "0" adds the "(*)" suffix; any other value, or none (the menu rows
        // VisitRestListActivity builds), shows the plain step name.
        if (!"0".equals(menu.getIsMustStep())) {
            holder.name.setText(menu.getStep());
        } else {
            holder.name.setText(menu.getStep() + "(*)");
        }
        // Status codes map as follows: null or "0" is not filled, "-1" is filling, "1" is filled,
        // "2" is uploaded, "-2" shows nothing, and any other value shows upload failed.
        // Read once: VisitStepActivity refills the steps in the background while the list shows them.
        String statusCode = menu.getStatusCode();
        if (statusCode == null || statusCode.equals("0")) {
            holder.status.setText("未填报");
        } else {
            if (statusCode.equals("-1")) {
                holder.status.setText("填报中");
            } else if (statusCode.equals("1")) {
                holder.status.setText("已填报");
            } else if (statusCode.equals("2")) {
                holder.status.setText("已上传");
            } else if (statusCode.equals("-2")) {
                holder.status.setText("");
            } else {
                holder.status.setText("上传失败");
            }
        }

        return convertView;
    }

    /**
     * Filled and stored as the row tag on each call; this adapter never reads it back.
     */
    class Holder {
        Button name;
        TextView status;
        RelativeLayout relativeLayout;
    }
}
