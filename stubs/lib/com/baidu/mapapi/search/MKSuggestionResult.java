// Stand-in for the Baidu map SDK's MKSuggestionResult: a suggestion search result (the stand-in search never produces one).
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
