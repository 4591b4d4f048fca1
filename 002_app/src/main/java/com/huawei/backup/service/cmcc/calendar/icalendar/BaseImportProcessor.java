/*
 * Abstract Runnable base for calendar imports. It holds the file, the context, the listener and
 * the caller's callback pair, plus status and done fields that a subclass sets. Cancellation is a
 * flag any thread can set, checked together with the global backup abort.
 */
package com.huawei.backup.service.cmcc.calendar.icalendar;

import android.content.Context;
import android.os.Handler;

import com.huawei.android.backup.service.logic.BackupObject;

/**
 * A job that imports one calendar file into the phone's calendar and tells its listener how it
 * went. It stops between events once cancelled or once the running backup is aborted.
 */
public abstract class BaseImportProcessor implements Runnable {
    protected final String mFilePath;

    protected final Context mContext;

    protected final CalendarImportListener mListener;

    /**
     * Passed back unchanged, together with mCallbackData, in every listener call.
     */
    protected final Handler.Callback mCallback;

    protected final Object mCallbackData;

    /** the import's result status, set by the subclass */
    protected int mStatus;

    /** set once run() has finished */
    protected boolean mIsDone;

    /**
     * volatile, so a cancel from another thread is seen by the importing thread without locking.
     */
    private volatile boolean cancelled;

    public BaseImportProcessor(String filePath, Context context, CalendarImportListener listener,
        Handler.Callback callback, Object callbackData) {
        this.mFilePath = filePath;
        this.mContext = context;
        this.mListener = listener;
        this.mCallback = callback;
        this.mCallbackData = callbackData;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        // Also true while BackupObject reports an abort, even if cancel was never called.
        return cancelled || BackupObject.isAbort();
    }

    public synchronized boolean isDone() {
        return mIsDone;
    }
}
