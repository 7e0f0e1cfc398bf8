/*
 * Shared base of the Robolectric tests: AppServer starts once per test class, and waitFor polls a
 * condition while draining the main looper. backThenScrollLoadsThePageOnce drives a paged list
 * through a reload cancelled with Back, to check that one page is not added twice.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import appserver.AppServer;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Base of the app's tests: starts the AppServer stand-in and waits for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Runs before any test of the class, so every test talks to a running AppServer.
        AppServer.start();
    }

    /** Runs the main looper until the condition holds (replies arrive from worker threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 15 s deadline bounds every wait; when it passes, the assertion below fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs tasks posted to the main thread, such as handlers that deliver server replies.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping between checks gives worker threads time to finish their requests.
            Thread.sleep(20);
        }
    }

    /**
     * A paged list of five rows that fills the screen is scrolled to its end, Back closes the loading
     * dialog of the next page's request, and the list is scrolled to its end again before the reply:
     * that page comes once, so the list ends with {@code rows} rows.
     */
    static void backThenScrollLoadsThePageOnce(AbsListView.OnScrollListener page, ListView list, int rows)
            throws InterruptedException {
        waitFor(() -> list.getCount() == 5);
        // First visible 3 plus 2 visible reaches the total of 5, which reads as scrolled to the
        // end.
        page.onScroll(list, 3, 2, 5);
        // Back goes to the latest dialog, the loading dialog of the request that the scroll
        // started.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.onScroll(list, 3, 2, 5);
        waitFor(() -> list.getCount() >= rows);
        // Waits a little longer and drains the looper again, so a second copy of the page would
        // have arrived before the count is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, list.getCount());
    }
}
