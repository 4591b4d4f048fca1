/*
 * Declares the callbacks for the old-phone role of a clone session. They cover client creation,
 * peer capacity and handshake, transfer completion and cancel, app lists, unfinished tasks,
 * reconnection, certificate and password exchanges, storage reports, acknowledgements and
 * new-phone results. It holds no state and imposes no call order of its own. Several methods match
 * new-phone callbacks by signature, and CloneProtPhoneObserver covers each shared pair with one
 * method.
 */
package com.huawei.android.clone.cloneprotocol.protocol;

import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.ShakehandInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.StorageAvailable;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.UncompleteTaskInfo;

import app.clone2.CapacityInfo;

import java.util.ArrayList;

public interface ICloneProtOldPhoneObserver {
    public void onCreateClientSuccess();

    /**
     * Carries an int result, unlike the no-argument overload in the new-phone interface.
     */
    public void onCreateClientFailed(int result);

    public void onRecvClientCapacity(CapacityInfo clientCapInfo);

    public void onShakeHand(ShakehandInfo shakehandInfo);

    public void onStartFtpClient(String data);

    public void onClientDisconnected();

    public void onAllFileTransfed();

    public void onRecvCancelClone();

    public void onCancelCloneConfirmed();

    public void onRerun();

    public void onModuleRestoreDone(String module);

    /**
     * The app callbacks here receive plain string lists, while the new-phone side receives
     * AppRiskInfoQuery objects.
     */
    public void onRecvAppRiskInfo(ArrayList<String> appList);

    public void onRecvAppAbroadInfo(ArrayList<String> appList);

    public void onRecvAppMappingInfo(ArrayList<String> appList);

    public void onRecvAppDhInfo(ArrayList<String> appList);

    public void onCloneStarted(int contentType, String version);

    /**
     * Receives UncompleteTaskInfo, a type that appears only in this interface.
     */
    public void onRecvUncompleteTask(UncompleteTaskInfo recvTask);

    public void onReconnectWifi();

    public void onReconnectSucceeded();

    public void onReconnectFailed();

    public void onReconnectStart();

    public void onRecvRequestHwid(String swImei0);

    public void onRecvPasswdCheckInfo(String checkInfo);

    public void onRecvRequestPrivate(String mac);

    public void onVerifyNewPhoneCerts(String certs);

    public void onRecvResponeDftpChannel(String rndInfo);

    public void onRecvResponeRestartDftpServer(String data);

    /**
     * If the object was built by CloneProtOldPhoneUtil.getStorageAvailable, exSD is -1 when the
     * peer sent no external storage value.
     */
    public void onRecvStorageAvailable(StorageAvailable stAvailable);

    public void procAckOfFtpClientStartTran(String clientResult);

    public void procAckOfFtpClientProgress(String clientResult);

    public void procAckOfFtpServerNotice(String serverResult);

    public void onNewPhoneVerifyResult(String result);

    public void onReceiveNewPhoneHotspotResult(String result);

    public void onNewPhoneCheckResult(String result);

    public void onReceiveNewPhoneThermalLevel(String data);

    public void onReceiveConnectNetworkResult(String result);

    public void onShutdown();

    public void onOffline();

    public void onReceiveAccountQrcodeResult(String qrcodeResult);

    public void onReceiveRetryAccountQrcodeResult(String retryQrcodeResult);

    public void onReceiveNewPhoneWalletResult(String walletResult);

    public void onReceiveHwidLoginResult(String loginResult);
}
