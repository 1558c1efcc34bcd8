package com.dortalio.kqtong.message.adapter;

import com.dortalio.kqtong.message.SeclectLinkmanSingleActivty;
import com.dortalio.pojo.Contracts;

import java.util.List;

/**
 * 单选联系人页面已选联系人（Gallery）的适配器，显示所选联系人的姓名
 */
public class SelectedSingleAdapter extends SelectedAdapter {

	public SelectedSingleAdapter(SeclectLinkmanSingleActivty activity, List<Contracts> list) {
		super(activity, list);
	}
}
