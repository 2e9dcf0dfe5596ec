/*
 * Sends messages to logcat, using a fixed default tag or the caller's tag and turning null
 * messages into the text "null". writeLog also appends each message as one UTF-8 line to a log
 * file. That file sits in the app's external files directory, or in internal storage when there is
 * no external one.
 */
package com.taltenia.GongMing.Utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import bramenix.kyle.library_third.context.ContextUtils;

/**
 * 日志输出；writeLog 额外把日志追加到应用目录下的 log/yylog.txt，用于排查小部件等后台问题。
 */
public class LogUtils {

    private static final String TAG = "YYLog";
    private static final String LOG_FILE_NAME = "yylog.txt";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Synchronized so that concurrent callers append whole lines one after another instead of
     * mixing their bytes in the shared file.
     */
    public static synchronized void writeLog(String msg) {
        Log.i(TAG, String.valueOf(msg));
        try {
            Context context = ContextUtils.Companion.getAppContext();
            // getExternalFilesDir returns null when external storage is unavailable, which
            // triggers the internal-storage fallback.
            File dir = context.getExternalFilesDir("log");
            if (dir == null) {
                dir = new File(context.getFilesDir(), "log");
            }
            // If the directory cannot be created, the message has already gone to logcat and only
            // the file write is skipped.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            try (OutputStreamWriter writer = new OutputStreamWriter(
                    new FileOutputStream(new File(dir, LOG_FILE_NAME), true), StandardCharsets.UTF_8)) {
                writer.write(msg + "\n");
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "writeLog failed: " + e.getMessage());
        }
    }
}
