/*
 * Processes the shake-hand message on the old phone and decides which upgrade result to send back
 * through the old-phone protocol agent. handleShakeHandMessage is the entry point. It records the
 * peer hash and logs both devices. Peers without matching client info or package get an immediate
 * success. For a matching peer it answers an upgrade result already set on the ShakehandInfo. When
 * that field is empty it calls compareVersionAndReply, which may fall back to replyBySyncSupport.
 * Replies fill a new QuavaLixFinalResult and often store the counterpart value in
 * shakeHandInfo.upgradeResut, and each path ends by posting a message to OldDeviceLogic.
 */
package app.transfer;

import android.os.Message;
import android.text.TextUtils;

import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtOldPhoneAgent;

import app.quavalix.QuavaLixManager;
import app.log.Logger2;
import app.resources.BackupAppManager;
import app.ui.UiUtil;
import app.util3.NumberParser;

public class OldPhoneHandshake {
    private static final String TAG = "HandleOldPhoneShakeHandInfo";

    /**
     * Returns true and sends a noticelower result only when the peer's version code is all digits
     * and at most 30200303. For example, "30200300" qualifies, while "30300000" or "3.2" returns
     * false and sends nothing. The value stored for the peer is noticehigher, so the two sides
     * hold opposite results.
     */
    public static boolean handleLowerVersionNotice(CloneProtDataDefine.ShakehandInfo shakeHandInfo) {
        if (TextUtils.isDigitsOnly(shakeHandInfo.anotherversioncode)
                && NumberParser.parseLong(shakeHandInfo.anotherversioncode) <= 30200303L) {
            Logger2.warnJoined(TAG, "noticeLower because anotherVersionCode is: ", shakeHandInfo.anotherversioncode);
            CloneProtDataDefine.QuavaLixFinalResult finalResult = new CloneProtDataDefine.QuavaLixFinalResult();
            finalResult.result = "noticelower";
            shakeHandInfo.upgradeResut = "noticehigher";
            CloneProtOldPhoneAgent.getInstance().getFinalUpgradeResult(finalResult);
            return true;
        }
        return false;
    }

    /**
     * Returns the element at index 0, 1 or 2, or null when the array is too short or the index is
     * anything else. For example, {"3","2"} with index 2 gives null, and callers pass that null
     * straight to NumberParser.parseInt.
     */
    public static String getVersionPart(String[] versionParts, int index) {
        String part0 = (versionParts.length > 0) ? versionParts[0] : null;
        String part1 = (versionParts.length > 1) ? versionParts[1] : null;
        String part2 = (versionParts.length > 2) ? versionParts[2] : null;
        switch (index) {
            case 0:
                return part0;
            case 1:
                return part1;
            case 2:
                return part2;
            default:
                return null;
        }
    }

    /**
     * Compares the peer's protocol version with the local minimum part by part, starting with the
     * major part. The peer passes if its major part is higher, or the major parts match and its
     * minor part is higher, or both match and its third part is at least the local one. For
     * example, peer 3.2.0 against local 3.1.5 is decided by the minor part and gets success.
     * Against local 3.2.1 the third part loses, and replyBySyncSupport answers.
     */
    public static void compareVersionAndReply(CloneProtDataDefine.ShakehandInfo shakeHandInfo) {
        if (handleLowerVersionNotice(shakeHandInfo)) {
            return;
        }
        String anotherVersionNum = shakeHandInfo.anotherNewProtVer;
        if (anotherVersionNum == null) {
            return;
        }
        // The dot is escaped because split takes a regular expression; an unescaped "." would
        // match every character and leave no parts at all.
        String[] anotherVersions = anotherVersionNum.split("\\.");
        String[] localVersions;
        // When called from handleShakeHandMessage, anotherClientInfo has already been checked as
        // non-null and not an iPhone, so there the false branch runs.
        if (shakeHandInfo.anotherClientInfo.isIphone()) {
            String localVersionNum = UiUtil.getMinProtVersion(true);
            localVersions = localVersionNum.split("\\.");
        } else {
            String localVersionNum = UiUtil.getMinProtVersion(false);
            localVersions = localVersionNum.split("\\.");
        }
        if (NumberParser.parseInt(getVersionPart(anotherVersions, 0)) > NumberParser.parseInt(getVersionPart(localVersions, 0))) {
            // 对端版本高
            CloneProtDataDefine.QuavaLixFinalResult finalResult = new CloneProtDataDefine.QuavaLixFinalResult();
            finalResult.result = "success";
            shakeHandInfo.upgradeResut = "success";
            CloneProtOldPhoneAgent.getInstance().getFinalUpgradeResult(finalResult);
        } else if (NumberParser.parseInt(getVersionPart(anotherVersions, 0)) == NumberParser.parseInt(
                getVersionPart(localVersions, 0))) {
            // 大版本相同 比较次版本
            if (NumberParser.parseInt(getVersionPart(anotherVersions, 1)) > NumberParser.parseInt(
                    getVersionPart(localVersions, 1))) {
                // 对端次版本高
                CloneProtDataDefine.QuavaLixFinalResult finalResult = new CloneProtDataDefine.QuavaLixFinalResult();
                finalResult.result = "success";
                shakeHandInfo.upgradeResut = "success";
                CloneProtOldPhoneAgent.getInstance().getFinalUpgradeResult(finalResult);
            } else if (NumberParser.parseInt(getVersionPart(anotherVersions, 1)) == NumberParser.parseInt(
                    getVersionPart(localVersions, 1))) {
                // 次版本相同 比较正式版本
                if (NumberParser.parseInt(getVersionPart(anotherVersions, 2)) >= NumberParser.parseInt(
                        getVersionPart(localVersions, 2))) {
                    // Equal third parts also count as success, so a peer exactly at the local
                    // minimum, such as 3.2.1 against 3.2.1, is accepted.
                    CloneProtDataDefine.QuavaLixFinalResult finalResult = new CloneProtDataDefine.QuavaLixFinalResult();
                    finalResult.result = "success";
                    shakeHandInfo.upgradeResut = "success";
                    CloneProtOldPhoneAgent.getInstance().getFinalUpgradeResult(finalResult);
                } else {
                    replyBySyncSupport(shakeHandInfo);
                }
            } else {
                replyBySyncSupport(shakeHandInfo);
            }
        } else {
            replyBySyncSupport(shakeHandInfo);
        }
    }

