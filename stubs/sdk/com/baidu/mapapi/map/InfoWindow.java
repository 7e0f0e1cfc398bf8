// Stand-in for the Baidu map SDK's InfoWindow (not served): a view that BaiduMap.showInfoWindow
// adds into the MapView; its place on the map is not drawn. Like the SDK's, it refuses a null view
// or position.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    final View view;

    public InfoWindow(View view, LatLng position, int yOffset) {
        if (view == null || position == null) {
            throw new IllegalArgumentException("view and position can not be null");
        }
        this.view = view;
    }
}
