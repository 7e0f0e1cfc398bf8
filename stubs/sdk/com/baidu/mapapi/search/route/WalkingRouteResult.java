// Stand-in for the Baidu map SDK's WalkingRouteResult (not served): the routes found.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class WalkingRouteResult extends SearchResult {
    private final List<WalkingRouteLine> lines;

    WalkingRouteResult(WalkingRouteLine line) {
        lines = Collections.singletonList(line);
    }

    public List<WalkingRouteLine> getRouteLines() {
        return lines;
    }
}
