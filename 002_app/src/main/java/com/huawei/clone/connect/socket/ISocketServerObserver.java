package com.huawei.clone.connect.socket;

/**
 * Events of the listening side, which also learns of a client's reconnect request.
 */
public interface ISocketServerObserver extends ISocketObserver {

    /**
     * A client asked to reconnect; the current connection is dropped after this call.
     */
    void onSocketRecvReconnectReq();
}
