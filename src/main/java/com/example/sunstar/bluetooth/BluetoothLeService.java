package com.example.sunstar.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the BLE link to the car's device.
 */
public class BluetoothLeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sends car command cmdId (LoadingView's ids 1-8) over the BLE link. Nothing is sent yet, so it
     * returns false and LoadingView sends the command as request 106.
     */
    public boolean setSendWithType(int cmdId) {
        return false;
    }
}
