/*
 * Callbacks a listener implements to follow the new-phone side of the clone protocol. They cover
 * handshake, connection, disconnection and reconnection state, cancel requests and confirmations,
 * clone start and confirmed clone data, storage queries, per-file progress and completion,
 * data-item starts, and FTP and upgrade notices. Most receive typed CloneProtDataDefine objects;
 * the FTP and upgrade callbacks get plain strings.
 */
package com.brarodor.android.clone.cloneprotocol.protocol;

import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;

/**
 * 客户端数据迁移功能观察者
 * 
 */

public interface ICloneProtNewPhoneObserver {

    /**
     * 迁移数据已确认
     */
    public void onCloneDataConfirmed(CloneProtDataDefine.CloneDataInfo info);

    /**
     * 请求握手时的消息回调
     */
    public void onShakeHand(CloneProtDataDefine.ShakehandInfo info);

    /**
     * 接收到取消迁移确认
     */
    public void onCancelCloneComfired();

    /**
     * 重新连接成功
     */
    public void onReconnectSucceeded();

    /**
     * 重连失败
     */
    public void onReconnectFailed();

    /**
     * 收到需要取消迁移的通知
     */
    public void onRecvCancelClone();


    /**
     * FTPClient打开成功，可以接收旧手机上传过来的数据了
     */
    public void onStartFTPClient(String ftpInfo);
    
    /**
     * 收到查询可用存储空间的请求
     */
    public void onRecvQueryStorageAvailable();
    
    /**
     * 一个文件传输成功
     *
     * @param info
     *            一个文件传输完成的信息
     */
    public void onOneFileTransfed(CloneProtDataDefine.OneFileTransfedInfo info);

    /**
     * 所有文件传输完成
     */
    public void onAllFileTransfed();


    /**
     * 迁移启动回调
     */
    public void onCloneStarted(int res);
    
    /**
	 * 重新连接开始
	 */
    public void onReconnectStart();
    
    /**
     * 报文通道断开
     */
    public void onOffline();
    
    /**
     * 连接建立成功
     */
    public void onCreateClientSuccess();
    
    /**
     * 连接被断开
     */
    public void onClientDisconnected();
    
    /**
     * 创建Client失败
     */
    public void onCreateClientFailed();
    
    /**
     * 一个文件传输的进度
     */
    public void onOneFileTransfProgress(CloneProtDataDefine.OneFileTransfProgress progress);
    
    
    /**
     * 一个数据项的传输开始
     */
    public void onOneDataItemTransfStart(String datatype);
    
    /**
     * These callbacks take a raw content string instead of a parsed object, so parsing it falls to
     * the implementer.
     */
    public void procAckOfFtpServerNotice(String content);
    
    public void procAckOfFtpClientProgress(String content);
    
    public void procAckoffFinalUpgradeResult(String content);
    
    public void onShutdown();
}
