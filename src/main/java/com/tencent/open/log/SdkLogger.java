/*
 * A process-wide logger singleton that sends each entry to e.a and, when d.a.a(c.b, level) returns
 * true, also to a delegate wrapping the static sink. The sink is built once at class load from the
 * file that getLogFile picks. Levels are the bit values 1, 2, 4, 8 and 16, and 32 is used for a
 * one-time package and version line. release closes the delegate and clears the instance, so the
 * next getInstance builds a new logger with a new delegate and writes the version line again.
 */
package com.tencent.open.log;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.open.log.a;
import com.tencent.open.log.b;
import com.tencent.open.log.c;
import com.tencent.open.log.d;
import com.tencent.open.log.e;
import com.tencent.open.utils.Global;

import java.io.File;

public class SdkLogger {
    /**
     * The field is volatile so the double-checked locking in getInstance never hands out a partly
     * built instance.
     */
    public static volatile SdkLogger instance;
    private static boolean isOpenSdkInfoPending;
    protected static final b sink;
    protected a logDelegate = new a(sink);

    static {
        // This runs once per class load, so the file choice stays fixed even after release and
        // re-creation.
        sink = new b(getLogFile(), c.m, c.g, c.h, c.c, c.i, 10, c.e, c.n);
    }

    public static SdkLogger getInstance() {
        if (instance == null) {
            synchronized (SdkLogger.class) {
                if (instance == null) {
                    instance = new SdkLogger();
                    // Each new instance re-arms the version line for its first write.
                    isOpenSdkInfoPending = true;
                }
            }
        }
        return instance;
    }

    private SdkLogger() {
    }

    protected void write(int level, String tag, String log, Throwable t) {
        // Before the first entry, log the package name and SDK version once
        if (isOpenSdkInfoPending) {
            String packageName = Global.getPackageName();
            // With an empty package name the flag stays set, so the check repeats on the next
            // write.
            if (!TextUtils.isEmpty(packageName)) {
                String versionLine = packageName + " SDK_VERSION:2.9.3.lite";
                a delegate = this.logDelegate;
                // Once the delegate is closed, the method returns before the entry reaches even
                // e.a.
                if (delegate == null) {
                    return;
                }
                e.a.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", versionLine, null);
                delegate.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", versionLine, null);
                isOpenSdkInfoPending = false;
            }
        }
        e.a.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, log, t);
        // e.a gets every entry, but the delegate only gets entries that pass this check against
        // c.b.
        if (d.a.a(c.b, level)) {
            a delegate = this.logDelegate;
            if (delegate == null) {
                return;
            }
            delegate.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, log, t);
        }
    }

    public static final void verbose(String tag, String log) {
        getInstance().write(1, tag, log, null);
    }

    public static final void debug(String tag, String log) {
        getInstance().write(2, tag, log, null);
    }

    public static final void debug(String tag, String log, Throwable t) {
        getInstance().write(2, tag, log, t);
    }

    public static final void info(String tag, String log) {
        getInstance().write(4, tag, log, null);
    }

    public static final void warn(String tag, String log) {
        getInstance().write(8, tag, log, null);
    }

    public static final void error(String tag, String log) {
        getInstance().write(16, tag, log, null);
    }

    public static final void error(String tag, String log, Throwable t) {
        getInstance().write(16, tag, log, t);
    }

    /**
     * getInstance runs first, so calling release with no instance creates one and then closes it
     * at once.
     */
    public static void release() {
        synchronized (SdkLogger.class) {
            getInstance().closeDelegate();
            if (instance != null) {
                instance = null;
            }
        }
    }

    protected static File getLogFile() {
        String name = c.d;
        d.c info = d.b.b();
        // External storage is used only when info is non-null and info.c() is greater than c.f.
        // Otherwise the file goes under the app's files directory.
        boolean external = info != null && info.c() > c.f;
        return external ? new File(Environment.getExternalStorageDirectory(), name) : new File(Global.getFilesDir(), name);
    }

    protected void closeDelegate() {
        if (this.logDelegate != null) {
            this.logDelegate.a();
            this.logDelegate.b();
            // Setting the delegate to null makes later writes on this instance return early.
            this.logDelegate = null;
        }
    }
}
