/*
 * Connects the clone app and the wallet app through the wallet's content provider, and relays
 * wallet messages to the new phone. registerObserver, reached through init, listens on the
 * provider's clone_notify URI. Each change notification carries msgType and messageId as query
 * parameters, and WalletObserver.onChange fetches the body with callWalletProvider and dispatches
 * on messageId. Outgoing messages are JSON-serialised BaseDataCloneHmosMsg objects. buildMessage,
 * buildRequestParam and callWalletProvider fill their header the same way: two package version
 * codes, the next-side versions from DataCache, and the session ssid. Results are stored in
 * DataCache, passed to the static WalletListener or sent on through CloneProtOldPhoneAgent, and
 * all state is static, so one registration serves the whole process.
 */
package app.prirafen;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtOldPhoneAgent;
import com.huawei.android.util.wallet.BaseDataCloneHmosMsg;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources.BackupAppManager;
import app.ble.BleUtils;
import app.clone2.DataCache;
import app.cleanup.BackupCleanupUtils;
import dftp.AbstractDftpClientManager;
import app.json2.BundleUtils;
import app.json2.JsonUtils;
import app.prefs.NamedPrefs;
import app.transfer.OldDeviceLogic;
import app.log.ContentUtil;
import app.log.Logger2;

public class WalletCardUtil {
    /**
     * Set during registerObserver and cleared by unregisterObserver; init skips registration while
     * it is non-null.
     */
    public static ContentResolver resolver;
    /**
     * Session id read from the deviceInfo preferences at registration; every outgoing message
     * header carries it, and it stays null until registerObserver has run.
     */
    public static String ssid;
    /**
     * One process-wide callback; setListener replaces any earlier one, and the observer reads it
     * afresh at each notification instead of keeping its own copy.
     */
    public static WalletListener listener = null;
    public static WalletObserver observer = null;

    public static WalletListener getListener() {
        return listener;
    }

    public static void setListener(WalletListener listener2) {
        listener = listener2;
    }

    public static void registerObserver(Context context) {
        if (context == null) {
            return;
        }
        try {
            // The observer's handler is on the main looper, so onChange and every handler it calls
            // run on the main thread; notifyForDescendants true also matches URIs below
            // clone_notify.
            observer = new WalletObserver(new Handler(Looper.getMainLooper()), context);
            ContentResolver contentResolver = context.getContentResolver();
            resolver = contentResolver;
            contentResolver.registerContentObserver(Uri.parse("content://com.huawei.wallet.provider.AgreementCloneContentProvider/clone_notify"), true, observer);
            Logger2.info("WalletCardUtil", "wallet register observer");
        } catch (SecurityException e) {
            Logger2.error("WalletCardUtil", "registerObserver error Excep");
        } catch (Exception e2) {
            Logger2.error("WalletCardUtil", "registerObserver error Exception");
        }
        // Read even when registration failed, so message headers still get the session id.
        ssid = new NamedPrefs(context, "deviceInfo").getString("cloneSession");
    }

    /**
     * Does nothing unless registerObserver got as far as storing the resolver. Clearing both
     * fields lets a later init register a fresh observer, whose migrateReady starts false again;
     * ssid and the listener are left as they are.
     */
    public static void unregisterObserver() {
        if (resolver != null) {
            Logger2.info("WalletCardUtil", "unregisterContentObserver wallet");
            resolver.unregisterContentObserver(observer);
            observer = null;
            resolver = null;
        }
    }

    /**
     * Builds the shared header with the caller's msgType, messageId and commonMessage and returns
     * it as JSON; no card counts are set on it.
     */
    public static String buildMessage(Context context, String msgType, String messageId, String commonMessage) {
        BaseDataCloneHmosMsg baseDataCloneHmosMsg = new BaseDataCloneHmosMsg();
        baseDataCloneHmosMsg.setHmosWalletVersion(BackupCleanupUtils.getVersionCode(context, "com.huawei.wallet"));
        baseDataCloneHmosMsg.setHmosCloneVersion(BackupCleanupUtils.getVersionCode(context, "com.brarodor.android.clone"));
        baseDataCloneHmosMsg.setNextWalletVersion(DataCache.getInstance().getNextWalletVersion());
        baseDataCloneHmosMsg.setNextCloneVersion(DataCache.getInstance().getNextCloneVersion());
        baseDataCloneHmosMsg.setSsid(ssid);
        baseDataCloneHmosMsg.setMsgType(msgType);
        baseDataCloneHmosMsg.setMessageId(messageId);
        baseDataCloneHmosMsg.setCommonMessage(commonMessage);
        return new Gson().toJson(baseDataCloneHmosMsg);
    }

