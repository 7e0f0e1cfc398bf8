// Stand-in for the Baidu map SDK's PolylineOptions (not served): a line overlay, not drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    public PolylineOptions width(int width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    /**
     * Dropped; the SDK draws this line.
     */
    public PolylineOptions points(List<LatLng> points) {
        return this;
    }
}
