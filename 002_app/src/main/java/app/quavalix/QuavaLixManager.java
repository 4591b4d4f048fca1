/*
 * Runs an APK exchange between two clone devices over an FTP or DFTP transport obtained from
 * FtpManagerProvider. One side calls startFtpClient and uploads the APK this app was installed
 * from. The other side calls startFtpServer into a fixed storage folder, then checks the hash of
 * the received CloneUpgradeNew.apk and installs it. Dialogs drive the flow: their buttons start,
 * decline or abort the exchange and report the outcome to the old-phone or new-phone protocol
 * agent, chosen by oldPhone. FtpClientListener and FtpServerListener turn transport callbacks into
 * Handler messages and agent notices. The static flags and apkPath are shared by every instance,
 * while dialogs, syncRole and transport handles belong to one instance.
 */
package app.quavalix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.huawei.android.clone.cloneprotocol.protocol.CloneProtNewPhoneAgent;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtOldPhoneAgent;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;

import app.resources.BackupAppManager;
import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;

import app.log.Logger2;

import app.ui.UiUtil;
import app.ui.ViewUtils;

import app.crypto.FileHashUtils;

import app.util2.ClickUtils;
import app.util2.SafeActivityUtils;
import app.util2.TabletResolver;

import app.util3.StorageUtils;

import app.clone2.CloneUiUtil;
import app.clone2.DataCache;
import app.clone2.FtpServerUtil;

import app.hotspot.WifiHotspotManager;

import app.transfer.OldDeviceLogic;

import app.device3.UploadParameter;

import app.ftp.FtpClientContext;

import app.prefs.NamedPrefs;

import dftp.DftpManagerContext;

import ftpprovider.FtpManagerProvider;

import dftp.DftpClientCallback;
import dftp.DftpClientEvent;
import dftp.DftpManager;

import dftp.DftpData;
import dftp.DftpNotifyEvent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

/**
 * Manages standalone APK sync flow for old/new phone clone operations.
 */
public class QuavaLixManager {
    private static final String TAG = "QuavaLixManager";

    /**
     * readMetaData fills this from the "protVer" meta-data only while it is still the empty
     * string, so the first value read lasts for the whole process. If the key is absent,
     * Bundle.getString yields null, and because null is not "", the key is never read again.
     */
    public static String protVer = "";
    
    /**
     * Unlike the version strings, readMetaData overwrites this on every call. Bundle.getBoolean
     * gives false when "isSupportSync" is missing.
     */
    public static boolean supportSync = false;
    /**
     * These follow the same first-read-wins rule as protVer, reading the
     * "MinAndroidSupportNewProtVer" and "MinIphoneSupportNewProtVer" meta-data keys.
     */
    public static String minAndroidProtVer = "";
    public static String minIphoneProtVer = "";

    /**
     * Only showUpgradeTipDialog stores into this field; the store and update dialogs use local
     * variables of the same name.
     */
    public TextView noticeText = null;

    /**
     * showServerProgressDialog sets these three views from the custom progress layout, and they
     * stay set after the dialog is dismissed. updateProgress and setNotificationTitle null-check
     * them, so calls made before the first dialog are ignored.
     */
    public ProgressBar progressBar;
    public TextView percentText;
    public TextView contentText;
    /**
     * release sets context to null. After that, every method that builds a dialog or reads
     * resources through it would fail.
     */
    public Context context = null;
    /**
     * Receives the what-codes posted by the dialogs and by FtpClientListener. release sets it to
     * null.
     */
    public Handler handler = null;
    /**
     * showServerProgressDialog sets this to true. dismissServerProgressDialog and resetSyncState
     * clear it.
     */
    public boolean downloading = false;
    /**
     * This is true from showUpgradeTipDialog until closeUpgradeTipDialog, hideUpgradeDialog or
     * resetSyncState.
     */
    public boolean stopped = false;

    /**
     * This flag is static, so it is shared by all managers. When it is true, showUpgradeTipDialog
     * shows the compatible-application text and startFtpClient derives the password from a CRC32
     * of the SSID instead of the cache key.
     */
    public static boolean cancelled;

    /**
     * Set to true when the old-phone side aborts through OldDeviceLogic.stopOldDevice. setStopping
     * and markStopping both write this one static.
     */
    public static boolean stopping = false;

    /**
     * startUploadTask creates this lazily as a single-thread pool, so uploads run one at a time in
     * the order they were submitted. stopUploadService shuts it down and sets it to null, so the
     * next upload gets a fresh pool.
     */
    public ExecutorService uploadExecutor = null;

    /**
     * startFtpClient takes this from FtpManagerProvider. resetSyncState sets it to null without
     * stopping it, so a caller must stop the client first.
     */
    public DftpClientCallback ftpClient = null;

    /**
     * Holds the value that InstallApkThread compares with the received file's hash. Both
     * setApkPath and setAnotherSha256 write it.
     */
    public static String apkPath;
    /**
     * Server-side data callback handed to ftpServer.setData. Each startFtpServer installs a fresh
     * FtpServerListener and stopFtpServer clears it. Because it is static, the listener of the
     * most recently started manager wins.
     */
    public static DftpData transferListener;
    
    /**
     * startFtpServer sets this from FtpManagerProvider and stopFtpServer sets it to null.
     * isFtpServerRunning checks it for null.
     */
    public DftpManager ftpServer = null;
    public boolean oldPhone = false;
    /**
     * Each dialog field is non-null only while its dialog is meant to be shown. The dismiss
     * methods set them back to null, and showServerProgressDialog uses progressDialog != null to
     * refuse to open a second progress dialog.
     */
    public HwDialogInterface progressDialog = null;
    public HwDialogInterface tipDialog = null;
    public HwDialogInterface storeDialog = null;
    public HwDialogInterface updateDialog = null;
    public HwProgressDialogInterface waitDialog = null;
    public boolean enabled = true;
    /**
     * Created on the first startFtpClient and reused for every later client session of this
     * manager.
     */
    public FtpClientListener ftpClientListener;

