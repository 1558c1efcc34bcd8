/*
 * Lists ProductForSo entries for confirming an order, showing name with spec and unit, quantity,
 * unit price, category and a delete button. Rows are recycled through the Holder4 in the view tag
 * and rebound on every getView. The quantity field, the delete button and, for products whose
 * price may be changed, the price field send clicks to the same BaseActivity. Each carries the row
 * position as an Integer tag, so the handler must tell them apart by the clicked view. Rows whose
 * product has the ordering flag are highlighted.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortalio.entity.ProductForSo;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;

import java.util.ArrayList;

public class SoListViewAdapterForConfirm extends BaseAdapter {
    /**
     * Reference to the product bound in the current getView call only.
     */
    ProductForSo so;
    LayoutInflater inflater;
    ArrayList<ProductForSo> productForSoList;
    /**
     * Shared click listener for quantity, delete and editable price views.
     */
    BaseActivity clientSoConfirmActivity;

    public ArrayList<ProductForSo> getProductForSoList() {
        return productForSoList;
    }

    public void setProductForSoList(ArrayList<ProductForSo> productForSoList) {
        this.productForSoList = productForSoList;
    }

    public SoListViewAdapterForConfirm(BaseActivity clientSoConfirmActivity,
                                       ArrayList<ProductForSo> productForSoList) {
        inflater = LayoutInflater.from(clientSoConfirmActivity);
        this.productForSoList = productForSoList;
        this.clientSoConfirmActivity = clientSoConfirmActivity;
    }

    @Override
    public int getCount() {
        return productForSoList.size();
    }

    @Override
    public Object getItem(int position) {
        return productForSoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        so = productForSoList.get(position);
        Holder4 holder;
        if (convertView == null) {
            holder = new Holder4();
            convertView = inflater.inflate(
                    R.layout.collecting_client_so_add_confirm_item, null);
            holder.name = (TextView) convertView
                    .findViewById(R.id.collecting_client_so_add_confirm_item_name);
            holder.soNum = (TextView) convertView
                    .findViewById(R.id.collecting_client_so_add_confirm_item_num);
            holder.dj = (TextView) convertView
                    .findViewById(R.id.collecting_client_so_add_confirm_item_dj);
            holder.categoryName = (TextView) convertView
                    .findViewById(R.id.collecting_client_so_add_confirm_item_categoryName);
            holder.button = (Button) convertView
                    .findViewById(R.id.collecting_client_so_add_confirm_item_delete);
            holder.relativeLayout = (LinearLayout) convertView
                    .findViewById(R.id.collecting_client_so_add_confirm_item_RelativeLayout);
        } else {
            holder = (Holder4) convertView.getTag();
        }
        // Every tag is an Integer position into getProductForSoList(), reset on each bind so
        // recycled rows point at their new item.
        holder.soNum.setTag(position);
        holder.button.setTag(position);
        // A fixPrice of exactly "0" makes the unit price look editable and clickable; null or any
        // other value strips both, so a recycled row does not stay editable.
        if (so.getFixPrice() != null && so.getFixPrice().equals("0")) {
            holder.dj.setBackgroundResource(R.drawable.base_editview_selector);
            holder.dj.setTag(position);
            holder.dj.setOnClickListener(clientSoConfirmActivity);
        } else {
            holder.dj.setBackground(null);
            holder.dj.setOnClickListener(null);
        }
        holder.soNum.setOnClickListener(clientSoConfirmActivity);
        holder.button.setOnClickListener(clientSoConfirmActivity);
        // Both colours are set explicitly so a recycled row never keeps another product's
        // highlight.
        if (so.isOrdering()) {
            holder.relativeLayout.setBackgroundResource(R.color.bule5);
        } else {
            holder.relativeLayout.setBackgroundResource(R.color.white);
        }
        // Joined with single spaces, e.g. "Cola", "500ml" and "box" give "Cola 500ml box".
        holder.name.setText(so.getProductName() + " " + so.getSpecName() + " "
                + so.getUnit());
        holder.soNum.setText(so.getNum());
        holder.dj.setText(so.getPrice());
        holder.categoryName.setText(so.getCategoryName());
        convertView.setTag(holder);
        return convertView;
    }

    class Holder4 {
        TextView name;
        TextView yxq;
        TextView soNum;
        TextView dj;
        Button button;
        /**
         * Holds the row container, which is a LinearLayout in the confirm item layout.
         */
        LinearLayout relativeLayout;
        TextView categoryName;
    }
}