    /**
     * Same header as buildMessage, plus the card counts copied from bundleMessage, which must not
     * be null, and two flags read from DataCache at call time. hasPriraFen is the string need or
     * noNeed, not a boolean.
     */
    public static String buildRequestParam(Context context, BaseDataCloneHmosMsg bundleMessage, String msgType, String messageId, String commonMessage) {
        BaseDataCloneHmosMsg baseDataCloneHmosMsg = new BaseDataCloneHmosMsg();
        baseDataCloneHmosMsg.setHmosWalletVersion(BackupCleanupUtils.getVersionCode(context, "com.huawei.wallet"));
        baseDataCloneHmosMsg.setHmosCloneVersion(BackupCleanupUtils.getVersionCode(context, "com.brarodor.android.clone"));
        baseDataCloneHmosMsg.setNextWalletVersion(DataCache.getInstance().getNextWalletVersion());
        baseDataCloneHmosMsg.setNextCloneVersion(DataCache.getInstance().getNextCloneVersion());
        baseDataCloneHmosMsg.setSsid(ssid);
        baseDataCloneHmosMsg.setMsgType(msgType);
        baseDataCloneHmosMsg.setMessageId(messageId);
        baseDataCloneHmosMsg.setCommonMessage(commonMessage);
        baseDataCloneHmosMsg.setNeedMigrateTransCard(bundleMessage.isNeedMigrateTransCard());
        baseDataCloneHmosMsg.setEstimatedMigrateTime(bundleMessage.getEstimatedMigrateTime());
        baseDataCloneHmosMsg.setTotal(bundleMessage.getTotal());
        baseDataCloneHmosMsg.setSelectCardNum(bundleMessage.getSelectCardNum());
        baseDataCloneHmosMsg.setNoSelectCardNum(bundleMessage.getNoSelectCardNum());
        baseDataCloneHmosMsg.setNotAddCardNum(bundleMessage.getNotAddCardNum());
        baseDataCloneHmosMsg.setTotalNum(bundleMessage.getTotalNum());
        baseDataCloneHmosMsg.setHasPriraFen(DataCache.getInstance().isPriraFenNeeded() ? "need" : "noNeed");
        baseDataCloneHmosMsg.setOnlySelectWalletCard(DataCache.getInstance().isOnlySelectWalletCard());
        String requestParam = new Gson().toJson(baseDataCloneHmosMsg);
        // The full request JSON goes to the info log.
        Logger2.infoValues("WalletCardUtil", "messageId: ", messageId, " requestParam: ", requestParam);
        return requestParam;
    }

