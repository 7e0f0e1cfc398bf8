// Stand-in for the Baidu map SDK's OverlayOptions (not served): what BaiduMap.addOverlay builds an
// overlay from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    Overlay newOverlay() {
        return new Overlay();
    }
}
