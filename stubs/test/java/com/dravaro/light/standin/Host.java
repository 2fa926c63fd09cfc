// The host's part that a phone plays for the app, done with Robolectric: a fresh process, a phone
// with Bluetooth LE, the user's answers to the permission and Bluetooth prompts, and the app's
// start from its launcher activity through the splash to MainActivity.
package com.dravaro.light.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dravaro.light.ui.MainActivity;
import com.dravaro.light.ui.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;

public class Host {

    /** Clears the app's process-wide singletons, as a new process starts without them. */
    public static void newProcess() throws Exception {
        // Only these fields and the two Config values below are reset. A real new process starts
        // with every static at its initial value and with a new Application.
        String[][] statics = {
                {"com.clj.fastble.BleManager", "instance"},
                {"com.dravaro.light.ble.BlueToothManager", "manager"},
                {"com.dravaro.light.ble.QueueBleSendManager", "manager"},
                {"com.dravaro.light.storage.AppStorage", "appStorage"},
                {"com.dravaro.light.storage.DeviceStorage", "deviceStorage"},
                {"com.dravaro.light.base.ActivityManager", "manager"},
                {"com.dravaro.light.util.LoadDialog", "mDialog"},
                {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
        };
        for (String[] s : statics) {
            Field field = Class.forName(s[0]).getDeclaredField(s[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        com.dravaro.light.Config.LastMode = 0;
        com.dravaro.light.Config.LastFrameIndex = 0;
        Application app = RuntimeEnvironment.getApplication();
        // The app's own start ran before this reset; run it again on the new singletons.
        app.onCreate();
    }

    /** A phone with or without Bluetooth LE, Bluetooth on or off, the permissions given or not. */
    public static void phone(boolean ble, boolean bluetoothOn, boolean permissionsGranted) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        if (permissionsGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        }
    }

    /** Lets the phone's main thread run for the given time. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public static ActivityController<StartActivity> launch() {
        return Robolectric.buildActivity(StartActivity.class).setup();
    }

    /** Starts the next activity the given one asked for, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        // The asking activity stays resumed here, whereas the system would pause it before the new
        // one resumes.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The whole start: launcher, 2 s splash, MainActivity. */
    public static MainActivity start() {
        StartActivity start = launch().get();
        idle(Duration.ofSeconds(2).toMillis());
        return follow(start, MainActivity.class);
    }
}
