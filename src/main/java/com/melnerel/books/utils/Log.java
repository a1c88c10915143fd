/*
 * Wraps the platform android.util.Log behind a single static on/off switch shared by the whole
 * process. Each logging method forwards to the matching platform call only while the switch is on,
 * and returns -1 otherwise. getStackTraceString ignores the switch, and isMainThread builds a
 * thread note for log messages.
 */
package com.melnerel.books.utils;

import android.support.annotation.NonNull;

public class Log
{
    /**
     * Starts false, so every gated method below is silent until setEnabled(true) is called.
     */
    private static boolean enabled;

    public static void setEnabled(boolean pEnable)
    {
        enabled= pEnable;
    }

    public static int v(String tag, String msg)
    {
        // -1 marks a call skipped because logging is off; when on, the platform's own return value
        // passes through unchanged.
        return enabled ? android.util.Log.v(tag, msg) : -1;
    }

    public static int v(String tag, String msg, Throwable tr)
    {
        return enabled? android.util.Log.v(tag, msg, tr): -1;
    }

    public static int d(String tag, String msg)
    {
        return enabled ? android.util.Log.d(tag, msg) : -1;
    }

    public static int d(String tag, String msg, Throwable tr)
    {
        return enabled? android.util.Log.d(tag, msg, tr) : -1;
    }

    public static int i(String tag, String msg)
    {
        return enabled? android.util.Log.i(tag, msg): -1;
    }

    public static int i(String tag, String msg, Throwable tr)
    {
        return enabled? android.util.Log.i(tag, msg, tr): -1;
    }

    public static int w(String tag, String msg)
    {
        return enabled? android.util.Log.w(tag, msg): -1;
    }

    public static int w(String tag, String msg, Throwable tr)
    {
        return enabled? android.util.Log.w(tag, msg, tr): -1;
    }

    public static int w(String tag, Throwable tr)
    {
        return enabled? android.util.Log.w(tag, tr): -1;
    }

    public static int e(String tag, String msg)
    {
        return enabled? android.util.Log.e(tag, msg): -1;
    }

    public static int e(String tag, String msg, Throwable tr)
    {
        return enabled? android.util.Log.e(tag, msg, tr): -1;
    }

    public static int wtf(String tag, String msg)
    {
        return enabled? android.util.Log.wtf(tag, msg): -1;
    }

    public static int wtf(String tag, Throwable tr)
    {
        return enabled? android.util.Log.wtf(tag, tr): -1;
    }

    public static int wtf(String tag, String msg, Throwable tr)
    {
        return enabled? android.util.Log.wtf(tag, msg, tr): -1;
    }

    public static String getStackTraceString(@NonNull Throwable tr)
    {
        // Not gated by the flag: the stack trace text is built even while logging is off.
        return android.util.Log.getStackTraceString(tr);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    @NonNull
    public static String isMainThread () {
        // Gives a fragment to append to a message, such as " isMainThread = true; ", or an empty
        // string when disabled, so callers can concatenate it unconditionally.
        return enabled? " isMainThread = "+SystemUtils.isMainThread() +"; " :"";
    }
}
