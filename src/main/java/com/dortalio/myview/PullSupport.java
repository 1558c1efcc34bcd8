package com.dortalio.myview;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.util.AllDate;

/**
 * XListView 与 XExtendableListView 共用的下拉刷新头和上拉加载尾。
 * 在第一行下拉超过头部高度后松开即刷新；在最后一行上拉超过 PULL_LOAD 像素后松开或点击尾部即加载更多。
 */
class PullSupport {

	interface Target {
		void refresh();

		void loadMore();
	}

	private static final float OFFSET_RADIO = 1.8f;
	private static final int PULL_LOAD = 50;

	private final ListView list;
	private final Target target;
	private final View header;
	private final ImageView headerArrow;
	private final ProgressBar headerProgress;
	private final TextView headerHint;
	private final TextView headerTime;
	private final int headerHeight;
	private final View footer;
	private final View footerContent;
	private final ProgressBar footerProgress;
	private final TextView footerHint;

	private boolean pullRefresh = true;
	private boolean pullLoad = false;
	private boolean refreshing;
	private boolean loading;
	private boolean footerAdded;
	private float lastY = -1;
	private int footerPull;

	PullSupport(ListView list, Target target) {
		this.list = list;
		this.target = target;
		LayoutInflater inflater = LayoutInflater.from(list.getContext());
		header = inflater.inflate(R.layout.xlistview_header, list, false);
		headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerHeight = header.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		setHeaderHeight(0);
		list.addHeaderView(header, null, false);

		footer = inflater.inflate(R.layout.xlistview_footer, list, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerContent.setVisibility(View.GONE);
	}

	/** 尾部放在所有其他 footer 之后，由列表在 setAdapter 前调用 */
	void addFooter() {
		if (!footerAdded) {
			footerAdded = true;
			list.addFooterView(footer, null, false);
		}
	}

	void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		if (!enable && !refreshing)
			setHeaderHeight(0);
	}

	void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable)
			stopLoadMore();
	}

	/** 结束刷新和加载，并记下更新时间 */
	void stop() {
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
		headerArrow.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.INVISIBLE);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		headerTime.setText(list.getContext().getString(R.string.xlistview_header_last_time)
				+ AllDate.get24DateTime());
		stopLoadMore();
	}

	void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	void touch(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1)
				lastY = ev.getRawY();
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int shown = header.getLayoutParams().height;
			if (pullRefresh && !refreshing && list.getFirstVisiblePosition() == 0 && (shown > 0 || dy > 0)) {
				setHeaderHeight((int) (shown + dy / OFFSET_RADIO));
				boolean ready = header.getLayoutParams().height > headerHeight;
				headerHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				headerArrow.setRotation(ready ? 180 : 0);
			} else if (pullLoad && !loading && list.getLastVisiblePosition() == list.getCount() - 1
					&& (footerPull > 0 || dy < 0)) {
				footerPull = Math.max(0, (int) (footerPull - dy / OFFSET_RADIO));
				footerContent.setPadding(footerContent.getPaddingLeft(), footerContent.getPaddingTop(),
						footerContent.getPaddingRight(), footerPull);
				footerHint.setText(footerPull > PULL_LOAD ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		default:
			lastY = -1;
			if (!refreshing && header.getLayoutParams().height > 0) {
				if (pullRefresh && header.getLayoutParams().height > headerHeight)
					startRefresh();
				else
					setHeaderHeight(0);
			}
			if (footerPull > 0) {
				boolean ready = footerPull > PULL_LOAD;
				footerPull = 0;
				footerContent.setPadding(footerContent.getPaddingLeft(), footerContent.getPaddingTop(),
						footerContent.getPaddingRight(), 0);
				if (ready)
					startLoadMore();
				else
					footerHint.setText(R.string.xlistview_footer_hint_normal);
			}
			break;
		}
	}

	private void startRefresh() {
		refreshing = true;
		setHeaderHeight(headerHeight);
		headerArrow.setRotation(0);
		headerArrow.setVisibility(View.INVISIBLE);
		headerProgress.setVisibility(View.VISIBLE);
		headerHint.setText(R.string.xlistview_header_hint_loading);
		target.refresh();
	}

	private void startLoadMore() {
		if (!pullLoad || loading)
			return;
		loading = true;
		footerHint.setVisibility(View.GONE);
		footerProgress.setVisibility(View.VISIBLE);
		target.loadMore();
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = Math.max(0, height);
		header.setLayoutParams(header.getLayoutParams());
	}
}
