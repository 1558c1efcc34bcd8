// Stand-in for the Baidu map SDK's MyLocationOverlay: the device-position layer (only declared by the app).
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
}
