// Stand-in for the Baidu map SDK's PopupClickListener: clicks on a PopupOverlay's pop-up.
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
