// Stand-in for the Baidu map SDK's Overlay: the common type of everything a MapView's overlay list holds.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
