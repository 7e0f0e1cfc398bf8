// Stand-in for the Baidu location SDK's LocationClient (a GPS device, not served): start() delivers
// one fix on the main looper, read from system properties sunstar.gps.lat / sunstar.gps.lng (no fix
// when they are unset).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Ignored, so no scan span repeats fixes as Baidu's client does; each start() sends one.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        String lat = System.getProperty("sunstar.gps.lat");
        String lng = System.getProperty("sunstar.gps.lng");
        if (lat == null || lng == null) {
            return;
        }
        final BDLocation location = new BDLocation(Double.parseDouble(lat), Double.parseDouble(lng));
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        // Drops a fix not yet delivered; listeners stay registered.
        handler.removeCallbacksAndMessages(null);
    }
}
