package com.example.sunstar;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.sunstar.bluetooth.DeviceListAdapter;
import com.example.sunstar.bluetooth.PullRefreshListView;
import com.example.sunstar.bluetooth.PullToRefreshFrameLayout;

/**
 * Lists nearby BLE devices. A pull-to-refresh reruns the scan, and each scan stops after
 * SCAN_PERIOD.
 */
public class BLESearchActivity extends Activity {
	private BluetoothAdapter mBluetoothAdapter;
	private static final int REQUEST_ENABLE_BT = 60;
	// Stops scanning after 30 seconds.
	private static final long SCAN_PERIOD = 30000;
	private static final String MAC = "02:00:00:00:00:01";

	private Handler mHandler;

	private DeviceListAdapter mAdapter;
	private PullRefreshListView mListView;
	private PullToRefreshFrameLayout mRefreshLayout;
	private boolean mScanning;

	private ImageButton button_back_page_alarm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_blesearch);
		mHandler = new Handler();
		mRefreshLayout = (PullToRefreshFrameLayout) findViewById(R.id.pulllayout);
		button_back_page_alarm = (ImageButton) findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		// Initializes a Bluetooth adapter through BluetoothManager.
		mListView = mRefreshLayout.getPullToRefreshListView();
		mAdapter = new DeviceListAdapter(this);
		mListView.setAdapter(mAdapter);
		// Runs before the first scan so mBluetoothAdapter is set. If it finishes the activity,
		// scanLeDevice still sees the null adapter and returns.
		testbluetooth();
		mListView
				.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						searchDevice();
					}
				});

		searchDevice();
	}

	private void testbluetooth() {
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "蓝牙不支持", Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else if (!mBluetoothAdapter.isEnabled() && !mBluetoothAdapter.isEnabled()) {
			// Ensures Bluetooth is enabled on the device. If Bluetooth is
			// not currently enabled, fire an intent to display a dialog
			// asking the user to grant permission to enable it.
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}

	}

	private void searchDevice() {

		scanLeDevice(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the scan when the activity leaves the foreground instead of waiting for the
		// timeout.
		scanLeDevice(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdapter.clear();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a granted enable request is handled: the scan that ran while Bluetooth was off
		// starts again.
		if (requestCode == REQUEST_ENABLE_BT
				&& resultCode == Activity.RESULT_OK) {
			Log.e("onActivityResult", "蓝牙已经开启");
			searchDevice();
		}
	}

	/**
	 * Pass true to start a scan with a timed stop, or false to stop at once. Does nothing without
	 * an adapter.
	 */
	private void scanLeDevice(final boolean enable) {
		// Bluetooth is not supported on this device.
		if (mBluetoothAdapter == null) {
			return;
		}
		if (enable) {
			// Stops scanning after a pre-defined scan period, counted from this scan: an earlier
			// scan's stop is dropped. A refresh that found nothing ends there too.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					mListView.onRefreshComplete(false);
				}
			}, SCAN_PERIOD);

			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}

	}

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Scan results arrive off the main thread, so list and view updates are posted to the
			// UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.addDevice(device);
					mAdapter.notifyDataSetChanged();
					// Any device found ends the pull-to-refresh indicator.
					mListView.onRefreshComplete(true);
					mRefreshLayout.showState(0);
				}
			});
		}
	};

	public class ButtomOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {

			Log.e("ButtomOnClickListener", "id:" + String.valueOf(v.getId()));
			switch (v.getId()) {

			case R.id.button_back_page_alarm:
				// Result code 1 tells the caller that the back button closed this page.
				setResult(1);
				finish();
				break;
			default:
				break;
			}
		}
	}

	private Handler LeScanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // 处理Message

			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				String name = b.getString("name");
				String macstr = b.getString("mac");
				Log.e("LeScanHandler", name + " " + macstr);
				break;

			}
		}
	};

}
