// Stand-in for the Baidu map SDK's sample PoiOverlay (not served): the app only subclasses it and
// gives it no places, so it shows none; a tap on one of its markers goes to onPoiClick.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay extends OverlayManager {
    public PoiOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A foreign marker reaches onPoiClick as -1; the SDK sample returns false.
        return onPoiClick(overlays.indexOf(marker));
    }

    @Override
    List<OverlayOptions> getOverlayOptions() {
        return new ArrayList<OverlayOptions>();
    }
}
