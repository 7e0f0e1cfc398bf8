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
}
