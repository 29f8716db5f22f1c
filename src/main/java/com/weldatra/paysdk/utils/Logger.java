/*
 * Static wrappers over android.util.Log that add nothing of their own. info, i and log write at
 * info level, debug and d at debug, error and e at error, and v at verbose, so either name reaches
 * the same log.
 */
package com.weldatra.paysdk.utils;

import android.util.Log;

/**
 * The SDK's log, onto android.util.Log.
 */
public class Logger {

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
