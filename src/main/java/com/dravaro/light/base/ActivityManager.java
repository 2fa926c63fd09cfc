package com.dravaro.light.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities in the order they were created, so code without a Context (the
 * Bluetooth manager's dialogs) can reach the one on top.
 */
public class ActivityManager {
    private static ActivityManager manager;
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        if (manager == null) {
            manager = new ActivityManager();
        }
        return manager;
    }

    /**
     * Activities must be removed in onDestroy, or a finished one can stay on top.
     */
    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public Activity getCurrentActivity() {
        // The last one added is on top. With no activity open this returns null, so callers must
        // check.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
