// Stand-in for the Baidu location SDK's LocationClientOption (not served): the stand-in's fix
// comes in bd09ll whatever is set.
package com.baidu.location;

public final class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    /**
     * Ignored; no periodic fixes follow.
     */
    public void setScanSpan(int span) {
    }

    public void setOpenGps(boolean openGps) {
    }
}
