/*
 * Writes the scan library's messages to the Android log at info level, all under the one NLSLog
 * tag.
 */
package com.newland.pdalibrary;

import android.util.Log;

/**
 * Log lines of the scan library.
 */
public class NLSLog {
    private static final String TAG = "NLSLog";

    public static void Info(String msg) {
        Log.i(TAG, msg);
    }
}
