/*
 * Wraps android.util.Log so that it writes only when Config.isDebug is true, and adds the app name
 * in front of every tag.
 */
package com.dravaro.light.util;

import android.util.Log;

import com.dravaro.light.Config;

public class LogUtils {

    public static void v(String TAG, String msg) {
        if (Config.isDebug) {
            // The tag becomes "<AppName>_<TAG>"; for example, app "Light" and tag "Main" give
            // "Light_Main".
            Log.v(String.format("%s_%s", Config.AppName, TAG), msg);
        }
    }

    public static void d(String TAG, String msg) {
        if (Config.isDebug) {
            Log.d(String.format("%s_%s", Config.AppName, TAG), msg);
        }
    }

    public static void i(String TAG, String msg) {
        if (Config.isDebug) {
            Log.i(String.format("%s_%s", Config.AppName, TAG), msg);
        }
    }

    public static void w(String TAG, String msg) {
        if (Config.isDebug) {
            Log.w(String.format("%s_%s", Config.AppName, TAG), msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (Config.isDebug) {
            Log.e(String.format("%s_%s", Config.AppName, TAG), msg);
        }
    }
}
