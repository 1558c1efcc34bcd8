/*
 * Shows the contacts chosen as message recipients, one row each with name, mobile number and a
 * delete control. Each row's delete control carries its position as a tag and uses the sending
 * activity as its click listener, so removing an entry is handled in the activity.
 */
package com.dortalio.kqtong.message.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.message.SendMessageActivity;
import com.dortalio.pojo.Contracts;

import java.util.List;

public class SendMsgAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    List<Contracts> list;
    /**
     * Kept because it serves as the click listener for every row's delete control.
     */
    SendMessageActivity activty;

    public SendMsgAdapter(SendMessageActivity activty,
                          List<Contracts> list) {
        this.list = list;
        layoutInflater = LayoutInflater.from(activty);
        this.activty = activty;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns the position, not the contact; the contact is reached through getList().
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(
                    R.layout.sendmsg_linkman_item, null);
            viewHolder.sendname = (TextView) convertView.findViewById(R.id.sendmsg_item_name);
            viewHolder.sendmoble = (TextView) convertView.findViewById(R.id.sendmsg_item_tel);
            viewHolder.del = (TextView) convertView.findViewById(R.id.sendmsg_item_del);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.send_item_linear);
            // Saved once per inflated view, so a recycled view that was the last row can be
            // restored when it is bound to another position.
            viewHolder.defaultBackground = viewHolder.layout.getBackground();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The tag is reset on every bind, so after recycling it holds this row's position, not the
        // one the view was first built for.
        viewHolder.del.setTag(position);
        viewHolder.del.setOnClickListener(activty);

        viewHolder.sendname.setText(list.get(position).getName());
        viewHolder.sendmoble.setText(list.get(position).getMobilePhone());
        // Only the last row gets the bottom background. Other rows get back the background the
        // layout was inflated with.
        if (position == list.size() - 1) {
            viewHolder.layout.setBackgroundResource(R.drawable.dd_bot);
        } else {
            viewHolder.layout.setBackgroundDrawable(viewHolder.defaultBackground);
        }

        return convertView;
    }

    public List<Contracts> getList() {
        return list;
    }

    /**
     * Swaps the backing list without notifying; the list view shows the new contents only after
     * notifyDataSetChanged.
     */
    public void setList(List<Contracts> list) {
        this.list = list;
    }

    public class ViewHolder {
        public TextView del;
        public TextView sendname;
        public TextView sendmoble;
        public LinearLayout layout;
        public Drawable defaultBackground;

    }
}
