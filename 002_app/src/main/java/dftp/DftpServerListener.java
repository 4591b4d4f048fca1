/*
 * Keeps at most one DftpData listener, set by onDataReceived and cleared by release, and turns
 * each server event into one or two listener calls. Events that come before a listener is set, or
 * after release, are dropped.
 */
package dftp;

/**
 * Passes a server manager's state to the app's DftpData listener, once one is set. Status 3 means
 * the server stopped.
 */
public class DftpServerListener {
    private volatile DftpData data;

    public void onDataReceived(DftpData data) {
        this.data = data;
    }

    public void release() {
        data = null;
    }

    public void onServerStarted(int code, String message) {
        // The field is read once into a local, so a release on another thread between the null
        // check and the calls cannot cause a NullPointerException.
        DftpData listener = data;
        if (listener != null) {
            listener.onStartResult(code, message);
            listener.onFtpServerStarted(code, message);
        }
    }

    public void onStatus(int type, String message) {
        DftpData listener = data;
        // Status types other than 3 are ignored.
        if (listener != null && type == 3) {
            listener.onFtpServerStopped(type, message);
            listener.onConnectionChanged(false, type);
        }
    }

    /**
     * A false result is also reported as an error with the code.
     */
    public void onResult(boolean result, int code) {
        DftpData listener = data;
        if (listener != null) {
            listener.onServerStatus(result, code);
            if (!result) {
                listener.onError(code, "server not running");
            }
        }
    }
}
