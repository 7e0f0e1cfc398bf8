// Stand-in for the Baidu map SDK's TransitRouteResult (not served): the stand-in plans no transit
// routes, so none is ever delivered.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
