package app.remote;

import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteClientCallback;

/**
 * The payload of a module message: the module's logic name and the client callback that waits
 * for its result.
 */
public class ModuleRequest {
    private final Object payload;

    private final IRemoteClientCallback callback;

    public ModuleRequest(Object payload, IRemoteClientCallback callback) {
        this.payload = payload;
        this.callback = callback;
    }

    /** The logic name, when the payload is one; else null. */
    public String getLogicName() {
        return payload instanceof String ? (String) payload : null;
    }

    public IRemoteClientCallback getCallback() {
        return callback;
    }
}
