/*
 * Drives the receiving side of a phone-to-phone clone session by turning protocol events into UI
 * messages and progress modules. The constructor creates MessageHandler as observerHandler, and
 * registerObservers subscribes it to every code in observedTypes through ChangeManager.
 * MessageHandler mostly maps each observer code to a fixed message for uiHandler, but code 2
 * authenticates the sender and settles the upgrade result, and code 5 sorts the offered modules
 * into ModuleLists and publishes them through SpaceCache. socketConnected and closeRequested are
 * shared by onStartReceived, exitClone, closeSocket and turnOffHotspotIfClosing, and they pick the
 * shutdown path. reset and exitClone end a session by unregistering observers and shutting down
 * the socket or hotspot.
 */
package app.progress;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.clone.callable.PhoneCloneNotifyCallable;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.ClientInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.CloneDataAppItem;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.CloneDataInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.CloneDataItem;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.ShakehandInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.UncompleteTaskInfo;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtNewPhoneAgent;
import com.huawei.android.common.model.ProgressModule;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.quavalix.QuavaLixManager;
import app.quavalix.BreakTransManager;
import app.quavalix.ChangeManager;
import app.backup.util.AppFillingPreventionUtil;
import app.backup2.SpaceCache;
import app.cache.CacheCleaner;
import app.track.ClientTracker;
import app.clone2.DataCache;
import app.crypto.AlgorithmFactory;
import app.crypto.HexConvert;
import app.crypto.RandomBytes;
import app.device3.DeviceInfo;
import app.belbelor.PairAuthAdapter;
import app.log.Logger2;
import app.media2.MediaCacheUpdater;
import app.prefs.NamedPrefs;
import app.resources.BackupAppManager;
import app.resources.StringResources;
import app.ui.UiUtil;
import app.util3.EmptyChecks;
import app.util3.NumberParser;
import app.wifi.WifiApTask;
import app.wifi.WifiTaskExecutor;
import device.wifi.ConnectDataCache;

public class StartCloneManager {
    private static final String TAG = "StartCloneManager";

    /**
     * Observer codes that registerObservers and unregisterObservers loop over, both with
     * observerHandler, so the two calls always pair up; MessageHandler dispatches on these same
     * values, so a code added here also needs a case there to have any effect.
     */
    public static final int[] observedTypes = {0, 1, 2, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 21, 23, 24, 38, 25, 19,
        26, 27, 28, 30, 31, 33, 34, 41, 44, 46, 48, 50};

    /**
     * Module types allowed in the transfer when the target OS version is 9 or later;
     * hasNoExtraModule reports true only if every offered item's type is in this list.
     */
    public static List<Integer> modulesForNewVersion = Arrays.asList(502, 500, 501, 521, 522, 523);

    /**
     * The same allow-list for targets whose OS version UiUtil.isVersionLower reports as below 9.
     */
    public static List<Integer> modulesForOldVersion = Arrays.asList(500, 502, 501, 508);

    /**
     * Receives every screen-facing message; most senders check it for null first, so a missing
     * handler drops their messages instead of throwing.
     */
    public Handler uiHandler;
    public Handler observerHandler;
    /**
     * Set by onStartReceived on observer code 0 and cleared by reset; exitClone uses it to choose
     * between shutting down the socket and stopping the client directly.
     */
    public boolean socketConnected = false;
    /**
     * Set by closeSocket, so that turnOffHotspotIfClosing turns the hotspot off when observer code
     * 13 arrives; reset clears it again.
     */
    public boolean closeRequested = false;

    public StartCloneManager(Handler handler) {
        WeakReference<Handler> wkHandler = new WeakReference<Handler>(handler);

        // A plain Handler built here binds to the constructing thread's Looper, so the manager has
        // to be created on a thread that has one.
        observerHandler = new MessageHandler();
        uiHandler = wkHandler.get();
        // Lets the tracker shut down the protocol agent and pass a new peer IP to PairAuthAdapter
        // without depending on this class.
        ClientTracker.getInstance().setCallback(new ClientTracker.Callback() {
            @Override
            public void onShutdown() {
                CloneProtNewPhoneAgent.getInstance().shutdown();
            }

            @Override
            public void onIpSet(String ip) {
                PairAuthAdapter.getInstance().setIp2(ip);
            }
        });
    }

    /**
     * Logs both sides of the handshake: the local version name is read from the running app, while
     * OS and model come from the self fields and the peer's values from the another fields.
     */
    public static void logPhoneInfo(CloneProtDataDefine.ShakehandInfo info) {
        Logger2.info(TAG, "Receive Phone Info: " + "version" + ":" + UiUtil.getVersionName(
            BackupAppManager.getInstance().getApplication()) + ", os:" + info.selfOsver + ", deviceModel:" + info.selfDeviceModel
            + ". Send Phone Info: " + "version" + ":" + info.anotherversionname + ", os:" + info.anotherOsver + ", deviceModel:"
            + info.anotherDeviceModel);
    }

    /**
     * Clears cache types 0, 1 and 2 only for a fresh transfer; when the data info is a breakpoint
     * resume, the caches are kept so the resumed transfer can build on them.
     */
    public final void clearCloneCaches(CloneProtDataDefine.CloneDataInfo cloneDataInfo) {
        if (!cloneDataInfo.isBreakPoint()) {
            CacheCleaner.clearCacheType(BackupAppManager.getInstance().getApplication(), 0);
            CacheCleaner.clearCacheType(BackupAppManager.getInstance().getApplication(), 1);
            CacheCleaner.clearCacheType(BackupAppManager.getInstance().getApplication(), 2);
        }
    }

