/*
 * Callbacks through which the socket layer reports its events to one observer: bind and connect
 * outcomes, disconnects with an error code, each received text line, heartbeat and reconnect
 * signals, acknowledged sends, and thread shutdown.
 */
package com.brarodor.android.clone.cloneprotocol.socket;

public interface ISocketObserver {
    
    void onSocketConnected();
    
    void onSocketDisConnected(int errCode);
    
    void onSocketConnectFailed(String errMsg);
    
    void onSocketBindSuccess(); 
    
    void onSocketBindFail();
    
    void onSocketRecvData(String data);
    
    /**
     * SocketThread 停止监听
     */
    void onSocketClosed();
    
    /**
     * 连接的服务端收到了心跳数据
     */
    void onSocketRecvHeartBeat();
    
    /**
     * 连接的客户端收到了重连请求
     */
    void onSocketRecvReconnectReq();

    /**
     *  当数据要求收到服务端返回的ACK,且收到该ACK,就会调用该回调函数
     */
    void onSocketOneDataSend();
    
}
