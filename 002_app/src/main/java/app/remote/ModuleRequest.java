/*
 * Carries a module message to the dispatcher. A String payload becomes the TaskInfo name, and the
 * callback is kept unchanged for the reply.
 */
package app.remote;

import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteClientCallback;

import h2.TaskInfo;

/**
 * The payload of a module message: the module's logic name (for app sizes the package, the
 * TaskInfo name the grid reads) and the client callback that waits for its result.
 */
public class ModuleRequest extends TaskInfo {
    private final IRemoteClientCallback callback;

    public ModuleRequest(Object payload, IRemoteClientCallback callback) {
        // Any other payload, null included, leaves the name null, so getLogicName then returns
        // null.
        super(payload instanceof String ? (String) payload : null);
        this.callback = callback;
    }

    /** The logic name, when the payload is one; else null. */
    public String getLogicName() {
        return getName();
    }

    public IRemoteClientCallback getCallback() {
        return callback;
    }
}
