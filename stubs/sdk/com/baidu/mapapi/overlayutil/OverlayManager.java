// Stand-in for the Baidu map SDK's sample OverlayManager (not served): puts a group of overlays
// on a BaiduMap and takes them off again.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
    final BaiduMap baiduMap;
    final List<Overlay> overlays = new ArrayList<Overlay>();

    public OverlayManager(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    abstract List<OverlayOptions> getOverlayOptions();

    public final void addToMap() {
        removeFromMap();
        for (OverlayOptions options : getOverlayOptions()) {
            overlays.add(baiduMap.addOverlay(options));
        }
    }

    public final void removeFromMap() {
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
    }

    /** Centres the map on the group's markers. */
    public void zoomToSpan() {
        double latitude = 0, longitude = 0;
        int markers = 0;
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                latitude += ((Marker) overlay).position.latitude;
                longitude += ((Marker) overlay).position.longitude;
                markers++;
            }
        }
        // Only the centre moves, to the markers' mean: markers at 22,114 and 24,116 give 23,115.
        // The SDK's zoomToSpan also zooms so that every marker fits. With no markers here, the map
        // stays as it is.
        if (markers > 0) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(latitude / markers, longitude / markers)));
        }
    }

    /** A route's line through its steps, with a start and an end marker. */
    static List<OverlayOptions> routeOptions(RouteLine<? extends RouteStep> route, BitmapDescriptor start,
            BitmapDescriptor end) {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (route != null) {
            List<LatLng> points = new ArrayList<LatLng>();
            for (RouteStep step : route.getAllStep()) {
                points.add(step.getEntrace().getLocation());
            }
            LatLng last = route.getAllStep().get(route.getAllStep().size() - 1).getExit().getLocation();
            points.add(last);
            options.add(new PolylineOptions().points(points));
            options.add(new MarkerOptions().position(points.get(0)).icon(start));
            options.add(new MarkerOptions().position(last).icon(end));
        }
        return options;
    }
}