    /**
     * Three paths: when connected with a live socket, closeSocket runs on its own thread, and the
     * hotspot goes off later through code 13; when connected but already shut down, only message 1
     * is sent; when never connected, observers and the hotspot are torn down at once.
     */
    public void exitClone() {
        Logger2.info(TAG, "Start exit clone.");
        if (socketConnected) {
            if (!CloneProtNewPhoneAgent.getInstance().isSocketShutdown()) {
                // closeSocket calls the agent's shutdown, which runs off the caller's thread, and
                // it sets closeRequested first so the later code 13 is handled as a close.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        closeSocket();
                    }
                }, "CloseSocketThread").start();
            } else {
                uiHandler.sendEmptyMessage(1);
            }
        } else {
            // stopClient's turnOffEncryptedHotspot already sends message 1 when uiHandler is set,
            // so on this path the UI gets message 1 twice.
            stopClient();
            uiHandler.sendEmptyMessage(1);
        }
        Logger2.info(TAG, "Exit clone done.");
    }

    /**
     * Sends UI message 1827 with the peer device name as obj; nothing is sent without a UI
     * handler.
     */
    public void sendCoAuthPair(String devName) {
        Logger2.info(TAG, "goCoAuthPair");
        if (uiHandler != null) {
            Message msg = Message.obtain();
            msg.what = 1827;
            msg.arg1 = 0;
            msg.arg2 = 0;
            msg.obj = devName;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Buckets filled while processCloneData walks the offered modules; buildModuleList then merges
     * them in a fixed order and hands them to SpaceCache.
     */
    public class ModuleLists {
        /**
         * Ends up in SpaceCache.setPendingModules; each entry carries the item's count and size as
         * uncheck values.
         */
        public ArrayList<ProgressModule> uncheckedModules = new ArrayList<>(16);
        /**
         * Receives modules in arrival order from the parse loop, then compatible apps, the pending
         * module, extras, SD gallery modules and _sd modules, in that order.
         */
        public ArrayList<ProgressModule> checkedModules = new ArrayList<>(16);
        /**
         * Holds checked modules of type 508, which are appended after the apps.
         */
        public ArrayList<ProgressModule> extraModules = new ArrayList<>(16);
        /**
         * At most one module of type 517; the last matching item decides, and an unchecked or
         * unmapped one resets it to null.
         */
        public ProgressModule pendingModule = null;
        /**
         * Checked generic modules whose logic name ends in _sd; they are appended to
         * checkedModules last.
         */
        public List<ProgressModule> sdModules = new ArrayList<>(16);

        public final void buildModuleList(CloneProtDataDefine.CloneDataInfo cloneDataInfo,
            List<CloneProtDataDefine.CloneDataItem> cloneDataList, List<CloneProtDataDefine.CloneDataAppItem> appList) {
            // Apps go first so their order in checkedModules follows the loop modules directly;
            // incompatible apps never reach checkedModules.
            StartCloneManager.this.addAppModules(appList, this.checkedModules);
            if (this.pendingModule != null) {
                this.checkedModules.add(this.pendingModule);
            }

            if (!this.extraModules.isEmpty()) {
                this.checkedModules.addAll(this.extraModules);
            }

            // This adds gallery SD modules straight into checkedModules through addDefaultModule,
            // so they land before the _sd modules appended below.
            StartCloneManager.this.addSdGalleryModule(cloneDataList, this);
            if (sdModules.size() > 0) {
                this.checkedModules.addAll(sdModules);
            }
            // setupCloneData has to run last because it publishes checkedModules to SpaceCache as
            // the final list.
            StartCloneManager.this.setupCloneData(cloneDataInfo, uncheckedModules, checkedModules);
        }
    }

    /**
     * Runs each observer code through handleMainMessage, which also falls through to
     * handleSessionMessage, then through handleTransferMessage, and only then through the switch
     * below; a code matched earlier is never seen by later stages.
     */
    @SuppressLint("HandlerLeak")
    public class MessageHandler extends Handler {
        /**
         * Handle action
         * @param msg message
         */
        @Override
        public void handleMessage(Message msg) {
            // Codes in observedTypes that no stage handles reach the default branch and are
            // dropped.
            Logger2.debug(TAG, "StartCloneManager msg.what = ", msg.what);
            if (handleMainMessage(msg)) {
                return;
            }
            if (handleTransferMessage(msg)) {
                return;
            }
            switch (msg.what) {
                case 11:
                    StartCloneManager.this.exitClone();
                    break;

                case 14:
                    StartCloneManager.this.sendMessage2117();
                    break;

                case 41:
                    StartCloneManager.this.sendMessage(1112, 0, 0, null);
                    break;

                case 44:
                    StartCloneManager.this.sendMessage(1826, 0, 0, msg.obj);
                    break;

                case 30:
                    StartCloneManager.this.sendMessage(1809, 0, 0, msg.obj);
                    break;

                case 31:
                    // Forwarded only when the payload is an ArrayList; any other payload for code
                    // 31 is dropped without notice.
                    if (msg.obj instanceof ArrayList) {
                        StartCloneManager.this.sendMessage(1810, 0, 0, msg.obj);
                    }
                    break;

                case 33:
                    StartCloneManager.this.sendMessage(1811, 0, 0, null);
                    break;

                case 34:
                    StartCloneManager.this.sendMessage(1812, 0, 0, null);
                    break;

                case 26:
                    StartCloneManager.this.sendMessage(1806, 0, 0, null);
                    break;

                case 27:
                    StartCloneManager.this.sendMessage(1807, 0, 0, null);
                    break;

                case 28:
                    StartCloneManager.this.sendMessage(1808, 0, 0, null);
                    break;

                default:
                    break;
            }
        }

        /**
         * Returns true only for codes 23, 24 and 38, which are forwarded with their payload; false
         * tells handleMessage to keep looking.
         */
        public final boolean handleTransferMessage(Message msg) {
            switch (msg.what) {
                case 23:
                    StartCloneManager.this.forwardMessage1801(msg);
                    break;

                case 24:
                    StartCloneManager.this.forwardMessage1802(msg);
                    break;

                case 38:
                    StartCloneManager.this.forwardMessage1815(msg);
                    break;

                default:
                    return false;
            }

            return true;
        }

        /**
         * The default branch hands over to handleSessionMessage, so its result decides whether
         * handleMessage goes on to the transfer and switch stages.
         */
        public final boolean handleMainMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    StartCloneManager.this.onStartReceived();
                    break;

                case 1:
                    StartCloneManager.this.sendMessage1805();
                    break;

                case 2:
                    StartCloneManager.this.processShakehandInfo(msg);
                    break;

                case 5:
                    StartCloneManager.this.processCloneData(msg);
                    break;

                case 6:
                    // Codes 6 and 10 carry no payload to the UI; only the message code is passed
                    // on.
                    uiHandler.sendEmptyMessage(1703);
                    break;
                case 10:
                    uiHandler.sendEmptyMessage(1704);
                    break;

                case 19:
                    StartCloneManager.this.forwardMessage1804(msg);
                    break;

                case 21:
                    StartCloneManager.this.forwardMessage2134(msg);
                    break;

                case 25:
                    StartCloneManager.this.forwardMessage1803(msg);
                    break;

                case 12:
                    sendMessage1408();
                    break;

                case 13:
                    // Turns the hotspot off only after closeSocket has set closeRequested; at
                    // other times code 13 is ignored.
                    turnOffHotspotIfClosing();
                    break;

                default:
                    return handleSessionMessage(msg);
            }

            return true;
        }

        /**
         * Handles codes 46, 48 and 50; 48 and 50 keep their payload, while 46 becomes a bare
         * message 1830.
         */
        public final boolean handleSessionMessage(Message msg) {
            switch (msg.what) {
                case 46:
                    sendMessage1830();
                    break;

                case 48:
                    StartCloneManager.this.forwardMessage1831(msg);
                    break;

                case 50:
                    StartCloneManager.this.forwardMessage1832(msg);
                    break;

                default:
                    return false;
            }

            return true;
        }
    }

    /**
     * The payload must be a CloneDataInfo, because the cast is unchecked; a different object type
     * makes it throw.
     */
    public final void processCloneData(Message msg) {
        CloneDataInfo cloneDataInfo = (CloneDataInfo) msg.obj;
        AppFillingPreventionUtil.reportCloneData(cloneDataInfo);
        List<CloneDataItem> cloneDataList = cloneDataInfo.modulesInfo;
        List<CloneDataAppItem> appList = cloneDataInfo.appsInfo;

        List<String> selectedModules = cloneDataInfo.getSplitTarModules();
        // Stores a copy of the selected split-tar module names, so later changes to the data
        // info's list do not reach DataCache.
        DataCache.getInstance().setSelectedModules(new ArrayList<>(selectedModules));

        // Must be set before saveQuickTransferFlag, which reads it back through
        // isPhoneCloneNotifyEnabled to decide the notify flag.
        DataCache.getInstance().setCancelled(hasNoExtraModule(cloneDataList, appList));
        saveQuickTransferFlag(BackupAppManager.getInstance().getApplication());

        clearCloneCaches(cloneDataInfo);

        ModuleLists moduleListsData = new ModuleLists();

        // With no module items only the apps are processed: ModuleLists stays empty, and
        // buildModuleList still publishes apps and SpaceCache state.
        if (cloneDataList != null && !cloneDataList.isEmpty()) {
            // The main and SD maps are merged into one lookup for generic and pending modules; an
            // SD key that repeats a main key overrides it.
            Map<String, Integer[]> mainModulesMap = new HashMap<>();
            mainModulesMap.putAll(SpaceCache.getInstance().getMainModuleMap());
            mainModulesMap.putAll(SpaceCache.getInstance().getSdModuleMap());
            Map<String, Integer[]> settingsModuleMap = SpaceCache.getInstance().getSettingsModuleMap();
            Map<String, Integer[]> smsModuleMap = SpaceCache.getInstance().getSmsModuleMap();
            Map<String, Integer[]> contactModuleMap = SpaceCache.getInstance().getContactModuleMap();
            Map<String, Integer[]> recorderModuleMap = SpaceCache.getInstance().getRecorderModuleMap();
            Map<String, Integer[]> galleryModuleMap = SpaceCache.getInstance().getGalleryModuleMap();

            for (CloneDataItem cloneDataItem : cloneDataList) {
                Logger2.debug(TAG, "procMsgNewPhoneReceiveCloneModuleSuccess: parse ",
                    cloneDataItem.getDataModuleName());
                // When the secondary dex is available, types 525, 512 and 514 are skipped here and
                // picked up later by addSdGalleryModule, so they are not counted twice.
                if (isSpecialSecondaryModule(cloneDataItem)) {
                    continue;
                }
                // Each type has its own lookup map and placement rule; a type with no branch of
                // its own goes to addGenericModule against the merged main map.
                if (cloneDataItem.getDataModuleType() == 508) {
                    addCheckedModule(cloneDataItem, settingsModuleMap, moduleListsData.extraModules);
                } else if (cloneDataItem.getDataModuleType() == 518) {
                    addOptimizationModule(cloneDataItem, moduleListsData.uncheckedModules);
                } else if (cloneDataItem.getDataModuleType() == 502) {
                    addPlainModule(cloneDataItem, smsModuleMap, moduleListsData);
                } else if (cloneDataItem.getDataModuleType() == 500) {
                    addCommonModule(cloneDataItem, contactModuleMap, moduleListsData);
                } else if (cloneDataItem.getDataModuleType() == 523) {
                    addLegacyModule(cloneDataItem, recorderModuleMap, moduleListsData);
                } else if (DataCache.getInstance().isSecondaryDexAvailable()
                    && (cloneDataItem.getDataModuleType() == 524
                    || cloneDataItem.getDataModuleType() == 503
                    || cloneDataItem.getDataModuleType() == 505)) {
                    cloneDataItem.setDataModuleType(524); // re-set to system
                    addDefaultModule(cloneDataItem, galleryModuleMap, moduleListsData);
                } else if (cloneDataItem.getDataModuleType() == 517) {
                    addPendingModule(cloneDataItem, mainModulesMap, moduleListsData);
                } else {
                    addGenericModule(cloneDataItem, mainModulesMap, moduleListsData);
                }
            }
        }

        moduleListsData.buildModuleList(cloneDataInfo, cloneDataList, appList);
        // The brand is written to secure settings only after the module lists are published.
        setBrandInfo();
        DataCache.getInstance().setBackupRunning(hasGalleryModule(cloneDataList));
    }

    /**
     * The handshake result is always answered through the agent's getShakeHandResult unless the
     * payload is missing or authentication fails; in those cases the method returns early, and on
     * a failed authentication only UI message 1822 is sent.
     */
    public final void processShakehandInfo(Message msg) {
        Logger2.info(TAG, "procMsgNewPhoneShakeHandInfo");
        ShakehandInfo shakehandInfo = null;
        if (msg.obj instanceof ShakehandInfo) {
            shakehandInfo = (ShakehandInfo) msg.obj;
        }

        if (shakehandInfo == null) {
            return;
        }

        logPhoneInfo(shakehandInfo);
        boolean authResult = authenticateOldPhone(shakehandInfo);
        if (!authResult) {
            Logger2.error(TAG, "authenticateOldPhone fail");
            sendMessage(1822, 0, 0, null);
            return;
        }
        // The screen's shake-hand success (1200): it queries the device info the FTP start needs.
        sendMessage(1200, 0, 0, null);

        // The peer's SHA-256 value is handed to QuavaLixManager before any upgrade decision is
        // made.
        QuavaLixManager.setApkPath(shakehandInfo.anotherSha256);
        if (shakehandInfo.anotherClientInfo.isHwAndroid()) {
            // A peer that leaves the QuavaLix support flag null has its handshake passed to the UI
            // as message 1201 and gets an empty upgrade result.
            if (shakehandInfo.anotherisSupportQuavaLix == null) {
                sendShakehandInfo(shakehandInfo);
                shakehandInfo.upgradeResut = "";
                CloneProtNewPhoneAgent.getInstance().getShakeHandResult(shakehandInfo);
            } else {
                // Version codes made only of digits and not above 30200303 get noticelower
                // directly; for example 30200300 qualifies, while 30200304 or a code with a dot
                // goes on to the protocol-version check.
                if (TextUtils.isDigitsOnly(shakehandInfo.anotherversioncode)
                    && NumberParser.parseLong(shakehandInfo.anotherversioncode) <= 30200303L) {
                    Logger2.warnWithValue(TAG, "noticeLower because anotherVersionCode is: ",
                        shakehandInfo.anotherversioncode);
                    shakehandInfo.upgradeResut = "noticelower";
                    CloneProtNewPhoneAgent.getInstance().getShakeHandResult(shakehandInfo);
                } else {
                    checkUpgradeVersion(shakehandInfo);
                }
            }
        } else {
            // Peers for which isHwAndroid is false always get success, with no version check.
            shakehandInfo.upgradeResut = "success";
            CloneProtNewPhoneAgent.getInstance().getShakeHandResult(shakehandInfo);
        }
        // The peer's device type, name and photo id are saved as the primary device info on every
        // path that gets past authentication.
        ClientInfo anotherClientInfo = shakehandInfo.anotherClientInfo;
        DeviceInfo deviceInfo = new DeviceInfo(anotherClientInfo.getDeviceType(), anotherClientInfo.getName(),
            anotherClientInfo.getPhotoId());
        DataCache.getInstance().setPrimaryInfo(deviceInfo);
    }

    /**
     * The UI receives the same ShakehandInfo object that is then given an empty upgrade result, so
     * both sides share that instance.
     */
    public final void sendShakehandInfo(ShakehandInfo shakehandInfo) {
        if (uiHandler != null) {
            Message localMessage = Message.obtain(uiHandler);
            localMessage.obj = shakehandInfo;
            localMessage.what = 1201;
            uiHandler.sendMessage(localMessage);
        }
    }

    /**
     * The choice rests only on the two QuavaLix support flags: both true gives zeroupgradelower,
     * exactly one true gives noticelower, and neither true gives success. A null flag counts as
     * not true, because equals is called on the literal.
     */
    public final void resolveUpgradeResult(ShakehandInfo shakehandInfo) {
        if ("true".equals(shakehandInfo.anotherisSupportQuavaLix)
            && "true".equals(shakehandInfo.selfisSupportQuavaLix)) {
            shakehandInfo.upgradeResut = "zeroupgradelower";
            CloneProtNewPhoneAgent.getInstance().getShakeHandResult(shakehandInfo);
        } else if ("true".equals(shakehandInfo.anotherisSupportQuavaLix)
            || "true".equals(shakehandInfo.selfisSupportQuavaLix)) {
            shakehandInfo.upgradeResut = "noticelower";
            CloneProtNewPhoneAgent.getInstance().getShakeHandResult(shakehandInfo);

        } else {
            shakehandInfo.upgradeResut = "success";
            CloneProtNewPhoneAgent.getInstance().getShakeHandResult(shakehandInfo);
        }
    }

    /**
     * Compares the peer's dotted protocol version with the local minimum one part at a time. A
     * higher part, or equality through the third part, gives an empty upgrade result; anything
     * lower goes to resolveUpgradeResult.
     */
    public final void checkUpgradeVersion(ShakehandInfo shakehandInfo) {
        // A peer that gives no protocol version is treated like an accepted one and gets an empty
        // result.
        if (shakehandInfo.anotherNewProtVer == null) {
            shakehandInfo.upgradeResut = "";
            CloneProtNewPhoneAgent.getInstance().getShakeHandResult(shakehandInfo);
            if (Logger2.isDebugEnabled()) {
                Logger2.debugMessage(TAG, "info.anotherNewProtVer null ");
            }
            return;
        }

        String[] nProtVers = shakehandInfo.anotherNewProtVer.split("\\.");
        String[] cProtVers;
        // The minimum version depends on the peer's client type, as reported by isIphone.
        if (shakehandInfo.anotherClientInfo.isIphone()) {
            cProtVers = UiUtil.getMinProtVersion(true).split("\\.");
        } else {
            cProtVers = UiUtil.getMinProtVersion(false).split("\\.");
        }

        // Example: peer 3.2.1 against a minimum of 3.1.0 has equal majors, and minor 2 beats 1, so
        // the result is empty; peer 3.1 against 3.1.0 matches major and minor but has no third
        // part, so it goes to resolveUpgradeResult.
        if (NumberParser.parseInt(nProtVers[0]) > NumberParser.parseInt(cProtVers[0])) {
            shakehandInfo.upgradeResut = "";
            CloneProtNewPhoneAgent.getInstance().getShakeHandResult(shakehandInfo);
        } else if (NumberParser.parseInt(nProtVers[0]) == NumberParser.parseInt(cProtVers[0])) {
            if (NumberParser.parseInt(nProtVers[1]) > NumberParser.parseInt(cProtVers[1])) {
                shakehandInfo.upgradeResut = "";
                CloneProtNewPhoneAgent.getInstance().getShakeHandResult(shakehandInfo);
            } else if (NumberParser.parseInt(nProtVers[1]) == NumberParser.parseInt(cProtVers[1])) {
                if ((nProtVers.length > 2)
                    && (NumberParser.parseInt(nProtVers[2]) > NumberParser.parseInt(cProtVers[2]))) {
                    shakehandInfo.upgradeResut = "";
                    CloneProtNewPhoneAgent.getInstance().getShakeHandResult(shakehandInfo);
                } else if ((nProtVers.length > 2)
                    && (NumberParser.parseInt(nProtVers[2]) == NumberParser.parseInt(cProtVers[2]))) {
                    shakehandInfo.upgradeResut = "";
                    CloneProtNewPhoneAgent.getInstance().getShakeHandResult(shakehandInfo);
                } else {
                    resolveUpgradeResult(shakehandInfo);
                }
            } else {
                resolveUpgradeResult(shakehandInfo);
            }
        } else {
            resolveUpgradeResult(shakehandInfo);
        }
    }

    /**
     * Uses entry [1] of the map array as the module type and entry [0] as the display string id;
     * items without a map entry are dropped without notice.
     */
    public final void addDefaultModule(CloneDataItem cloneDataItem, Map<String, Integer[]> moduleMap,
        ModuleLists moduleList) {
        String logicName = cloneDataItem.getDataModuleName();
        if (moduleMap.get(logicName) == null) {
            return;
        }

        // Only null is checked here, so the map entry has to hold at least two values.
        int smsTypeRealName = moduleMap.get(logicName)[1];
        ProgressModule progressModule = createProgressModule(moduleMap, cloneDataItem, logicName, smsTypeRealName);
        if (cloneDataItem.isChecked()) {
            moduleList.checkedModules.add(progressModule);
        } else {
            // Unchecked modules keep their count and size as uncheck values, so the screen can
            // report what was left out.
            progressModule.setUncheckNum(cloneDataItem.getCount());
            progressModule.setUncheckSize(cloneDataItem.getSize());
            moduleList.uncheckedModules.add(progressModule);
        }
    }

    /**
     * Uses entry [2] as the module type, so entries with two or fewer values are logged and
     * skipped.
     */
    public final void addGenericModule(CloneDataItem cloneDataItem, Map<String, Integer[]> moduleMap,
        ModuleLists moduleList) {
        String logicName = cloneDataItem.getDataModuleName();
        if (moduleMap.get(logicName) == null || moduleMap.get(logicName).length <= 2) {
            Logger2.warn(TAG, "get ", logicName, " is null.");
            return;
        }

        int modelNumber = moduleMap.get(logicName)[2];
        ProgressModule progressModule = createProgressModule(moduleMap, cloneDataItem, logicName, modelNumber);
        // Checked _sd modules wait in sdModules and join checkedModules only at the end of
        // buildModuleList; unchecked ones go straight to uncheckedModules like any other.
        if (logicName.endsWith("_sd")) {
            if (cloneDataItem.isChecked()) {
                moduleList.sdModules.add(progressModule);
            } else {
                progressModule.setUncheckNum(cloneDataItem.getCount());
                progressModule.setUncheckSize(cloneDataItem.getSize());
                moduleList.uncheckedModules.add(progressModule);
            }
        } else {
            if (cloneDataItem.isChecked()) {
                moduleList.checkedModules.add(progressModule);
            } else {
                progressModule.setUncheckNum(cloneDataItem.getCount());
                progressModule.setUncheckSize(cloneDataItem.getSize());
                moduleList.uncheckedModules.add(progressModule);
            }
        }
    }

    /**
     * Adds only checked settings modules, and to the given list; unchecked ones are dropped
     * entirely rather than listed as unchecked.
     */
    public final void addCheckedModule(CloneDataItem cloneDataItem, Map<String, Integer[]> moduleMap,
        ArrayList<ProgressModule> checkedModules) {
        String logicName = cloneDataItem.getDataModuleName();
        if (moduleMap.get(logicName) == null || moduleMap.get(logicName).length <= 2) {
            return;
        }

        int settingTypeRealName = moduleMap.get(logicName)[2];
        ProgressModule progressModule = createProgressModule(moduleMap, cloneDataItem, logicName, settingTypeRealName);
        if (cloneDataItem.isChecked()) {
            checkedModules.add(progressModule);
        }
    }

    /**
     * Same placement as addDefaultModule: entry [1] is the type and unchecked items keep their
     * count and size.
     */
    public final void addCommonModule(CloneDataItem cloneDataItem, Map<String, Integer[]> moduleMap,
        ModuleLists moduleList) {
        final String logicName = cloneDataItem.getDataModuleName();
        if (moduleMap.get(logicName) == null) {
            return;
        }

        int contactTypeRealName = moduleMap.get(logicName)[1];
        ProgressModule progressModule = createProgressModule(moduleMap, cloneDataItem, logicName, contactTypeRealName);

        if (cloneDataItem.isChecked()) {
            moduleList.checkedModules.add(progressModule);
        } else {
            progressModule.setUncheckNum(cloneDataItem.getCount());
            progressModule.setUncheckSize(cloneDataItem.getSize());
            moduleList.uncheckedModules.add(progressModule);
        }
    }

    /**
     * Needs no map lookup: the item's own name and type are used, and the module is always listed
     * as unchecked with the group-optimization display string.
     */
    public final void addOptimizationModule(CloneDataItem cloneDataItem, ArrayList<ProgressModule> uncheckedModules) {
        ProgressModule progressModule = new ProgressModule();
        progressModule.setLogicName(cloneDataItem.getDataModuleName());
        progressModule.setType(cloneDataItem.getDataModuleType());
        progressModule.setUncheckNum(cloneDataItem.getCount());
        progressModule.setUncheckSize(cloneDataItem.getSize());
        progressModule.setState(10);
        progressModule.setDisplayNameStrId(StringResources.clone_system_data_group_optimization);
        uncheckedModules.add(progressModule);
    }

    /**
     * Same [1]-indexed lookup and checked/unchecked split as addCommonModule, used for type 502
     * against the SMS map.
     */
    public final void addPlainModule(CloneDataItem cloneDataItem, Map<String, Integer[]> moduleMap,
        ModuleLists moduleList) {
        final String logicName = cloneDataItem.getDataModuleName();
        if (moduleMap.get(logicName) == null) {
            return;
        }

        int smsType = moduleMap.get(logicName)[1];
        ProgressModule progressModule = createProgressModule(moduleMap, cloneDataItem, logicName, smsType);

        if (cloneDataItem.isChecked()) {
            moduleList.checkedModules.add(progressModule);
        } else {
            progressModule.setUncheckNum(cloneDataItem.getCount());
            progressModule.setUncheckSize(cloneDataItem.getSize());
            moduleList.uncheckedModules.add(progressModule);
        }
    }

    /**
     * Same [1]-indexed lookup and split, used for type 523 against the recorder map.
     */
    public final void addLegacyModule(CloneDataItem cloneDataItem, Map<String, Integer[]> moduleMap,
        ModuleLists moduleList) {
        final String logicName = cloneDataItem.getDataModuleName();
        if (moduleMap.get(logicName) == null) {
            return;
        }

        int recorderTypeRealName = moduleMap.get(logicName)[1];
        ProgressModule progressModule = createProgressModule(moduleMap, cloneDataItem, logicName, recorderTypeRealName);

        if (cloneDataItem.isChecked()) {
            moduleList.checkedModules.add(progressModule);
        } else {
            progressModule.setUncheckNum(cloneDataItem.getCount());
            progressModule.setUncheckSize(cloneDataItem.getSize());
            moduleList.uncheckedModules.add(progressModule);
        }
    }

    /**
     * A missing entry, or one with two or fewer values, clears pendingModule, so a later unmatched
     * 517 item cancels an earlier checked one.
     */
    public final void addPendingModule(CloneDataItem cloneDataItem, Map<String, Integer[]> moduleMap,
        ModuleLists moduleList) {
        String logicName = cloneDataItem.getDataModuleName();
        if (moduleMap.get(logicName) == null || moduleMap.get(logicName).length <= 2) {
            moduleList.pendingModule = null;
            return;
        }
        int modelNumber = moduleMap.get(logicName)[2];

        ProgressModule progressModule = createProgressModule(moduleMap, cloneDataItem, logicName, modelNumber);
        if (cloneDataItem.isChecked()) {
            moduleList.pendingModule = progressModule;
        } else {
            progressModule.setUncheckNum(cloneDataItem.getCount());
            progressModule.setUncheckSize(cloneDataItem.getSize());
            moduleList.uncheckedModules.add(progressModule);
            moduleList.pendingModule = null;
        }
    }

    /**
     * Nothing happens for a null or empty app list; in particular SpaceCache keeps its earlier
     * extras and selected modules.
     */
    public final void addAppModules(List<CloneDataAppItem> cloneDataAppList, ArrayList<ProgressModule> checkedModules) {
        if (!EmptyChecks.isCollectionEmpty(cloneDataAppList)) {
            Bundle exeTypeBundle = new Bundle();
            ArrayList<ProgressModule> otherModules = new ArrayList<>();
            for (CloneDataAppItem cloneDataAppItem : cloneDataAppList) {
                String appName = cloneDataAppItem.getAppName();
                Logger2.trace(TAG, "App Name: ", appName);
                ProgressModule progressModule = new ProgressModule();
                progressModule.setType(507);
                progressModule.setState(10);
                progressModule.setAppName(appName);
                progressModule.setLogicName(cloneDataAppItem.getPkgName());
                progressModule.setAppDataSize(cloneDataAppItem.getDataSize());
                // The real size adds APK and data size, for example 40 and 10 give 50, while the
                // data size is also stored on its own.
                progressModule.setRealSize(cloneDataAppItem.getApkSize() + cloneDataAppItem.getDataSize());
                progressModule.setAppExeType(cloneDataAppItem.getExeType());
                progressModule.setGreyDisplayAppType(cloneDataAppItem.getGreyDisplayAppType());

                // Only compatible apps join the transfer list; the rest are collected and stored
                // as SpaceCache's selected modules.
                if (cloneDataAppItem.isCompatibleApp()) {
                    checkedModules.add(progressModule);
                } else {
                    otherModules.add(progressModule);
                }

                // The exe type is keyed by package name, so a repeated package keeps the last
                // item's value.
                exeTypeBundle.putInt(cloneDataAppItem.getPkgName(), cloneDataAppItem.getExeType());
            }
            SpaceCache.getInstance().setNewPhoneExtras(exeTypeBundle);
            SpaceCache.getInstance().setSelectedModules(otherModules);
        }
    }

    /**
     * Picks up the items the main loop skipped: each special secondary item is retyped to 525 and
     * placed through the gallery SD map, which puts it straight into checked or unchecked modules.
     */
    public final void addSdGalleryModule(List<CloneDataItem> cloneDataList, ModuleLists moduleLists) {
        Map<String, Integer[]> galleryModuleMap = SpaceCache.getInstance().getGallerySdModuleMap();
        if (cloneDataList != null && !cloneDataList.isEmpty()) {
            for (CloneDataItem cloneDataItem : cloneDataList) {
                Logger2.debug(TAG, "addSdGalleryModule gallery_sd: ", cloneDataItem.getDataModuleName());
                if (isSpecialSecondaryModule(cloneDataItem)) {
                    cloneDataItem.setDataModuleType(525); // re-set to sd
                    addDefaultModule(cloneDataItem, galleryModuleMap, moduleLists);
                }
            }
        }
    }

    /**
     * The map entry's [0] value becomes the display string id, and the caller-chosen entry becomes
     * the type; the map must contain logicName, because its entry is read without a check.
     */
    public final ProgressModule createProgressModule(Map<String, Integer[]> moduleMap, CloneDataItem cloneDataItem,
        String logicName, int type) {
        int smsRealName = moduleMap.get(logicName)[0];
        ProgressModule progressModule = new ProgressModule();
        progressModule.setType(type);
        progressModule.setState(10);
        progressModule.setLogicName(logicName);
        progressModule.setTotal(cloneDataItem.getCount());
        progressModule.setRealSize(cloneDataItem.getSize());
        progressModule.setDisplayNameStrId(smsRealName);
        return progressModule;
    }

    /**
     * Connects to ODMF only when the system is P or later, ODMF is installed and its API is
     * compatible; if any check fails, the method returns after logging.
     */
    public final void saveQuickTransferFlag(Context context) {
        if (!UiUtil.isAndroidPOrLater()) {
            Logger2.info(TAG,
                "This mobile phone is not P or P later version, needn't save quick-transfer flag into ODMF.");
            return;
        }
        if (!OdmfManager.isOdmfInstalled(context)) {
            Logger2.info(TAG, "This phone doesn't have ODMF, needn't save quick-transfer flag.");
            return;
        }
        if (!OdmfManager.isApiCompatible(context)) {
            Logger2.info(TAG,
                "The ODMF API Version can't support PhoneClone notify function, needn't save quick-transfer flag.");
            return;
        }

        // Reads DataCache's cancelled flag, which processCloneData has just set, so this call must
        // come after setCancelled.
        boolean isNotify = isPhoneCloneNotifyEnabled();
        Logger2.debug(TAG, "isNotify = ", isNotify);
        OdmfManager odmfManager = new OdmfManager(context);
        odmfManager.connect2(new PhoneCloneNotifyCallable(odmfManager, isNotify));
    }

    /**
     * pendingList is ModuleLists.uncheckedModules; checkedModules becomes SpaceCache's full module
     * list.
     */
    public final void setupCloneData(CloneDataInfo cloneDataInfo, ArrayList<ProgressModule> pendingList,
        ArrayList<ProgressModule> checkedModules) {
        // Only the first module named Memo counts; its total is stored as the phone type.
        for (ProgressModule checkedModule : checkedModules) {
            if ("Memo".equals(checkedModule.getLogicName())) {
                SpaceCache.getInstance().setPhoneType(checkedModule.getTotal());
                break;
            }
        }
        SpaceCache.getInstance().setConfirmed(cloneDataInfo.isBreakPoint());
        SpaceCache.getInstance().setAllModules(checkedModules);
        // Example: a remaining value of 120 sets available to true and a required size of 120; 0
        // or a negative value sets available to false and a required size of 0.
        long remainTime = cloneDataInfo.getRemainTimes();
        if (remainTime > 0) {
            Logger2.info(TAG, "remain time > 0");
            SpaceCache.getInstance().setAvailable(true);
            SpaceCache.getInstance().setRequiredSize(cloneDataInfo.getRemainTimes());
        } else {
            Logger2.info(TAG, "remain time <= 0");
            SpaceCache.getInstance().setAvailable(false);
            SpaceCache.getInstance().setRequiredSize(0L);
        }
        SpaceCache.getInstance().setPendingModules(pendingList);
    }


    /**
     * Verify the validation of the old phone when receiving authentication information of the old phone.
     *
     * @param shakeHandInfo A data object containing authentication information of the old phone.
     * @return Whether the sender is authenticated.
     */
    public final boolean authenticateOldPhone(ShakehandInfo shakeHandInfo) {
        Logger2.info(TAG, "authenticateOldPhone begin");
        // Stays true when the sender does not support authentication, so such peers always pass,
        // after the confirm flag is set.
        boolean authResult = true;

        if (shakeHandInfo.anotherIsSupportSenderAuth) {
            // For authenticating senders the transferring flag is cleared before validation, so it
            // is false even when validation fails.
            DataCache.getInstance().setTransferring(false);
            if (!validateShakehandParams(shakeHandInfo)) {
                return false;
            }
            String serialNumber = ConnectDataCache.getInstance().getDeviceSerial();
            int bandCount = ConnectDataCache.getInstance().getBandCount();
            // The expected hash comes from the local device serial, the peer's session and salt,
            // and the band count, run through 10000 iterations, and is then compared in bytes with
            // the hex value from getAuthHashNew.
            String targetHash = AlgorithmFactory.hashWithIterations(serialNumber, shakeHandInfo.session,
                shakeHandInfo.authSalt, bandCount, 10000);

            byte[] src = HexConvert.hexToBytes(shakeHandInfo.getAuthHashNew());
            byte[] dest = HexConvert.hexToBytes(targetHash);
            authResult = RandomBytes.isSameBytes(src, dest);

            Logger2.debug(TAG, "old phone support authentication, auth result using 10000 iteration is ", authResult);

            // If that fails, a second hash made by hashDefault from the same inputs is compared
            // with the authHash field, so peers that send only that value can still pass.
            if (!authResult) {
                targetHash = AlgorithmFactory.hashDefault(serialNumber, shakeHandInfo.session,
                    shakeHandInfo.authSalt, bandCount);

                src = HexConvert.hexToBytes(shakeHandInfo.authHash);
                dest = HexConvert.hexToBytes(targetHash);
                authResult = RandomBytes.isSameBytes(src, dest);

                Logger2.debug(TAG, "old phone support authentication, auth result using 1000 iteration is ",
                    authResult);
            }
        } else {
            DataCache.getInstance().setTransferring(true);
            Logger2
                .info(TAG, "old phone doesn't support authentication, show receive data confirm dialog.");
        }

        // The final result is stored through setDebugMode whether authentication passed or was
        // skipped.
        DataCache.getInstance().setDebugMode(authResult);
        return authResult;
    }

    /**
     * Enable encrypted WiFi hotspots.
     */
    public void turnOnEncryptedHotspot(int band, int channel) {
        Logger2.info(TAG, "Turn on encrypted wifi hotspot");
        // Task code 1 carries the band and channel, and the task reports to uiHandler; the work
        // runs on WifiTaskExecutor, not on this thread.
        WifiApTask wifiTask = new WifiApTask(1, uiHandler, band, channel);
        WifiTaskExecutor.getInstance().submitTask(wifiTask);
    }

    /**
     * Mark the close as requested and shut down the new phone socket.
     */
    public void closeSocket() {
        // The flag has to be set before shutdown so that the later code 13 finds it and turns the
        // hotspot off.
        this.closeRequested = true;
        CloneProtNewPhoneAgent.getInstance().shutdown();
        Logger2.info(TAG, "Close Socket.");
    }

    /**
     * Unregister the observers and turn off the hotspot.
     */
    public void stopClient() {
        // Observers are removed before the hotspot goes down, so teardown events no longer reach
        // observerHandler.
        unregisterObservers();
        turnOffEncryptedHotspot();
        Logger2.info(TAG, "Stop client.");
    }

    /**
     * To shut down the hot spot
     */
    public void turnOffEncryptedHotspot() {
        Logger2.info(TAG, "Turn off encrypted wifi hotspot");
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(1);
        }

        // FTP is closed before the hotspot task is queued, and the UI is told first through
        // message 1.
        DataImportManager.getInstance().closeFtp();
        WifiApTask wifiTask = new WifiApTask(2, uiHandler, true);
        WifiTaskExecutor.getInstance().submitTask(wifiTask);
    }

    /**
     * log out Registered observer
     */
    public void unregisterObservers() {
        Logger2.info(TAG, "Log out the Registered observer before.");
        for (int observerType : observedTypes) {
            ChangeManager.getInstance().unregister(observerType, observerHandler);
        }
    }

    /**
     * CloneProtocolAgent create client.
     *
     * @param newDevice The data object of the new
     * @param appInfo   The App release information
     */
    public void startNewPhoneClient(CloneProtDataDefine.ClientInfo newDevice,
        CloneProtDataDefine.PhoneCloneAppInfo appInfo) {
        // Observers are registered before the client is created, so events raised while it starts
        // reach observerHandler.
        registerObservers();
        CloneProtNewPhoneAgent.getInstance().createClient(newDevice, appInfo);
        Logger2.info(TAG, "Create new phone client.");
    }

    /**
     * registerObservers manager
     */
    public final void registerObservers() {
        Logger2.info(TAG, "Register observer");
        for (int observerType : observedTypes) {
            ChangeManager.getInstance().register(observerType, observerHandler);
        }
    }

    /**
     * Send messages to associate activities
     *
     * @param what What
     * @param arg1 Arg1
     * @param arg2 Arg2
     * @param data Data
     */
    public final void sendMessage(int what, int arg1, int arg2, Object data) {
        // A message is obtained even when uiHandler is null, but it is only sent when a handler
        // exists.
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = data;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Like sendMessage with zero args, but obj is set to a non-null string and nothing is obtained
     * without a handler.
     */
    public void sendWhat(int what) {
        if (uiHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = 0;
            msg.arg2 = 0;
            msg.obj = "";
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Resends unfinished media cache files first, then reports the remaining unfinished items
     * under the local session, with the flag true, to the old phone.
     */
    public void processUnfinishedModules() {
        Logger2.info(TAG, "processUnFinishModules begin");

        sendUnfinishedMediaCache();

        String session = BreakTransManager.getInstance().getSelfSession();
        List<String> unFinishedModules = BreakTransManager.getInstance().getUnfinishedItems();
        UncompleteTaskInfo uncompleteTaskInfo = new UncompleteTaskInfo(session, unFinishedModules, true);
        CloneProtNewPhoneAgent.getInstance().sendUncompleteTask(uncompleteTaskInfo);
        Logger2.info(TAG, "processUnFinishModules end");
    }

    public final void sendUnfinishedMediaCache() {
        // Media caches are sent only when the stored old-phone serial matches the local
        // break-transfer session, so caches from another pairing are never reused.
        if (!isSessionMatched()) {
            Logger2.info(TAG, "session not match, ignore media cache");
            return;
        }

        Application application = BackupAppManager.getInstance().getApplication();
        List<String> mediaProgress = BreakTransManager.getInstance().getMediaUnfinishedItems();
        // Each cache file is matched to its module by file-name prefix and sent only if that
        // module is still listed as unfinished.
        List<File> mediaFiles = Arrays.asList(MediaCacheUpdater.listCacheFiles(application));
        for (File mediaFile : mediaFiles) {
            String moduleName = getModuleNameFromFile(mediaFile);
            if (mediaProgress.contains(moduleName)) {
                Logger2.debug(TAG, "process unfinished media module ", moduleName);
                CloneProtNewPhoneAgent.getInstance().sendMediaCacheFileToOld(mediaFile.getPath());
            }
        }
    }

    public final String getModuleNameFromFile(File file) {
        String fileName = file.getName();
        // The prefix before the first underscore is the module, so galleryData_3 gives
        // galleryData; a name made only of underscores splits to an empty array, hence the length
        // guard.
        String[] names = fileName.split("_");
        return names.length > 0 ? names[0] : "";
    }

    /**
     * Checks only session, authHash and authSalt; the value from getAuthHashNew is not checked
     * here.
     */
    public final boolean validateShakehandParams(ShakehandInfo shakeHandInfo) {
        if (TextUtils.isEmpty(shakeHandInfo.session)) {
            Logger2.error(TAG, "validateParam fail, session is null");
            return false;
        }

        if (TextUtils.isEmpty(shakeHandInfo.authHash)) {
            Logger2.error(TAG, "validateParam fail, authHash is null");
            return false;
        }

        if (TextUtils.isEmpty(shakeHandInfo.authSalt)) {
            Logger2.error(TAG, "validateParam fail, authSalt is null");
            return false;
        }

        return true;
    }

    public final boolean isSessionMatched() {
        String oldSession = DataCache.getInstance().getOldPhoneSerialNo();
        String newSession = BreakTransManager.getInstance().getSelfSession();
        // An empty value on either side counts as a mismatch, never as a match.
        if (TextUtils.isEmpty(oldSession) || TextUtils.isEmpty(newSession)) {
            return false;
        }

        return oldSession.equals(newSession);
    }

    // Modules of types 525, 512 and 514 are handled separately when the secondary dex is available.
    public final boolean isSpecialSecondaryModule(CloneDataItem cloneDataItem) {
        boolean secondaryDexAvailable = DataCache.getInstance().isSecondaryDexAvailable();
        boolean isSpecialType = cloneDataItem.getDataModuleType() == 525
            || cloneDataItem.getDataModuleType() == 512
            || cloneDataItem.getDataModuleType() == 514;
        // Both conditions are needed, so without the secondary dex these types go through the
        // normal parse loop.
        return secondaryDexAvailable && isSpecialType;
    }

    /**
     * True only when a non-null, checked item is named galleryData; the result is passed on as
     * DataCache's backup-running flag.
     */
    public final boolean hasGalleryModule(List<CloneDataItem> cloneDataList) {
        if (EmptyChecks.isCollectionEmpty(cloneDataList)) {
            return false;
        }

        for (CloneDataItem dataItem : cloneDataList) {
            if (dataItem == null) {
                continue;
            }

            if (dataItem.isChecked()
                && "galleryData".equals(dataItem.getDataModuleName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each forwardMessage method copies only obj onto a message for uiHandler with a fixed code;
     * arg1 and arg2 of the source are not copied.
     */
    public final void forwardMessage1801(Message msg) {
        if (uiHandler != null) {
            Message localMessage = Message.obtain(uiHandler);
            localMessage.obj = msg.obj;
            localMessage.what = 1801;
            uiHandler.sendMessage(localMessage);
        }
    }

    public final void forwardMessage1802(Message msg) {
        if (uiHandler != null) {
            Message localMessage = Message.obtain(uiHandler);
            localMessage.obj = msg.obj;
            localMessage.what = 1802;
            uiHandler.sendMessage(localMessage);
        }
    }

    public final void forwardMessage1803(Message msg) {
        if (uiHandler != null) {
            Message localMessage = Message.obtain(uiHandler);
            localMessage.obj = msg.obj;
            localMessage.what = 1803;
            uiHandler.sendMessage(localMessage);
        }
    }

    public final void forwardMessage1804(Message msg) {
        if (uiHandler != null) {
            Message localMessage = Message.obtain(uiHandler);
            localMessage.obj = msg.obj;
            localMessage.what = 1804;
            uiHandler.sendMessage(localMessage);
        }
    }

    public final void sendMessage1805() {
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(1805);
        }
    }

    /**
     * Ties code 13 to closeSocket: the hotspot is turned off only after a close was requested.
     */
    public final void turnOffHotspotIfClosing() {
        if (closeRequested) {
            turnOffEncryptedHotspot();
        }
    }

    public final void forwardMessage1815(Message msg) {
        if (uiHandler != null) {
            Message localMessage = Message.obtain(uiHandler);
            localMessage.obj = msg.obj;
            localMessage.what = 1815;
            uiHandler.sendMessage(localMessage);
        }
    }

    /**
     * Marks the socket as connected before telling the UI, so a later exitClone takes the socket
     * shutdown path.
     */
    public final void onStartReceived() {
        this.socketConnected = true;
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(1102);
        }
    }

    public final void sendMessage1830() {
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(1830);
        }
    }

    public final void forwardMessage1831(Message msg) {
        if (uiHandler != null) {
            Message localMessage = Message.obtain(uiHandler);
            localMessage.obj = msg.obj;
            localMessage.what = 1831;
            uiHandler.sendMessage(localMessage);
        }
    }

    public final void forwardMessage1832(Message msg) {
        if (uiHandler != null) {
            Message localMessage = Message.obtain(uiHandler);
            localMessage.obj = msg.obj;
            localMessage.what = 1832;
            uiHandler.sendMessage(localMessage);
        }
    }

    public final void sendMessage2117() {
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(2117);
        }
    }

    public final void forwardMessage2134(Message msg) {
        // Reuses the incoming what and obj through obtainMessage, then overwrites what with 2134,
        // so only the payload carries over.
        Message localMessage = this.uiHandler.obtainMessage(msg.what, msg.obj);
        localMessage.what = 2134;
        this.uiHandler.sendMessage(localMessage);
    }

    public final void sendMessage1408() {
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(1408);
        }
    }

    // True when every transferred module belongs to the basic module list of the old phone's OS version.
    public boolean hasNoExtraModule(List<CloneDataItem> cloneDataItemList,
        List<CloneDataAppItem> cloneDataAppList) {
        // Example: with exactly one record, no apps and a target OS below 9, items of types 500
        // and 502 all fall in the old list, so the result is true; a type 507 item makes it false.
        if (DataCache.getInstance().getRecordCount() != 1) {
            return false;
        }

        if (cloneDataAppList != null && cloneDataAppList.size() > 0) {
            return false;
        }

        // The peer OS version name comes from the deviceInfo preferences, and a missing key is
        // read as an empty default.
        NamedPrefs preferences = new NamedPrefs(BackupAppManager.getInstance().getApplication(), "deviceInfo");
        String targetOsVersion = preferences.getString("o_versionname", "");
        if (UiUtil.isVersionLower(targetOsVersion, 9)) {
            return !hasExtraModule(cloneDataItemList, modulesForOldVersion);
        } else {
            return !hasExtraModule(cloneDataItemList, modulesForNewVersion);
        }
    }

    /**
     * Returns true as soon as one item's type is outside the list; a null item list gives false,
     * so hasNoExtraModule then reports true.
     */
    public final boolean hasExtraModule(List<CloneDataItem> cloneDataItemList, List<Integer> transferModules) {
        if (cloneDataItemList == null || transferModules == null) {
            Logger2.error(TAG, "hasExtraModule: cloneDataList or transferModules is invalid.");
            return false;
        }

        for (CloneDataItem item : cloneDataItemList) {
            if (!transferModules.contains(item.getDataModuleType())) {
                return true;
            }
        }

        return false;
    }

    public final boolean isPhoneCloneNotifyEnabled() {
        // Notification is off whenever wifi mode is valid; otherwise it follows the cancelled flag
        // set from hasNoExtraModule.
        if (ConnectDataCache.getInstance().isWifiModeValid()) {
            return false;
        }

        return DataCache.getInstance().isCancelled();
    }

    public final void setBrandInfo() {
        String brandInfo = DataCache.getInstance().getDeviceId();
        // A valid wifi mode overrides the device id with a fixed literal, and an empty id becomes
        // unknown, so the setting is never written empty.
        if (ConnectDataCache.getInstance().isWifiModeValid()) {
            brandInfo = "iphone";
        } else if (TextUtils.isEmpty(brandInfo)) {
            brandInfo = "unknown";
        }

        Logger2.debug(TAG, "setBrandInfo brandInfoString = ", brandInfo);

        // Writes to Settings.Secure under clone_src_brand; the boolean result is only logged, so a
        // refused write does not stop the clone.
        final boolean ret = Settings.Secure.putString(BackupAppManager.getInstance().getApplication()
            .getContentResolver(), "clone_src_brand", brandInfo);
        Logger2.debug(TAG, "Settings putString result = ", ret);
    }

    /**
     * Starts (or restarts) the encrypted hotspot; same as turnOnEncryptedHotspot.
     *
     * @param band    hotspot band type
     * @param channel hotspot channel or band value
     */
    public void startHotspot(int band, int channel) {
        turnOnEncryptedHotspot(band, channel);
    }

    /**
     * Drops the current connection attempt before the hotspot is restarted with new credentials:
     * observers are unregistered, an open protocol socket is shut down and the flags cleared.
     */
    public void reset() {
        Logger2.info(TAG, "Reset connection state.");
        unregisterObservers();
        // Only a socket still open from this session is shut down; the flags are cleared
        // afterwards in any case, so the next exitClone takes the not-connected path.
        if (socketConnected && !CloneProtNewPhoneAgent.getInstance().isSocketShutdown()) {
            CloneProtNewPhoneAgent.getInstance().shutdown();
        }
        socketConnected = false;
        closeRequested = false;
    }

    /**
     * The user cancelled while waiting for the old phone: the local session exits, and message 1
     * then finishes the screen.
     */
    public void cancelConnect() {
        Logger2.info(TAG, "Cancel connect.");
        // Goes through exitClone, so the state of the socketConnected flag picks the teardown path
        // as usual.
        exitClone();
    }
}
