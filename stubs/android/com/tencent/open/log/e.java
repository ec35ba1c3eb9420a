// Stand-in for the Tencent open SDK's logcat tracer (e): sends each log entry to android.util.Log.
package com.tencent.open.log;

import android.util.Log;

/**
 * Level 4 and unknown levels log as INFO; the time argument goes unused.
 */
public class e {

    public static final e a = new e();

    public void b(int level, Thread thread, long time, String tag, String msg, Throwable t) {
        String line = "[" + thread.getName() + "] " + msg;
        if (t != null) {
            line += "\n" + Log.getStackTraceString(t);
        }
        Log.println(priority(level), tag, line);
    }

    private static int priority(int level) {
        switch (level) {
            case 1:
                return Log.VERBOSE;
            case 2:
                return Log.DEBUG;
            case 8:
                return Log.WARN;
            case 16:
                return Log.ERROR;
            default:
                return Log.INFO;
        }
    }
}
