// Stand-in for the Tencent open SDK's log constants (c): file name, level mask and file sink settings used by SdkLogger.
package com.tencent.open.log;

public class c {
    /** Log file name. */
    public static String d = "OpenSDK.log";
    /** Levels written to the file: verbose 1, debug 2, info 4, warn 8, error 16, version line 32. */
    public static int b = 1 | 2 | 4 | 8 | 16 | 32;
    /** Minimum free bytes on external storage to keep the log there. */
    public static long f = 8L * 1024 * 1024;
    /** Writer buffer size in chars. */
    public static int m = 8 * 1024;
    /** Size in bytes at which the log file starts over. */
    public static long n = 1024 * 1024;
    /** File charset. */
    public static String g = "UTF-8";
    /** Time format of a line. */
    public static String h = "yyyy-MM-dd HH:mm:ss.SSS";
    /** Separator between the fields of a line. */
    public static String c = " | ";
    /** Whether an existing file is appended to. */
    public static boolean i = true;
    /** Line end. */
    public static String e = "\n";
}
