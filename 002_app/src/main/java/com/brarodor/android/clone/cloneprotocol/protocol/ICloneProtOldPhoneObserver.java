/*
 * Callbacks a listener implements to follow the old-phone side of the clone protocol. They report
 * handshake, connection and reconnection state, storage and capacity details from the peer, cancel
 * requests and confirmations, clone start, completion of all files, and FTP notices. Unlike the
 * new-phone interface, a client failure carries an int code and onRerun marks a failed run that
 * can be retried.
 */
package com.brarodor.android.clone.cloneprotocol.protocol;

import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;

/**
 * 客户端数据迁移功能观察者
 * 
 */
public interface ICloneProtOldPhoneObserver {
    /**
     * 创建Client失败
     */
    public void onCreateClientFailed(int what);


    /**
     * 请求握手时的消息回调
     */
    public void onShakeHand(CloneProtDataDefine.ShakehandInfo info);

    
    /**
     * 收到新手机发过来的通知，开始传输文件
     */
    public void onStartFTPClient(String ftpInfo);
    
    /**
     * 收到存储空间更改
     */
    public void onRecvStorageAvailabe(CloneProtDataDefine.StorageAvailable storage);
    
    /**
     * 收到容量信息
     */
    public void onRecvClientCapacity(CloneProtDataDefine.CapacityInfo capacity);

    /**
     * 迁移失败或异常处理,可重新进行迁移动作
     */
    public void onRerun();

    /**
     * 重连失败
     */
    public void onReconnectFailed();

    /**
     * 重新连接成功
     */
    public void onReconnectSucceeded();

    /**
     * 收到需要取消迁移的通知
     */
    public void onRecvCancelClone();

    /**
     * 接收到取消迁移确认
     */
    public void onCancelCloneComfired();

    /**
     * 开始文件迁移
     */
    public void onCloneStarted(int res);

    /**
     * 
     * 报文连接断开
     */
    public void onOffline();

    /**
     * 连接成功
     */
    public void onCreateClientSuccess();
    
    public void onClientDisconnected();


    /**
     * 重新连接开始
     */
    public void onReconnectStart();

    /**
     * 所有文件传输完成
     */
    public void onAllFileTransfed();

    public void onShutdown();
    
    
    /**
     * Both callbacks receive the notice content as a raw string, so the listener must parse it
     * itself.
     */
    public void procAckOfFtpServerNotice(String content);
    
    public void procAckOfFtpClientProgress(String content);
}
