/*
 * Feeds a ListView with one employee's Track records, one row per list entry, with each row's text
 * read from Track getters. getView inflates a row only when the list view offers no recycled one.
 * It caches the row's three TextViews in a Holder stored as the view tag, so reused rows skip the
 * lookups. The adapter keeps the caller's list itself, so edits to it or a setList call show only
 * after the list view is told to refresh.
 */
package com.dortalio.kqtong.office.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.office.TrackActivity;
import com.dortalio.pojo.Track;

import java.util.ArrayList;

/*
 * 考勤标注ListView的Adapter，单独展示某个员工
 */
public class TrackOneListAdapter extends BaseAdapter {
	LayoutInflater infalter;
	ArrayList<Track> list;
	TrackActivity activity;

	public ArrayList<Track> getList() {
		return list;
	}

	public void setList(ArrayList<Track> list) {
		this.list = list;
	}

	public TrackOneListAdapter(TrackActivity activity, ArrayList<Track> list) {
		this.infalter = LayoutInflater.from(activity);
		this.list = list;
		this.activity = activity;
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
		// Row ids are just positions, so an entry's id changes when entries before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Track track = list.get(position);
		Holder h = null;
		if (v == null) {
			h = new Holder();
			v = infalter.inflate(R.layout.positio_track_listview_item, null);
			h.locationinfo = (TextView) v.findViewById(R.id.position_track_one_listview_locationinfo);
			h.time = (TextView) v.findViewById(R.id.position_track_one_listview_datetime);
			h.address = (TextView) v.findViewById(R.id.position_track_one_listview_address);
		} else {
			h = (Holder) v.getTag();
		}
		// Mode, status, stay and v are joined with single spaces into one line of text.
		h.locationinfo.setText(track.getMode() + " " + track.getStatus() + " " + track.getStay() + " " + track.getV());
		h.address.setText(track.getAddress());
		h.time.setText(track.getDocDate());

		// The tag is set on every call; for a newly inflated row this is what lets getTag return
		// its Holder when the row is recycled.
		v.setTag(h);
		return v;
	}

	class Holder {
		TextView locationinfo;
		TextView time;
		TextView address;
	}

}
