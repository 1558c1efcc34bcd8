// Stand-in for the Baidu map SDK's MKBusLineResult: a bus line search result (the stand-in search never produces one).
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
