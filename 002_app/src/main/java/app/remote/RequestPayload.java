/*
 * Adds no state or behaviour; it builds a ModuleRequest from the same payload and callback.
 */
package app.remote;

import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteClientCallback;

/**
 * Another name for ModuleRequest, under which the dispatcher creates it.
 */
public class RequestPayload extends ModuleRequest {
    public RequestPayload(Object payload, IRemoteClientCallback callback) {
        super(payload, callback);
    }
}
