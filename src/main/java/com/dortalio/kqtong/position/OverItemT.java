/*
 * Map overlay that paints a red rounded label with a place name at each overlay item's screen
 * position. Items come from the public mGeoList through createItem and size. The names come from
 * pointList at the same index, so the two lists must stay aligned. Taps on items are taken without
 * further action, and map taps go to the base class.
 */
package com.dortalio.kqtong.position;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.dortalio.entity.Point;
import com.dortalio.kqtong.collecting.Distributing;

import java.util.ArrayList;
import java.util.List;

public class OverItemT extends ItemizedOverlay<OverlayItem> {
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	private Drawable marker;
	// 保存上下文， TODO 暂时未用到
	private Distributing mContext;
	ArrayList<Point> pointList;

	// TODO count暂未使用
	public OverItemT(Drawable marker, Distributing ctx, int count, ArrayList<Point> pointList) {
		// 调用父类的构造函数
		super(marker, null);
		// pointList is the only constructor argument kept; draw indexes it by item position, so it
		// needs at least size() entries.
		this.pointList = pointList;
	}

	// 空实现
	public void updateOverlay() {

	}

	// 在每个覆盖物位置绘制带名称的圆角标签
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The projection is read on every draw, so the labels follow the map as it pans and zooms.
		Projection projection = mapView.getProjection();
		// 根据索引倒序绘制
		for (int j = size() - 1; j >= 0; j--) {
			// 获得覆盖物实体，然后将这些覆盖物画到canvas上面
			OverlayItem overLayItem = getItem(j);

			android.graphics.Point point = projection.toPixels(overLayItem.getPoint(), null);

			// 绘图
			Paint paintText = new Paint();
			paintText.setColor(0xFFFFFFFF);
			paintText.setTextSize(22);
			paintText.setAntiAlias(true);
			paintText.setSubpixelText(true);
			paintText.setAntiAlias(true);
			// Width assumes 22 px per character, and w works out to half of it. Example: a
			// four-character name gives textWidth 88 and w 44, so the box spans x-49 to x+44 and y
			// to y+30, and the text starts at x-44 on baseline y+23.
			int textWidth = pointList.get(j).getName().length() * 22;
			int w = (point.x + point.x + textWidth) / 2 - point.x;
			Paint paintBG = new Paint();
			paintBG.setColor(0xFFFF0000);

			RectF rectf = new RectF(point.x - w - 5, point.y, point.x + w, point.y + 30);
			// 绘制圆角矩形
			canvas.drawRoundRect(rectf, 15, 15, paintBG);
			canvas.drawText(pointList.get(j).getName(), point.x - w, point.y + 23, paintText);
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
		// Returning true marks an item tap as handled, with nothing else done.
		return true;
	}

	// 处理点击事件，相当于对地图事件的监听
	public boolean onTap(GeoPoint p, MapView mapView) {
		return super.onTap(p, mapView);
	}

}
