/*
 * Returns the activity's platform SplashScreen; callers check for API level S or later first.
 */
package com.dravaro.light.ui;

import android.window.SplashScreen;

public final class SplashScreenHelper {
    public static SplashScreen getSplashScreen(StartActivity activity) {
        return activity.getSplashScreen();
    }
}