    /**
     * Fixes msgType to hmosWallet_HmosSClone with an empty requestType, stores the header JSON in
     * the caller's bundle under baseMessage, and calls the provider method methodName with the
     * argument backup. The bundle is modified in place and must not be null; callers treat a null
     * reply as failure.
     */
    public static Bundle callWalletProvider(Context context, String methodName, String messageId, Bundle bundle, String commonMessage) {
        BaseDataCloneHmosMsg baseDataCloneHmosMsg = new BaseDataCloneHmosMsg();
        baseDataCloneHmosMsg.setHmosWalletVersion(BackupCleanupUtils.getVersionCode(context, "com.huawei.wallet"));
        baseDataCloneHmosMsg.setHmosCloneVersion(BackupCleanupUtils.getVersionCode(context, "com.brarodor.android.clone"));
        baseDataCloneHmosMsg.setNextWalletVersion(DataCache.getInstance().getNextWalletVersion());
        baseDataCloneHmosMsg.setNextCloneVersion(DataCache.getInstance().getNextCloneVersion());
        baseDataCloneHmosMsg.setSsid(ssid);
        baseDataCloneHmosMsg.setRequestType("");
        baseDataCloneHmosMsg.setMsgType("hmosWallet_HmosSClone");
        baseDataCloneHmosMsg.setMessageId(messageId);
        // isChecked is copied only for these two message ids; Bundle.getBoolean gives false when
        // the caller did not put the key.
        if ("startMigrate".equals(messageId) || "notifyCloneCheckBoxStatus".equals(messageId)) {
            baseDataCloneHmosMsg.setChecked(bundle.getBoolean("isChecked"));
        }
        // A commonMessage that contains the text commonMessage is treated as a JSON wrapper and
        // unwrapped: {"commonMessage":"abc"} becomes abc, while a plain abc is passed unchanged.
        // If unwrapping throws, commonMessage is left unset and the provider call still goes
        // ahead.
        if (TextUtils.isEmpty(commonMessage) || !commonMessage.contains("commonMessage")) {
            baseDataCloneHmosMsg.setCommonMessage(commonMessage);
        } else {
            try {
                baseDataCloneHmosMsg.setCommonMessage(JsonUtils.getString(new JSONObject(commonMessage), "commonMessage"));
            } catch (JSONException e) {
                Logger2.infoValues("WalletCardUtil", "callWalletProvider JSONException: ", e.getMessage());
            } catch (Exception e2) {
                Logger2.infoValues("WalletCardUtil", "callWalletProvider json error: ", e2.getMessage());
            }
        }
        String msg = new Gson().toJson(baseDataCloneHmosMsg);
        bundle.putString("baseMessage", msg);
        Logger2.debugValues("WalletCardUtil", "messageId: ", messageId, " msg: ", msg);
        return ContentUtil.callProviderByString(context, "content://com.huawei.wallet.provider.AgreementCloneContentProvider", methodName, "backup", bundle);
    }

    /**
     * Sends msg exactly as given, without the version and ssid header, to the same provider URI
     * and argument as callWalletProvider; the bundle is modified in place.
     */
    public static Bundle callWalletBackup(Context context, String methodName, Bundle bundle, String msg) {
        bundle.putString("baseMessage", msg);
        return ContentUtil.callProviderByString(context, "content://com.huawei.wallet.provider.AgreementCloneContentProvider", methodName, "backup", bundle);
    }

    /**
     * Reads the isSupportWalletMigration meta-data flag of the wallet package. A missing package
     * or a missing flag gives false, and so does an absent metaData bundle, whose
     * NullPointerException is caught as a RuntimeException.
     */
    public static boolean isWalletMigrationSupported() {
        boolean isSupport = false;
        try {
            BackupAppManager appManager = BackupAppManager.getInstance();
            PackageManager packageManager = appManager.getApplication().getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo("com.huawei.wallet", 128);
            isSupport = appInfo.metaData.getBoolean("isSupportWalletMigration");
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("WalletCardUtil", "isSupportMigrationWallet error NameNotFoundException");
        } catch (RuntimeException e2) {
            Logger2.error("WalletCardUtil", "isSupportMigrationWallet error RuntimeException");
        } catch (Exception e3) {
            Logger2.error("WalletCardUtil", "isSupportMigrationWallet error Exception");
        }
        return isSupport;
    }

