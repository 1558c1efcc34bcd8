// Stand-in for the Baidu map SDK's MKTransitRouteResult: a transit route result (the stand-in search never produces one).
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
