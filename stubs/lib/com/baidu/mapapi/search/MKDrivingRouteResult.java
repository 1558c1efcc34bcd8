// Stand-in for the Baidu map SDK's MKDrivingRouteResult: a driving route result (the stand-in search never produces one).
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