    /** True while no APK sync runs (the initial state, and after setFinished(true)). */
    public static volatile boolean finished = true;

    /** Which FTP side this manager runs for the sync: 0 none, 1 server (receives the APK), 2 client (sends it). */
    public static final int ROLE_NONE = 0;
    public static final int ROLE_SERVER = 1;
    public static final int ROLE_CLIENT = 2;
    /**
     * Only startFtpClient and startFtpServer move this away from ROLE_NONE, and only
     * resetSyncState moves it back. isFtpServerRunning and isFtpClientRunning combine it with the
     * transport handle.
     */
    public int syncRole = ROLE_NONE;

    /** Whether the last upgrade succeeded; set false by callers on failure. */
    public boolean upgradeSuccess = true;

    /** Title of the progress "notification" (the progress dialog's content line). */
    public String notificationTitle = "";

    /**
     * Only the next startFtpServer hands this listener to a server; startFtpServer replaces
     * whatever was stored here before.
     */
    public static void setTransferListener(DftpData transferListener) {
        QuavaLixManager.transferListener = transferListener;
    }

    /**
     * Sets cancelled.
     *
     * @param cancelled the cancelled
     */
    public static void setCancelled(boolean cancelled) {
        QuavaLixManager.cancelled = cancelled;
    }

    /**
     * Sets stopping.
     *
     * @param stopping the stopping
     */
    public static void setStopping(boolean stopping) {
        QuavaLixManager.stopping = stopping;
    }