    /**
     * Picks the reply from whether each side reports "true" for QuavaLix support. If both do, it
     * sends zeroupgradelower and stores zeroupgradehigher for the peer. If neither does, both
     * sides get success. A mismatch gives noticelower and noticehigher. Any value other than the
     * exact string "true", null included, counts as not supported.
     */
    public static void replyBySyncSupport(CloneProtDataDefine.ShakehandInfo shakeHandInfo) {
        CloneProtDataDefine.QuavaLixFinalResult finalResult = new CloneProtDataDefine.QuavaLixFinalResult();
        if ("true".equals(shakeHandInfo.anotherisSupportQuavaLix)
                && "true".equals(shakeHandInfo.selfisSupportQuavaLix)) {
            finalResult.result = "zeroupgradelower";
            shakeHandInfo.upgradeResut = "zeroupgradehigher";
        } else if (!"true".equals(shakeHandInfo.anotherisSupportQuavaLix)
                && !"true".equals(shakeHandInfo.selfisSupportQuavaLix)) {
            finalResult.result = "success";
            shakeHandInfo.upgradeResut = "success";
        } else {
            finalResult.result = "noticelower";
            shakeHandInfo.upgradeResut = "noticehigher";
        }
        CloneProtOldPhoneAgent.getInstance().getFinalUpgradeResult(finalResult);
    }

    public static void logPhoneInfo(CloneProtDataDefine.ShakehandInfo shakeHandInfo) {
        String receiveInfo = "Receive Phone Info: version:" + shakeHandInfo.anotherversionname
                + ", os:" + shakeHandInfo.anotherOsver + ", deviceModel:" + shakeHandInfo.anotherDeviceModel;
        // The sent version name is read from the app context, while the sent OS and model come
        // from the self fields of shakeHandInfo.
        String sendInfo = ". Send Phone Info: version:" + UiUtil.getVersionName(BackupAppManager.getInstance().getContext())
                + ", os:" + shakeHandInfo.selfOsver + ", deviceModel:" + shakeHandInfo.selfDeviceModel;
        Logger2.info(TAG, receiveInfo + sendInfo);
    }

    /**
     * Clears the pending Wi-Fi task before posting message 2106 with argument 2121, in the same
     * order notifyConnectSocketSuccess uses before posting 2105.
     */
    public static void onShakeHandFailed(CloneProtDataDefine.ShakehandInfo shakeHandInfo) {
        Logger2.info(TAG, "Old phone shake hand fail.");
        OldDeviceLogic.getInstance().setWifiTaskPending(false);
        OldDeviceLogic.getInstance().postMessage(2106, 2121, 0, shakeHandInfo);
    }

