/*
 * Map overlay that shows a track as a red polyline through its items' screen positions, with
 * labels at both ends. draw projects every item in mGeoList to pixels and labels the highest index
 * as start (起点) in green text. It labels index 0 as end (终点) in white text, both on a red rounded
 * box, then joins consecutive points with drawAL. The pixel list is rebuilt from the current
 * projection on each draw, so the line follows pan and zoom.
 */
package com.dortalio.kqtong.position;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.dortalio.pojo.Track;

import java.util.ArrayList;
import java.util.List;

public class OverItemTForTrack extends ItemizedOverlay<OverlayItem> {
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	private Drawable marker;
	// 保存上下文， TODO 暂时未用到
	private Context mContext;
	ArrayList<Track> trackList;

	// TODO count暂未使用
	public OverItemTForTrack(Drawable marker, Context ctx, int count, ArrayList<Track> trackList) {
		// 调用父类的构造函数
		super(marker, null);
	}

	// 空实现
	public void updateOverlay() {

	}

	// 绘制起点、终点标签以及相邻点之间的连线
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		// 根据索引倒序绘制
		ArrayList<Point> l = new ArrayList<Point>();
		// Points are collected from the highest index down, so l.get(0) is the start item and the
		// segments run from start to end.
		for (int j = size() - 1; j >= 0; j--) {
			// 获得覆盖物实体，然后将这些覆盖物画到canvas上面
			OverlayItem overLayItem = getItem(j);

			Point point = projection.toPixels(overLayItem.getPoint(), null);
			l.add(point);

			// With a single item, j is both 0 and size()-1; the first test below wins, so that
			// item is labelled as the start.
			if (j == size() - 1 || j == 0) {
				// 绘图
				Paint paintText = new Paint();
				paintText.setTextSize(22);
				paintText.setAntiAlias(true);
				paintText.setSubpixelText(true);
				paintText.setAntiAlias(true);
				// The box width is fixed by the two-character label: 2 × 22 = 44, so w is 22 and
				// the box spans x-27 to x+22 and y to y+30.
				int textWidth = "起点".length() * 22;
				int w = (point.x + point.x + textWidth) / 2 - point.x;
				Paint paintBG = new Paint();
				paintBG.setColor(0xFFFF0000);

				RectF rectf = new RectF(point.x - w - 5, point.y, point.x + w, point.y + 30);
				// 绘制圆角矩形
				canvas.drawRoundRect(rectf, 15, 15, paintBG);
				if (j == size() - 1) {
					paintText.setColor(0xFF00ff00);
					canvas.drawText("起点", point.x - w, point.y + 23, paintText);
				} else {
					paintText.setColor(0xFFFFFFFF);
					canvas.drawText("终点", point.x - w, point.y + 23, paintText);
				}
			}
		}
		// 绘线
		Paint mLinePaint = new Paint();
		mLinePaint.setColor(Color.RED);
		mLinePaint.setStyle(Paint.Style.STROKE); // 设置非填充
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStrokeWidth(6); // 线宽
		Path path = new Path();
		// Each neighbouring pair becomes its own segment, so three points give two lines. With no
		// points the loop bound is -1 and no line is drawn.
		if (l.size() != 1) {
			for (int i = 0; i < l.size() - 1; i++) {
				drawAL(canvas, mLinePaint, l.get(i).x, l.get(i).y, l.get(i + 1).x, l.get(i + 1).y);
			}
			path.close();
		} else {
			// A single point has no neighbour, so a zero-length path at that point is drawn with
			// the line paint instead of a segment.
			path.moveTo(l.get(0).x, l.get(0).y);
			path.lineTo(l.get(0).x, l.get(0).y);
			canvas.drawPath(path, mLinePaint);
		}
	}

	// 创建覆盖物实体
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	// 返回mGeoList的长度
	public int size() {
		return mGeoList.size();
	}

	// 点击item，即覆盖物的事件，相当于对点的监听
	protected boolean onTap(int i) {
		return true;
	}

	// 处理点击事件，相当于对地图事件的监听
	public boolean onTap(GeoPoint p, MapView mapView) {
		return super.onTap(p, mapView);
	}

	/**
	 * Draws one straight segment between two pixel points with the given paint.
	 */
	public void drawAL(Canvas canvas, Paint mLinePaint, int sx, int sy, int ex, int ey) {
		canvas.drawLine(sx, sy, ex, ey, mLinePaint);
	}
}
