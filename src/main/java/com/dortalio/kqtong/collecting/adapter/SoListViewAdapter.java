/*
 * Lists ProductForSo entries on the order entry screen, each row showing product and spec, unit
 * price, unit and an order button. Rows are recycled through the Holder4 in the view tag and fully
 * rebound on every getView. The button carries the row position as its tag and reports clicks to
 * the ClientSoAddActivity. The row background switches to the highlight colour when the product's
 * ordering flag is set.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.entity.ProductForSo;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.ClientSoAddActivity;

import java.util.ArrayList;

/**
 * SoListViewAdapter
 * 客户填报列表
 * Button=collecting_client_so_add_item_dh -- 是否订货
 * RelativeLayout=collecting_client_so_add_item_RelativeLayout 点击调用
 * TextView=collecting_client_so_add_item_name  名称
 * TextView=collecting_client_so_add_item_dj  单价
 * TextView=collecting_client_so_add_item_dw  单位
 */
public class SoListViewAdapter extends BaseAdapter {

    /**
     * Set at the start of each getView to the product being bound, and used only within that call.
     */
    ProductForSo so;
    LayoutInflater inflater;
    ArrayList<ProductForSo> productForSoList;
    /**
     * Receives the order button clicks, so ClientSoAddActivity must implement
     * View.OnClickListener.
     */
    ClientSoAddActivity clientSoAddActivity;

    public ArrayList<ProductForSo> getProductForSoList() {
        return productForSoList;
    }

    public void setProductForSoList(ArrayList<ProductForSo> productForSoList) {
        this.productForSoList = productForSoList;
    }

    public SoListViewAdapter(ClientSoAddActivity clientSoAddActivity,
                             ArrayList<ProductForSo> productForSoList) {
        inflater = LayoutInflater.from(clientSoAddActivity);
        this.productForSoList = productForSoList;
        this.clientSoAddActivity = clientSoAddActivity;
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
            convertView = inflater.inflate(R.layout.collecting_client_so_add_item,
                    null);
            holder.name = (TextView) convertView.findViewById(R.id.collecting_client_so_add_item_name);
            holder.button = (Button) convertView.findViewById(R.id.collecting_client_so_add_item_dh);
            holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.collecting_client_so_add_item_RelativeLayout);
            holder.dj = (TextView) convertView.findViewById(R.id.collecting_client_so_add_item_dj);
            holder.dw = (TextView) convertView.findViewById(R.id.collecting_client_so_add_item_dw);
        } else {
            holder = (Holder4) convertView.getTag();
        }
        // The tag holds the position rather than the product, so a handler looks the item up in
        // the current list; the tag is reset on each bind to follow recycled rows.
        holder.button.setTag(position);
        holder.button.setOnClickListener(clientSoAddActivity);
        // Both colours are set because a recycled row may carry the other state.
        if (so.isOrdering()) {
            holder.relativeLayout.setBackgroundResource(R.color.bule5);
        } else {
            holder.relativeLayout.setBackgroundResource(R.color.white);
        }
        // Name and spec are joined by one space, e.g. "Cola" and "500ml" give "Cola 500ml".
        holder.name.setText(so.getProductName() + " " + so.getSpecName());
        holder.dj.setText(so.getPrice());
        holder.dw.setText(so.getUnit());
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Caches the child views of one inflated row; it is stored as the row tag and read back when
     * the row is recycled.
     */
    class Holder4 {
        TextView name;
        TextView dj;
        TextView yxq;
        TextView dw;
        Button button;
        RelativeLayout relativeLayout;
    }

}
