// Stand-in for the HPermissions library (not served by any registry): asks for runtime
// permissions and reports what the user granted and denied.
package com.ph.permissions;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HPermissions {
    private final ComponentActivity activity;
    private final List<String> permissions = new ArrayList<>();

    private HPermissions(ComponentActivity activity) {
        this.activity = activity;
    }

    public static HPermissions with(ComponentActivity activity) {
        return new HPermissions(activity);
    }

    public HPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    /** Answers at once when all are granted already, else after the user's choice. */
    public void request(final OnPermission callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.hasPermission(permissions, true);
            return;
        }
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("HPermissions" + permissions,
                new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        launcher[0].unregister();
                        List<String> granted = new ArrayList<>();
                        List<String> denied = new ArrayList<>();
                        boolean never = false;
                        for (String permission : permissions) {
                            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
                                    || Boolean.TRUE.equals(result.get(permission))) {
                                granted.add(permission);
                            } else {
                                denied.add(permission);
                                never |= !activity.shouldShowRequestPermissionRationale(permission);
                            }
                        }
                        if (denied.isEmpty()) {
                            callback.hasPermission(granted, true);
                        } else {
                            callback.noPermission(denied, never);
                        }
                    }
                });
        launcher[0].launch(missing.toArray(new String[0]));
    }
}
