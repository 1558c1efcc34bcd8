// Stand-in for the Baidu map SDK's MKShareUrlResult: a share-URL result (the stand-in search never produces one).
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
