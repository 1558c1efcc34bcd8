/*
 * Binds Note records to rows showing the employee, content, creation time and status, reusing
 * views through a Holder stored as the row tag. The three status colors are parsed once in the
 * constructor. getView picks one of them from the note's status code on every bind.
 */
package com.dortalio.kqtong.office.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.pojo.Note;

import java.util.ArrayList;

public class NoteListAdapter extends BaseAdapter {

	/**
	 * Read on each getCount and getView call, so changes made to this list show up after
	 * notifyDataSetChanged.
	 */
	ArrayList<Note> noteList;
	BaseActivity activity;
	LayoutInflater infalter;
	String type;
	int colorD;
	int colorR;
	int colorG;
	
	public NoteListAdapter(BaseActivity activity,ArrayList<Note> noteList,String type) {
		this.noteList = noteList;
		this.activity = activity;
		this.type = type;
		infalter = LayoutInflater.from(activity);
		colorD = Color.parseColor(activity.getString(R.color.black5));
		colorR = Color.parseColor(activity.getString(R.color.red));
		colorG = Color.parseColor(activity.getString(R.color.cf1));
	}

	@Override
	public int getCount() {
		return noteList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return noteList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Note note = noteList.get(position);
		Holder holder;
		
		if(view == null){
			holder = new Holder();
			
			view = infalter.inflate(R.layout.office_note_list_item,null);
			holder.name = (TextView)view.findViewById(R.id.office_note_list_item_name);
			holder.content =(TextView)view.findViewById(R.id.office_note_list_item_content);
			holder.time = (TextView)view.findViewById(R.id.office_note_list_item_time);
			holder.status = (TextView)view.findViewById(R.id.office_note_list_item_status);
			holder.relativeLayout = (RelativeLayout)view.findViewById(R.id.office_note_list_item_RelativeLayout);
			
		}else{
			holder = (Holder)view.getTag();
		}
		
		// The row layout's tag is reset to the position of the note it now shows.
		holder.relativeLayout.setTag(position);
		holder.name.setText(note.getEmployee());
		holder.content.setText(note.getInfo());
		holder.time.setText(note.getCreatedOn());
		
		// Code "02" uses colorG, "03" uses colorR, and null or any other code uses colorD; for
		// example, a note with status code "01" is drawn in colorD.
		if(note.getStatusCode() != null && note.getStatusCode().equals("02"))
			holder.status.setTextColor(colorG);
		else if(note.getStatusCode() != null && note.getStatusCode().equals("03"))
			holder.status.setTextColor(colorR);
		else
			holder.status.setTextColor(colorD);

		holder.status.setText(note.getStatus());
		
		view.setTag(holder);
		
		return view;
	}
	
	class Holder{
		TextView name;
		TextView content,time,status;
		RelativeLayout relativeLayout;
	}

	public ArrayList<Note> getNoteList() {
		return noteList;
	}

	/**
	 * Swaps the backing list reference. WorkOutListActivity passes its own noteList here and then
	 * calls notifyDataSetChanged.
	 */
	public void setNoteList(ArrayList<Note> noteList) {
		this.noteList = noteList;
	}
}
