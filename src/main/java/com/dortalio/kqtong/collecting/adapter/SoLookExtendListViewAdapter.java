/*
 * Backs an expandable list where each group is one SoHeader and its children are the SoInfo lines
 * from its getLines(). Group and child rows are inflated once and then reused through a holder
 * kept in the row's tag, so every bind sets each text and visibility again. Group rows show date,
 * total and status, show or hide a button and an arrow from two string flags, and send clicks on
 * the button and on the row layout to the owning activity. The activity gets the group index from
 * the clicked view's tag, and setParentList can swap the whole data list.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.ClientSoLookActivity;
import com.dortalio.pojo.SoHeader;
import com.dortalio.pojo.SoInfo;

import java.util.List;

/***
 * 所看 so 详情adapter
 *
 */
public class SoLookExtendListViewAdapter extends BaseExpandableListAdapter {
    /**
     * Groups in display order; every count and lookup indexes straight into it, so positions from
     * the list view must stay inside its size.
     */
    List<SoHeader> parentList;

    LayoutInflater inflater;
    ClientSoLookActivity clientSoLookActivity;
    /**
     * The activity is both the inflater's context and the click listener for group rows, so it has
     * to implement View.OnClickListener.
     */
    public SoLookExtendListViewAdapter(ClientSoLookActivity clientSoLookActivity, List<SoHeader> parentList){
        this.parentList = parentList;
        inflater = LayoutInflater.from(clientSoLookActivity);
        this.clientSoLookActivity = clientSoLookActivity;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return parentList.get(groupPosition).getLines().get(childPosition);
    }

    /**
     * The child id is just the index inside the group, so ids repeat across groups: the third line
     * of group 0 and of group 4 both get 2. hasStableIds returning false fits this.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * A fresh row has its four text views looked up once and cached in a ChildHolder; a recycled
     * row reads that holder back from its tag.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        SoInfo pro = parentList.get(groupPosition).getLines().get(childPosition);
        ChildHolder holder = null;

        if(convertView==null){
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.collecting_client_so_look_item_child, null);
            holder.name = (TextView) convertView
                    .findViewById(R.id.collecting_client_so_look_item_child_name);
            holder.price = (TextView) convertView
                    .findViewById(R.id.collecting_client_so_look_item_child_price);
            holder.soNum = (TextView) convertView
                    .findViewById(R.id.collecting_client_so_look_item_child_number);
            holder.categoryName = (TextView) convertView.findViewById(R.id.collecting_client_so_look_item_child_categoryName);
        }else{
            holder = (ChildHolder) convertView.getTag();
        }

        // Joins product name, spec and unit with single spaces, so "Tea", "500ml" and "box" become
        // "Tea 500ml box".
        holder.name.setText(pro.getProductName() + " " + pro.getSpec() + " " + pro.getuOM());
        holder.price.setText(pro.getPrice());
        holder.soNum.setText(pro.getAmount());
        holder.categoryName.setText(pro.getCategoryName());

        // Storing the holder on the row is what lets the getTag branch find it when this view
        // comes back recycled.
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return parentList.get(groupPosition).getLines().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parentList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return parentList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Binds one SoHeader to a group row. Rows are recycled, so each visibility is set in both
     * branches and no state carries over from the group the view showed last.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        SoHeader so = parentList.get(groupPosition);

        GroupHolder holder = null;
        if(convertView==null){
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.collecting_client_so_look_item_group, null);
            holder.textView = (TextView) convertView
                    .findViewById(R.id.collecting_client_so_look_item_group_date);
            holder.totalMoney = (TextView) convertView
                    .findViewById(R.id.collecting_client_so_look_item_group_totalMoney);
            holder.orderStatus = (TextView) convertView
                    .findViewById(R.id.collecting_client_so_look_item_group_orderStatus);
            holder.button = (Button) convertView
                    .findViewById(R.id.collecting_client_so_look_item_group_xg);
            holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.collecting_client_so_look_item_group_RelativeLayout);
            holder.enter = (ImageView) convertView.findViewById(R.id.collecting_client_so_look_item_group_enter);
        }else{
            holder = (GroupHolder) convertView.getTag();
        }

        //根据isCanSee的值 显示或者隐藏 按钮
        if(so.getIsCanSee().equals("1")){
            // Only the exact string "1" shows the button; INVISIBLE in the other branch keeps its
            // space, so the row layout does not shift.
            holder.button.setVisibility(View.VISIBLE);
        }else{
            holder.button.setVisibility(View.INVISIBLE);
        }

        //根据open 判断 箭头 是否显示 如果展开了 则不显示
        if(so.getOpen().equals("1")){
            // A value of "1" hides the arrow, and any other value shows it.
            holder.enter.setVisibility(View.INVISIBLE);
        }else{
            holder.enter.setVisibility(View.VISIBLE);
        }

        holder.textView.setText(so.getDocDate());
        holder.totalMoney.setText(so.getTotalMoney());
        holder.orderStatus.setText(so.getStatus());

        // The button and the row layout both carry groupPosition, so the shared listener can read
        // which group was clicked. The tag is rewritten on each bind because a recycled row may
        // now show another group.
        holder.button.setTag(groupPosition);
        holder.button.setOnClickListener(clientSoLookActivity);

        holder.relativeLayout.setTag(groupPosition);
        holder.relativeLayout.setOnClickListener(clientSoLookActivity);

        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Cached views of one group row, filled once on inflate and read back from the row's tag on
     * reuse.
     */
    class GroupHolder{
        TextView textView;
        TextView totalMoney;
        TextView orderStatus;
        Button button;
        RelativeLayout relativeLayout;
        ImageView enter;
    }

    /**
     * Cached views of one child row: name line, price, amount and category.
     */
    class ChildHolder{
        TextView name;
        TextView price;
        TextView soNum;
        TextView categoryName;
    }
    /**
     * Returns the list the adapter itself reads, so changes made through it show on the next bind.
     */
    public List<SoHeader> getParentList() {
        return parentList;
    }

    /**
     * Only swaps the reference; the list redraws from the new data once notifyDataSetChanged is
     * called on this adapter.
     */
    public void setParentList(List<SoHeader> parentList) {
        this.parentList = parentList;
    }


}
