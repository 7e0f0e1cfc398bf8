/*
 * Runs as a started service with no binding. Other code reaches it through the application field
 * it sets, and it reports back only by closing the application's loading bar. It keeps exactly one
 * GATT link in mBluetoothGatt, and callbacks for any other gatt object are ignored. Commands can
 * be written only after service discovery has filled app.msendcharacteristic.
 */
package com.example.sunstar.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.example.sunstar.MapApplication;

/**
 * Keeps the BLE link to the car's device. The main screen starts it; it puts itself in
 * app.mBluetoothLeService. scanLeDevice connects to the first device the LE scan finds, connect to
 * a device picked by its MAC; once the GATT services are found the first writable characteristic
 * is kept in app.msendcharacteristic, and setSendWithType writes LoadingView's car commands to it.
 */
public class BluetoothLeService extends Service {
	// An automatic scan that finds nothing stops after 10 seconds.
	private static final long SCAN_PERIOD = 10000;
	private MapApplication app;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	// Scan and GATT callbacks may come on binder threads; the loading bar is closed on the UI thread.
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		// getAdapter returns null on hardware without Bluetooth, and scanLeDevice and connect
		// check for that.
		app = MapApplication.getInstance();
		app.mBluetoothLeService = this;
		mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * true starts the scan, which connects to the first device found; false stops it. A scan that
	 * cannot start or ends with nothing found closes the "自动匹配蓝牙中" loading bar.
	 */
	public void scanLeDevice(boolean enable) {
		// Cancelling the pending timeout first keeps an earlier scan's timer from stopping this
		// scan early or closing the bar.
		mHandler.removeCallbacks(mStopScan);
		if (mBluetoothAdapter == null) {
			closeLoadingBar();
		} else if (enable && mBluetoothAdapter.startLeScan(mLeScanCallback)) {
			// Reached only when the scan actually started. If startLeScan returns false, control
			// falls to the stop branch, which also closes the bar.
			mHandler.postDelayed(mStopScan, SCAN_PERIOD);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			closeLoadingBar();
		}
	}

	/**
	 * The 10-second timeout goes through scanLeDevice(false), so it stops the scan and closes the
	 * bar just like a manual stop.
	 */
	private Runnable mStopScan = new Runnable() {
		@Override
		public void run() {
			scanLeDevice(false);
		}
	};

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// The first result of any kind is taken, with no name or service filter. Stopping the
			// scan here keeps later results from starting more connections.
			mHandler.removeCallbacks(mStopScan);
			mBluetoothAdapter.stopLeScan(this);
			connect(device.getAddress());
		}
	};

	/** Drops any link and connects to the device with this MAC; false without an adapter. */
	public boolean connect(String address) {
		// Dropping the old link first makes its late callbacks fail the identity check in
		// mGattCallback.
		disconnect();
		if (mBluetoothAdapter == null || address == null) {
			closeLoadingBar();
			return false;
		}
		Log.e("BluetoothLeService", "connect " + address);
		// autoConnect false asks for a direct connection now. The outcome arrives in
		// onConnectionStateChange; returning true means only that the attempt began.
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		return true;
	}

	/** Drops the link; a dropped link is not reconnected. */
	public void disconnect() {
		// Cleared first, so setSendWithType refuses to write while no link is up.
		app.msendcharacteristic = null;
		if (mBluetoothGatt != null) {
			BluetoothGatt gatt = mBluetoothGatt;
			// The field is nulled before disconnecting, so this gatt's disconnect callback is
			// ignored and no automatic reconnect follows.
			mBluetoothGatt = null;
			gatt.disconnect();
			gatt.close();
		}
	}

	/**
	 * Writes command cmdId (LoadingView: 1 lock .. 8 find car) to the device. Returns false when no
	 * link is up, and the caller sends it over GPRS (106) instead. The device's BLE protocol is not
	 * in the code, so the frame is the plainest one that carries the root key and the command: the
	 * ASCII text "<BLERootKey>,<cmdId>", e.g. "<32 hex digits>,1" to lock.
	 */
	public boolean setSendWithType(int cmdId) {
		BluetoothGattCharacteristic characteristic = app.msendcharacteristic;
		if (mBluetoothGatt == null || characteristic == null) {
			return false;
		}
		characteristic.setValue((app.BLERootKey + "," + cmdId).getBytes());
		// true means only that the write was queued; no write callback is handled here.
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}

	private void closeLoadingBar() {
		// app.clostGPSLoadingBar handles a dialog, so the call is posted to the main looper from
		// whatever thread called this method.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				app.clostGPSLoadingBar();
			}
		});
	}

	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Callbacks of a link that was dropped or replaced are ignored.
			if (gatt != mBluetoothGatt) {
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				app.msendcharacteristic = null;
				closeLoadingBar();
				// 断线重连
				if (app.getIsAutoBLEConnect()) {
					// gatt.connect() reuses the same gatt object, so mBluetoothGatt still matches
					// and the reconnect's callbacks are handled.
					gatt.connect();
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (gatt != mBluetoothGatt) {
				return;
			}
			// Walks the services in the order the stack reports them and keeps the first
			// characteristic that allows either kind of write. Later candidates are skipped by the
			// null check.
			for (BluetoothGattService service : gatt.getServices()) {
				for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
					if (app.msendcharacteristic == null && (characteristic.getProperties()
							& (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
						app.msendcharacteristic = characteristic;
					}
				}
			}
			// The bar closes even when no writable characteristic was found; setSendWithType then
			// returns false.
			closeLoadingBar();
		}
	};
}
