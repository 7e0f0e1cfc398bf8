// Stand-in for the Baidu map SDK's Projection (not served): places a point on the MapView with a
// Mercator projection around the map status's centre and zoom.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng point) {
        MapStatus status = map.mapStatus;
        double worldPixels = 256 * Math.pow(2, status.zoom);
        double x = (point.longitude - status.target.longitude) / 360 * worldPixels;
        double y = (mercator(status.target.latitude) - mercator(point.latitude)) / (2 * Math.PI) * worldPixels;
        return new Point(map.mapView.getWidth() / 2 + (int) x, map.mapView.getHeight() / 2 + (int) y);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
