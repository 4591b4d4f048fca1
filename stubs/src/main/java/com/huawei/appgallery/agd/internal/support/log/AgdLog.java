package com.huawei.appgallery.agd.internal.support.log;

import android.util.Log;

/**
 * Stand-in for the app market SDK's log: LOG writes to the Android log.
 */
public class AgdLog {
    public static final AgdLog LOG = new AgdLog();

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
