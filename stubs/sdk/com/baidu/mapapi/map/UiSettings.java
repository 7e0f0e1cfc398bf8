// Stand-in for the Baidu map SDK's UiSettings (not served): the stand-in map draws no compass.
package com.baidu.mapapi.map;

public final class UiSettings {
    public void setCompassEnabled(boolean enabled) {
    }
}