    /**
     * Parses a start-migrate body, copies its card counts into a new message object, and stores
     * that object, the transit-card flag and the parsed JSON in DataCache. Invalid JSON throws in
     * the JSONObject constructor before any DataCache setter runs, so the cache keeps its earlier
     * values; errors are only logged.
     */
    public static void updateWalletData(String messageStr) {
        boolean isNeedMigrateTransCard;
        try {
            JSONObject baseMessage = new JSONObject(messageStr);
            isNeedMigrateTransCard = JsonUtils.getBoolean(baseMessage, "needMigrateTransCard");
            BaseDataCloneHmosMsg bundleMessage = new BaseDataCloneHmosMsg();
            bundleMessage.setNeedMigrateTransCard(isNeedMigrateTransCard);
            bundleMessage.setEstimatedMigrateTime(JsonUtils.getInt(baseMessage, "estimatedMigrateTime"));
            bundleMessage.setTotal(JsonUtils.getInt(baseMessage, "total"));
            bundleMessage.setSelectCardNum(JsonUtils.getInt(baseMessage, "selectCardNum"));
            bundleMessage.setNoSelectCardNum(JsonUtils.getInt(baseMessage, "noSelectCardNum"));
            bundleMessage.setNotAddCardNum(JsonUtils.getInt(baseMessage, "notAddCardNum"));
            bundleMessage.setTotalNum(JsonUtils.getInt(baseMessage, "totalNum"));
            DataCache.getInstance().setNeedMigrateTransCard(isNeedMigrateTransCard);
            DataCache.getInstance().setHmosMessage(bundleMessage);
            DataCache.getInstance().setExtraJson(baseMessage);
            Logger2.debugValues("WalletCardUtil", "update wallet data, baseMessage: ", messageStr);
        } catch (JSONException e) {
            Logger2.infoValues("WalletCardUtil", "startMigrateNotify JSONException: ", e.getMessage());
        } catch (Exception e2) {
            Logger2.infoValues("WalletCardUtil", "startMigrateNotify json error: ", e2.getMessage());
        }
    }

    /**
     * Takes commonMessage from baseMessage, wraps it with the counts from bundleMessage in a
     * nextClone_HmosClone notifyCardSelectResult request, and hands that to CloneProtOldPhoneAgent
     * for the new phone; isNeedMigrateTransCard is only logged.
     */
    public static void sendCardSelectResult(Context context, BaseDataCloneHmosMsg bundleMessage, JSONObject baseMessage, boolean isNeedMigrateTransCard) {
        String commonMessage = JsonUtils.getString(baseMessage, "commonMessage");
        String requestParam = buildRequestParam(context, bundleMessage, "nextClone_HmosClone", "notifyCardSelectResult", commonMessage);
        CloneProtOldPhoneAgent.getInstance().procRequestNewPhoneWalletInfo(requestParam);
        Logger2.infoValues("WalletCardUtil", "request 20201 notifyCardSelectResult param: ", requestParam);
        Logger2.infoValues("WalletCardUtil", "isNeedMigrateTransCard： ", Boolean.valueOf(isNeedMigrateTransCard));
    }

    /**
     * Sends the wallet cards chosen on this phone to the new phone as the clone starts: the card
     * selection result, with the wallet request kept for the clone (target) logged beside it.
     */
    public static void sendHmosWalletData(Context context, BaseDataCloneHmosMsg bundleMessage, JSONObject baseMessage, String target) {
        Logger2.infoValues("WalletCardUtil", "wallet target: ", target);
        sendCardSelectResult(context, bundleMessage, baseMessage, bundleMessage.isNeedMigrateTransCard());
    }

    /**
     * Called from WalletObserver on the main thread with the provider's reply bundle: onInitResult
     * for nextWalletInitResultNotify, and onMigrateStart for startMigrateNotify once init has been
     * reported.
     */
    public interface WalletListener {
        void onInitResult(Bundle bundle);

        void onMigrateStart(Bundle bundle);
    }

    /**
     * Receives the wallet's change notifications; each onChange asks the provider for the message
     * body and routes it by messageId.
     */
    public static class WalletObserver extends ContentObserver {
        // Set once the wallet reports its init result; start notifications are ignored before that.
        public boolean migrateReady;
        public final Context context;

        /**
         * The context is kept for the provider calls and message headers made from onChange.
         */
        public WalletObserver(Handler handler, Context innerContext) {
            super(handler);
            this.migrateReady = false;
            this.context = innerContext;
        }

