/*
 * Drives the Bluetooth link through the app's screens against the Light object, moving the clock
 * with Host.idle so that delays and timeouts can be checked from both sides. Helpers read the
 * shown dialog's title, type a password into it, and check the connect icon, the device name and
 * the list row mark together.
 */
package com.dravaro.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaro.light.ble.BlueToothManager;
import com.dravaro.light.standin.Host;
import com.dravaro.light.standin.Light;
import com.dravaro.light.storage.AppStorage;

import org.junit.Test;

/** Connecting to the light from the settings list, its password, disconnect, auto-connect. */
public class LinkTest extends AppTest {

    private String title() {
        // Gives an empty title when no dialog is showing, so a closed dialog matches no real
        // title.
        return dialog().isShowing() ? ((TextView) dialog().findViewById(R.id.tv_title)).getText().toString() : "";
    }

    private void typePassword(String password) {
        ((EditText) dialog().findViewById(R.id.gpv_password)).setText(password);
        // tap idles 100 ms, and the extra 500 ms gives the exchange started by confirm time to
        // finish before the next check.
        tap(dialog().findViewById(R.id.tv_confirm));
        Host.idle(500);
    }

    /** The title bars of pages 0-2 and the list row show the link as given. */
    private void everyScreenShows(int icon, String name, int rowMark) {
        for (int page = 0; page < 3; page++) {
            assertEquals(icon, shows(view(page, R.id.iv_connect_status)));
            assertEquals(name, ((TextView) view(page, R.id.tv_device_name)).getText().toString());
        }
        // The row mark is the visibility of the status icon in the first list row.
        assertEquals(rowMark, deviceList().getChildAt(0).findViewById(R.id.iv_connect_status).getVisibility());
    }

    @Test
    public void tapOnRowConnectsWithLoadingAndShowsItEverywhere() {
        tap(view(0, R.id.iv_setting));
        // performClick is used instead of tap so the loading dialog is checked before any time
        // passes.
        deviceList().getChildAt(0).findViewById(R.id.ll_item).performClick();
        assertEquals(text(R.string.loading), ((TextView) dialog().findViewById(R.id.tv_remain)).getText().toString());
        Host.idle(1000);
        assertTrue(BlueToothManager.getInstance().isConnect());
        assertEquals(MAC, AppStorage.getInstance().getLastConnectDeviceMac());
        everyScreenShows(R.drawable.connect, "BLE-Dravaro-01", android.view.View.VISIBLE);
    }

    @Test
    public void reconnectsFiveSecondsAfterTheLightDrops() {
        connect();
        light.drop();
        Host.idle(100);
        assertFalse(BlueToothManager.getInstance().isConnect());
        assertEquals(R.drawable.disconnect, shows((ImageView) view(0, R.id.iv_connect_status)));
        // With the 100 ms above, the link is still down 4.9 s after the drop; the next 6 s bring
        // the retry.
        Host.idle(4800);
        assertFalse(BlueToothManager.getInstance().isConnect());
        Host.idle(6000);
        assertTrue(BlueToothManager.getInstance().isConnect());
        assertEquals(R.drawable.connect, shows((ImageView) view(0, R.id.iv_connect_status)));
    }

    @Test
    public void defaultPasswordLeadsToSettingANewOne() {
        tapDeviceRow();
        Host.idle(1000);
        assertEquals("Set Device Password", title());
        // The typed password goes to both the Light object and the app's storage.
        typePassword("1234");
        assertEquals("1234", light.password);
        assertEquals("1234", AppStorage.getInstance().getDevicePassword(MAC));
        assertFalse(dialog().isShowing());
    }

