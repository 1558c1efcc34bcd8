/*
 * Shows one tracked position on a Baidu map, built from the LAT, LON, Name, Date and Address
 * intent extras. initData copies these into a Track, places a single marker and a red name label
 * at that point, and centres the map there. Tapping the marker opens a popup with the name and
 * address, and tapping the map elsewhere hides it.
 */
package com.dortalio.kqtong.office;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.map.TextItem;
import com.baidu.mapapi.map.TextOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForMap;
import com.dortalio.pojo.Track;
import com.dortalio.util.Parsent;

public class OneTrackActivity extends BaseActivityForMap {
	
	ProgressDialog dialog;
	Location location;
	Drawable marker ;
	Track track;
	GeoPoint point_from , point_to;
	MyOverlay mOverlay;
	TextView timeTextView,addrTextView;
	public TextView title;
	public View mPopView 		= null;
	int iZoom			= 0;
	private PopupOverlay pop 	= null;
	
	@Override
	public void findView() {
		setContentView(R.layout.map_onetrack);
		back		= (Button)findViewById(R.id.unvisit_top_back);
		title		= (TextView)findViewById(R.id.unvisit_top_title);
		
		title.setText("所在位置");
		
		mMapView 	= (MapView)findViewById(R.id.position_employee_bmapView);
		mPopView	= getLayoutInflater().inflate(R.layout.position_distributing_popview_track, null);
		
		timeTextView = (TextView)mPopView.findViewById(R.id.position_track_time);
		addrTextView = (TextView)mPopView.findViewById(R.id.position_track_address);
		pop = new PopupOverlay(mMapView,null);
		mMapView.getOverlays().clear();
		
		// The zoom of 18 is applied after the base map setup done by super.findView.
		super.findView();
		mMapController.setZoom(18);
	}
	
	public void refreshMap(Track t){
		int lat = Parsent.toE6(t.getlAT());
		int lon = Parsent.toE6(t.getlON());
		// The map is recentred only when both E6 coordinates are positive; a zero or negative
		// value keeps the current centre, though the map is still refreshed.
		if(lat > 0 && lon > 0){
			GeoPoint p = new GeoPoint(lat,lon);
			mMapController.setCenter(p);
		}
		mMapView.refresh();
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.unvisit_top_back:
			this.finish();
			break;
		}
	}
	
	@Override
	public void initData() {
		super.initData();
		track = new Track();
		String LON = getIntent().getStringExtra("LON");
		String LAT = getIntent().getStringExtra("LAT");
		String Name = getIntent().getStringExtra("Name");
		String Date = getIntent().getStringExtra("Date");
		String Address = getIntent().getStringExtra("Address");
		
		track.setDocDate(Date);
		track.setEmployeeName(Name);
		track.setlAT(LAT);
		track.setlON(LON);
		track.setAddress(Address);
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_gcoding2), mMapView);
		GeoPoint p = new GeoPoint(Parsent.toE6(LAT), Parsent.toE6(LON));
		OverlayItem item1 = new OverlayItem(p, Name, "");
		mOverlay.addItem(item1);
		// Clearing first leaves exactly the marker overlay and the text overlay on the map.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(mOverlay);
		
		TextOverlay textOverlay=new TextOverlay(mMapView);
		mMapView.getOverlays().add(textOverlay);
		textOverlay.addText(drawText(p, Name));
		
		refreshMap(track);
	}
	
	public TextItem drawText(GeoPoint pt,String str){
		TextItem item=new TextItem();
		item.pt=pt;
		item.text=str;
		// Label style is font size 30 with a red background and white text, each colour channel on
		// a 0 to 255 scale with full alpha.
		item.fontSize=30;
		Symbol symbol=new Symbol();
		Symbol.Color bc=symbol.new Color();
		bc.red=255;
		bc.blue=0;
		bc.green=0;
		bc.alpha=255;
		
		Symbol.Color fc=symbol.new Color();
		fc.alpha=255;
		fc.red=255;
		fc.green=255;
		fc.blue=255;
		item.align=0;
		item.fontColor=fc;
		item.bgColor=bc;
		return item;
	}
	
	//******************************************************* 图层
	public class MyOverlay extends ItemizedOverlay {
        public MyOverlay(Drawable defaultMarker, MapView mapView) {
            super(defaultMarker, mapView);
        }
        
        @Override
        public boolean onTap(int i){
        	OverlayItem item = getItem(i);
        	// The popup always shows the one track's name and address rather than the tapped
        	// item's own text, which matches because only one item is added.
        	timeTextView.setText(track.getEmployeeName());
        	addrTextView.setText(track.getAddress());
			// The popup is anchored at the marker's point with an offset of 20, and returning true
			// consumes the tap.
			pop.showPopup(mPopView,item.getPoint(),20);
			return true;
        }
        
        public boolean onTap(GeoPoint pt , MapView mMapView){
        	if (pop != null){
				pop.hidePop();
			}
        	// Returning false leaves the map tap unconsumed after the popup is hidden.
        	return false;
        }
	}
}
