/*
 * Decides whether a fast clone can run during the setup wizard, exchanging JSON over BLE through
 * BleServerManager. packCapacityInfo reads the local child-user and stored authentication state
 * into fields and sends them. parseJsonContent reads the peer's JSON and decides support with
 * canSupportFastClone, which compares against those fields, so the local state should be packed
 * before the peer's content is parsed. Start and end states go to the peer until a code 4 reaches
 * notifyListener, which sets finished; setHandler and start clear it for a new session. All of
 * this lives on one eagerly created shared instance.
 */
package app.progress;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import app.ble.BleServerManager;
import app.clone2.DataCache;
import app.belbelor.PairAuthAdapter;
import app.json2.CharsetUtils;
import app.log.ConfigHelper;
import app.log.Logger;
import config.ConfigPreferences;
import app.util3.PasswordUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开机向导界面搬家管理
 */
public class OobeFastCloneManager {

    public static OobeFastCloneManager instance = new OobeFastCloneManager();
    public Handler handler;
    public StartCloneManager listener;
    /**
     * Set from stored preferences by packCapacityInfo and forced true by setInterrupted(true);
     * while it is true, canSupportFastClone returns false.
     */
    public boolean authFailed = false;
    public boolean childUser = false;
    public boolean finished = false;

    public static OobeFastCloneManager getInstance() {
        return instance;
    }

    /**
     * 根据对端信息及本机状态判断是否支持fastclone
     */
    public final boolean canSupportFastClone(boolean isSupport, int securitySet,
        boolean hasNet, boolean isChild, boolean hasLogin) {
        Logger.debug("OobeNewPhoneManage", "hasnet ", hasNet, " hasLogin ", hasLogin, " child ", (isChild == childUser));
        // Every condition must hold, and the peer's child flag must equal the local one, so a
        // child peer with an adult local user, or the reverse, is refused.
        return (isSupport && PasswordUtils.isSecureTypeSupported(securitySet) && !authFailed
            && hasNet && hasLogin && (isChild == childUser));
    }

    /**
     * 通知对端搬家状态，结束后不再发送
     */
    public void sendCloneState(boolean isStart) {
        if (finished) {
            return;
        }
        // The payload is empty and only the code carries meaning: 5 for start and 4 otherwise.
        BleServerManager.getInstance().send(new byte[0], isStart ? 5 : 4);
    }

    public final String packCapacityInfo(Context context) {
        // A null context returns an empty string and leaves childUser and authFailed as they were.
        if (context == null) {
            return "";
        }
        childUser = ConfigHelper.isChildUser();
        ConfigPreferences prep = new ConfigPreferences(context, "config_info");
        authFailed = prep.getBoolean("oobe_device_auth_fail", false);
        boolean authSuccess = prep.getBoolean("oobe_device_auth_success", false);
        Logger.info("OobeNewPhoneManage", "last fail ? ", authFailed, " last success ? ", authSuccess);
        // A recorded success cancels a recorded failure, so failure true and success true gives
        // false.
        authFailed = authFailed && !authSuccess;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isSupportOobeFastClone", !authFailed && PairAuthAdapter.checkAbility());
            jsonObject.put("isChildUser", childUser);
            // The setting counts as locked only when it reads exactly 1; a missing setting reads
            // as 0.
            boolean isGoogleFrpLocked = Settings.Secure.getInt(context.getContentResolver(), "hw_suw_frp_state", 0) == 1;
            jsonObject.put("suw_frp_state", isGoogleFrpLocked);
        } catch (JSONException ex) {
            Logger.error("OobeNewPhoneManage", "[packCapacityInfo] catch JSONException");
        }
        return jsonObject.toString();
    }

    /**
     * 解析json，取出需要的内容
     */
    public boolean parseJsonContent(String content) {
        // This starts as true. If the content fails to parse or a key is missing, false is
        // returned.
        boolean isSupport = true;
        try {
            JSONObject jsonObject = new JSONObject(content);
            isSupport = jsonObject.getBoolean("isSupportOobeFastClone");
            int securitySet = jsonObject.getInt("hasKeyGardSecure");
            int guideType = jsonObject.getInt("guideTypeOld");
            String deviceId = jsonObject.getString("other_info");
            // The device id is stored before the remaining keys are read, so a missing later key
            // still leaves it set, while DataCache is filled only when every key is present.
            PairAuthAdapter.getInstance().setDeviceId(deviceId);
            String passWord = jsonObject.getString("passWord_info");
            boolean hasNet = jsonObject.getBoolean("hasNetWork");
            boolean hasLogin = jsonObject.getBoolean("hwid_login");
            isSupport = canSupportFastClone(isSupport, securitySet, hasNet,
                jsonObject.getBoolean("isChildUser"), hasLogin);
            Logger.info("OobeNewPhoneManage", "is support ? ", isSupport);

            DataCache.getInstance().setPhoneInfo(securitySet, deviceId, guideType, passWord);
        } catch (JSONException ex) {
            Logger.error("OobeNewPhoneManage", "[parseJsonContent] catch JSONException");
            isSupport = false;
        }
        return isSupport;
    }

    /**
     * 把设备取值后的信息发送给对方，用于判断是否支持
     */
    public void sendCapacityInfo(Context context) {
        byte[] sendData = CharsetUtils.encodeUtf8(packCapacityInfo(context));
        BleServerManager.getInstance().send(sendData, 3);
    }

    public void setHandler(Handler handler) {
        // Also clears finished, so state sends resume for the screen that registers the handler.
        this.handler = new WeakReference<>(handler).get();
        this.finished = false;
    }

    /**
     * send message to handler
     */
    public void sendMessage(int message) {
        if (handler != null) {
            handler.sendEmptyMessage(message);
        }
    }

    /**
     * send message to handler after 500 ms
     */
    public void sendMessageDelayed(int message) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(message, 500);
        }
    }

    /**
     * 通知监听者，收到4时标记结束
     */
    public void notifyListener(int message) {
        // Without a listener the message is dropped and finished stays unchanged, even for code 4.
        if (listener == null) {
            Logger.warn("OobeNewPhoneManage", "not register. ");
            return;
        }
        this.listener.sendWhat(message);
        // Code 4 ends the session: sendCloneState sends nothing afterwards until setHandler or
        // start resets finished.
        if (message == 4) {
            this.finished = true;
        }
    }

    public void setListener(StartCloneManager listener) {
        this.listener = listener;
    }

    /** True when the fast clone was interrupted by a failed or refused device authentication. */
    public boolean interrupted = false;

    /**
     * Starts a fast-clone session: the clone manager receives the BLE-side notifications and
     * state sends are enabled again.
     *
     * @param manager the new phone's clone manager
     */
    public void start(StartCloneManager manager) {
        setListener(manager);
        this.finished = false;
        this.interrupted = false;
    }

    /**
     * Marks the fast clone as interrupted (authentication failed) or not. An interruption also
     * counts as a failed authentication for this session, like the stored "oobe_device_auth_fail".
     *
     * @param isInterrupted whether it was interrupted
     */
    public void setInterrupted(boolean isInterrupted) {
        this.interrupted = isInterrupted;
        if (isInterrupted) {
            // Passing false clears interrupted but leaves authFailed as it was.
            this.authFailed = true;
        }
    }
}
