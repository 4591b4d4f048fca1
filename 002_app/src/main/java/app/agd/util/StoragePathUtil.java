/*
 * Declares a single callback method, so it can be given as a lambda for each reply.
 */
package app.agd.util;

import com.huawei.appgallery.coreservice.internal.framework.ipc.transport.data.BaseIPCResponse;

/**
 * Told the answer to one request sent to the app market's distribution service: the response,
 * null when none came, and the status code, 0 on success.
 */
public interface StoragePathUtil {
    void onResponse(BaseIPCResponse response, int status);
}