    public static void handleShakeHandMessage(Message msg) {
        Logger2.info(TAG, "procMsgOldPhoneShakeHandInfo");
        Object obj = msg.obj;
        // A null obj also fails this instanceof check, so such messages are dropped silently.
        if (!(obj instanceof CloneProtDataDefine.ShakehandInfo)) {
            return;
        }
        CloneProtDataDefine.ShakehandInfo shakeHandInfo = (CloneProtDataDefine.ShakehandInfo) obj;
        // The peer hash is stored before any branch, so it stays set even when the handshake later
        // fails.
        QuavaLixManager.setAnotherSha256(shakeHandInfo.anotherSha256);
        logPhoneInfo(shakeHandInfo);

        // Missing client info, an iPhone peer or a different package name skips all version logic:
        // success is sent and the handshake completes.
        if (shakeHandInfo.anotherClientInfo == null || shakeHandInfo.anotherClientInfo.isIphone()
                || !"com.brarodor.android.clone".equals(shakeHandInfo.packagename)) {
            CloneProtDataDefine.QuavaLixFinalResult finalResult = new CloneProtDataDefine.QuavaLixFinalResult();
            finalResult.result = "success";
            CloneProtOldPhoneAgent.getInstance().getFinalUpgradeResult(finalResult);
            onShakeHandSuccess(shakeHandInfo);
            return;
        }
        // The same immediate success applies to a peer whose isHwAndroid is false.
        if (!shakeHandInfo.anotherClientInfo.isHwAndroid()) {
            CloneProtDataDefine.QuavaLixFinalResult finalResult = new CloneProtDataDefine.QuavaLixFinalResult();
            finalResult.result = "success";
            CloneProtOldPhoneAgent.getInstance().getFinalUpgradeResult(finalResult);
            onShakeHandSuccess(shakeHandInfo);
            return;
        }
        // In this method only a null support flag fails the handshake; an empty string would
        // continue.
        if (shakeHandInfo.anotherisSupportQuavaLix == null) {
            onShakeHandFailed(shakeHandInfo);
            return;
        }
        // A preset upgradeResut is answered with its counterpart: success with success,
        // zeroupgradelower with zeroupgradehigher, and noticelower with noticehigher. Only an
        // empty string starts a fresh version comparison, and null or any other value just logs.
        if ("success".equals(shakeHandInfo.upgradeResut)) {
            CloneProtDataDefine.QuavaLixFinalResult finalResult = new CloneProtDataDefine.QuavaLixFinalResult();
            finalResult.result = "success";
            CloneProtOldPhoneAgent.getInstance().getFinalUpgradeResult(finalResult);
        } else if ("".equals(shakeHandInfo.upgradeResut)) {
            compareVersionAndReply(shakeHandInfo);
        } else if ("zeroupgradelower".equals(shakeHandInfo.upgradeResut)) {
            CloneProtDataDefine.QuavaLixFinalResult finalResult = new CloneProtDataDefine.QuavaLixFinalResult();
            finalResult.result = "zeroupgradehigher";
            CloneProtOldPhoneAgent.getInstance().getFinalUpgradeResult(finalResult);
        } else if ("noticelower".equals(shakeHandInfo.upgradeResut)) {
            CloneProtDataDefine.QuavaLixFinalResult finalResult = new CloneProtDataDefine.QuavaLixFinalResult();
            finalResult.result = "noticehigher";
            CloneProtOldPhoneAgent.getInstance().getFinalUpgradeResult(finalResult);
        } else {
            Logger2.info(TAG, "HwAndroid");
        }
        // Every branch that reaches this point, including the one that only logs, completes as a
        // success.
        onShakeHandSuccess(shakeHandInfo);
    }

    /**
     * Marks mode choosing, then caches the peer's device type, name and photo id as a DeviceInfo
     * when client info exists. It then posts the connect-success message. A null argument logs an
     * error and posts nothing.
     */
    public static void onShakeHandSuccess(CloneProtDataDefine.ShakehandInfo shakeHandInfo) {
        Logger2.info(TAG, "Old phone shake hand success.");
        if (shakeHandInfo == null) {
            Logger2.error(TAG, "ShakehandInfo is null.");
            return;
        }
        OldDeviceLogic.getInstance().markOldPhoneModeChoosing();
        CloneProtDataDefine.ClientInfo clientInfo = shakeHandInfo.anotherClientInfo;
        if (clientInfo != null) {
            app.device3.DeviceInfo deviceInfo = new app.device3.DeviceInfo(
                    clientInfo.getDeviceType(), clientInfo.getName(), clientInfo.getPhotoId());
            app.clone2.DataCache.getInstance().setTertiaryInfo(deviceInfo);
        }
        notifyConnectSocketSuccess(shakeHandInfo);
    }

    public static void notifyConnectSocketSuccess(CloneProtDataDefine.ShakehandInfo shakeHandInfo) {
        Logger2.info(TAG, "MSG_CONNECT_SOCKET_SUCCESS---waitWifiThreadStop");
        OldDeviceLogic.getInstance().setWifiTaskPending(false);
        OldDeviceLogic.getInstance().postMessage(2105, 0, 0, shakeHandInfo);
    }
}
