// Part of the Baidu map SDK stand-ins: what the driving and walking route overlays share, a route on
// the map; null start/end icons mean the default ones.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.List;

public abstract class RouteOverlay<L extends RouteLine<?>> extends OverlayManager {
    private L route;

    RouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(L route) {
        this.route = route;
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    List<OverlayOptions> getOverlayOptions() {
        return routeOptions(route, getStartMarker(), getTerminalMarker());
    }
}
