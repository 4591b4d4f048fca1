/*
 * Pairs this phone with a peer phone through the platform device-authentication service, then
 * hands the agreed session key to the upper socket encryption. Callers set a role with
 * configureAsOldPhone or configureAsNewPhone, then setPin, which connects the service; once it
 * connects, the local user is registered. After that, bindPeer starts the PIN-based bind under a
 * fresh session id. The service's outgoing handshake bytes reach the peer by BLE or by the clone
 * protocol, chosen by role and directMode, and the peer's bytes come back through receiveData. The
 * bind result and session key then switch socket encryption on or report failure, and
 * disconnectAuthService resets the per-session state.
 */
package app.belbelor;

import android.text.TextUtils;
import android.util.Base64;

import com.huawei.android.clone.cloneprotocol.protocol.CloneProtNewPhoneAgent;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtOldPhoneAgent;
import com.huawei.android.os.BuildEx;
import com.huawei.security.deviceauth.ConfirmParams;
import com.huawei.security.deviceauth.HwDevAuthCallback;
import com.huawei.security.deviceauth.HwDevAuthConnectionCallback;
import com.huawei.security.deviceauth.HwDeviceAuthManager;
import com.huawei.security.deviceauth.OperationCode;
import com.huawei.security.deviceauth.OperationParameter;
import com.huawei.security.deviceauth.UserInfo;

import app.log.Logger2;

import app.crypto.RandomBytes;

import app.ble.BleClientManager;
import app.ble.BleServerManager;

import app.clone2.DataCache;

import app.progress.OobeFastCloneManager;

import app.transfer.OldDeviceLogic;

import app.prefs.NamedPrefs;

import app.resources.BackupAppManager;

import config.ConfigPreferences;

import upper.crypto.UpperEncryptManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 设备认证框架适配
 */
public class BelbeLorAdapter {
    private static final String TAGString = "[BelbeLor], BelbeLorAdapter";

    /**
     * Service type written into both the registered UserInfo and every OperationParameter, so
     * registration and bind requests name the same service.
     */
    private static final String CloneServiceType = "PhoneClone";

    /**
     * Written by the service connection callbacks and polled by connectAuthService's wait loop,
     * hence atomic.
     */
    private AtomicBoolean serviceConnected = new AtomicBoolean(false);

    private AuthCallback callback = new AuthCallbackImpl();

    private HwDeviceAuthManager authManager;

    private OperationParameter operationParameter;

    private UserInfo userInfo;

    /**
     * Request id of the current operation. Each service callback drops events whose requestId
     * differs, so events for an earlier request, or any event after disconnectAuthService nulls
     * this, are ignored.
     */
    private String sessionId;

    private String pin;

    private byte[] selfId;

    private byte[] peerAuthId;

    private boolean bound = false;

    private boolean started = false;

    /**
     * When true, handshake bytes go over a BLE characteristic; otherwise they go Base64-encoded
     * through the clone protocol agent.
     */
    private boolean directMode;

    /**
     * userType and peerType form the role: 0 and 1 for the old phone, 1 and 0 for the new phone;
     * the role callbacks ignore any other pair.
     */
    private int userType;

    private int peerType;

