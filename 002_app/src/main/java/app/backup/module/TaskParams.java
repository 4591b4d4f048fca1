/*
 * Holds the inputs and outputs of one media backup or restore task: a Context, a Handler.Callback,
 * an opaque extra object and naming fields. One constructor sets the tag and file name, and the
 * other sets a Bundle. The numeric and forced settings arrive together through configure, while
 * resultPath, tag, fileName and savePath can be changed later through setters. All fields are
 * public and unsynchronised, so any holder can read or overwrite them directly.
 */
package app.backup.module;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

public class TaskParams {
    public int type;
    public Context context;
    public Handler.Callback callback;
    public Object extra;
    public int flag;
    public boolean forced;
    public int requestCode;
    public Bundle bundle;
    public String tag;
    public String resultPath;
    public String fileName;
    public String savePath;

    public TaskParams(Context context, Handler.Callback callback, Object extra, String tag, String fileName) {
        this.context = context;
        this.callback = callback;
        this.extra = extra;
        this.tag = tag;
        this.fileName = fileName;
    }

    public int getFlag() {
        return requestCode;
    }

    public Handler.Callback getCallback() {
        return callback;
    }

    public Object getExtra() {
        return extra;
    }

    public Context getContext() {
        return context;
    }

    public String getResultPath() {
        return resultPath;
    }

    public int getType() {
        return flag;
    }

    public int getRequestCode() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSavePath() {
        return savePath;
    }

    public boolean isForced() {
        return forced;
    }

    public void setResultPath(String resultPath) {
        this.resultPath = resultPath;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Leaves tag and fileName null, while the other constructor leaves bundle null.
     */
    public TaskParams(Context context, Handler.Callback callback, Object extra, Bundle bundle) {
        this.context = context;
        this.callback = callback;
        this.extra = extra;
        this.bundle = bundle;
    }

    /**
     * Sets all four settings at once; until it is called they hold Java defaults of 0 and false.
     * VideoSdBackup.onRestore, for example, passes 514, a location of 3 or 2, a flag of 0 or 1,
     * and false.
     */
    public void configure(int type, int flag, int requestCode, boolean forced) {
        this.type = type;
        this.flag = flag;
        this.requestCode = requestCode;
        this.forced = forced;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
