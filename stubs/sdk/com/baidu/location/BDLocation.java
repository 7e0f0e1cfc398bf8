// Stand-in for the Baidu location SDK's BDLocation (not served): a GPS fix.
package com.baidu.location;

public final class BDLocation {
    private static final float GPS_ACCURACY = 10;
    private final double latitude;
    private final double longitude;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The fix's accuracy in metres. */
    public float getRadius() {
        // Always 10; Baidu's fixes each report their own accuracy.
        return GPS_ACCURACY;
    }
}