    /**
     * Receives every event of the bind and unbind requests; each method first checks requestId
     * against sessionId.
     */
    private HwDevAuthCallback authCallback = new HwDevAuthCallback() {
        @Override
        public boolean onDataTransmit(String requestId, byte[] data) {
            if (TextUtils.isEmpty(requestId) || !requestId.equals(sessionId)) {
                Logger2.errorArgs(TAGString, "onDataTransmit error, sessionId is invalid ", requestId);
                return false;
            }
            // Returning false reports to the service that the bytes were not taken for sending.
            if (data == null) {
                Logger2.error(TAGString, "onDataTransmit error, data is null");
                return false;
            }
            callback.onDataTransmit2(data);
            return true;
        }

        @Override
        public void onOperationFinished(String requestId, OperationCode operationCode, int result, byte[] returnData) {
            Logger2.infoArgs(TAGString, "onOperationFinished, operationCode ", operationCode, ", result ", result);
            if (TextUtils.isEmpty(requestId) || !requestId.equals(sessionId)) {
                Logger2.error(TAGString, "onOperationFinished error, sessionId is invalid");
                return;
            }
            // A BIND result of 0 counts as success; any other value is treated as failure.
            if (operationCode == OperationCode.BIND) {
                if (result == 0) {
                    callback.onAuthSuccess();
                } else {
                    callback.onAuthFailed();
                }
            } else if (operationCode == OperationCode.UNBIND) {
                callback.onUnbindFinish(result);
            } else {
                Logger2.errorArgs(TAGString, "operationCode is not expected, ", operationCode);
            }
        }

        // Confirmation codes: a matching BIND gets the stored pin with length 32, and UNBIND gets
        // no pin with length 0. A mismatched session or an unknown operation gets the other code
        // with an empty pin.
        @Override
        public ConfirmParams onReceiveRequest(String requestId, OperationCode operationCode) {
            Logger2.infoArgs(TAGString, "onReceiveRequest, operationCode ", operationCode);
            if (TextUtils.isEmpty(requestId) || !requestId.equals(sessionId)) {
                Logger2.error(TAGString, "onReceiveRequest error, sessionId is invalid");
                return new ConfirmParams(-2147483643, "", 32);
            }
            if (operationCode == OperationCode.BIND) {
                return new ConfirmParams(-2147483642, pin, 32);
            }
            if (operationCode == OperationCode.UNBIND) {
                return new ConfirmParams(-2147483642, null, 0);
            }
            Logger2.info(TAGString, "onReceiveRequest, unexpected operationCode");
            return new ConfirmParams(-2147483643, "", 32);
        }

        @Override
        public void onSessionKeyReturned(String requestId, byte[] sessionKey) {
            if (TextUtils.isEmpty(requestId) || !requestId.equals(sessionId)) {
                Logger2.error(TAGString, "onSessionKeyReturned error, sessionId is invalid");
                return;
            }
            if (sessionKey == null) {
                Logger2.error(TAGString, "onSessionKeyReturned error, sessionKey is null");
                return;
            }
            Logger2.infoArgs(TAGString, "onSessionKeyReturned, size ", sessionKey.length);
            callback.onSessionKeyReturned2(sessionKey);
        }
    };

    /**
     * Connecting the service runs registerNewUser before serviceConnected is set. If that callback
     * runs before authManager is assigned, registerNewUser only sets registered[0], and the check
     * below repeats the registration once authManager exists.
     */
    private BelbeLorAdapter() {
        final boolean[] registered = { false };
        authManager = HwDeviceAuthManager.getInstance(BackupAppManager.getInstance().getContext(), new HwDevAuthConnectionCallback() {
            @Override
            public void onServiceConnected() {
                Logger2.info(TAGString, "onServiceConnected");
                registerNewUser(registered);
                serviceConnected.set(true);
            }

            @Override
            public void onServiceDisconnected() {
                Logger2.info(TAGString, "onServiceDisconnected");
                serviceConnected.set(false);
            }
        });
        if (registered[0]) {
            registerNewUser(registered);
        }
    }

    /**
     * Built lazily and once by the holder class, without explicit locking.
     */
    public static BelbeLorAdapter getSharedInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Proceeds only when the service is connected and a bind was accepted. It uses a fresh session
     * id, and bound is cleared only when the request is accepted with the code the bind path also
     * expects.
     */
    public void unbindPeer() {
        Logger2.info(TAGString, "unBindPeer");
        if (!checkAuthReady() || !bound) {
            return;
        }
        int result = authManager.unBindPeer(getOperationParameter(true));
        if (result != -2147483642) {
            Logger2.errorArgs(TAGString, "bindPeer fail ", result);
            return;
        }
        bound = false;
    }

    /**
     * Needs a connected service, no accepted bind yet and a non-empty pin. A fresh session id is
     * generated, so callbacks from any earlier request are rejected. bound and authenticating are
     * set when the request is accepted, before the result arrives in onOperationFinished.
     */
    public void bindPeer() {
        Logger2.info(TAGString, "bindPeer");
        if (!checkAuthReady() || bound) {
            return;
        }

        if (TextUtils.isEmpty(pin)) {
            Logger2.error(TAGString, "bindPeer error, mPin is empty");
            return;
        }
        int result = authManager.bindPeer(getOperationParameter(true), pin, 32);
        if (result != -2147483642) {
            Logger2.errorArgs(TAGString, "bindPeer fail ", result);
            return;
        }
        bound = true;
        authenticating = true;
    }

