/*
 * Exercises the Bluetooth LE settings screen with Robolectric's Bluetooth shadows playing the
 * car's device. Each test enables the default adapter first, creates BluetoothLeService where a
 * link is needed, and calls deviceAnswers to complete the GATT connection the app opened. Once
 * connected, the write characteristic is kept on the application object and the door view's lock
 * command is written over it; without a link the lock still completes through the usual command
 * path.
 */
package com.example.sunstar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sunstar.bluetooth.BluetoothLeService;
import com.example.sunstar.tool.copy.EncryptUtil;

import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The BLE tests use the sub-user's car 868120145233004, as the car control tests do. */
public class PageBLESettingActivityTest extends DeviceTest {
    /**
     * The car whose key the lock bytes are built from; the tests make it the main screen's current
     * car too.
     */
    static final String IMEI = "868120145233004";
    /**
     * Address of the device the scans report and the tests connect.
     */
    static final String MAC = "00:11:22:33:44:55";
    BluetoothAdapter adapter;

    /**
     * Runs before each test so scans and connections find the adapter enabled.
     */
    @Before
    public void bluetoothOn() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    static PageBLESettingActivity openSettings() {
        return Robolectric.buildActivity(PageBLESettingActivity.class, new Intent().putExtra("imei", IMEI)).setup().get();
    }

    /** Plays the car's device: answers the app's newest GATT connection with a writable characteristic. */
    static BluetoothGatt deviceAnswers(BluetoothDevice device) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // Each connect attempt adds a GATT to the device, and the app's current attempt is the
        // last one.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // The assertions check the kept characteristic by its write property, so the UUIDs can be
        // random.
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        // Reporting the connection and idling the main looper lets the app's callbacks run before
        // the caller asserts.
        shadowOf(gatt).notifyConnection(device.getAddress());
        shadowOf(Looper.getMainLooper()).idle();
        return gatt;
    }

    /** The door view of the main screen's current car, whose lock goes through LoadingView. */
    static ActivityController<PageCarDoorViewActivity> openDoorView(TabMainPageActivity main) {
        main.findViewById(R.id.page3_button1).performClick();
        ActivityController<PageCarDoorViewActivity> controller =
                Robolectric.buildActivity(PageCarDoorViewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Setup does not report window focus, so it is given by hand before the screen is used.
        controller.windowFocusChanged(true);
        return controller;
    }

    @Test
    public void autoScanConnectsTheFirstDeviceAndLockGoesOverBle() throws Exception {
        TabMainPageActivity main = PageCarDoorViewActivityTest.mainScreenWithCar4();
        Robolectric.buildService(BluetoothLeService.class, shadowOf(main).getNextStartedService()).create();
        MapApplication app = MapApplication.getInstance();
        PageBLESettingActivity page = openSettings();

        // Ticking auto scan saves the flag and starts a scan behind a progress dialog.
        page.checkBox1.performClick();
        assertTrue(app.getIsAutoBLEScan());
        // The root key must never appear in the log output.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(app.BLERootKey)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        // The app's registered scan callback receives the device as if the radio found it; auto
        // scan connects this first one.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
        BluetoothGatt gatt = deviceAnswers(device);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The characteristic kept for sending is the write one, not the notify one.
        assertEquals(BluetoothGattCharacteristic.PROPERTY_WRITE, app.msendcharacteristic.getProperties());

        ActivityController<PageCarDoorViewActivity> door = openDoorView(main);
        door.get().findViewById(R.id.buttonstart).performClick();
        // The written bytes are the encrypted IMEI followed by ",1", the lock code.
        assertArrayEquals((EncryptUtil.encryptBLE(IMEI) + ",1").getBytes(), shadowOf(gatt).getLatestWrittenBytes());
        assertEquals("锁车指令下发中", ((TextView) door.get().findViewById(R.id.texttip)).getText().toString());
        door.destroy();

        // 断线重连 on: a lost link comes back by itself
        page.checkBox2.performClick();
        // With reconnect ticked, a dropped link still leaves the service able to send with type 2.
        shadowOf(gatt).notifyDisconnection(MAC);
        assertTrue(app.mBluetoothLeService.setSendWithType(2));
        // unticking auto scan drops the link
        page.checkBox1.performClick();
        // Once auto scan is off the link is dropped, so sending with type 1 fails.
        assertFalse(app.mBluetoothLeService.setSendWithType(1));
    }

    @Test
    public void withoutLinkTheLockGoesAs106() throws Exception {
        TabMainPageActivity main = PageCarDoorViewActivityTest.mainScreenWithCar4();
        Robolectric.buildService(BluetoothLeService.class, shadowOf(main).getNextStartedService()).create();
        // Auto scan is on but no device ever answers, so no write characteristic exists.
        openSettings().checkBox1.performClick();

        ActivityController<PageCarDoorViewActivity> door = openDoorView(main);
        door.get().findViewById(R.id.buttonstart).performClick();
        TextView tip = (TextView) door.get().findViewById(R.id.texttip);
        // The tip reaching the success text shows the lock went through without Bluetooth.
        waitFor(() -> tip.getText().toString().equals("锁车指令执行成功"));
        door.destroy();
    }

    @Test
    public void searchListReturnsThePickedDeviceAndSettingsConnectIt() {
        // The service only needs to exist for the picked device to be connected; no car intent is
        // needed.
        Robolectric.buildService(BluetoothLeService.class).create();
        PageBLESettingActivity page = openSettings();
        page.button1_page5.performClick();
        Intent search = shadowOf(page).getNextStartedActivity();
        BLESearchActivity list = Robolectric.buildActivity(BLESearchActivity.class, search).setup().get();

        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("SUNSTAR");
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        // Three scan results from two devices; the repeat of MAC must not add a row, so the list
        // shows two.
        scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:66"), -70, new byte[0]);
        scan.onLeScan(device, -60, new byte[0]);
        scan.onLeScan(device, -61, new byte[0]);
        ListView listView = (ListView) list.findViewById(R.id.timeline_list);
        ListAdapter rows = ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        assertEquals(2, rows.getCount());

        // Row 1 is the SUNSTAR device, the second one found; clicking it returns its name and
        // address to the settings screen.
        rows.getView(1, null, listView).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent picked = shadowOf(list).getResultIntent();
        assertEquals("SUNSTAR", picked.getStringExtra("name"));

        // Handing the picked result back starts a connection behind a progress dialog, which
        // closes once the device answers.
        shadowOf(page).receiveResult(search, Activity.RESULT_OK, picked);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        deviceAnswers(device);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(MapApplication.getInstance().msendcharacteristic);
    }

    @Test
    public void devicePickedBeforeTheServiceRunsIsNotConnected() {
        // No BluetoothLeService is created here, so the picked device cannot be connected: a
        // failure toast appears and no dialog is ever shown.
        PageBLESettingActivity page = openSettings();
        page.button1_page5.performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("name", "SUNSTAR").putExtra("mac", MAC));
        assertEquals("蓝牙连接失败", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
