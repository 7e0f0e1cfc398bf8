/*
 * Drives ServiceMonitor under Robolectric through one login's life. The main screen starts the
 * service and stores the login. A start command then leads to a notification for the newest alarm
 * of the user's cars. Once the login is removed, the next command stops the service. The second
 * test only creates, starts and destroys the service, and checks that destroy unregistered its
 * params receiver.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.sunstar.tool.copy.ServiceMonitor;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class ServiceMonitorTest extends AppTest {

    @Test
    public void heartbeatReplyBecomesANotificationUntilLogout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A time window from a minute ago across midnight to two minutes ago holds now.
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        long now = System.currentTimeMillis();
        // commit() writes at once, so these settings are in place before the main screen starts
        // the service; with vibrate off, the defaults check below expects sound alone.
        app.getSharedPreferences("sunstar", Context.MODE_PRIVATE).edit().putBoolean("vibrate", false).putBoolean("alltime", false)
                .putString("starttime", hhmm.format(now - 60000)).putString("endtime", hhmm.format(now - 120000)).commit();
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        Intent start;
        // Each call takes the next recorded start, skipping other services; should ServiceMonitor
        // never start, the list runs out and start becomes null.
        do { // the main screen starts BluetoothLeService too
            start = shadowOf(main).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(ServiceMonitor.class.getName()));
        // The login is kept under type_loginNo in the preferences named by ServiceMonitor.ACTION;
        // the second half of the test removes it.
        assertEquals("0_test13010", app.getSharedPreferences(ServiceMonitor.ACTION, Context.MODE_PRIVATE).getString("type_loginNo", null));

        // Built from the captured intent so the service gets the extras the main screen gave it;
        // the 1 is the start id.
        ServiceController<ServiceMonitor> service = Robolectric.buildService(ServiceMonitor.class, start).create()
                .startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The newest alarm of test13010's cars, sent back for the heartbeat one second after the start.
        waitFor(() -> shadowOf(manager).size() == 1);
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("粤B67890", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("低电报警", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.DEFAULT_SOUND, notice.defaults);
        assertTrue(app.getSharedPreferences("sunstar", Context.MODE_PRIVATE).getBoolean("bell", false));

        // Without a login the next heartbeat stops the service, its timer and its UDP client.
        app.getSharedPreferences(ServiceMonitor.ACTION, Context.MODE_PRIVATE).edit().remove("type_loginNo").commit();
        service.startCommand(0, 2);
        waitFor(() -> shadowOf(app).getNextStoppedService() != null);
        // The controller runs onDestroy itself, as it ran create and startCommand.
        service.destroy();
    }

    @Test
    public void theSystemStoppingTheServiceLeavesNoReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ServiceMonitor.class).create().startCommand(0, 1).destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.example.sunstar.params")));
    }
}
