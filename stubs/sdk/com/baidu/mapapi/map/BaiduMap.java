// Stand-in for the Baidu map SDK's BaiduMap (a map renderer, not served). It keeps what it is given
// (overlays, map type and status, the marker listener) in public fields for the host to read, and
// shows an InfoWindow by adding its view into the MapView. The own-position dot and the compass are
// not drawn.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    public int mapType = MAP_TYPE_NORMAL;
    public MapStatus mapStatus = new MapStatus(new LatLng(0, 0), 12);
    public OnMarkerClickListener markerClickListener;
    final MapView mapView;
    private View infoWindowView;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * Stores the overlay undrawn; only a marker keeps a position, and other options' settings are
     * dropped.
     */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        overlays.clear();
        hideInfoWindow();
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // Jumps to the new status at once; the SDK's map animates the change.
        setMapStatus(update);
    }

    public UiSettings getUiSettings() {
        return new UiSettings();
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindowView = window.view;
        mapView.addView(infoWindowView);
    }

    public void hideInfoWindow() {
        if (infoWindowView != null) {
            mapView.removeView(infoWindowView);
            infoWindowView = null;
        }
    }

    public Projection getProjection() {
        return new Projection(this);
    }
}