    private boolean checkAuthReady() {
        if (authManager == null) {
            Logger2.error(TAGString, "auth manager instance is null");
            return false;
        }
        if (!serviceConnected.get()) {
            Logger2.error(TAGString, "auth service not connected");
            return false;
        }
        return true;
    }

    /**
     * Cached after the first call, so the roles read here are those in effect at first use until
     * disconnectAuthService clears the cache.
     */
    private UserInfo getUserInfo() {
        if (userInfo != null) {
            return userInfo;
        }
        userInfo = new UserInfo();
        userInfo.setAuthId(getSelfId());
        userInfo.setServiceType(CloneServiceType);
        userInfo.setUserType(getUserType());
        return userInfo;
    }

    /**
     * Blocks the caller, polling every 10 ms up to 500 times (about 5 seconds) for
     * onServiceConnected; an interrupt ends the wait early. It returns either way, so later calls
     * must rely on checkAuthReady.
     */
    private void connectAuthService() {
        Logger2.info(TAGString, "connectAuthService begin");
        if (authManager == null) {
            Logger2.error(TAGString, "connectAuthService error, auth manager instance is null");
            return;
        }
        authManager.connectDeviceAuthService();
        int tryTime = 0;
        while (!serviceConnected.get() && tryTime < 500) {
            tryTime++;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Logger2.error(TAGString, "connectAuthService InterruptedException");
                break;
            }
        }
        Logger2.infoArgs(TAGString, "connectAuthService end, result ", serviceConnected.get(), ", try time ", tryTime);
    }

    /**
     * Clearing the flag first makes checkAuthReady fail at once. Nulling sessionId makes the
     * callbacks reject late events, and dropping the cached UserInfo and OperationParameter lets
     * the next session rebuild them with the current roles and a re-read self id.
     */
    public void disconnectAuthService() {
        Logger2.infoAlways(TAGString, "disconnectAuthService begin");
        serviceConnected.set(false);
        if (authManager != null) {
            try {
                authManager.disconnectDeviceAuthService();
            } catch (IllegalArgumentException e) {
                Logger2.info(TAGString, "disconnectAuthService error");
            }
        }
        this.selfId = null;
        this.peerAuthId = null;
        this.pin = null;
        this.sessionId = null;
        this.operationParameter = null;
        this.userInfo = null;
        Logger2.info(TAGString, "disconnectAuthService end");
    }

    /**
     * The first call builds the parameter with a new session id and the current roles; later calls
     * reuse it and replace the id only when newSessionId is true. receiveData passes false so
     * incoming bytes stay in the session started by bindPeer.
     */
    private OperationParameter getOperationParameter(boolean newSessionId) {
        if (operationParameter != null) {
            if (newSessionId) {
                operationParameter.setSessionId(generateSessionId());
            }
            return operationParameter;
        }
        operationParameter = new OperationParameter(generateSessionId());
        operationParameter.setServiceType(CloneServiceType);
        operationParameter.setSelfId(getSelfId());
        operationParameter.setSelfType(getUserType());
        operationParameter.setPeerType(getPeerType());
        operationParameter.setCallbackHandler(authCallback);
        return operationParameter;
    }

    private int getUserType() {
        return userType;
    }

    private int getPeerType() {
        return peerType;
    }

    /**
     * When DataCache reports a record count of 5 and a device UDID is available, that UDID is the
     * id. Otherwise a random UUID is kept in the "connect_info" preferences under "hi_chain_id",
     * so the id stays the same across runs until that entry is removed.
     */
    public byte[] getSelfId() {
        if (selfId != null) {
            return selfId;
        }
        if (DataCache.getInstance().getRecordCount() == 5) {
            String uuid = BuildEx.getUDID();
            if (uuid != null) {
                selfId = uuid.getBytes(StandardCharsets.UTF_8);
                return selfId;
            }
        }
        ConfigPreferences config = new NamedPrefs("connect_info");
        String uuid = config.getString("hi_chain_id", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            config.putString("hi_chain_id", uuid);
        }
        selfId = uuid.getBytes(StandardCharsets.UTF_8);
        return selfId;
    }

    /**
     * Side effect: the new 32-character id also becomes sessionId, the value every callback
     * filters on.
     */
    private String generateSessionId() {
        sessionId = RandomBytes.randomString(32);
        return sessionId;
    }

    /**
     * A null manager only flags result for the constructor's retry. A non-zero code goes to
     * onAuthFailed, which also disconnects the service.
     */
    private void registerNewUser(boolean[] result) {
        if (authManager == null) {
            result[0] = true;
            Logger2.error(TAGString, "auth manager instance is null");
            return;
        }
        int code = authManager.registerNewUser(getUserInfo(), 0, null, null);
        if (code != 0) {
            Logger2.errorArgs(TAGString, "register fail", code);
            callback.onAuthFailed();
            return;
        }
        Logger2.info(TAGString, "register success");
        callback.onAuthReady();
    }

    /**
     * New phone role: user type 1, peer type 0. Socket encryption stays off until onAuthSuccess
     * enables it, and bound is reset so bindPeer may run again.
     */
    public void configureAsNewPhone() {
        // Start transmit encrypt init not open, it will open after belbelor auth success.
        UpperEncryptManager.getInstance().setEncryptSocket(false);
        bound = false;
        userType = 1;
        peerType = 0;
    }

    /**
     * Old phone role: user type 0, peer type 1, with the same encryption and bound reset as the
     * new phone role.
     */
    public void configureAsOldPhone() {
        // Start transmit encrypt init not open, it will open after belbelor auth success.
        UpperEncryptManager.getInstance().setEncryptSocket(false);
        bound = false;
        userType = 0;
        peerType = 1;
    }

    public boolean hasPin() {
        return pin != null;
    }

    /**
     * Feeds handshake bytes received from the peer into the service; they are dropped while the
     * service is not connected.
     */
    public void receiveData(byte[] data) {
        Logger2.info(TAGString, "processReceivedData");
        if (!checkAuthReady()) {
            return;
        }
        authManager.processReceivedData(getOperationParameter(false), data);
    }

    public void setDirectMode(boolean directMode) {
        this.directMode = directMode;
    }

    /**
     * Set peer auth id
     *
     * @param peerId byte[]
     */
    public void setPeerAuthId(byte[] peerId) {
        // A null or empty id is rejected and the previous value is kept.
        Logger2.info(TAGString, "setPeerAuthId");
        if (peerId == null || peerId.length == 0) {
            Logger2.error(TAGString, "setPeerAuthId error, param empty");
            return;
        }
        this.peerAuthId = peerId;
    }

    /**
     * Set pin code for hi chain
     *
     * @param pinCode String
     */
    public void setPin(String pinCode) {
        // An empty pin is rejected and the previous pin kept. Otherwise, when the service is not
        // connected, this call blocks for up to about 5 seconds in connectAuthService.
        Logger2.info(TAGString, "setPin");
        if (TextUtils.isEmpty(pinCode)) {
            Logger2.error(TAGString, "setPin error, param empty");
            return;
        }
        pin = pinCode;
        if (!serviceConnected.get()) {
            connectAuthService();
        }
    }

    private static class InstanceHolder {
        private static BelbeLorAdapter instance = new BelbeLorAdapter();

        static BelbeLorAdapter getInstance() {
            return instance;
        }
    }

    /**
     * Role-aware handler of the filtered service events; it routes data and results to the
     * transport and the clone flow.
     */
    private class AuthCallbackImpl implements AuthCallback {
        @Override
        public void onAuthReady() {
            Logger2.info(TAGString, "onAuthReady");
        }

        @Override
        public void onSessionKeyReturned2(byte[] sessionKey) {
            Logger2.info(TAGString, "onSessionKeyReturned");
            // The key goes to socket encryption and, when DataCache reports a record count of 5,
            // also becomes the DataCache encryption key.
            UpperEncryptManager.getInstance().setSocketKey(sessionKey);
            if (DataCache.getInstance().getRecordCount() == 5) {
                DataCache.getInstance().setEncryptionKey(sessionKey);
            }
        }

        @Override
        public void onUnbindFinish(int result) {
            Logger2.infoArgs(TAGString, "onUnBindFinish, ", result);
            // Any unbind result, success or not, ends the session.
            disconnectAuthService();
        }

        @Override
        public void onDataTransmit2(byte[] data) {
            Logger2.info(TAGString, "onDataTransmit.");
            // Example: an old phone (0 and 1) in direct mode writes the raw bytes to the BLE
            // client characteristic with argument 1. Without direct mode it sends them as Base64
            // without line breaks through the old-phone agent.
            if (userType == 0 && peerType == 1) {
                if (directMode) {
                    // Old phone
                    BleClientManager.getInstance().writeCharacteristic(data, 1);
                } else {
                    CloneProtOldPhoneAgent.getInstance().sendDeviceAuthData(Base64.encodeToString(data, Base64.NO_WRAP));
                }
            } else if (peerType == 0 && userType == 1) {
                if (directMode) {
                    // New phone
                    BleServerManager.getInstance().writeCharacteristic(data, 1);
                } else {
                    CloneProtNewPhoneAgent.getInstance().sendDeviceAuthData(Base64.encodeToString(data, Base64.NO_WRAP));
                }
            } else {
                Logger2.debug(TAGString, "not care.");
            }
        }

        @Override
        public void onAuthFailed() {
            // Disconnects first, which clears the pin and session, then marks the socket key as
            // not chosen and reports failure by role: message 2313 on the old phone, notification
            // 1121 on the new phone.
            Logger2.info(TAGString, "onAuthFailed. pake fail.");
            disconnectAuthService();
            // certification fail, not encrypt data transmit.
            UpperEncryptManager.getInstance().setSocketKeyChosen(false);

            if (userType == 0 && peerType == 1) {
                // Old phone certification failed
                OldDeviceLogic.getInstance().postMessage(2313, 0, 0, "");
            } else if (peerType == 0 && userType == 1) {
                // New phone certification failed
                OobeFastCloneManager.getInstance().notifyListener(1121);
            } else {
                Logger2.debug(TAGString, "not care.");
            }
        }

        @Override
        public void onAuthSuccess() {
            // Encryption is enabled on both sides before the role branches run.
            Logger2.info(TAGString, "onAuthSuccess, pake key get.");

            // certification success, encrypted data transmit.
            UpperEncryptManager.getInstance().setSocketKeyChosen(true);
            UpperEncryptManager.getInstance().setEncryptSocket(true);

            // An old phone in direct mode posts 1120. Otherwise it notifies the clone agent and
            // unbinds, and the later unbind result disconnects the service. A new phone only sends
            // 1120 delayed, and only in direct mode.
            if (userType == 0 && peerType == 1) {
                // Old phone does unbind when not in direct mode
                if (directMode) {
                    OldDeviceLogic.getInstance().postMessage(1120, 0, 0, "");
                } else {
                    CloneProtOldPhoneAgent.getInstance().procBelbeLorAuthSuccess();
                    unbindPeer();
                }
            } else if (peerType == 0 && userType == 1) {
                // New phone does not unbind
                if (directMode) {
                    OobeFastCloneManager.getInstance().sendMessageDelayed(1120);
                }
            } else {
                Logger2.debug(TAGString, "not care.");
            }
        }
    }

    public static BelbeLorAdapter getInstance() {
        return getSharedInstance();
    }

    /**
     * Sets the shared adapter up for the phone that scans the QR code: the old phone.
     */
    public static void prepare() {
        // Sets the old-phone role and turns off socket encryption until authentication succeeds.
        getSharedInstance().configureAsOldPhone();
    }

    /**
     * The phones are bound: the device authentication finished.
     */
    public boolean isReady() {
        // Returns bound, which bindPeer sets when the service accepts the request and unbindPeer
        // clears when an unbind request is accepted.
        return bound;
    }

    public void setRunning(boolean running) {
        this.started = running;
    }

    /**
     * Ends the session: the authentication service is disconnected.
     */
    public void stop() {
        // Besides the disconnect, this clears the started flag.
        started = false;
        disconnectAuthService();
    }

    /** True while a device authentication is running (until the handshake succeeds). */
    private volatile boolean authenticating = false;

    /**
     * Marks whether a device authentication is running.
     *
     * @param isAuthenticating whether authentication runs
     */
    public void setAuthenticating(boolean isAuthenticating) {
        this.authenticating = isAuthenticating;
    }

    /**
     * This device's authentication id as text (see getSelfId).
     *
     * @return the id
     */
    public String getLocalAuthId() {
        // Decodes the same UTF-8 bytes getSelfId returns, so the id is created and stored if it
        // does not exist yet.
        return new String(getSelfId(), StandardCharsets.UTF_8);
    }
}
