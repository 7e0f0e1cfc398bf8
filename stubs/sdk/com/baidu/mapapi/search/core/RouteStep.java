// Stand-in for the Baidu map SDK's RouteStep (a route web service, not served): one straight step
// from its entrance to its exit.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class RouteStep {
    private final RouteNode entrance;
    private final RouteNode exit;
    final int distance;

    protected RouteStep(LatLng from, LatLng to) {
        entrance = new RouteNode(from);
        exit = new RouteNode(to);
        distance = (int) Math.round(DistanceUtil.getDistance(from, to));
    }

    /**
     * Made from the length alone; the SDK's text comes from its route service.
     */
    public String getInstructions() {
        return "直行" + distance + "米到达终点";
    }

    public RouteNode getEntrace() {
        return entrance;
    }

    public RouteNode getExit() {
        return exit;
    }
}
