/*
 * Renders each Note as a feed row of name, content, time and a type label, picking the content and
 * time format by the note's doc type code. getView reuses rows through a Holder stored in the row
 * tag. It builds an "@" suffix from zsrName, then runs an if-else chain where "10", "03", "02",
 * "04", "06" and "05" each get their own text. Any other code, or a null one, is shown as "消息".
 */
package com.dortalio.kqtong.office.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.pojo.Note;
import com.dortalio.util.AllDate;

import java.util.ArrayList;

public class OABoxAdapter extends BaseAdapter {

	/**
	 * Used only to create the inflater in the constructor.
	 */
	BaseActivity activity;
	ArrayList<Note> noteList;
	LayoutInflater infalter;

	public OABoxAdapter(BaseActivity activity, ArrayList<Note> noteList) {
		this.noteList = noteList;
		this.activity = activity;
		infalter = LayoutInflater.from(activity);
	}

	public int getCount() {
		return noteList.size();
	}

	public Object getItem(int position) {
		return noteList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup viewGroup) {

		Note note = noteList.get(position);
		Holder holder;

		if (view == null) {
			holder = new Holder();
			view = infalter.inflate(R.layout.oa_box_list_item, null);
			holder.name = (TextView) view
					.findViewById(R.id.office_note_list_item_name);
			holder.content = (TextView) view
					.findViewById(R.id.office_note_list_item_content);
			holder.time = (TextView) view
					.findViewById(R.id.office_note_list_item_time);
			holder.type = (TextView) view
					.findViewById(R.id.office_note_list_item_type);
			holder.relativeLayout = (RelativeLayout) view
					.findViewById(R.id.office_note_list_item_RelativeLayout);
		} else {
			holder = (Holder) view.getTag();
		}
		holder.relativeLayout.setTag(position);
		String type = note.getDocType();
		String zsrName = note.getZsrName();
		// A Java null and the literal string "null" both count as absent and give an empty suffix.
		// Otherwise, for example, zsrName "X" turns the name into the employee followed by "@X".
		if (zsrName == null || zsrName.equals("null")) {
			zsrName = "";
		} else {
			zsrName = "@" + note.getZsrName();
		}
		// 根据类型，判断内容
		// 日报
		if (type != null && type.equals("10")) {
			// Only this branch shows docDate unchanged. Every other branch shows createdOn passed
			// through AllDate.formatDataByTimeStr.
			holder.name.setText(note.getEmployee() + zsrName);
			holder.content.setText(note.getInfo());
			holder.time.setText(note.getDocDate());
			holder.type.setText("日报");
		}
		// 审批
		else if (type != null && type.equals("03")) {
			holder.name.setText(note.getEmployee() + zsrName);
			// Joins type2, a yuan sign, the amount and info. For example, type2 "Taxi", money
			// "120" and info "airport" give "Taxi￥120 airport".
			holder.content.setText(note.getType2() + "￥" + note.getMoney() + " "
					+ note.getInfo());
			holder.time.setText(AllDate.formatDataByTimeStr(note
					.getCreatedOn()));
			holder.type.setText("审批");
			// 任务
		} else if (type != null && type.equals("02")) {
			holder.name.setText(note.getEmployee() + zsrName);
			// The due-date prefix is added only when docDate is neither null nor empty; otherwise
			// the content is info alone.
			if (note.getDocDate() != null && !note.getDocDate().equals("")) {
				holder.content.setText("应于" + note.getDocDate() + "完成  "
						+ note.getInfo());
			} else {

				holder.content.setText(note.getInfo());
			}
			holder.time.setText(AllDate.formatDataByTimeStr(note
					.getCreatedOn()));
			holder.type.setText("任务");
			// 请假
		} else if (type != null && type.equals("04")) {
			holder.name.setText(note.getEmployee() + zsrName);
			holder.content.setText(note.getType2() + " " + note.getDocDate()
					+ " " + note.getInfo());
			holder.time.setText(AllDate.formatDataByTimeStr(note
					.getCreatedOn()));
			holder.type.setText("请假");
			// 出差
		} else if (type != null && type.equals("06")) {
			holder.name.setText(note.getEmployee() + zsrName);
			holder.content.setText("开始于" + note.getDocDate() + " 结束于"
					+ note.getDocDate2() + note.getInfo());
			holder.time.setText(AllDate.formatDataByTimeStr(note
					.getCreatedOn()));
			holder.type.setText("出差申请");
			// 分享
		} else if (type != null && type.equals("05")) {
			// This branch and the default branch leave out the zsrName suffix computed above.
			holder.name.setText(note.getEmployee());
			holder.content.setText(note.getType2() + " " + note.getInfo());
			holder.time.setText(AllDate.formatDataByTimeStr(note
					.getCreatedOn()));
			holder.type.setText("分享");

		} else {
			// 消息
			holder.name.setText(note.getEmployee());
			holder.content.setText(note.getInfo());
			holder.time.setText(AllDate.formatDataByTimeStr(note
					.getCreatedOn()));
			holder.type.setText("消息");

		}
		// The holder is tagged again on every call. For a newly inflated row this is its only
		// setTag, and the reuse branch above depends on it.
		view.setTag(holder);
		return view;
	}

	class Holder {
		TextView name;
		TextView content;
		TextView time;
		TextView type;
		RelativeLayout relativeLayout;

	}

	public ArrayList<Note> getNoteList() {
		return noteList;
	}

	/**
	 * Replaces the list without notifying the view; the caller must request a redraw.
	 */
	public void setNoteList(ArrayList<Note> noteList) {
		this.noteList = noteList;
	}

}
