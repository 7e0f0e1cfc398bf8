/*
 * Holds the found devices in a list, in the order each was first seen, and positions, ids and rows
 * all follow that list. The activity passed in is the one closed on a click, so it must be the
 * search screen itself.
 */
package com.example.sunstar.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.sunstar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows (device_list_item) of the devices the BLE search finds. A row click hands its device to
 * PageBLESettingActivity: the search screen returns RESULT_OK with "name" and "mac" and closes.
 */
public class DeviceListAdapter extends BaseAdapter {
	private Activity mContext;
	private List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

	public DeviceListAdapter(Activity context) {
		mContext = context;
	}

	/** The scan reports a device again and again; it is listed once (devices equal by address). */
	public void addDevice(BluetoothDevice device) {
		// contains walks the list, so each repeated report costs a scan over the devices found so
		// far.
		if (!mDevices.contains(device)) {
			mDevices.add(device);
		}
	}

	/**
	 * Neither clear nor addDevice notifies the view; the list redraws only after
	 * notifyDataSetChanged.
	 */
	public void clear() {
		mDevices.clear();
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public BluetoothDevice getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.device_list_item, null);
		}
		final BluetoothDevice device = getItem(position);
		((TextView) convertView.findViewById(R.id.name)).setText(device.getName() == null ? "未知设备" : device.getName());
		((TextView) convertView.findViewById(R.id.mac)).setText(device.getAddress());
		// The listener is set on every bind because a recycled row may have shown another device;
		// the captured device is the one at this position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The row shows "未知设备" for a nameless device, but this extra is then null.
				intent.putExtra("name", device.getName());
				intent.putExtra("mac", device.getAddress());
				mContext.setResult(Activity.RESULT_OK, intent);
				mContext.finish();
			}
		});
		return convertView;
	}
}