    @Test
    public void refusedPasswordIsAskedUntilRightAndCancelDisconnects() {
        // The stored password and the light's password differ, so the app asks for one.
        AppStorage.getInstance().changeDevicePassword(MAC, "1111");
        light.password = "2468";
        tapDeviceRow();
        Host.idle(1000);
        assertEquals("Enter Password", title());
        typePassword("1357");
        assertEquals("a wrong password asks again", "Enter Password", title());
        typePassword("2468");
        assertFalse(dialog().isShowing());
        assertEquals("2468", AppStorage.getInstance().getDevicePassword(MAC));
        assertTrue(BlueToothManager.getInstance().isConnect());

        // A second check with the right password now stored needs no dialog; once the light
        // changes its password the check asks again, and cancel ends the link.
        BlueToothManager.getInstance().checkPassword();
        Host.idle(500);
        assertFalse("the stored password is accepted silently", dialog().isShowing());

        light.password = "0000";
        BlueToothManager.getInstance().checkPassword();
        Host.idle(500);
        assertEquals("Enter Password", title());
        tap(dialog().findViewById(R.id.tv_cancel));
        assertFalse(BlueToothManager.getInstance().isConnect());
        Host.idle(100);
        // After cancel, every title bar shows the disconnect icon with no name, and the row mark
        // is INVISIBLE rather than GONE.
        everyScreenShows(R.drawable.disconnect, "", android.view.View.INVISIBLE);
    }

    @Test
    public void disconnectButtonDropsTheLinkForGood() {
        connect();
        tap(view(3, R.id.btn_disconnect));
        assertFalse(BlueToothManager.getInstance().isConnect());
        assertEquals(R.drawable.disconnect, shows((ImageView) view(0, R.id.iv_connect_status)));
        // 15 s without a reconnect shows that a user disconnect turns off the retry that follows a
        // drop.
        Host.idle(15000);
        assertFalse(BlueToothManager.getInstance().isConnect());
    }

    @Test
    public void autoConnectOnTakesTheLastLightAfterAScan() {
        connect();
        tap(view(3, R.id.btn_disconnect));
        // btn2 of the auto-connect toggle stores connect mode 2.
        tap(view(3, R.id.toggle_auto_connect).findViewById(R.id.btn2));
        assertEquals(2, AppStorage.getInstance().getConnectMode());
        tap(view(3, R.id.btn_scan));
        // The connect comes between 4.8 s and 5.8 s after the scan starts.
        Host.idle(4800);
        assertFalse(BlueToothManager.getInstance().isConnect());
        Host.idle(1000);
        assertTrue(BlueToothManager.getInstance().isConnect());
    }

    @Test
    public void autoConnectFindsTheLastLightSwitchedOnDuringTheFirstScan() throws Exception {
        // This light is switched on only after the app has started, so it can only be found by a
        // scan that is already running.
        Light late = new Light("C4:7C:8D:6A:10:02", "BLE-Dravaro-02");
        AppStorage.getInstance().setConnectMode(2);
        AppStorage.getInstance().setLastConnectDeviceMac(late.mac);
        Host.newProcess();
        main = Host.start();
        late.on();
        // The light from startApp is also on, yet the link goes to the stored last address.
        Host.idle(6000);
        assertEquals(late.mac, BlueToothManager.getInstance().getConnectMac());
    }

    @Test
    public void failedNotificationSetupEndsTheConnectWithoutRetry() {
        light.notifying = false;
        tapDeviceRow();
        Host.idle(1000);
        assertFalse("the loading dialog closes", dialog().isShowing());
        // Notifications work again from here, and 12 s without a link shows that no retry follows
        // the failed setup.
        light.notifying = true;
        Host.idle(12000);
        assertFalse(BlueToothManager.getInstance().isConnect());
    }

    @Test
    public void lightNotFoundByTheScanFailsTheConnect() {
        connect();
        light.drop();
        Host.idle(100);
        final boolean[] failed = {false};
        BlueToothManager.getInstance().connect("00:11:22:33:44:55", new BlueToothManager.BleConnectCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail() {
                failed[0] = true;
            }
        });
        // Nothing answers this address, and the failure is reported between 4.8 s and 5.1 s after
        // the call.
        Host.idle(4800);
        assertFalse(failed[0]);
        Host.idle(300);
        assertTrue(failed[0]);
    }

    @Test
    public void unansweredWriteGivesOperationErrorAfterFiveSeconds() {
        connect();
        // With answering off, the power tap's waiting dialog is still up at 4.8 s and closes by
        // 5.1 s with the operation error toast.
        light.answering = false;
        tap(view(0, R.id.iv_power));
        assertTrue(dialog().isShowing());
        Host.idle(4800);
        assertTrue(dialog().isShowing());
        Host.idle(300);
        assertFalse(dialog().isShowing());
        assertEquals(text(R.string.timer_msg_operation_error), toast());
    }
}
