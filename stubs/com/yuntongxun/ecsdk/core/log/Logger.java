/*
 * 云通讯 SDK 替身：日志，写到 android.util.Log。同一用途有几个名字（tagOf/getLogTag、debug/d、
 * error/e/logError、exception/printErrStackTrace），SDK 的文件各用各的。
 * 没有参数时不做格式化（消息里可能有服务端或用户的 %）。
 */
package com.yuntongxun.ecsdk.core.log;

import android.util.Log;

public class Logger {

    public static String tagOf(Class<?> cls) {
        return "ECSDK." + cls.getSimpleName();
    }

    public static String getLogTag(Class<?> cls) {
        return tagOf(cls);
    }

    public static void debug(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void d(String tag, String msg, Object... args) {
        debug(tag, msg, args);
    }

    public static void info(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void error(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        error(tag, msg, args);
    }

    public static void logError(String tag, String msg, Object... args) {
        error(tag, msg, args);
    }

    public static void exception(String tag, Throwable t, String msg, Object... args) {
        Log.e(tag, format(msg, args), t);
    }

    public static void printErrStackTrace(String tag, Throwable t, String msg, Object... args) {
        exception(tag, t, msg, args);
    }

    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }
}
