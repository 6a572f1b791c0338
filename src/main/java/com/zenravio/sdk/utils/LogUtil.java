/*
 * Static logging gate over android.util.Log: each method compares the shared LogLevel to its own
 * threshold. checkLogCtrFile can switch the level to debug when a control file on external storage
 * has a matching MD5.
 */
package com.zenravio.sdk.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

public class LogUtil {

    public static final String TAG = "SdkInvoker";
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_ERROR = 3;
    /**
     * Higher values log less: 1 allows all three methods, 2 drops debug, 3 keeps only error, and
     * anything above 3 silences every method.
     */
    public static int LogLevel = LEVEL_DEBUG;//日志等级

    public static void setLogLevel(int logLevel) {
        LogLevel = logLevel;
    }

    public static void info(String tag, String msg) {
        if (LogUtil.LogLevel < LogUtil.LEVEL_ERROR) {
            // Prefixing with "" passes a null msg on as the text "null".
            Log.i(tag, "" + msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (LogUtil.LogLevel < LogUtil.LEVEL_INFO) {
            Log.d(tag, "" + msg);
        }
    }

    public static void error(String tag, String msg) {
        if (LogUtil.LogLevel <= LogUtil.LEVEL_ERROR) {
            Log.e(tag, "" + msg);
        }
    }

    /**
     * A missing or unreadable file, or a non-matching hash, leaves LogLevel unchanged.
     */
    public static void checkLogCtrFile() {
        String url = Environment.getExternalStorageDirectory() + "/logctr";
        Log.i(LogUtil.TAG, "checkLogCtrFile:" + url);
        File file = new File(url);
        Log.i(LogUtil.TAG, "file.exists():" + file.exists());
        if (file.exists()) {
            try {
                String md5 = MD5Util.getMd5ByFile(file);
                LogUtil.debug(LogUtil.TAG, "md5:" + md5);
                if ("fcc23bb79576b58420006229e8fdc839".equals(md5)) {
                    LogLevel = LEVEL_DEBUG;
                    LogUtil.debug(LogUtil.TAG, "设置日志等级debug");
                }
            } catch (FileNotFoundException e) {
            }
        }
    }
}
