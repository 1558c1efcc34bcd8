/*
 * Feeds an expandable list of SoHeader groups, with their SoInfo lines as children, to the
 * ClientSoQueryActivity screen. Child rows use the same layout and binding as the look adapter.
 * Group rows show point, date, employee with org, status, description and total. Row views are
 * recycled through holders kept in each view's tag. Clicks on the group layout and on the edit
 * icon go to the activity, which gets the group index from the clicked view's tag; the edit icon
 * appears for only one status value.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.ClientSoQueryActivity;
import com.dortalio.pojo.SoHeader;
import com.dortalio.pojo.SoInfo;

import java.util.List;

public class SoLookQueryExtendListViewAdapter extends BaseExpandableListAdapter {
    /**
     * Groups in display order; counts, lookups and the click tags all use indexes into this list.
     */
    List<SoHeader> groupList;
    LayoutInflater inflater;
    /**
     * The query activity, used for the inflater and as the click listener for group rows, so it
     * has to implement View.OnClickListener.
     */
    ClientSoQueryActivity clientSoLookActivity;
    public SoLookQueryExtendListViewAdapter(ClientSoQueryActivity clientSoLookActivity, List<SoHeader> groupList){
        this.groupList = groupList;
        inflater = LayoutInflater.from(clientSoLookActivity);
        this.clientSoLookActivity = clientSoLookActivity;
    }

    /**
     * Returns the list the adapter itself reads.
     */
    public List<SoHeader> getGroupList() {
        return groupList;
    }

    /**
     * Replaces the reference only; call notifyDataSetChanged afterwards so the list redraws.
     */
    public void setGroupList(List<SoHeader> groupList) {
        this.groupList = groupList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).getLines().get(childPosition);
    }

    /**
     * The id is the index within the group, so ids repeat across groups: child 1 of group 0 and of
     * group 2 are both 1.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Binds one SoInfo line. A new row looks up its four text views once and stores them in a
     * ChildHolder, and a recycled row reads them back from its tag.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        SoInfo pro = groupList.get(groupPosition).getLines().get(childPosition);
        ChildHolder holder = null;

        if(convertView==null){
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.collecting_client_so_look_item_child, null);
            holder.name = (TextView) convertView
                    .findViewById(R.id.collecting_client_so_look_item_child_name);
            holder.price = (TextView) convertView.findViewById(R.id.collecting_client_so_look_item_child_price);
            holder.soNum = (TextView) convertView.findViewById(R.id.collecting_client_so_look_item_child_number);
            holder.categoryName = (TextView) convertView.findViewById(R.id.collecting_client_so_look_item_child_categoryName);
        }else{
            holder = (ChildHolder) convertView.getTag();
        }

        // Shows name, spec and unit separated by single spaces, as in the look adapter.
        holder.name.setText(pro.getProductName() + " " + pro.getSpec() + " "
                + pro.getuOM());
        holder.price.setText(pro.getPrice());
        holder.soNum.setText(pro.getAmount());
        holder.categoryName.setText(pro.getCategoryName());

        // Without this tag the getTag branch would get no holder when the row is reused.
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupList.get(groupPosition).getLines().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Binds one SoHeader to a row of the query layout. Every visibility, text and listener is
     * reset on each call, since the row may last have shown another group.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        SoHeader soHeader = groupList.get(groupPosition);
        GroupHolder holder = null;
        if(convertView==null){
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.collecting_client_so_query_item_group, null);
            holder.pointName = (TextView) convertView.findViewById(R.id.collecting_client_so_query_item_group_pointName);
            holder.date = (TextView) convertView.findViewById(R.id.collecting_client_so_query_item_group_date);
            holder.emyloyeName = (TextView) convertView.findViewById(R.id.collecting_client_so_query_item_group_emyloyeName);
            holder.status = (TextView) convertView.findViewById(R.id.collecting_client_so_query_item_group_status);
            holder.description = (TextView) convertView.findViewById(R.id.collecting_client_so_query_item_group_description);
            holder.enter = (ImageView) convertView.findViewById(R.id.collecting_client_so_query_item_group_enter);
            holder.edit = (ImageView) convertView.findViewById(R.id.collecting_client_so_query_item_group_edit);
            holder.total = (TextView) convertView.findViewById(R.id.collecting_client_so_query_item_group_total);
            holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.collecting_client_so_query_item_group_RelativeLayout);
        }else{
            holder = (GroupHolder) convertView.getTag();
        }
        //根据open 判断 箭头 是否显示 如果展开了 则不显示
        if(soHeader.getOpen().equals("1")){
            // "1" hides the arrow and any other value shows it; INVISIBLE keeps the arrow's space
            // reserved.
            holder.enter.setVisibility(View.INVISIBLE);
        }else{
            holder.enter.setVisibility(View.VISIBLE);
        }

        //根据状态是开立才显示隐藏edit
        if(soHeader.getStatus().equals("开立")){
            // Edit shows only when the status equals the literal 开立 exactly. GONE in the other
            // branch removes the icon's space, unlike the arrow.
            holder.edit.setVisibility(View.VISIBLE);
        }else{
            holder.edit.setVisibility(View.GONE);
        }

        holder.pointName.setText(soHeader.getPointName());
        holder.date.setText(soHeader.getDocDate()) ;
        holder.status.setText(soHeader.getStatus()) ;
        holder.description.setText(soHeader.getDescription());
        holder.total.setText(soHeader.getTotalMoney());
        // Employee and org share one text view with a single space between them, so "A" and "B"
        // show as "A B".
        holder.emyloyeName.setText(soHeader.getEmployee()+" "+soHeader.getOrg());

        //点击展开关闭的响应
        holder.relativeLayout.setTag(groupPosition);
        holder.relativeLayout.setOnClickListener(clientSoLookActivity);
        //点击编辑响应
        holder.edit.setTag(groupPosition);
        // The edit icon carries the same group index as the row layout, so the activity has to
        // tell the two clicks apart by which view was clicked, not by the tag.
        holder.edit.setOnClickListener(clientSoLookActivity);

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Ids are positions, so they are not stable across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Cached views of one group row: enter is the icon hidden by the open flag, and edit is the
     * icon shown only for 开立.
     */
    class GroupHolder{
        RelativeLayout relativeLayout;
        ImageView enter;
        ImageView edit;
        TextView pointName;
        TextView date;
        TextView status;
        TextView description;
        TextView total;
        TextView  emyloyeName;
    }

    /**
     * Cached views of a child row, matching the shared child layout.
     */
    class ChildHolder{
        TextView name;
        TextView price;
        TextView soNum;
        TextView categoryName;
    }
}
