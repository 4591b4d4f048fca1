/*
 * Implements both the new-phone and the old-phone observer interfaces with empty methods. A
 * listener can extend it and override only the events it needs; every callback it does not
 * override does nothing. A callback declared with the same signature in both interfaces, such as
 * onShakeHand, onCloneStarted or the reconnect events, is met by a single method here. Overriding
 * that method therefore changes behaviour for both roles at once.
 */
package com.huawei.android.clone.cloneprotocol.protocol;

import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.AppRiskInfoQuery;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.CloneDataInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.OneFileTransfProgress;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.OneFileTransfedInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.SendProgressInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.ShakehandInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.StorageAvailable;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.UncompleteTaskInfo;

import app.clone2.CapacityInfo;

import java.util.ArrayList;

public class CloneProtPhoneObserver implements ICloneProtNewPhoneObserver, ICloneProtOldPhoneObserver {
    @Override
    public void onRecvUncompleteTask(UncompleteTaskInfo recvTask) {
    }

    /**
     * Declared by both interfaces, so one override handles disconnection for both roles.
     */
    @Override
    public void onClientDisconnected() {
    }

    @Override
    public void onRerun() {
    }

    @Override
    public void onCloneStarted(int contentType, String version) {
    }

    @Override
    public void onRecvAppRiskInfo(ArrayList<String> apps) {
    }

    @Override
    public void onRecvAppAbroadInfo(ArrayList<String> apps) {
    }

    @Override
    public void onRecvAppMappingInfo(ArrayList<String> apps) {
    }

    @Override
    public void onRecvAppDhInfo(ArrayList<String> param) {
    }

    @Override
    public void onReconnectFailed() {
    }

    @Override
    public void onReconnectWifi() {
    }

    @Override
    public void onReconnectSucceeded() {
    }

    @Override
    public void onReconnectStart() {
    }

    @Override
    public void onCreateClientFailed() {
    }

    /**
     * This int overload belongs to the old-phone interface and the no-argument one to the
     * new-phone interface. They are separate methods, so a subclass serving both sides must
     * override each.
     */
    @Override
    public void onCreateClientFailed(int result) {
    }

    @Override
    public void onCreateClientSuccess() {
    }

    @Override
    public void onAllFileTransfed() {
    }

    @Override
    public void onRecvClientCapacity(CapacityInfo clientInfo) {
    }

    @Override
    public void onRecvRequestHwid(String hwid) {
    }

    @Override
    public void onRecvPasswdCheckInfo(String only) {
    }

    @Override
    public void onRecvRequestPrivate(String private0) {
    }

    @Override
    public void onRecvStartNewPhoneCheck(String info) {
    }

    @Override
    public void onRecvStartNewPhoneCertChain(String info) {
    }

    @Override
    public void onRecvResponeDftpChannel(String info) {
    }

    @Override
    public void onRecvResponeRestartDftpServer(String only) {
    }

    /**
     * Carries the StorageAvailable type that CloneProtOldPhoneUtil.getStorageAvailable builds; an
     * object built there has exSD set to -1 when the peer sent none.
     */
    @Override
    public void onRecvStorageAvailable(StorageAvailable stAvailable) {
    }

    @Override
    public void onRecvCancelClone() {
    }

    @Override
    public void onVerifyNewPhoneCerts(String info) {
    }

    @Override
    public void onModuleRestoreDone(String info) {
    }

    @Override
    public void onAckCapacityInfo() {
    }

    @Override
    public void onCancelCloneConfirmed() {
    }

    @Override
    public void onShakeHand(ShakehandInfo info) {
    }

    /**
     * Receives CloneDataInfo, the same type packCloneDataInfo serializes into module and app
     * lists.
     */
    @Override
    public void onCloneDataConfirmed(CloneDataInfo info) {
    }

    @Override
    public void onStartFtpClient(String info) {
    }

    @Override
    public void onOneDataItemTransfStart(String content) {
    }

    @Override
    public void onClientConnected() {
    }

    @Override
    public void onRecvQueryStorageAvailable() {
    }

    @Override
    public void onSendProgressInfo(SendProgressInfo sendInfo) {
    }

    @Override
    public void onOneFileTransfProgress(OneFileTransfProgress transProgress) {
    }

    /**
     * Receives OneFileTransfedInfo, the type packOneFileTransfedInfo turns into JSON with 0/1
     * flags.
     */
    @Override
    public void onOneFileTransfed(OneFileTransfedInfo info) {
    }

    @Override
    public void onConnectDftpServerChannel(String info) {
    }

    @Override
    public void onStartWifi160() {
    }

    @Override
    public void onRestartDftpServer(String info) {
    }

    @Override
    public void onRecvStartNewPhoneVerify() {
    }

    /**
     * Receives AppRiskInfoQuery items, the type packAppRiskQuery serializes in either format.
     */
    @Override
    public void onRecvQueryAppRiskInfo(ArrayList<AppRiskInfoQuery> recvApps) {
    }

    @Override
    public void procAckOfFtpClientStartTran(String info) {
    }

    @Override
    public void procAckOfFtpClientProgress(String info) {
    }

    /**
     * Declared only by the new-phone interface, unlike the other procAckOf callbacks, which both
     * interfaces share.
     */
    @Override
    public void procAckOfFinalUpgradeResult(String info) {
    }

    @Override
    public void procAckOfFtpServerNotice(String info) {
    }

    @Override
    public void onRecvPasswordCheckOk(CapacityInfo myInfo) {
    }

    @Override
    public void onNewPhoneVerifyResult(String info) {
    }

    @Override
    public void onReceiveNewPhoneHotspotResult(String info) {
    }

    @Override
    public void onNewPhoneCheckResult(String info) {
    }

    @Override
    public void onReceiveNewPhoneThermalLevel(String info) {
    }

    @Override
    public void onReceiveConnectNetworkResult(String info) {
    }

    /**
     * onShutdown and onOffline are both shared by the two interfaces, so a single override covers
     * both roles.
     */
    @Override
    public void onShutdown() {
    }

    @Override
    public void onOffline() {
    }

    @Override
    public void onReceiveAccountQrcodeResult(String info) {
    }

    @Override
    public void onReceiveRetryAccountQrcodeResult(String info) {
    }

    @Override
    public void onReceiveNewPhoneWalletResult(String info) {
    }

    @Override
    public void onReceiveHwidLoginResult(String info) {
    }
}