        // Forwards wallet-to-wallet messages to the new phone; returns true when the message type was handled here.
        public final boolean handleNextWalletRequest(String msgType, String messageId) {
            // Any other msgType, including null, falls through to onChange's own dispatch.
            if (!"nextWallet_HmosWallet".equals(msgType)) {
                return false;
            }
            // The body is fetched with the wallet_to_hm_wallet method, and its msgType and
            // commonMessage are rewrapped with this phone's header and sent on. The method returns
            // true on every failure as well, so a nextWallet_HmosWallet message never reaches the
            // wallet_to_clone path.
            Bundle bundleResult = WalletCardUtil.callWalletProvider(this.context, "wallet_to_hm_wallet", messageId, new Bundle(), "");
            if (bundleResult == null) {
                Logger2.error("WalletCardUtil", "wallet return bundle is null");
                return true;
            }
            try {
                String baseMessage = BundleUtils.getString(bundleResult, "baseMessage");
                if (TextUtils.isEmpty(baseMessage)) {
                    Logger2.error("WalletCardUtil", "wallet bundle return baseMessage is null");
                    return true;
                }
                JSONObject message = new JSONObject(baseMessage);
                String commonMsg = JsonUtils.getString(message, "commonMessage");
                String returnMsgType = JsonUtils.getString(message, "msgType");
                String msg = WalletCardUtil.buildMessage(this.context, returnMsgType, messageId, commonMsg);
                CloneProtOldPhoneAgent.getInstance().procRequestNewPhoneWalletInfo(msg);
                Logger2.debugValues("WalletCardUtil", "request new phone, messageId: ", messageId, " param: ", msg);
            } catch (JSONException e) {
                Logger2.error("WalletCardUtil", "nextWallet_HmosWallet JSONException");
            } catch (Exception e2) {
                Logger2.error("WalletCardUtil", "nextWallet_HmosWallet json error");
            }
            return true;
        }

        /**
         * Handles the end of the transit-card move-out. After logging the reply, it releases the
         * module upload latch if one is set, posts a completed-module notice for WalletCard,
         * reports all files transferred, stops the DFTP client and calls BleUtils.openBluetooth,
         * in that order. If baseMessage is not valid JSON, the exception is caught before any of
         * these steps, so none of them happens.
         */
        public static void handleMoveOutFinish(Bundle bundleResult) {
            try {
                JSONObject message = new JSONObject(BundleUtils.getString(bundleResult, "baseMessage"));
                JsonUtils.getLong(message, "totalMigrateTime");
                JsonUtils.getInt(message, "successNum");
                JsonUtils.getInt(message, "fatilNum");
                Logger2.infoValues("WalletCardUtil", "wallet card send end. ", message);
                if (AbstractDftpClientManager.getModuleUploadFinishLatch() != null) {
                    AbstractDftpClientManager.getModuleUploadFinishLatch().countDown();
                }
                CloneProtDataDefine.OneFileTransfedInfo oneFileTransfedInfo = new CloneProtDataDefine.OneFileTransfedInfo();
                oneFileTransfedInfo.isModuleCompleted = true;
                oneFileTransfedInfo.module = "WalletCard";
                OldDeviceLogic.getInstance().postMessageWithBundle(2130, 0, 0, oneFileTransfedInfo, new Bundle());
                CloneProtOldPhoneAgent.getInstance().sendAllFileTransfed();
                OldDeviceLogic.stopDftpClient();
                BleUtils.openBluetooth();
            } catch (JSONException e) {
                Logger2.infoValues("WalletCardUtil", "moveOutTransCardFinishNotify JSONException", e.getMessage());
            } catch (Exception e2) {
                Logger2.infoValues("WalletCardUtil", "moveOutTransCardFinishNotify json error: ", e2.getMessage());
            }
        }

        /**
         * The listener is told before the body is checked, so onMigrateStart runs even when
         * baseMessage is empty and nothing gets stored.
         */
        public final void handleStartMigrate(Bundle bundleResult) {
            if (WalletCardUtil.getListener() != null) {
                WalletCardUtil.getListener().onMigrateStart(bundleResult);
            }
            String baseMessage = BundleUtils.getString(bundleResult, "baseMessage");
            if (TextUtils.isEmpty(baseMessage)) {
                Logger2.error("WalletCardUtil", "startMigrateNotify return baseMessage is null");
                return;
            }
            WalletCardUtil.updateWalletData(baseMessage);
        }

