/*
 * Drives an ExpandableListView in which each group is a ProductForSo and its children are the
 * Category entries from getCategorys. Group rows show the product and spec names and are
 * highlighted while the product is being ordered. Child rows show a category's name, unit, price
 * and quantity, and collapse to nothing until a quantity exists. Both row kinds keep their holder
 * in the view tag for reuse and send clicks to the hosting BaseActivity. The tag type tells
 * targets apart: group rows carry an Integer position, and child fields carry the Category.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.entity.Category;
import com.dortalio.entity.ProductForSo;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;

import java.util.List;

/**
 * SoAddExtendListViewAdapter
 * ListView
 * 客户填报列表
 *
 * @Button=collecting_client_so_add_item_dh_enter->订货按钮
 * @RelativeLayout=collecting_client_so_add_item_RelativeLayout->调用
 * @TextView=collecting_client_so_add_item_name->名称
 * @LinearLayout=myview_LinearLayout->显示隐藏 数量为空时隐藏
 * @TextView=myview_name->名称
 * @TextView=myview_uom->单位
 * @EditText=myview_price->单价
 * @EditText=myview_num->数量
 */
public class SoAddExtendListViewAdapter extends BaseExpandableListAdapter {

    List<ProductForSo> parentList;
    LayoutInflater inflater;
    /**
     * Click listener for group rows, child quantity fields and editable child prices.
     */
    BaseActivity clientSoLookActivity;

    public SoAddExtendListViewAdapter(BaseActivity clientSoLookActivity,
                                      List<ProductForSo> productForSoList) {

        this.parentList = productForSoList;
        inflater = LayoutInflater.from(clientSoLookActivity);
        this.clientSoLookActivity = clientSoLookActivity;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return parentList.get(groupPosition).getCategorys().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        Category pro = (Category) parentList.get(groupPosition).getCategorys()
                .get(childPosition);
        Holder2 holder;
        View view;
        if (convertView == null) {
            holder = new Holder2();
            view = inflater.inflate(
                    R.layout.collecting_client_so_add_son_item, null);
            holder.name = (TextView) view.findViewById(R.id.myview_name);
            holder.uom = (TextView) view.findViewById(R.id.myview_uom);
            holder.price = (EditText) view.findViewById(R.id.myview_price);
            holder.soNum = (EditText) view.findViewById(R.id.myview_num);
            holder.linearLayout = (LinearLayout) view
                    .findViewById(R.id.myview_LinearLayout);
        } else {
            holder = (Holder2) convertView.getTag();
            view = convertView;
        }
        // A row without a quantity is hidden rather than removed, so getChildrenCount still counts
        // it; e.g. three categories with one quantity set give three children but one visible row.
        // The hidden branch leaves stale texts in place because nothing is drawn.
        String num = pro.getNum();
        if (num == null || num.equals("")) {
            holder.linearLayout.setVisibility(View.GONE);
        } else {
            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.name.setText(pro.getName());
            holder.price.setText(pro.getPrice());
            holder.soNum.setText(pro.getNum());
            holder.uom.setText(pro.getUom());
            holder.soNum.setTag(pro);
            // A fixPrice of exactly "0" gives the price field edit styling and a click listener,
            // with the Category as tag; null or any other value keeps it read-only.
            if (pro.getFixPrice() != null && pro.getFixPrice().equals("0")) {
                holder.price.setBackgroundResource(R.drawable.base_editview_selector);
                holder.price.setTag(pro);
                holder.price.setOnClickListener(clientSoLookActivity);
            } else {
                // Background and listener are cleared explicitly because this may be a recycled
                // row that was editable before.
                holder.price.setBackground(null);
                holder.price.setOnClickListener(null);
            }
            // Records the group index on the Category so a handler that receives only the Category
            // tag can reach its parent ProductForSo.
            pro.setGroupPosition(groupPosition);
            holder.soNum.setOnClickListener(clientSoLookActivity);


        }
        view.setTag(holder);
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        return parentList.get(groupPosition).getCategorys().size();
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

    @Override
    public View getGroupView(int position, boolean isExpanded, View convertView,
            ViewGroup parent) {
        ProductForSo so = parentList.get(position);
        View view;
        Holder4 holder;
        if (convertView == null) {
            holder = new Holder4();
            view = inflater.inflate(R.layout.collecting_client_so_add_item,
                    null);
            holder.name = (TextView) view
                    .findViewById(R.id.collecting_client_so_add_item_name);
            holder.relativeLayout = (RelativeLayout) view
                    .findViewById(R.id.collecting_client_so_add_item_RelativeLayout);
            holder.enter = (Button) view
                    .findViewById(R.id.collecting_client_so_add_item_dh_enter);
        } else {
            holder = (Holder4) convertView.getTag();
            view = convertView;
        }
        // Both colours are set explicitly so a recycled group row never keeps the other product's
        // highlight.
        if(so.isOrdering()){
            holder.relativeLayout.setBackgroundResource(R.color.bule5);
        } else {
            holder.relativeLayout.setBackgroundResource(R.color.white);
        }
        holder.relativeLayout.setOnClickListener(clientSoLookActivity);
        // Group rows are tagged with an Integer position, unlike child fields, which carry a
        // Category.
        holder.relativeLayout.setTag(position);
        holder.name.setText(so.getProductName() + " "
                + so.getSpecName());
        view.setTag(holder);
        return view;
    }

    /**
     * Group and child ids are positions, so they are not stable when lists change.
     */
    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    public List<ProductForSo> getParentList() {
        return parentList;
    }

    /**
     * Replaces the reference only; getGroupCount and the child lookups read the new list on the
     * next redraw.
     */
    public void setParentList(List<ProductForSo> parentList) {
        this.parentList = parentList;
    }

    /**
     * price and soNum hold EditText views, typed here as TextView.
     */
    class Holder2 {
        LinearLayout linearLayout;
        TextView name;
        TextView uom;
        TextView price;
        TextView soNum;
        TextView categoryName;
    }


    class Holder4 {
        TextView name;
        Button enter;
        RelativeLayout relativeLayout;
        TextView dh;
    }

}
