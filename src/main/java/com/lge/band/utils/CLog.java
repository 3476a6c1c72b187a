/*
 * Wraps android.util.Log so every call site gets a "[File.java:line:method()] " prefix and so all
 * logging can be silenced at once. Each public method checks sReleaseMode first and, when it is
 * set, returns 0, false or "nothing" without touching Log; otherwise it forwards to the matching
 * Log method. The single-argument d, e and i overloads use the shared sTAG, which setTag replaces
 * for all later calls.
 */
package com.lge.band.utils;

import android.util.Log;

public final class CLog {
    private static String sTAG = "KizON";

    /**
     * Read once when the class loads from BuildConfig.get(); when true, every method below skips
     * Log entirely.
     */
    private static boolean sReleaseMode = BuildConfig.get();

    private CLog() {

    }

    /**
     * Only the overloads without a tag argument (d, e and i taking just a message) read sTAG, so
     * this changes their tag and nothing else.
     */
    public static void setTag(String tag) {
        sTAG = tag;
    }

    public static int d(String tag, String msg) {
        return sReleaseMode ? 0 : Log.d(tag, getFileInfo() + msg);
    }

    public static int d(String msg) {
        return d(sTAG, msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        return sReleaseMode ? 0 : Log.d(tag, getFileInfo() + msg, tr);
    }

    public static int e(String msg) {
        return e(sTAG, msg);
    }

    public static int e(String tag, String msg) {
        return sReleaseMode ? 0 : Log.e(tag, getFileInfo() + msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return sReleaseMode ? 0 : Log.e(tag, getFileInfo() + msg, tr);
    }

    public static String getStackTraceString(Throwable tr) {
        return sReleaseMode ? "nothing" : Log.getStackTraceString(tr);
    }

    public static int i(String msg) {
        return i(sTAG, msg);
    }

    public static int i(String tag, String msg) {
        return sReleaseMode ? 0 : Log.i(tag, getFileInfo() + msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        return sReleaseMode ? 0 : Log.i(tag, getFileInfo() + msg, tr);
    }

    public static boolean isLoggable(String tag, int level) {
        return sReleaseMode ? false : Log.isLoggable(tag, level);
    }

    public static int println(int priority, String tag, String msg) {
        return sReleaseMode ? 0 : Log.println(priority, tag, getFileInfo() + msg);
    }

    public static int v(String tag, String msg) {
        return sReleaseMode ? 0 : Log.v(tag, getFileInfo() + msg);
    }

    public static int v(String tag, String msg, Throwable tr) {
        return sReleaseMode ? 0 : Log.v(tag, getFileInfo() + msg, tr);
    }

    /**
     * Unlike most overloads, the w and wtf variants that take no message, and all three wtf
     * overloads, pass through without the file-info prefix.
     */
    public static int w(String tag, Throwable tr) {
        return sReleaseMode ? 0 : Log.w(tag, tr);
    }

    public static int w(String tag, String msg, Throwable tr) {
        return sReleaseMode ? 0 : Log.w(tag, getFileInfo() + msg, tr);
    }

    public static int w(String tag, String msg) {
        return sReleaseMode ? 0 : Log.w(tag, getFileInfo() + msg);
    }

    public static int wtf(String tag, Throwable tr) {
        return sReleaseMode ? 0 : Log.wtf(tag, tr);
    }

    public static int wtf(String tag, String msg) {
        return sReleaseMode ? 0 : Log.wtf(tag, msg);
    }

    public static int wtf(String tag, String msg, Throwable tr) {
        return sReleaseMode ? 0 : Log.wtf(tag, msg, tr);
    }

    /**
     * Index 0 of the new stack trace is this method and index 1 is the CLog method that called it,
     * so index 2 is the frame that called that CLog method, whose file, line and method name go
     * into the prefix.
     */
    private static String getFileInfo() {

        StackTraceElement[] ste = new Throwable().getStackTrace();

        return "[" + ste[2].getFileName() + ":" + ste[2].getLineNumber()
                + ":" + ste[2].getMethodName() + "()] ";
    }
}
