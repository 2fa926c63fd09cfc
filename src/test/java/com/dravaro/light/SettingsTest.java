/*
 * Drives the settings page (index 3), its bottom-sheet options and the About screen. Results are
 * read from the device list rows, the title on page 0, toasts, the stores and the light's
 * password. row reads a text view from a laid-out child of the list, so the index must be of a
 * visible row. Tests that need a linked device call connect() first.
 */
package com.dravaro.light;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravaro.light.standin.Host;
import com.dravaro.light.standin.Light;
import com.dravaro.light.storage.AppStorage;
import com.dravaro.light.ui.AboutActivity;

import org.junit.Test;

/** The settings page's device list, its sheets and the About screen. */
public class SettingsTest extends AppTest {

    private String row(int index, int id) {
        return ((TextView) deviceList().getChildAt(index).findViewById(id)).getText().toString();
    }

    private String titleName() {
        return ((TextView) view(0, R.id.tv_device_name)).getText().toString();
    }

    @Test
    public void scanListsBleDevicesWithNicknameAndRefusesTapsWhileScanning() {
        // Two more lights are advertised, and only one of them has a name starting like the app's
        // devices. A nickname is stored for it before any scan.
        new Light("C4:7C:8D:6A:10:02", "BLE-Dravaro-02").on();
        new Light("00:11:22:33:44:55", "Headphones").on();
        AppStorage.getInstance().changeNickname("C4:7C:8D:6A:10:02", "Porch");
        tap(view(0, R.id.iv_setting));
        tap(view(3, R.id.btn_scan));
        // While a scan runs, the stop label is hidden and tapping a row only toasts.
        assertEquals(View.GONE, view(3, R.id.tv_scan_stop).getVisibility());
        tap(deviceList().getChildAt(0).findViewById(R.id.ll_item));
        assertEquals("Scanning...,please retry later.", toast());
        // After 5 s the scan has ended and the stop label is back.
        Host.idle(5000);
        assertEquals(View.VISIBLE, view(3, R.id.tv_scan_stop).getVisibility());
        RecyclerView list = deviceList();
        // Only two rows are listed, so the non-matching device is left out. The nickname shows in
        // its own column next to the advertised name.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("BLE-Dravaro-01", row(0, R.id.tv_device_name));
        assertEquals("BLE-Dravaro-02", row(1, R.id.tv_device_name));
        assertEquals("Porch", row(1, R.id.tv_device_nickname));
        // Nothing is connected in this test, so row 0 hides its connection icon.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.iv_connect_status).getVisibility());
    }

    @Test
    public void nicknameIsAddedAndResetFromTheSettingSheet() {
        connect();
        tap(view(3, R.id.btn_change_nickname));
        // Sheet options are picked by their visible text.
        tapInDialog("Add Nickname");
        ((EditText) dialog().findViewById(R.id.et_name)).setText("Desk");
        tap(dialog().findViewById(R.id.tv_confirm));
        // The nickname replaces the name in the page title and fills the row's nickname column.
        assertEquals("Desk", titleName());
        assertEquals("Desk", row(0, R.id.tv_device_nickname));

        tap(view(3, R.id.btn_change_nickname));
        tapInDialog("Reset Nickname");
        // Reset brings back the advertised name and empties the nickname column.
        assertEquals("BLE-Dravaro-01", titleName());
        assertEquals("", row(0, R.id.tv_device_nickname));
    }

    @Test
    public void changePasswordTellsSuccessAndFailure() {
        connect();
        tap(view(3, R.id.btn_change_nickname));
        tapInDialog("Change Password");
        ((EditText) dialog().findViewById(R.id.gpv_password)).setText("4321");
        tap(dialog().findViewById(R.id.tv_confirm));
        assertEquals(text(R.string.msg_change_password_success), toast());
        // On success both the light and the app's store hold the new password.
        assertEquals("4321", light.password);
        assertEquals("4321", AppStorage.getInstance().getDevicePassword(MAC));

        // The light's password is set to a value the app does not hold, so this change fails. Both
        // sides keep what they had.
        light.password = "9999";
        tap(view(3, R.id.btn_change_nickname));
        tapInDialog("Change Password");
        ((EditText) dialog().findViewById(R.id.gpv_password)).setText("5555");
        tap(dialog().findViewById(R.id.tv_confirm));
        assertEquals(text(R.string.msg_change_password_fail), toast());
        assertEquals("9999", light.password);
        assertEquals("4321", AppStorage.getInstance().getDevicePassword(MAC));
    }

    @Test
    public void colourModeSheetSwitchesPages() {
        tap(view(0, R.id.iv_setting));
        tap(view(3, R.id.btn_change_color_mode));
        // "XX Mode" shows page 2, and "RGB Mode", chosen from page 2's settings, brings back page
        // 0.
        tapInDialog("XX Mode");
        assertEquals(false, page(2).isHidden());
        tap(view(2, R.id.iv_setting));
        tap(view(3, R.id.btn_change_color_mode));
        tapInDialog("RGB Mode");
        assertEquals(false, page(0).isHidden());
    }

    @Test
    public void aboutScreenAndLogoLink() {
        tap(view(0, R.id.iv_setting));
        tap(view(3, R.id.iv_about));
        // follow opens the activity that main started and checks its class.
        AboutActivity about = Host.follow(main, AboutActivity.class);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        tap(about.findViewById(R.id.tv_back));
        assertEquals(true, about.isFinishing());

        // The logo fires a VIEW intent with an https address.
        tap(view(3, R.id.iv_logo));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https", web.getData().getScheme());
    }
}
