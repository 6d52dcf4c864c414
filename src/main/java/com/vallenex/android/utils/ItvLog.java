/*
 * Every public call ends in log, which maps the severity number to an Android priority and writes
 * the message. When a throwable is given, its stack trace follows after a newline.
 */
package com.vallenex.android.utils;

import android.util.Log;

/**
 * The app's logger: Android's log with the severities 0 debug, 1 info, 2 warning, 3 error and
 * 4 verbose, as the callers pass them.
 */
public class ItvLog {

    public static void d(String tag, String msg) {
        log(0, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log(0, tag, msg, tr);
    }

    public static void i(String tag, String msg, Object... args) {
        Throwable tr = null;
        // A single Throwable argument is taken as the error, not as a format argument. Otherwise
        // any arguments are formatted in, e.g. i(tag, "%d items", 3) logs "3 items".
        if (args.length == 1 && args[0] instanceof Throwable) {
            tr = (Throwable) args[0];
        } else if (args.length > 0) {
            msg = String.format(msg, args);
        }
        log(1, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        log(2, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(2, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        log(3, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(3, tag, msg, tr);
    }

    public static void log(int severity, String tag, String msg, Throwable tr) {
        int priority;
        switch (severity) {
            case 0: priority = Log.DEBUG; break;
            case 1: priority = Log.INFO; break;
            case 2: priority = Log.WARN; break;
            case 3: priority = Log.ERROR; break;
            // Any number outside 0 to 3 logs as verbose.
            default: priority = Log.VERBOSE; break;
        }
        // A null message is written as "null" rather than passed on.
        Log.println(priority, tag, tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr));
    }
}