    /**
     * Instantiates a new Apk sync manager.
     *
     * @param context  the context
     * @param handler  the handler
     * @param oldPhone the old phone
     */
    public QuavaLixManager(Context context, Handler handler, boolean oldPhone) {
        // The handler is stored directly in the field, so this manager keeps it reachable until
        // release.
        WeakReference<Handler> ref = new WeakReference<>(handler);
        this.context = context;
        this.handler = ref.get();
        this.oldPhone = oldPhone;
        // Reads the manifest meta-data on every construction, so the static version fields are
        // filled before any dialog or transport runs. A missing package is only logged and leaves
        // the fields unchanged.
        if (context != null && context.getPackageManager() != null) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                readMetaData(appInfo);
            } catch (PackageManager.NameNotFoundException e) {
                Logger2.error(TAG, "NameNotFoundException:", e);
            }
        }
    }

    /**
     * Sets enabled.
     *
     * @param enabled the enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sets downloading.
     *
     * @param downloading the downloading
     */
    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * Update progress.
     *
     * @param percent  the percent
     * @param progress the progress
     */
    public void updateProgress(String percent, int progress) {
        // Both views are null until showServerProgressDialog has inflated the layout, so progress
        // that arrives earlier is dropped.
        if (percentText != null) {
            percentText.setText(percent);
        }
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Sets stopped.
     *
     * @param stopped the stopped
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * Show wait dialog.
     */
    public void showWaitDialog() {
        // The wait dialog is reused across calls, and its message and cancelable flag are set
        // again each time. Because it is not cancelable, only dismissWaitDialog closes it.
        if (waitDialog == null) {
            waitDialog = WidgetBuilder.createProgressDialog(context);
        }
        waitDialog.setMessage(context.getResources().getString(StringResources.FileManager_wait));
        waitDialog.setCancelable(false);
        waitDialog.show();
    }

    /**
     * Show go to store dialog.
     */
    public void showGoToStoreDialog() {
        Logger2.info(TAG, "Show go to app store download dialog");
        // A new store dialog is created on each call. The invite line is hidden, and the notice is
        // formatted with the app name resolved through TabletResolver.
        storeDialog = WidgetBuilder.createDialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View customView = inflater.inflate(LayoutIds.upgradenotile, null);
        storeDialog.setCustomContentView(customView);
        TextView noticeText = (TextView) ViewUtils.findChildView(customView, ResourceIds.text_notice__brief);
        TextView updateText = (TextView) ViewUtils.findChildView(customView, ResourceIds.text_invite_install);
        updateText.setVisibility(View.GONE);
        noticeText.setText(context.getString(StringResources.oldphone_new_not_match_notice_device,
                context.getString(TabletResolver.resolveStringId(StringResources.phone_clone_app_name))));
        storeDialog.setPositiveButton(context.getResources().getString(StringResources.know_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // On the old phone, acknowledging aborts the whole old-device session and
                        // shows the blocking wait dialog. On the new phone it only reports
                        // "usercancel" to the new-phone agent and closes the dialog.
                        if (isOldPhone(QuavaLixManager.this)) {
                            setStopping(true);
                            OldDeviceLogic.getInstance().stopOldDevice();
                            dismissStoreDialog();
                            showWaitDialog();
                        } else {
                            CloneProtNewPhoneAgent.getInstance().getFtpClientProgress("usercancel");
                            dismissStoreDialog();
                        }
                    }
                });
        storeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back does the same as the positive button. Returning false leaves the key event
                // unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (isOldPhone(QuavaLixManager.this)) {
                        setStopping(true);
                        OldDeviceLogic.getInstance().stopOldDevice();
                        dismissStoreDialog();
                        showWaitDialog();
                    } else {
                        CloneProtNewPhoneAgent.getInstance().getFtpClientProgress("usercancel");
                        dismissStoreDialog();
                    }
                }
                return false;
            }
        });
        // Not cancelable, so the dialog closes only through its button or the Back handling above.
        storeDialog.setCancelable(false);
        storeDialog.show();
        // The button is looked up after show() and null-checked before it is recoloured; the other
        // dialogs follow the same pattern.
        TextView positiveButton = (TextView) storeDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(context.getResources().getColor(ColorRes.emui_accent));
        }
    }

    /**
     * Show upgrade tip dialog.
     *
     * @param enforce the enforce
     */
    public void showUpgradeTipDialog(boolean enforce) {
        Logger2.info(TAG, "Show upgrade old phone tip dialog");
        // Marks this manager stopped until the tip dialog is closed or hidden.
        setStopped(true);
        tipDialog = WidgetBuilder.createDialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View customView = inflater.inflate(LayoutIds.upgradenotile, null);
        tipDialog.setCustomContentView(customView);
        noticeText = (TextView) ViewUtils.findChildView(customView, ResourceIds.text_notice__brief);
        // While the shared cancelled flag is set, both sides show the compatible-application text.
        // Otherwise the text depends on whether this is the old phone or the new phone.
        if (isCancelled()) {
            noticeText.setText(context.getString(StringResources.clone_update_apk_newphone_compatible_application));
        } else {
            String phoneText;
            if (oldPhone) {
                phoneText = context.getString(StringResources.clone_update_apk_oldphone_newversion_application);
            } else {
                phoneText = context.getString(StringResources.clone_update_apk_newphone_newversion_application);
            }
            noticeText.setText(phoneText);
        }
        tipDialog.setNegativeButton(context.getResources().getString(StringResources.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Logger2.info(TAG, "behavior:Click the negative button in upgrade dialog");
                        // Posts 2140 to the handler before reporting to the agent. Only the old
                        // phone also stops the old-device session; it reports "usercancel" first
                        // and then sets stopping.
                        handler.sendEmptyMessage(2140);
                        if (isOldPhone(QuavaLixManager.this)) {
                            CloneProtOldPhoneAgent.getInstance().getFtpClientProgress("usercancel");
                            setStopping(true);
                            OldDeviceLogic.getInstance().stopOldDevice();
                        } else {
                            CloneProtNewPhoneAgent.getInstance().getFtpClientProgress("usercancel");
                        }
                    }
                });
        // Accepting the offer runs storeOkListener, which starts the transfer through the side's
        // agent.
        tipDialog.setPositiveButton(context.getResources().getString(StringResources.btn_ok), storeOkListener);
        tipDialog.setCancelable(false);
        tipDialog.show();
        TextView okButton = (TextView) tipDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (okButton != null) {
            okButton.setTextColor(context.getResources().getColor(ColorRes.emui_accent));
        }
        TextView negativeButton = (TextView) tipDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(context.getResources().getColor(ColorRes.emui_accent));
        }
    }

    /**
     * Show server progress dialog.
     *
     * @param message the message
     */
    public void showServerProgressDialog(String message) {
        Logger2.info(TAG, "Show serverProgressDialog");
        // Only one progress dialog is allowed at a time; a second call keeps the existing dialog
        // and its content text.
        if (progressDialog != null) {
            return;
        }
        // The downloading flag is set before the view work, so isDownloading reports true from the
        // moment the dialog is requested.
        setDownloading(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        View customView = inflater.inflate(LayoutIds.custom_progress_dlg, null);
        contentText = (TextView) ViewUtils.findChildView(customView, ResourceIds.content);
        percentText = (TextView) ViewUtils.findChildView(customView, ResourceIds.percent);
        progressBar = UiUtil.showProgressBarInView(customView, ResourceIds.progressBar,
                ResourceIds.progressBar_native);
        contentText.setText(message);
        // Starts the label at a locale-formatted zero percent, for example "0%".
        percentText.setText(NumberFormat.getPercentInstance().format(0));
        progressDialog = WidgetBuilder.createDialog(context);
        progressDialog.setCustomContentView(customView);
        // The dialog's only button is a cancel button coloured in the functional red. Both it and
        // Back go to onServerCancel, which tears down the server.
        progressDialog.setPositiveButton(context.getResources().getString(StringResources.cancel), cancelListener);
        progressDialog.setOnKeyListener(keyCancelListener);
        progressDialog.setCancelable(false);
        progressDialog.show();
        TextView cancelButton = (TextView) progressDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (cancelButton != null) {
            cancelButton.setTextColor(context.getResources().getColor(ColorRes.emui_functional_red));
        }
    }

    /**
     * Show update dialog.
     *
     * @param waitMs      the wait ms
     * @param messageId   the message id
     * @param cancelable  the cancelable
     */
    public void showUpdateDialog(int waitMs, int messageId, boolean cancelable) {
        Logger2.info(TAG, "Show update dialog");
        updateDialog = WidgetBuilder.createDialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View customView = inflater.inflate(LayoutIds.upgradenotile, null);
        updateDialog.setCustomContentView(customView);
        TextView updateText = (TextView) ViewUtils.findChildView(customView, ResourceIds.text_invite_install);
        updateText.setVisibility(View.GONE);
        TextView noticeText = (TextView) ViewUtils.findChildView(customView, ResourceIds.text_notice__brief);
        noticeText.setText(context.getString(messageId));
        updateDialog.setPositiveButton(context.getResources().getString(StringResources.btn_ok),
                new DialogInterface.OnClickListener() {
                    // The progress dialog is opened before startUpgradeDownload, so the receiving
                    // UI already exists when the server starts. The update dialog is dismissed
                    // last.
                    public void onClick(DialogInterface dialog, int which) {
                        showServerProgressDialog(context.getString(StringResources.clone_receiving_noti));
                        startUpgradeDownload();
                        dismissUpdateDialog();
                    }
                });
        updateDialog.setNegativeButton(context.getResources().getString(StringResources.cancel), updateCancelListener);
        updateDialog.setOnKeyListener(updateKeyListener);
        // Cancelable, but Back still goes through updateKeyListener to onUserCancelUpdate.
        updateDialog.setCancelable(true);
        updateDialog.show();
        TextView positiveButton = (TextView) updateDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(context.getResources().getColor(ColorRes.emui_accent));
        }
        TextView negativeButton = (TextView) updateDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(context.getResources().getColor(ColorRes.emui_accent));
        }
    }

    /**
     * Start ftp client.
     *
     * @param port	   the port
     * @param ftpIp	   the ftp ip
     */
    public void startFtpClient(int port, String ftpIp) {
        // Any earlier provider session is reset first, so the new client context does not land on
        // a transport left over from a previous attempt. The role and the running flag are then
        // set before the context is built.
        resetFtpSession();
        syncRole = ROLE_CLIENT;
        setFinished(false);
        String primaryName;
        // The SSID passed to FtpClientContext is built from a display name in DataCache: the
        // tertiary info on the old phone and the primary info on the new phone.
        if (oldPhone) {
            primaryName = DataCache.getInstance().getTertiaryInfo().getDisplayName();
        } else {
            primaryName = DataCache.getInstance().getPrimaryInfo().getDisplayName();
        }
        String ssid = CloneUiUtil.buildWifiName(primaryName, "");
        String passwd;
        // The password must match the one the server side used. In cancelled mode it is the CRC32
        // of the SSID; otherwise it is DataCache.buildCacheKey, the same key startFtpServer uses.
        if (isCancelled()) {
            passwd = getPassword(ssid);
        } else {
            passwd = DataCache.getInstance().buildCacheKey();
        }
        ftpClient = FtpManagerProvider.getClientCallback();
        DftpClientEvent ctx;
        // Mode 1 selects a DftpManagerContext that carries only the IP and port. Any other mode
        // uses FtpClientContext with the SSID and password as credentials.
        if (ftpClient.getMode() == 1) {
            ctx = new DftpManagerContext(ftpIp, port);
        } else {
            int port2 = port;
            ctx = new FtpClientContext(ftpIp, port2, ssid, passwd);
        }
        if (ftpClientListener == null) {
            ftpClientListener = new FtpClientListener();
        }
        // The listener is registered before the client context is handed over.
        ftpClient.setNotifyEvent(ftpClientListener);
        ftpClient.setClientEvent(ctx);
        Logger2.info(TAG, "Start ftp client done");
    }

    /**
     * Start ftp server.
     *
     * @param path  the path
     * @return the int
     */
    public final int startFtpServer(String path) {
        resetFtpSession();
        syncRole = ROLE_SERVER;
        setFinished(false);
        // The server name comes from the "device_name" value in the "deviceInfo" prefs, falling
        // back to Build.MODEL.
        NamedPrefs prefs = new NamedPrefs(context, "deviceInfo");
        String deviceName = prefs.getString("device_name", Build.MODEL);
        String passwd = DataCache.getInstance().buildCacheKey();
        // A fresh listener per start ties the server callbacks to this instance's ftpServer and
        // agents.
        setTransferListener(new FtpServerListener());
        Logger2.info(TAG, "start ftp or dftp server");
        DftpClientEvent ctx;
        ftpServer = FtpManagerProvider.getServerManager();
        // Mode 1 uses a DftpManagerContext with no arguments. Any other mode uses an
        // FtpClientContext on the fixed port 2122, with the built server name and the cache-key
        // password.
        if (ftpServer.getMode() == 1) {
            ctx = new DftpManagerContext();
        } else {
            String serverName = CloneUiUtil.buildWifiName(deviceName, "");
            ctx = new FtpClientContext(2122, serverName, passwd);
        }
        // The shared path is the folder the server serves and receives into. For
        // startUpgradeDownload it is the folder that holds CloneUpgradeNew.apk.
        ctx.setSharedPath(path);
        ftpServer.setData(transferListener);
        ftpServer.setClientEvent(ctx);
        // Returns start()'s result as is; startUpgradeDownload ignores it.
        return ftpServer.start();
    }

    /**
     * Install new version.
     */
    public void installNewVersion() {
        Logger2.info(TAG, "Start install new version");
        // Handler's no-argument constructor binds to the calling thread's Looper, so this method
        // must run on a thread that has one, such as the main thread. The install intent is then
        // started there.
        InstallHandler handler = new InstallHandler(context);
        String sourceDirPath = StorageUtils.getStoragePath(BackupAppManager.getInstance().getApplication(),
                FtpServerUtil.getInstance().getLocationType2());
        // This builds the same path that getUpgradeApkPath returns.
        String installPath = sourceDirPath + "/ExampleVendor/CloudClone/Ftp"
                + File.separator + "CloneUpgradeNew.apk";
        // The thread posts to the handler only if the file exists, passes ClickUtils.isSafeFile
        // and has a hash equal to apkPath. Otherwise nothing happens and no error is reported.
        InstallApkThread installApkThread = new InstallApkThread(handler, installPath, apkPath);
        installApkThread.start();
    }

    /**
     * Stop ftp client.
     */
    public void stopFtpClient() {
        Logger2.info(TAG, "Stop ftp client");
        // The upload executor is shut down before the client stops, so queued uploads do not run
        // against a stopped transport. ftpClient and syncRole are left as they are, so
        // isFtpClientRunning stays true until resetSyncState.
        stopUploadService();
        if (ftpClient != null) {
            ftpClient.stop();
        }
        FtpManagerProvider.reset();
    }

    /**
     * Stop ftp server.
     */
    public void stopFtpServer() {
        Logger2.info(TAG, "Stop ftp server");
        // Resets the provider and then drops the handle and the static listener. With ftpServer
        // set to null, isFtpServerRunning returns false.
        FtpManagerProvider.reset();
        ftpServer = null;
        setTransferListener(null);
    }

    public final void stopUploadService() {
        if (uploadExecutor != null) {
            Logger2.info(TAG, "Stop upload service");
            // shutdownNow interrupts a running upload and discards queued ones.
            uploadExecutor.shutdownNow();
            uploadExecutor = null;
        }
    }

    public final void startUploadTask(String remotePath, String hostPath, String relativePath, String fileName) {
        if (uploadExecutor == null) {
            // A pool of exactly one thread keeps uploads strictly sequential.
            uploadExecutor = Executors.newFixedThreadPool(1);
        }
        uploadExecutor.execute(new UploadTask(remotePath, hostPath, relativePath, fileName));
    }

    public DialogInterface.OnClickListener cancelListener = (dialog, which) -> onServerCancel();

    public DialogInterface.OnKeyListener keyCancelListener = (dialog, keyCode, event) -> {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onServerCancel();
        }
        return false;
    };

    public DialogInterface.OnClickListener updateCancelListener = (dialog, which) -> onUserCancelUpdate();

    public DialogInterface.OnKeyListener updateKeyListener = (dialog, keyCode, event) -> {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onUserCancelUpdate();
        }
        return false;
    };

    /**
     * Posts 2136 to the handler and then asks the side's agent to start the transfer.
     */
    public DialogInterface.OnClickListener storeOkListener =
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.sendEmptyMessage(2136);
                    Logger2.info(TAG, "Click positive button,start upgrade!");
                    if (isOldPhone(QuavaLixManager.this)) {
                        CloneProtOldPhoneAgent.getInstance().getFtpClientStartTran();
                    } else {
                        CloneProtNewPhoneAgent.getInstance().getFtpClientStartTran();
                    }
                }
            };

    /**
     * Order: close the progress dialog, stop the server, then send notice 2 to the agent. The old
     * phone also sets stopping, stops the old-device session and shows the blocking wait dialog.
     */
    public final void onServerCancel() {
        dismissServerProgressDialog();
        stopFtpServer();
        if (oldPhone) {
            CloneProtOldPhoneAgent.getInstance().getFtpServerNotice(2);
            setStopping(true);
            OldDeviceLogic.getInstance().stopOldDevice();
            showWaitDialog();
        } else {
            CloneProtNewPhoneAgent.getInstance().getFtpServerNotice(2);
        }
    }

    /**
     * Both sides send notice 2. The old phone stops its session before notifying and shows the
     * wait dialog. The update dialog is dismissed last in either case.
     */
    public final void onUserCancelUpdate() {
        Logger2.info(TAG, "User cancel update");
        if (oldPhone) {
            setStopping(true);
            OldDeviceLogic.getInstance().stopOldDevice();
            CloneProtOldPhoneAgent.getInstance().getFtpServerNotice(2);
            showWaitDialog();
        } else {
            CloneProtNewPhoneAgent.getInstance().getFtpServerNotice(2);
        }
        dismissUpdateDialog();
    }

    /**
     * Start upgrade download.
     */
    public void startUpgradeDownload() {
        // Any CloneUpgradeNew.apk left from an earlier attempt is deleted first, so
        // InstallApkThread cannot pick up a stale file. A failed delete is only logged, and the
        // server starts anyway.
        String basePath = StorageUtils.getStoragePath(BackupAppManager.getInstance().getApplication(),
                FtpServerUtil.getInstance().getLocationType2()) + "/ExampleVendor/CloudClone/Ftp";
        File apkFile = new File(basePath, "CloneUpgradeNew.apk");
        if (apkFile.exists() && !apkFile.delete()) {
            Logger2.notice(TAG, "structureDirsAndFile fail: path = ", apkFile.getPath());
        }
        startFtpServer(basePath);
    }

    /**
     * Sets apk path.
     *
     * @param path the path
     */
    public static void setApkPath(String path) {
        apkPath = path;
    }

    /**
     * Dismiss wait dialog.
     */
    public void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    /**
     * Dismiss store dialog.
     */
    public void dismissStoreDialog() {
        if (storeDialog != null) {
            storeDialog.dismiss();
            storeDialog = null;
        }
    }

    /**
     * Close upgrade tip dialog.
     */
    public void closeUpgradeTipDialog() {
        Logger2.info(TAG, "Close upgrade old phone tip dialog");
        // Clears stopped and the shared cancelled flag even when no tip dialog exists. Message
        // 2055 is posted only if a dialog was actually open.
        setStopped(false);
        setCancelled(false);
        if (tipDialog != null) {
            handler.sendEmptyMessage(2055);
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    /**
     * Dismiss server progress dialog.
     */
    public void dismissServerProgressDialog() {
        // downloading is cleared even when no progress dialog is showing.
        setDownloading(false);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Dismiss update dialog.
     */
    public void dismissUpdateDialog() {
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    /**
     * Returns the sourceDir of this app's installed package, which is the file the client uploads.
     * Returns "" when the context is null or the lookup throws, and then the upload gets an empty
     * host path.
     */
    public final String getLocalApkPath() {
        String path = "";
        if (context != null) {
            try {
                PackageInfo pkInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                if (pkInfo != null) {
                    path = pkInfo.applicationInfo.sourceDir;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger2.warn(TAG, "getLocalApkUpgradePath error, NameNotFoundException");
            } catch (Exception e) {
                Logger2.warn(TAG, "getLocalApkUpgradePath error, Exception");
            }
        }
        return path;
    }

    /**
     * Called from the constructor and usable statically. A null appInfo or missing meta-data
     * leaves every field unchanged.
     */
    public static void readMetaData(ApplicationInfo appInfo) {
        if (appInfo != null && appInfo.metaData != null) {
            if ("".equals(protVer)) {
                protVer = appInfo.metaData.getString("protVer");
            }
            if ("".equals(minAndroidProtVer)) {
                minAndroidProtVer = appInfo.metaData.getString("MinAndroidSupportNewProtVer");
            }
            if ("".equals(minIphoneProtVer)) {
                minIphoneProtVer = appInfo.metaData.getString("MinIphoneSupportNewProtVer");
            }
            supportSync = appInfo.metaData.getBoolean("isSupportSync");
        }
    }

    /**
     * Gets password.
     *
     * @param ssid the ssid
     * @return the password
     */
    public String getPassword(String ssid) {
        // A null or empty SSID gives "". Otherwise the result is the CRC32 of the SSID's UTF-8
        // bytes written as an unsigned decimal between 0 and 4294967295. For example, the SSID
        // "123456789" gives "3421780262".
        if (TextUtils.isEmpty(ssid)) {
            return "";
        }
        CRC32 crc32 = new CRC32();
        try {
            crc32.update(ssid.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Logger2.warn(TAG, "getPassWord error UnsupportedEncodingException");
        }
        // If the encoding step ever threw, the CRC would have seen no bytes and this would return
        // "0".
        return String.valueOf(crc32.getValue());
    }

    /**
     * Is downloading.
     *
     * @return the boolean
     */
    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Is stopped.
     *
     * @return the boolean
     */
    public boolean isStopped() {
        return stopped;
    }

    /**
     * Release.
     */
    public void release() {
        // Dismisses only the update dialog, then drops context and handler, so no dialog method
        // may be called on this manager afterwards.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        context = null;
        handler = null;
    }

    /**
     * Resets any previous ftp session.
     */
    public final void resetFtpSession() {
        // Resets the provider-wide transport state; it does not touch syncRole or the handles.
        FtpManagerProvider.reset();
    }

    /**
     * Is cancelled.
     *
     * @return the boolean
     */
    public static boolean isCancelled() {
        return cancelled;
    }

    /**
     * Is stopping.
     *
     * @return the boolean
     */
    public static boolean isStopping() {
        return stopping;
    }

    /**
     * Is support sync.
     *
     * @return the boolean
     */
    public static boolean isSupportSync() {
        return supportSync;
    }

    /**
     * Runs on the single-thread upload executor. It asks the provider for the current client
     * callback when it runs, not for this manager's ftpClient.
     */
    public static class UploadTask implements Runnable {
        public String remotePath;
        public String hostPath;
        public String relativePath;
        public String fileName;

        public UploadTask(String remotePath, String hostPath, String relativePath, String fileName) {
            this.remotePath = remotePath;
            this.hostPath = hostPath;
            this.relativePath = relativePath;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            FtpManagerProvider.getClientCallback().uploadFile(hostPath, relativePath, fileName, remotePath);
        }
    }

    /**
     * Holds the context weakly, so a pending install message does not keep it alive; the message
     * is dropped once the context has been collected. msg.obj carries the verified APK path.
     */
    public static class InstallHandler extends Handler {
        public final WeakReference<Context> contextRef;

        public InstallHandler(Context context) {
            super();
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            String path = (String) msg.obj;
            if (path == null) {
                Logger2.warn(TAG, "InstallApkHandler path is null");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(context,
                        "com.brarodor.android.clone.fileProvider", new File(path));
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(new File(path)),
                        "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            }
            SafeActivityUtils.startActivitySafely(context, intent, TAG);
        }
    }

    public static class InstallApkThread extends Thread {
        public final Handler handler;
        public final String apkPath;
        public final String compareDate;

        public InstallApkThread(Handler handler, String apkPath, String compareDate) {
            super.setName("InstallApkThread");
            this.handler = handler;
            this.apkPath = apkPath;
            this.compareDate = compareDate;
        }

        @Override
        public void run() {
            // Checks run from cheapest to most expensive: existence, then the ClickUtils safety
            // test, then hashing the whole file.
            if (!new File(apkPath).exists()) {
                return;
            }
            if (!ClickUtils.isSafeFile(apkPath)) {
                return;
            }
            String date = FileHashUtils.getFileHash(apkPath);
            // A null hash never matches, and a null compareDate never matches either, so an unset
            // apkPath blocks installation.
            if (date != null && date.equals(compareDate)) {
                // Posts what 0 with the path as obj; InstallHandler reads only obj.
                Message.obtain(handler, 0, apkPath).sendToTarget();
            }
        }
    }

    /**
     * Client-side transport callbacks. They report to the manager's handler and to the old-phone
     * or new-phone agent, following oldPhone.
     */
    public class FtpClientListener implements DftpNotifyEvent {
        @Override
        public void onFtpStarted(int code, String errMsg) {
            if (Logger2.isDebugEnabled()) {
                Logger2.debug(TAG, "ftpStarted:", code);
            }
            Message message;
            // Code 1 means the client started, so the installed APK is queued for upload as
            // CloneUpgradeNew.apk with empty remote and relative paths. Any other code posts 2137
            // with the code in arg1 and reports "fail".
            if (code == 1) {
                startUploadTask("", getLocalApkPath(), "", "CloneUpgradeNew.apk");
            } else {
                message = Message.obtain();
                message.what = 2137;
                message.arg1 = code;
                if (handler != null) {
                    handler.sendMessage(message);
                }
                if (isOldPhone(QuavaLixManager.this)) {
                    CloneProtOldPhoneAgent.getInstance().getFtpClientProgress("fail");
                } else {
                    CloneProtNewPhoneAgent.getInstance().getFtpClientProgress("fail");
                }
            }
        }

        @Override
        public void onFtpTransferDone(int code, String fileName, String fileSize) {
            // 2137 is always posted with the code in arg1. After that, code 1 reports "success",
            // code 2 reports "fail", and any other code is only logged and not sent to the agent.
            Message message = Message.obtain();
            message.what = 2137;
            message.arg1 = code;
            if (handler != null) {
                handler.sendMessage(message);
            }
            if (code == 1) {
                if (isOldPhone(QuavaLixManager.this)) {
                    CloneProtOldPhoneAgent.getInstance().getFtpClientProgress("success");
                } else {
                    CloneProtNewPhoneAgent.getInstance().getFtpClientProgress("success");
                }
            } else if (code == 2) {
                if (Logger2.isInfoEnabled()) {
                    Logger2.notice(TAG, "returnCode:", code, ";remotePath:", fileName);
                }
                if (isOldPhone(QuavaLixManager.this)) {
                    CloneProtOldPhoneAgent.getInstance().getFtpClientProgress("fail");
                } else {
                    CloneProtNewPhoneAgent.getInstance().getFtpClientProgress("fail");
                }
            } else {
                Logger2.notice(TAG, "returnCode:", code);
            }
        }

        @Override
        public void onUploadStarted(String localPath, String remotePath, String fileName) {
			// Posts 2136 with "0" as the starting progress text.
			Message message = handler.obtainMessage(2136, "0");
			handler.sendMessage(message);
        }

        @Override
        public void onUploadProgress(String localPath, String remotePath, String fileName, long size, long progressSize) {
            // Skips the update when the denominator is zero.
            if (progressSize == 0) {
                Logger2.warn(TAG, "bytesTotal = 0 !");
                return;
            }
            // The percent comes from size divided by progressSize, with the percent format rounded
            // to whole numbers. For example, 512 and 2048 give 0.25, shown as "25%" in an English
            // locale. The same string goes to the handler and to the agent.
            String percent = NumberFormat.getPercentInstance().format((double) size / progressSize);
            Message message = handler.obtainMessage(2136, percent);
            handler.sendMessage(message);
            if (isOldPhone(QuavaLixManager.this)) {
                CloneProtOldPhoneAgent.getInstance().getFtpClientProgress(percent);
            } else {
                CloneProtNewPhoneAgent.getInstance().getFtpClientProgress(percent);
            }
            Logger2.debug(TAG, "onUploadOneFileProgress:==", percent);
        }

        @Override
        public void onFtpStopped(int returnCode, String errMsg) {
            Message message = Message.obtain();
            // Posts 2120 with the return code in arg1 and the error text in obj.
            message.what = 2120;
            message.arg1 = returnCode;
            message.obj = errMsg;
            if (handler != null) {
                handler.sendMessage(message);
            }
            Logger2.notice(TAG, "ftpStopped:", returnCode);
        }

        @Override
        public void onFileStarted(String fileName, int index) {
        }

        @Override
        public void onFileListed(UploadParameter parameter) {

        }

        @Override
        public void notifyUploadStatus(boolean success, int code) {
            Logger2.info(TAG, "upload status:", success, ",code:", code);
        }


    }

    /**
     * Server-side transport callbacks. They tell the side's agent the outcome through the notice
     * codes this class uses: 1 when the server failed to start and 3 when it stopped, while the
     * cancel paths send 2.
     */
    public class FtpServerListener implements DftpData {

        @Override
        public void onFtpServerStarted(int code, String errMsg) {
            Logger2.info(TAG, "Ftp started");
            // On success the agent is told where to fetch the APK from; the old phone also passes
            // the hotspot IP address from WifiHotspotManager.
            if (code == 1) {
                if (isOldPhone(QuavaLixManager.this)) {
                    CloneProtOldPhoneAgent.getInstance().getApkFromAnotherClient(
                            WifiHotspotManager.getInstance().getIpAddress(), ftpServer.start());
                } else {
                    CloneProtNewPhoneAgent.getInstance().getApkFromAnotherClient(ftpServer.start());
                }
            } else {
                if (Logger2.isInfoEnabled()) {
                    Logger2.info(TAG, "FTP started fail!");
                }
                if (isOldPhone(QuavaLixManager.this)) {
                    CloneProtOldPhoneAgent.getInstance().getFtpServerNotice(1);
                } else {
                    CloneProtNewPhoneAgent.getInstance().getFtpServerNotice(1);
                }
            }
        }

        @Override
        public void onFtpServerStopped(int returnCode, String errMsg) {
            Logger2.info(TAG, "Ftp stopped");
            // A stopped server closes the progress dialog and resets the provider before sending
            // notice 3. ftpServer is not cleared here, so isFtpServerRunning can still report
            // true.
            QuavaLixManager.this.dismissServerProgressDialog();
            FtpManagerProvider.reset();
            if (isOldPhone(QuavaLixManager.this)) {
                CloneProtOldPhoneAgent.getInstance().getFtpServerNotice(3);
            } else {
                CloneProtNewPhoneAgent.getInstance().getFtpServerNotice(3);
            }
        }

        @Override
        public void onServerStatus(boolean success, int code) {

        }

    }

    /**
     * These static helpers only delegate to the given manager and throw on a null manager.
     */
    public static void onServerCancelOf(QuavaLixManager manager) {
        manager.onServerCancel();
    }

    public static void onUserCancelUpdateOf(QuavaLixManager manager) {
        manager.onUserCancelUpdate();
    }

    public static String getLocalApkPathOf(QuavaLixManager manager) {
        return manager.getLocalApkPath();
    }

    public static void startUploadTaskOf(QuavaLixManager manager, String remotePath, String hostPath, String relativePath, String fileName) {
        manager.startUploadTask(remotePath, hostPath, relativePath, fileName);
    }

    public static DftpManager getFtpServer(QuavaLixManager manager) {
        return manager.ftpServer;
    }

    public static Handler getHandler(QuavaLixManager manager) {
        return manager.handler;
    }

    public static boolean isOldPhone(QuavaLixManager manager) {
        return manager.oldPhone;
    }

    /**
     * Assigns the shared stopping flag and returns the assigned value.
     */
    public static boolean markStopping(boolean stopping) {
        return QuavaLixManager.stopping = stopping;
    }

    public static Context getContextOf(QuavaLixManager manager) {
        return manager.context;
    }


    /**
     * Marks the APK sync as finished (true) or running (false).
     *
     * @param isFinished whether the sync is over
     */
    public static void setFinished(boolean isFinished) {
        // Static and volatile, so every manager and thread sees the same running state. Only
        // startFtpClient and startFtpServer set it to false, and the clear methods set it back.
        finished = isFinished;
    }

    /**
     * Whether an APK sync is running (started and not yet marked finished).
     *
     * @return true while syncing
     */
    public static boolean isSyncing() {
        return !finished;
    }

    /**
     * Whether an APK update is running; the same state as {@link #isSyncing()}.
     *
     * @return true while the update runs
     */
    public static boolean isUpdating() {
        return isSyncing();
    }

    /**
     * Stores the peer's APK hash; the received APK is installed only when its hash matches.
     *
     * @param sha256 the peer's APK sha256
     */
    public static void setAnotherSha256(String sha256) {
        // The hash goes into the static apkPath, which installNewVersion passes as the expected
        // value. setApkPath overwrites the same value.
        setApkPath(sha256);
    }

    /**
     * Whether this manager runs the FTP server side of the sync.
     *
     * @return true for the server side
     */
    public boolean isServer() {
        return syncRole == ROLE_SERVER;
    }

    /**
     * Whether this manager runs the FTP client side of the sync.
     *
     * @return true for the client side
     */
    public boolean isClient() {
        return syncRole == ROLE_CLIENT;
    }

    /**
     * Whether the FTP server was started and not stopped.
     *
     * @return true while the server runs
     */
    public boolean isFtpServerRunning() {
        // Both conditions are needed because stopFtpServer sets the handle to null while leaving
        // syncRole at ROLE_SERVER.
        return syncRole == ROLE_SERVER && ftpServer != null;
    }

    /**
     * Whether the FTP client was started and not reset.
     *
     * @return true while the client runs
     */
    public boolean isFtpClientRunning() {
        // ftpClient stays non-null after stopFtpClient, so this remains true until resetSyncState.
        return syncRole == ROLE_CLIENT && ftpClient != null;
    }

    /**
     * Clears the server side after it was stopped: progress dialog, role, sync flag.
     */
    public void clearServerState() {
        // UI is torn down first, then per-sync state, and the shared flag is cleared last, so
        // isSyncing stays true until everything else is reset. The server itself must already be
        // stopped.
        cancelServerProgress();
        resetSyncState();
        setFinished(true);
    }

    /**
     * Clears the client side after it was stopped: upload, progress, role, sync flag.
     */
    public void clearClientState() {
        // Same order as clearServerState, but the upload executor is also shut down.
        cancelClientProgress();
        resetSyncState();
        setFinished(true);
    }

    /**
     * Resets the per-sync state: role, client handle, download and stop flags.
     */
    public void resetSyncState() {
        // Does not stop the client or clear ftpServer; the caller must stop both first. The shared
        // cancelled flag is cleared as well, which affects every manager.
        syncRole = ROLE_NONE;
        ftpClient = null;
        setDownloading(false);
        setStopped(false);
        setCancelled(false);
    }

    /**
     * Cancels the client-side (sending) progress: stops the upload and closes the progress dialog.
     */
    public void cancelClientProgress() {
        stopUploadService();
        dismissServerProgressDialog();
    }

    /**
     * Cancels the server-side (receiving) progress: closes the progress and update dialogs.
     */
    public void cancelServerProgress() {
        dismissServerProgressDialog();
        dismissUpdateDialog();
    }

    /**
     * Closes the progress dialog and forgets its title.
     */
    public void resetNotification() {
        dismissServerProgressDialog();
        notificationTitle = "";
    }

    /**
     * Sets the progress title; shown at once when the progress dialog is open.
     *
     * @param title the title
     */
    public void setNotificationTitle(String title) {
        // A null title is stored as "". The visible text changes only while the progress dialog
        // exists.
        notificationTitle = title == null ? "" : title;
        if (contentText != null && progressDialog != null) {
            contentText.setText(notificationTitle);
        }
    }

    /**
     * Shows the progress dialog with the current title.
     */
    public void showNotification() {
        // Does nothing while a progress dialog is already shown, because showServerProgressDialog
        // returns early; use setNotificationTitle to change the title then.
        showServerProgressDialog(notificationTitle);
    }

    /**
     * Records whether the upgrade succeeded.
     *
     * @param success the result
     */
    public void setUpgradeSuccess(boolean success) {
        this.upgradeSuccess = success;
    }

    /**
     * Returns the path the received APK is stored at.
     *
     * @return the upgrade APK path
     */
    public static String getUpgradeApkPath() {
        // Must stay the same path that startUpgradeDownload and installNewVersion build, because
        // all three refer to the same received file.
        return StorageUtils.getStoragePath(BackupAppManager.getInstance().getApplication(),
                FtpServerUtil.getInstance().getLocationType2()) + "/ExampleVendor/CloudClone/Ftp"
                + File.separator + "CloneUpgradeNew.apk";
    }

    /**
     * Deletes the received upgrade APK, if any.
     */
    public void deleteApk() {
        // A missing file is not an error; a failed delete is only logged.
        File apkFile = new File(getUpgradeApkPath());
        if (apkFile.exists() && !apkFile.delete()) {
            Logger2.warn(TAG, "delete upgrade apk fail");
        }
    }

    /**
     * Installs the received APK (after its hash is checked against the peer's).
     */
    public void installApk() {
        installNewVersion();
    }

    /**
     * Shows the upgrade offer.
     *
     * @param enforce whether the upgrade is enforced
     */
    public void showUpgradeDialog(boolean enforce) {
        showUpgradeTipDialog(enforce);
    }

    /**
     * Hides the upgrade offer and the other sync dialogs without notifying anyone.
     */
    public void hideUpgradeDialog() {
        // Unlike closeUpgradeTipDialog, this posts no 2055 message and leaves the shared cancelled
        // flag as it is.
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        dismissUpdateDialog();
        dismissStoreDialog();
        setStopped(false);
    }

    /**
     * Shows the version dialog that offers to download the peer's newer APK.
     *
     * @param waitMs     the wait time
     * @param messageId  the message string id
     * @param cancelable whether it can be cancelled
     */
    public void showVersionDialog(int waitMs, int messageId, boolean cancelable) {
        showUpdateDialog(waitMs, messageId, cancelable);
    }

    /**
     * Shows the dialog for a peer too old to sync with: go to the app store.
     */
    public void showLowerVersionDialog() {
        showGoToStoreDialog();
    }

    /**
     * Stops both FTP sides, closes every dialog and releases the context.
     */
    public void destroy() {
        // Uploads stop before the client, so no queued task runs against it. Dialogs close next;
        // the server is stopped only if it is still registered. Per-sync state is reset, and
        // release drops the context last because the dialog calls above still need it.
        stopUploadService();
        if (isFtpClientRunning() && ftpClient != null) {
            ftpClient.stop();
        }
        dismissServerProgressDialog();
        dismissWaitDialog();
        dismissStoreDialog();
        hideUpgradeDialog();
        if (isFtpServerRunning()) {
            stopFtpServer();
        }
        resetSyncState();
        ftpServer = null;
        release();
    }

}
