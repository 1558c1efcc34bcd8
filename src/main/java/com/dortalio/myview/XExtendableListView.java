package com.dortalio.myview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

/**
 * 可下拉刷新、上拉加载更多的 ExpandableListView
 */
public class XExtendableListView extends ExpandableListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final PullSupport pull;

	public XExtendableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pull = new PullSupport(this, new PullSupport.Target() {
			@Override
			public void refresh() {
				if (listener != null)
					listener.onRefresh();
			}

			@Override
			public void loadMore() {
				if (listener != null)
					listener.onLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		pull.addFooter();
		super.setAdapter(adapter);
	}

	/** 普通列表（如单选联系人页）：每行显示为一个没有子项的分组 */
	@Override
	public void setAdapter(final ListAdapter rows) {
		final BaseExpandableListAdapter groups = new BaseExpandableListAdapter() {
			public int getGroupCount() {
				return rows.getCount();
			}

			public int getChildrenCount(int groupPosition) {
				return 0;
			}

			public Object getGroup(int groupPosition) {
				return rows.getItem(groupPosition);
			}

			public Object getChild(int groupPosition, int childPosition) {
				return null;
			}

			public long getGroupId(int groupPosition) {
				return rows.getItemId(groupPosition);
			}

			public long getChildId(int groupPosition, int childPosition) {
				return 0;
			}

			public boolean hasStableIds() {
				return rows.hasStableIds();
			}

			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				return rows.getView(groupPosition, convertView, parent);
			}

			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				return null;
			}

			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return false;
			}
		};
		rows.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				groups.notifyDataSetChanged();
			}
		});
		setAdapter(groups);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pull.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		pull.setPullLoadEnable(enable);
	}

	public void stopLoadMore() {
		pull.stopLoadMore();
	}

	/** 数据已更新：结束刷新或加载，更新时间 */
	public void onUpDate() {
		pull.stop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		pull.touch(ev);
		return super.onTouchEvent(ev);
	}
}
