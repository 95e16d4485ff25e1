/*
 * Thin wrappers over android.util.Log that drop every message unless the static DEBUG flag is
 * true. The plain methods log under the shared TAG, and the ByTag methods log under a tag the
 * caller passes. Both warn variants prefix the text with "Warning: ".
 */
package com.telraria.app.android.util;

import android.util.Log;

public class Debug {
    /**
     * Public and mutable; changing it retags every later message from the untagged methods.
     */
    public static String TAG = "Debug";
    /**
     * Starts true and is global, so one setDebug(false) call silences every method for the whole
     * process, error included.
     */
    public static boolean DEBUG = true;

    public static void setDebug(boolean Debug) {
        DEBUG = Debug;
    }

    public static void debug(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    public static void trace(String message) {
        if (DEBUG) {
            Log.v(TAG, message);
        }
    }

    public static void warn(String message) {
        if (DEBUG) {
            Log.w(TAG, "Warning: " + message);
        }
    }

    public static void error(String message) {
        if (DEBUG) {
            Log.e(TAG, message);
        }
    }

    public static void info(String message) {
        if (DEBUG) {
            Log.i(TAG, message);
        }
    }

    /**
     * 自定义tag的信息
     *
     * @param tag
     * @param message
     */
    public static void infoByTag(String tag, String message) {
        if (DEBUG) {
            Log.i(tag, message);
        }
    }

    public static void debugByTag(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void traceByTag(String tag, String message) {
        if (DEBUG) {
            Log.v(tag, message);
        }
    }

    public static void warnByTag(String tag, String message) {
        if (DEBUG) {
            Log.w(tag, "Warning: " + message);
        }
    }

    public static void errorByTag(String tag, String message) {
        if (DEBUG) {
            Log.e(tag, message);
        }
    }
}
