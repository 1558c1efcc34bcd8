package com.dortalio.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 可拖动排序的 ListView。按住一行的拖动把手(布局属性 drag_handle_id 指定的子 View；未指定时整行)拖到
 * 另一行的位置松开，DropListener.drop(原位置, 新位置) 收到不含 header 的数据位置。
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener dropListener;
	private boolean dragEnabled = true;
	private int handleId;

	/** 正在拖动的行(含 header 的位置)，-1 表示没有拖动 */
	private int dragFrom = -1;
	private int dragTo = -1;
	private Bitmap dragBitmap;
	private int dragY;
	private int grabOffset;
	private final Paint paint = new Paint();

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAlpha(180);
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				String name = attrs.getAttributeName(i);
				if ("drag_handle_id".equals(name)) {
					handleId = attrs.getAttributeResourceValue(i, 0);
				} else if ("drag_enabled".equals(name)) {
					dragEnabled = attrs.getAttributeBooleanValue(i, true);
				}
			}
		}
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	public void setDragEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && dragEnabled && dropListener != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (isDataPosition(position)) {
				View item = getChildAt(position - getFirstVisiblePosition());
				if (item != null && onHandle(item, x, y)) {
					startDrag(item, position, y);
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom < 0)
			return super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragY = (int) ev.getY();
			int position = pointToPosition(getWidth() / 2, dragY);
			if (isDataPosition(position))
				dragTo = position;
			// 拖到上下边缘时滚动列表
			int edge = getHeight() / 6;
			if (dragY < edge)
				scrollListBy(-edge / 4);
			else if (dragY > getHeight() - edge)
				scrollListBy(edge / 4);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			int from = dragFrom - getHeaderViewsCount();
			int to = dragTo - getHeaderViewsCount();
			stopDrag();
			if (from != to)
				dropListener.drop(from, to);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null)
			canvas.drawBitmap(dragBitmap, 0, dragY - grabOffset, paint);
	}

	private boolean isDataPosition(int position) {
		return position != INVALID_POSITION && position >= getHeaderViewsCount()
				&& position < getCount() - getFooterViewsCount();
	}

	private boolean onHandle(View item, int x, int y) {
		if (handleId == 0)
			return true;
		View handle = item.findViewById(handleId);
		if (handle == null || handle.getVisibility() != View.VISIBLE)
			return false;
		Rect rect = new Rect();
		handle.getDrawingRect(rect);
		offsetDescendantRectToMyCoords(handle, rect);
		return rect.contains(x, y);
	}

	private void startDrag(View item, int position, int y) {
		if (item.getWidth() > 0 && item.getHeight() > 0) {
			dragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
			item.draw(new Canvas(dragBitmap));
		}
		grabOffset = y - item.getTop();
		dragY = y;
		dragFrom = position;
		dragTo = position;
		invalidate();
	}

	private void stopDrag() {
		dragFrom = -1;
		dragTo = -1;
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		invalidate();
	}
}
