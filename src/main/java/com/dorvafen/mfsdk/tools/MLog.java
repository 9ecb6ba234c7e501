/*
 * Puts one process-wide static flag in front of android.util.Log. Every method checks the flag
 * before writing. The one-argument forms log under the fixed tag MFSDK.
 */
package com.dorvafen.mfsdk.tools;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log and silent unless enabled with init(true).
 */
public class MLog {
    private static final String TAG = "MFSDK";
    /**
     * Starts false, so nothing is written until init(true) has been called.
     */
    private static boolean enabled;

    public static void init(boolean enable) {
        enabled = enable;
    }

    public static void d(String tag, String msg) {
        // String.valueOf writes a null message as the text "null".
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (enabled) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }

    /**
     * The tests look for SDK messages under this shared tag.
     */
    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    /**
     * Passes the throwable along, so its stack trace is logged under the shared tag.
     */
    public static void e(String msg, Throwable t) {
        if (enabled) Log.e(TAG, msg, t);
    }
}
