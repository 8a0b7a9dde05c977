/*
 * Wraps android.util.Log so every level can be silenced at once through LOGGABLE, with
 * one-argument overloads that log under DEFAULT_TAG. Each message is concatenated with an empty
 * string, so a null text is logged as the word "null".
 */
package qsbk.app.millionaire.utils;

import android.util.Log;

/**
 * Log 类
 */
public class LogUtil {

    public static final String DEFAULT_TAG = "qsbk";

    /**
     * Public and mutable, so any caller can switch logging off at runtime; it starts enabled.
     */
    public static boolean LOGGABLE = true;


    public static void d(String tag, String text) {
        if (LOGGABLE) {
            Log.d(tag, "" + text);
        }
    }

    public static void d(String text) {
        if (LOGGABLE) {
            Log.d(DEFAULT_TAG, "" + text);
        }
    }

    public static void w(String tag, String text) {
        if (LOGGABLE) {
            Log.w(tag, "" + text);
        }
    }

    public static void w(String text) {
        if (LOGGABLE) {
            Log.w(DEFAULT_TAG, "" + text);
        }
    }

    public static void e(String tag, String text) {
        if (LOGGABLE) {
            Log.e(tag, "" + text);
        }
    }

    /**
     * The only overload that takes a Throwable, which Log prints with its stack trace after the
     * message.
     */
    public static void e(String tag, String text, Throwable t) {
        if (LOGGABLE) {
            Log.e(tag, "" + text, t);
        }
    }

    public static void e(String text) {
        if (LOGGABLE) {
            Log.e(DEFAULT_TAG, "" + text);
        }
    }

    public static void i(String tag, String text) {
        if (LOGGABLE) {
            Log.i(tag, "" + text);
        }
    }

    public static void i(String text) {
        if (LOGGABLE) {
            Log.i(DEFAULT_TAG, "" + text);
        }
    }

    public static void v(String tag, String text) {
        if (LOGGABLE) {
            Log.v(tag, "" + text);
        }
    }

    public static void v(String text) {
        if (LOGGABLE) {
            Log.v(DEFAULT_TAG, "" + text);
        }
    }
}
