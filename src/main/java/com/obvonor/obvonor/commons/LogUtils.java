/*
 * Debug logging under one tag; network traffic is logged only when MyApplication reports a debug
 * build.
 */
package com.obvonor.obvonor.commons;

import android.util.Log;

import com.obvonor.obvonor.MyApplication;

public class LogUtils {

    private static final String TAG = "OBVONOR";

    /**
     * Logs in every build.
     */
    public static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * Requests and replies can carry credentials, so they are logged only in debug builds.
     */
    public static void logNetwork(String message) {
        if (MyApplication.isDebug()) {
            Log.d(TAG, message);
        }
    }
}
