/*
 * Declares the callbacks for the new-phone role of a clone session. They cover connection and
 * client creation, password check and handshake, clone start and cancel, item and file transfer
 * progress, acknowledgements, reconnection, app risk and storage queries, and new-phone checks. It
 * holds no state and imposes no call order of its own. CloneProtPhoneObserver provides empty
 * versions of every method.
 */
package com.huawei.android.clone.cloneprotocol.protocol;

import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.AppRiskInfoQuery;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.CloneDataInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.OneFileTransfProgress;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.OneFileTransfedInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.SendProgressInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.ShakehandInfo;

import app.clone2.CapacityInfo;

import java.util.ArrayList;

public interface ICloneProtNewPhoneObserver {
    public void onClientConnected();

    public void onClientDisconnected();

    /**
     * Takes no argument, unlike the old-phone interface's int overload, so a class implementing
     * both interfaces supplies two methods.
     */
    public void onCreateClientFailed();

    public void onCreateClientSuccess();

    public void onRecvPasswordCheckOk(CapacityInfo clientCapInfo);

    public void onShakeHand(ShakehandInfo shakehandInfo);

    /**
     * Receives CloneDataInfo, the type packCloneDataInfo serializes.
     */
    public void onCloneDataConfirmed(CloneDataInfo cloneInfo);

    public void onCloneStarted(int contentType, String version);

    public void onCancelCloneConfirmed();

    public void onOneDataItemTransfStart(String module);

    public void onAckCapacityInfo();

    public void onSendProgressInfo(SendProgressInfo cloneProgressInfo);

    public void onOneFileTransfProgress(OneFileTransfProgress progress);

    /**
     * Receives OneFileTransfedInfo, the type packOneFileTransfedInfo turns into JSON.
     */
    public void onOneFileTransfed(OneFileTransfedInfo oneFileInfo);

    public void onAllFileTransfed();

    public void onConnectDftpServerChannel(String confirmedChannel);

    public void procAckOfFtpClientStartTran(String clientResult);

    public void procAckOfFtpClientProgress(String clientResult);

    public void procAckOfFinalUpgradeResult(String clientResult);

    public void procAckOfFtpServerNotice(String serverResult);

    public void onRecvCancelClone();

    public void onOffline();

    public void onReconnectSucceeded();

    public void onReconnectFailed();

    public void onReconnectStart();

    /**
     * recvApps has the element type that packAppRiskQuery serializes.
     */
    public void onRecvQueryAppRiskInfo(ArrayList<AppRiskInfoQuery> recvApps);

    public void onRecvQueryStorageAvailable();

    public void onStartFtpClient(String sockport);

    public void onShutdown();

    public void onRecvStartNewPhoneCheck(String resp);

    public void onRecvStartNewPhoneCertChain(String resp);

    public void onRecvStartNewPhoneVerify();

    public void onStartWifi160();

    public void onRestartDftpServer(String data);
}
