package com.dortalio.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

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
