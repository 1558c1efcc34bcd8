/*
 * Lists contacts for a single-choice picker, each row showing a name and a checkbox whose state is
 * read from the picking activity's static id list. Tapping a row rewrites that activity's static
 * selection lists so they hold at most the tapped contact. It then refreshes the activity's second
 * adapter and, when selecting, this one too, so visible rows rebind their checkboxes from the
 * updated ids. Row backgrounds depend on position, giving distinct first, middle and last rows.
 */
package com.dortalio.kqtong.message.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.message.SeclectLinkmanSingleActivty;
import com.dortalio.pojo.Contracts;

import java.util.List;

public class LinkmanSingleAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    List<Contracts> list;
    SeclectLinkmanSingleActivty activity;

    /**
     * The activity is only used to obtain the inflater; selection state is reached through its
     * static fields instead.
     */
    public LinkmanSingleAdapter(SeclectLinkmanSingleActivty activity,
                                List<Contracts> list) {
        this.list = list;
        this.layoutInflater = LayoutInflater.from(activity);
    }


    boolean isCheck = false;

    @Override
    public int getCount() {
        return list.size();
    }


    /**
     * Returns the position itself rather than the contact; the contact is reached through
     * getList().
     */
    @Override
    public Object getItem(int arg0) {
        return arg0;
    }


    @Override
    public long getItemId(int arg0) {
        return arg0;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.activity_linkman_item, null);
            holder.llayout = (LinearLayout) convertView.findViewById(R.id.linkman_item_linear);
            holder.box = (CheckBox) convertView.findViewById(R.id.linkman_item_ckb);
            holder.name = (TextView) convertView.findViewById(R.id.linkman_item_name);
            // Keeps the background the row was inflated with, so the first row can get it back
            // after this view was recycled from a middle or last row.
            holder.bg = holder.llayout.getBackground();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The three checks run in order, so with a single contact position 0 first gets the saved
        // background and then the bottom one; with two contacts no position falls in the middle
        // range.
        if (position == 0) {
            holder.llayout.setBackgroundDrawable(holder.bg);
        }
        if (position > 0 && position < list.size() - 1) {
            holder.llayout.setBackgroundResource(R.drawable.log_in_centre);
        }
        if (position == list.size() - 1) {
            holder.llayout.setBackgroundResource(R.drawable.dd_bot);
        }


        holder.name.setText(list.get(position).getName());
        // Checked state is rebuilt on every bind from the static id list, so a recycled view does
        // not keep the previous row's tick.
        holder.box.setChecked(SeclectLinkmanSingleActivty.listid != null
                && SeclectLinkmanSingleActivty.listid.contains(list.get(position).getId()));
        holder.llayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Unchecking empties both static lists, leaving no contact selected, and refreshes
                // only the activity's second adapter.
                if (holder.box.isChecked()) {
                    holder.box.setChecked(false);
                    SeclectLinkmanSingleActivty.selist.clear();
                    SeclectLinkmanSingleActivty.listid.clear();
                    SeclectLinkmanSingleActivty.adapter2.notifyDataSetChanged();

                } else {
                    holder.box.setChecked(true);
                    // A fresh Contracts carries the tapped row's name, mobile phone and id into
                    // the selection.
                    Contracts c = new Contracts();
                    // Clearing before adding keeps at most one contact selected; this adapter is
                    // then refreshed so the row ticked before loses its tick.
                    if (SeclectLinkmanSingleActivty.selist != null) {
                        SeclectLinkmanSingleActivty.selist.clear();
                        SeclectLinkmanSingleActivty.listid.clear();
                    }
                    c.setName(list.get(position).getName());
                    c.setMobilePhone(list.get(position).getMobilePhone());
                    c.setId(list.get(position).getId());
                    SeclectLinkmanSingleActivty.selist.add(c);
                    SeclectLinkmanSingleActivty.listid.add(list.get(position).getId());
                    SeclectLinkmanSingleActivty.adapter2.notifyDataSetChanged();
                    LinkmanSingleAdapter.this.notifyDataSetChanged();

                }
            }
        });

        return convertView;
    }

    public List<Contracts> getList() {
        return list;
    }

    /**
     * Replacing the list does not refresh the view; the list shows the new contents only after
     * notifyDataSetChanged.
     */
    public void setList(List<Contracts> list) {
        this.list = list;
    }

    public static class ViewHolder {
        public CheckBox box;
        public TextView name;
        public LinearLayout llayout;
        public Drawable bg;

    }
}
