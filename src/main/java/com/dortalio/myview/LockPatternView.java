package com.dortalio.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势图案控件：手指依次划过的点组成图案，松开时交给OnPatternListener
 */
public class LockPatternView extends View {

	/**
	 * 九宫格中的一个点，row、column取0到2
	 */
	public static class Cell {
		int row;
		int column;

		Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
		}

		@Override
		public int hashCode() {
			return row * 3 + column;
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		// 开始绘制
		void onPatternStart();

		// 手指松开，图案绘制完成
		void onPatternDetected(List<Cell> pattern);
	}

	private OnPatternListener listener;
	private List<Cell> pattern = new ArrayList<Cell>();
	private boolean[][] selected = new boolean[3][3];
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean isDrawing = false;
	private float touchX, touchY;
	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setStrokeWidth(3);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(8);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		selected = new boolean[3][3];
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	private float cellSize() {
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + cellSize() * (column + 0.5f);
	}

	private float centerY(int row) {
		return getPaddingTop() + cellSize() * (row + 0.5f);
	}

	// 触摸点落在某个点的圆内时返回该点，否则返回null
	private Cell hitCell(float x, float y) {
		float radius = cellSize() * 0.35f;
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				float dx = x - centerX(c);
				float dy = y - centerY(r);
				if (dx * dx + dy * dy <= radius * radius) {
					return new Cell(r, c);
				}
			}
		}
		return null;
	}

	private void addCell(Cell cell) {
		if (!pattern.isEmpty()) {
			// 跨过中间点时（如从0连到2），中间点一并选中
			Cell last = pattern.get(pattern.size() - 1);
			int dr = cell.row - last.row;
			int dc = cell.column - last.column;
			if (dr % 2 == 0 && dc % 2 == 0) {
				int mr = last.row + dr / 2;
				int mc = last.column + dc / 2;
				if (!selected[mr][mc]) {
					selected[mr][mc] = true;
					pattern.add(new Cell(mr, mc));
				}
			}
		}
		selected[cell.row][cell.column] = true;
		pattern.add(cell);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		Cell cell;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			isDrawing = true;
			if (listener != null) {
				listener.onPatternStart();
			}
			cell = hitCell(touchX, touchY);
			if (cell != null) {
				addCell(cell);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			cell = hitCell(touchX, touchY);
			if (cell != null && !selected[cell.row][cell.column]) {
				addCell(cell);
			}
			break;
		case MotionEvent.ACTION_UP:
			isDrawing = false;
			if (!pattern.isEmpty() && listener != null) {
				listener.onPatternDetected(new ArrayList<Cell>(pattern));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			isDrawing = false;
			clearPattern();
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x2e, 0x9b, 0xe8);
		float size = cellSize();
		// 已选中的点之间的连线
		linePaint.setColor(color);
		for (int i = 1; i < pattern.size(); i++) {
			Cell a = pattern.get(i - 1);
			Cell b = pattern.get(i);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), linePaint);
		}
		if (isDrawing && !pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, linePaint);
		}
		// 九个点：未选中为灰色圆圈，选中为实心
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				if (selected[r][c]) {
					circlePaint.setStyle(Paint.Style.FILL);
					circlePaint.setColor(color);
					canvas.drawCircle(centerX(c), centerY(r), size * 0.12f, circlePaint);
					circlePaint.setStyle(Paint.Style.STROKE);
				} else {
					circlePaint.setStyle(Paint.Style.STROKE);
					circlePaint.setColor(Color.GRAY);
				}
				canvas.drawCircle(centerX(c), centerY(r), size * 0.3f, circlePaint);
			}
		}
	}
}
