/*
 * Overlay for a single track that adds behavior to the base class only for map taps. When it was
 * built with a OneTrackActivity, any map tap first hides that activity's mPopView, and then the
 * base class handles the tap. Items come from the public mGeoList via createItem and size, and
 * draw paints nothing of its own.
 */
package com.dortalio.kqtong.position;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dortalio.kqtong.office.OneTrackActivity;
import com.dortalio.pojo.Track;

import java.util.ArrayList;
import java.util.List;

public class OverItemTForOneTrack extends ItemizedOverlay<OverlayItem> {
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	private Drawable marker;
	// 保存上下文
	private Context mContext;
	Track track;
	OneTrackActivity activity;

	public OverItemTForOneTrack(Drawable marker, Context ctx, int count, Track track) {

		// 调用父类的构造函数
		super(marker, null);
		// Any other context type leaves activity null, and onTap then skips hiding the popup.
		if (ctx instanceof OneTrackActivity) {
			activity = (OneTrackActivity) ctx;
		}

	}

	// 空实现
	public void updateOverlay() {

	}

	// 不做额外绘制
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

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
		// The checks cover both a context that was not a OneTrackActivity and a popup view that
		// does not exist yet.
		if (activity != null && activity.mPopView != null) {
			activity.mPopView.setVisibility(View.GONE);
		}
		return super.onTap(p, mapView);
	}

	/**
	 * Draws one straight segment between two pixel points with the given paint.
	 */
	public void drawAL(Canvas canvas, Paint mLinePaint, int sx, int sy, int ex, int ey) {
		canvas.drawLine(sx, sy, ex, ey, mLinePaint);
	}
}
