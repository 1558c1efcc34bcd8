/*
 * Shows selected contacts with name, job and a delete control, serving either an activity or a
 * fragment. Which constructor was used decides the delete control's click listener: the fragment
 * when one was given, otherwise the activity. Each delete control carries its row position as a
 * tag. Only the last row gets the bottom background, and other rows get back the one saved at
 * inflation.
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
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.message.SendSelectFragment;
import com.dortalio.pojo.Contracts;

import java.util.List;

public class ZCSendAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    List<Contracts> list;

    BaseActivity activty;
    SendSelectFragment sendSelectFragment;

    /**
     * Activity constructor; sendSelectFragment stays null, so delete clicks go to the activity.
     */
    public ZCSendAdapter(BaseActivity activty,
                         List<Contracts> list) {
        this.list = list;
        this.activty = activty;
        this.layoutInflater=LayoutInflater.from(activty);
    }

    /**
     * Fragment constructor; the inflater comes from the fragment's activity, so the fragment must
     * be attached when this runs, and activty stays null.
     */
    public ZCSendAdapter(SendSelectFragment sendSelectFragment, List<Contracts> selectContactsList) {
        this.list = selectContactsList;
        this.sendSelectFragment = sendSelectFragment;
        this.layoutInflater = LayoutInflater.from(sendSelectFragment.getActivity());
    }

    @Override
    public int getCount() {
        return list.size();
    }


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
            viewHolder.defaultBackground = viewHolder.layout.getBackground();
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.del.setTag(position);
        // Each constructor sets only one of the two fields, so checking the fragment first picks
        // whichever was given.
        if (sendSelectFragment != null) {
            viewHolder.del.setOnClickListener(sendSelectFragment);
        }else {
            viewHolder.del.setOnClickListener(activty);
        }

        viewHolder.sendname.setText(list.get(position).getName());
        // The second text view, named for a phone number, shows the contact's job here.
        viewHolder.sendmoble.setText(list.get(position).getJob());
        // With three contacts, row 2 gets the bottom drawable and rows 0 and 1 their saved
        // default, which also undoes the bottom drawable on a view recycled from the last row.
        if (position == list.size() - 1) {
            viewHolder.layout.setBackgroundResource(R.drawable.dd_bot);
        } else {
            viewHolder.layout.setBackgroundDrawable(viewHolder.defaultBackground);
        }

        // Tagging here covers newly inflated views, which the inflation branch leaves untagged.
        convertView.setTag(viewHolder);
        return convertView;
    }

    public List<Contracts> getList() {
        return list;
    }

    public void setList(List<Contracts> list) {
        this.list = list;
    }

    class ViewHolder {
        public TextView del;
        public TextView sendname;
        public TextView sendmoble;
        public LinearLayout layout;
        public Drawable defaultBackground;

    }
}
