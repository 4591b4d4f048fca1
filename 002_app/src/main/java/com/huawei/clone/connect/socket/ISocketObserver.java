/*
 * Callback interface through which one clone socket connection reports connect, bind, data, close
 * and heartbeat events, plus the acknowledgement outcome of packets that wait for one.
 */
package com.huawei.clone.connect.socket;

/**
 * Events of one socket connection of the clone protocol. Connection and data callbacks arrive on
 * the thread running the socket; heartbeat callbacks on the heartbeat's thread.
 */
public interface ISocketObserver {

    void onSocketConnected();

    /**
     * errCode is SocketBase's disconnect reason: 0 none, 1 timeout, 2 reset, 3 abort.
     */
    void onSocketDisConnected(int errCode);

    void onSocketConnectFailed(String errMsg);

    void onSocketBindSuccess();

    void onSocketBindFail();

    void onSocketRecvData(String data);

    /**
     * The socket thread stopped listening.
     */
    void onSocketClosed();

    /**
     * A heartbeat arrived from the peer.
     */
    void onSocketRecvHeartBeat();

    /**
     * A packet that waits for an acknowledgement was acknowledged.
     */
    void onSocketOneDataSend();

    /**
     * A packet that waits for an acknowledgement was sent three times without one.
     */
    void onSocketOneDataSendTimeout();
}
