/*
 * A process-wide static logger: d, i, w and e format their message and pass it with a priority to
 * the current LogCallback, but only while enabled is true, which starts out false. Both fields are
 * volatile, so a change made on one thread is seen by later calls on other threads.
 * DefaultLogCallback writes to android.util.Log under the tag "qos".
 */
package com.qihoo360.qos.library;

import android.util.Log;

public class SimpleLog {
    public static volatile boolean enabled;
    public static volatile LogCallback logCallback = new DefaultLogCallback();

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        SimpleLog.enabled = enabled;
    }

    public static void setLogCallback(LogCallback logCallback) {
        // A null callback is rejected and the old one is kept; the rejection is itself logged only
        // while logging is enabled.
        if (logCallback == null) {
            e(null, "logCallback is null.");
            return;
        }

        // Because it logs both before and after the swap, the first message goes to the old
        // callback and the second goes to the new one.
        final LogCallback preCallback = SimpleLog.logCallback;
        d(null, "replacing logCallback:%s to %s", preCallback, logCallback);
        SimpleLog.logCallback = logCallback;
        d(null, "replaced logCallback:%s to %s", preCallback, logCallback);
    }

    public static void d(Throwable e, String format) {
        // The empty array makes format return the text unchanged, so a literal '%' in a message
        // with no args is not parsed.
        d(e, format, new Object[0]);
    }

    public static void d(Throwable e, String format, Object... args) {
        if (enabled) logCallback.onMessage(LogCallback.DEBUG, format(format, args), e);
    }

    public static void i(Throwable e, String format) {
        i(e, format, new Object[0]);
    }

    public static void i(Throwable e, String format, Object... args) {
        if (enabled) logCallback.onMessage(LogCallback.INFO, format(format, args), e);
    }

    public static void w(Throwable e, String format) {
        w(e, format, new Object[0]);
    }

    public static void w(Throwable e, String format, Object... args) {
        if (enabled) logCallback.onMessage(LogCallback.WARN, format(format, args), e);
    }

    public static void e(Throwable e, String format) {
        e(e, format, new Object[0]);
    }

    public static void e(Throwable e, String format, Object... args) {
        if (enabled) logCallback.onMessage(LogCallback.ERROR, format(format, args), e);
    }

    /**
     * Never throws. A null format gives "<null>", missing args return format as is, and a bad
     * pattern or mismatched args give "<ERROR LOG MESSAGE>". These failures go straight to android
     * Log even when logging is disabled.
     */
    public static String format(String format, Object[] args) {
        if (format == null) {
            Log.e("qos", "null format object.", new Throwable());
            return "<null>";
        }

        if (args == null || args.length == 0) return format;

        try {
            return String.format(format, args);
        } catch (Throwable e) {
            Log.e("qos", "error format message.format:" + format, e);
            return "<ERROR LOG MESSAGE>";
        }
    }

    public interface LogCallback {
        int DEBUG = 1;
        int INFO = 2;
        int WARN = 3;
        int ERROR = 4;

        void onMessage(int priority, String message, Throwable e);
    }

    public static class DefaultLogCallback implements LogCallback {
        @Override
        public void onMessage(int priority, String message, Throwable e) {
            // A priority outside 1 to 4 matches no case, so the message is dropped.
            switch (priority) {
                case DEBUG:
                    if (e == null) {
                        Log.d("qos", message);
                    } else {
                        Log.d("qos", message, e);
                    }
                    break;
                case INFO:
                    if (e == null) {
                        Log.i("qos", message);
                    } else {
                        Log.i("qos", message, e);
                    }
                    break;

                case WARN:
                    if (e == null) {
                        Log.w("qos", message);
                    } else {
                        Log.w("qos", message, e);
                    }
                    break;

                case ERROR:
                    if (e == null) {
                        Log.e("qos", message);
                    } else {
                        Log.e("qos", message, e);
                    }
                    break;
            }
        }
    }
}
