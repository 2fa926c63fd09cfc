/*
 * Writes values through one AppStorage and one DeviceStorage, then reads them through new
 * instances on the same Application. The values must therefore come from persistent storage and
 * not from the first objects. Both DeviceStorage instances use the same name, "dravaro", which
 * keeps them on the same data.
 */
package com.dravaro.light;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dravaro.light.storage.AppStorage;
import com.dravaro.light.storage.DeviceStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the app stores is read back by a new storage, as after a restart. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void settingsPresetsAndPowerSurviveRestart() {
        Application app = RuntimeEnvironment.getApplication();
        AppStorage appStorage = new AppStorage(app);
        appStorage.setConnectMode(2);
        appStorage.setLastConnectDeviceMac("C4:7C:8D:6A:10:01");
        appStorage.changeNickname("C4:7C:8D:6A:10:01", "Desk");
        appStorage.changeDevicePassword("C4:7C:8D:6A:10:01", "1234");

        DeviceStorage device = new DeviceStorage(app, "dravaro");
        device.setMode(2);
        device.setPowerStatus((byte) 0x11);
        // The preset is saved for channel 1 and slot 2 only.
        DeviceStorage.PresetInfo preset = new DeviceStorage.PresetInfo();
        preset.r = 10;
        preset.speed = 5;
        device.setRgbModePreset2((byte) 1, preset);
        // The timer info is read, changed and written back whole.
        DeviceStorage.TimerInfo timer = device.getTimerInfo();
        timer.opening_time_hour = 7;
        device.setTimerInfo(timer);

        AppStorage appAgain = new AppStorage(app);
        assertEquals(2, appAgain.getConnectMode());
        assertEquals("C4:7C:8D:6A:10:01", appAgain.getLastConnectDeviceMac());
        assertEquals("Desk", appAgain.getNickname("C4:7C:8D:6A:10:01"));
        assertEquals("1234", appAgain.getDevicePassword("C4:7C:8D:6A:10:01"));

        DeviceStorage deviceAgain = new DeviceStorage(app, "dravaro");
        assertEquals(2, deviceAgain.getMode());
        assertEquals(0x11, deviceAgain.getPowerStatus());
        assertEquals(10, deviceAgain.getRgbModePreset2((byte) 1).r);
        // Channel 0's slot 2 was never written and reads speed -1, which is taken here to mean
        // unset.
        assertEquals("other channels keep their own presets", -1, deviceAgain.getRgbModePreset2((byte) 0).speed);
        assertEquals(7, deviceAgain.getTimerInfo().opening_time_hour);
    }
}
