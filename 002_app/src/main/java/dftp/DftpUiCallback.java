/*
 * Keeps a set of DftpNotifyEvent listeners without duplicates and fans each client event out to
 * all of them, usually as a notify* call followed by its onFtp*, onUpload* or onFile* twin.
 * Several methods are second names that forward to another: onUploadError to onStartResult,
 * onUploadStateChanged to onState, onUploadStatus to onTransferItem, onModuleStarted to
 * onModuleInfo and onModuleResult to onResult.
 */
package dftp;

import app.device3.UploadParameter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands a client manager's transfer events to every registered listener. The list may change
 * while events are delivered from transfer threads.
 */
public class DftpUiCallback {
    /**
     * Copy-on-write, so each loop iterates over a snapshot. A listener added or removed during
     * delivery takes effect from the next event, and no ConcurrentModificationException arises.
     */
    private final List<DftpNotifyEvent> listeners = new CopyOnWriteArrayList<>();

    /**
     * A listener already registered is not added twice.
     */
    public void addListener(DftpNotifyEvent listener) {
        // Null is ignored. contains compares with equals, so a listener equal to one already
        // present is skipped.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Replaces every listener with this one; null leaves none.
     */
    public void setListener(DftpNotifyEvent listener) {
        // The clear comes first, so between it and the add, a delivery on another thread can see
        // an empty list.
        listeners.clear();
        addListener(listener);
    }

    public void clear() {
        listeners.clear();
    }

    public void release() {
        listeners.clear();
    }

    public void onStartResult(int code, String message) {
        for (DftpNotifyEvent listener : listeners) {
            listener.notifyStartResult(code, message);
            listener.onFtpStarted(code, message);
        }
    }

    public void onUploadError(int code, String message) {
        // Reported as a start result, so listeners get notifyStartResult and onFtpStarted with
        // this code.
        onStartResult(code, message);
    }

    public void onStopResult(int code, String message) {
        for (DftpNotifyEvent listener : listeners) {
            // A stop reaches listeners as notifyDftpError followed by onFtpStopped, both with the
            // stop code.
            listener.notifyDftpError(code, message);
            listener.onFtpStopped(code, message);
        }
    }

    public void onDftpError(int reason, String message) {
        for (DftpNotifyEvent listener : listeners) {
            listener.notifyDftpError(reason, message);
        }
    }

    public void onState(boolean state, int count) {
        for (DftpNotifyEvent listener : listeners) {
            listener.notifyUploadStatus(state, count);
        }
    }

    public void onUploadStateChanged(boolean state, int count) {
        onState(state, count);
    }

    public void onTransferItem(UploadParameter parameter) {
        for (DftpNotifyEvent listener : listeners) {
            listener.notifyUploadStatus(parameter);
            listener.onFileListed(parameter);
        }
    }

    public void onUploadStatus(UploadParameter parameter) {
        onTransferItem(parameter);
    }

    public void onFileProgress(String localPath, String remotePath, String module, long position, long size) {
        for (DftpNotifyEvent listener : listeners) {
            // The two events take the same values in different orders: the module comes first
            // here, and the size comes before the position in onUploadProgress.
            listener.notifyFileProgress(module, localPath, remotePath, position, size);
            listener.onUploadProgress(localPath, remotePath, module, size, position);
        }
    }

    public void onPrepareFile(String localPath, String remotePath, String fileName) {
        for (DftpNotifyEvent listener : listeners) {
            // Only the onUpload* event fires here; there is no notify* counterpart.
            listener.onUploadStarted(localPath, remotePath, fileName);
        }
    }

    public void onModuleInfo(String module, int totalCount) {
        for (DftpNotifyEvent listener : listeners) {
            listener.notifyModuleUploadStarted(module, totalCount);
        }
    }

    public void onModuleStarted(String module, int totalCount) {
        onModuleInfo(module, totalCount);
    }

    public void onResult(int code, String localPath, String detail) {
        for (DftpNotifyEvent listener : listeners) {
            // For notifyUploadError, code 1 means success; the same code, path and detail also go
            // to onFtpTransferDone.
            listener.notifyUploadError(code, localPath, detail);
            listener.onFtpTransferDone(code, localPath, detail);
        }
    }

    public void onModuleResult(int code, String localPath, String detail) {
        onResult(code, localPath, detail);
    }

    public void onModuleFinished(String module, String first, String second) {
        for (DftpNotifyEvent listener : listeners) {
            listener.notifyModuleFinished(module, first, second);
        }
    }
}
