/*
 * Each test starts a fresh process, sets the phone's capabilities through Host.phone, launches
 * StartActivity and advances the clock with Host.idle. The test then checks which activity, if
 * any, the screen started. answerPermissions replays the user's reply to the permission prompt
 * that the screen raised on start.
 */
package com.dravaro.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.dravaro.light.standin.Host;
import com.dravaro.light.ui.MainActivity;
import com.dravaro.light.ui.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen asks for Bluetooth and opens the main screen 2 s later. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    @Test
    public void opensMainScreenAfterSplash() {
        Host.phone(true, true, true);
        StartActivity start = Host.launch().get();
        // At 1.9 s nothing has started yet. The next 100 ms reaches 2 s, when main opens and the
        // start screen finishes.
        Host.idle(1900);
        assertNull(shadowOf(start).peekNextStartedActivity());
        Host.idle(100);
        Host.follow(start, MainActivity.class);
        assertEquals(true, start.isFinishing());
    }

    @Test
    public void firstRunAsksPermissionsThenBluetoothAndGoesOnWhenTheUserAgrees() {
        Host.phone(true, false, false);
        StartActivity start = Host.launch().get();
        // Once permissions are granted, the screen asks to enable Bluetooth. Answering OK leads to
        // main 2 s later.
        answerPermissions(start, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult ask = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        shadowOf(start).receiveResult(ask.intent, Activity.RESULT_OK, null);
        Host.idle(2000);
        Host.follow(start, MainActivity.class);
    }

    @Test
    public void phoneWithoutBleStaysWithToast() {
        Host.phone(false, true, true);
        StartActivity start = Host.launch().get();
        // Waiting past the 2 s splash shows that nothing is started and only the error toast
        // remains.
        Host.idle(3000);
        assertEquals(start.getString(R.string.error_not_support_bluetooth), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionStaysWithToast() {
        Host.phone(true, true, false);
        StartActivity start = Host.launch().get();
        answerPermissions(start, PackageManager.PERMISSION_DENIED);
        Host.idle(3000);
        assertEquals(start.getString(R.string.error_open_bluetooth), ShadowToast.getTextOfLatestToast());
        // The only activity started is the permission request itself, and nothing follows it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(start).getNextStartedActivity().getAction());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    /** The user's answer to the permission prompt that the screen shows after it started. */
    private static void answerPermissions(StartActivity start, int answer) {
        // Reads the most recent request so the reply uses its request code and permission list.
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // When granting, the application's permissions are also granted, so later permission
            // checks agree with the reply.
            shadowOf(start.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // Every requested permission gets the same answer.
        int[] answers = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(answers, answer);
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers);
    }
}