        public final void handleDeviceQuery(Bundle bundleResult) {
            if (bundleResult.getInt("needDisplayWallet") != 0) {
                DataCache.getInstance().setDisplayWallet(false);
            }
            DataCache.getInstance().setDisplayWallet(true);
            try {
                String baseMessage = BundleUtils.getString(bundleResult, "baseMessage");
                JSONObject message = new JSONObject(baseMessage);
                String commonMsg = JsonUtils.getString(message, "commonMessage");
                int needDisplayWallet = JsonUtils.getInt(message, "needDisplayWallet");
                Logger2.infoValues("WalletCardUtil", "needDisplayWallet is ", Integer.valueOf(needDisplayWallet));
                // needDisplayWallet 0 in the JSON body shows the wallet and caches in DataCache a
                // preloadSecure request carrying the body's commonMessage; any other value hides
                // it.
                if (needDisplayWallet == 0) {
                    DataCache.getInstance().setDisplayWallet(true);
                    String deviceInfoRequest = WalletCardUtil.buildMessage(this.context, "nextClone_HmosClone", "preloadSecure", commonMsg);
                    Logger2.debugValues("WalletCardUtil", "wallet device info: ", deviceInfoRequest);
                    DataCache.getInstance().setWalletDeviceInfo(deviceInfoRequest);
                } else {
                    DataCache.getInstance().setDisplayWallet(false);
                }
            } catch (JSONException e) {
                Logger2.error("WalletCardUtil", "queryHmosWalletDeviceNotify JSONException");
            } catch (Exception e2) {
                Logger2.error("WalletCardUtil", "queryHmosWalletDeviceNotify json error");
            }
        }

        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange, Uri uri) {
            Logger2.debugValues("WalletCardUtil", "receive wallet card observer change: ", uri);
            super.onChange(selfChange, uri);
            String msgType = uri.getQueryParameter("msgType");
            String messageId = uri.getQueryParameter("messageId");
            if (handleNextWalletRequest(msgType, messageId)) {
                return;
            }
            // The provider is asked for the body before messageId is checked, so even an empty
            // messageId costs one wallet_to_clone call.
            Bundle bundleResult = WalletCardUtil.callWalletProvider(this.context, "wallet_to_clone", messageId, new Bundle(), "");
            if (bundleResult == null) {
                Logger2.error("WalletCardUtil", "bundleResult is null");
                return;
            }
            // This check also keeps a null messageId out of the string switch, which would throw
            // on it.
            if (TextUtils.isEmpty(messageId)) {
                return;
            }
            switch (messageId) {
                case "startMigrateNotify":
                    // Start notifications that arrive before the init result are dropped, not
                    // queued.
                    if (!this.migrateReady) {
                        return;
                    }
                    handleStartMigrate(bundleResult);
                    break;
                case "queryHmosWalletDeviceNotify":
                    handleDeviceQuery(bundleResult);
                    break;
                case "moveOutTransCardFinishNotify":
                    handleMoveOutFinish(bundleResult);
                    break;
                case "nextWalletInitResultNotify":
                    // Without a listener the init result is ignored and migrateReady stays false,
                    // so later start notifications are dropped as well.
                    if (WalletCardUtil.getListener() == null) {
                        return;
                    }
                    this.migrateReady = true;
                    WalletCardUtil.getListener().onInitResult(bundleResult);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Prepares the wallet exchange: registers the provider observer once (and reads the session ssid).
     *
     * @param context the context
     */
    public static void init(Context context) {
        // A second init while an observer is registered does nothing; after unregisterObserver,
        // init registers again.
        if (resolver == null) {
            registerObserver(context);
        }
    }

    /**
     * Calls the wallet provider with the standard clone header; same as callWalletProvider.
     */
    public static Bundle call(Context context, String methodName, String messageId, Bundle bundle, String commonMessage) {
        return callWalletProvider(context, methodName, messageId, bundle == null ? new Bundle() : bundle, commonMessage);
    }

    /**
     * Passes a message from the peer's wallet (msgType nextWallet_HmosWallet) unchanged to the
     * local wallet provider.
     *
     * @param context    the context
     * @param methodName provider method, e.g. wallet_to_hm_wallet
     * @param bundle     the extras
     * @param message    the peer's JSON message
     * @return the provider's reply, or null
     */
    public static Bundle callHmWalletProvider(Context context, String methodName, Bundle bundle, String message) {
        if (context == null) {
            Logger2.warn("WalletCardUtil", "callHmWalletProvider context is null");
            return null;
        }
        // A null bundle is replaced by an empty one before baseMessage is put into it.
        return callWalletBackup(context, methodName, bundle == null ? new Bundle() : bundle, message);
    }
}
