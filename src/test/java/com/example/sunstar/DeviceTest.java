/*
 * Saves AppServer's data as JSON text before each test and rebuilds it afterwards, so a test that
 * changes settings or commands does not affect the next. It also gives the device screens' tests
 * shared helpers for settings, intent extras and dialog messages.
 */
package com.example.sunstar;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import appserver.AppServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

/** Base of the device screens' tests: puts back the stand-in's data that a test changes. */
public abstract class DeviceTest extends AppTest {
    private String saved;

    @Before
    public void saveData() {
        // Keeps a text copy, so later changes to AppServer.data cannot reach it.
        saved = AppServer.data.toString();
    }

    @After
    public void restoreData() throws JSONException {
        // A fresh object is parsed from the text, so the next test starts from the data as it was
        // saved.
        AppServer.data = new JSONObject(saved);
    }

    /** The device's settings as the stand-in stores them. */
    static JSONObject settings(String imei) throws JSONException {
        // Throws JSONException if the device has no settings entry.
        return AppServer.data.getJSONObject("settings").getJSONObject(imei);
    }

    /** The extras PageSettingActivity gives the device's setting screens. */
    static Intent extras(String imei, String devicetype) {
        return new Intent().putExtra("imei", imei).putExtra("password", "123456").putExtra("devicetype", devicetype);
    }

    /** The message of the latest alert dialog, "" before the first. */
    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a dialog without a message into "null".
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
