/*
 * Tests the permission request path. PermissionManager, started from a host activity, launches
 * PermissionActivity, which asks the system and reports to the listener; each report is recorded
 * as a string in reports. The Receiver test feeds a result intent directly. It shows that denied
 * permissions are reported before granted ones and that a second delivery of the same result adds
 * nothing. Each test gets a fresh host, a plain BaseActivity.
 */
package com.prideren.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.prideren.app.permission.PermissionActivity;
import com.prideren.app.permission.PermissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;

/** PermissionManager, PermissionActivity and PermissionManager.Receiver. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Each listener callback appends "denied [...]" or "granted [...]", so the order of the calls
     * shows in the list's string form.
     */
    private final List<String> reports = new ArrayList<>();
    /**
     * JUnit creates a new instance for each test method, so each test has its own host and its own
     * reports.
     */
    private final Activity host = Robolectric.buildActivity(BaseActivity.class).setup().get();

    @Test
    public void requestReportsDeniedThenGranted() {
        PermissionActivity activity = request();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The same code 100 is handed back in onRequestPermissionsResult below.
        assertEquals(100, asked.requestCode);
        assertArrayEquals(new String[]{WRITE}, asked.requestedPermissions);
        activity.onRequestPermissionsResult(100, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Runs the work queued on the main looper before the report and the finishing state are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("[denied [" + WRITE + "]]", reports.toString());

        // once granted, the next request reports it without asking
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        activity = request();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Reports accumulate across both requests: the second one adds the grant without a new
        // system prompt.
        assertEquals("[denied [" + WRITE + "], granted [" + WRITE + "]]", reports.toString());
    }

    @Test
    public void receiverSplitsDeniedBeforeGrantedAndDeliversOnce() {
        // The listener is set on PermissionManager.of(host), the one Receiver reports to for this
        // host.
        PermissionManager.of(host).setListener(listener());
        Intent result = new Intent().putExtra("__permissions__", new String[]{"a", "b", "c"})
                .putExtra("__grant_results__", new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_GRANTED});
        new PermissionManager.Receiver().onReceive(host, result);
        // Of a, b and c, only b is denied. It is reported first, then a and c together in their
        // given order.
        assertEquals("[denied [b], granted [a, c]]", reports.toString());
        new PermissionManager.Receiver().onReceive(host, result);
        // The identical second result reaches the listener no more: the list keeps its two
        // entries.
        assertEquals(2, reports.size());
    }

    /**
     * Asks the host's PermissionManager for WRITE, then builds the PermissionActivity it started
     * from that same intent, so the activity sees the request extras.
     */
    private PermissionActivity request() {
        PermissionManager.of(host).setPermissions(WRITE).setListener(listener()).request();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    private PermissionManager.PermissionListener listener() {
        return new PermissionManager.PermissionListener() {
            @Override
            public void onPermissionsGranted(List<String> granted) {
                reports.add("granted " + granted);
            }

            @Override
            public void onPermissionsDenied(List<String> denied) {
                reports.add("denied " + denied);
            }
        };
    }
}
