/*
 * Drives an optional install of the two packages listed in startDownloadApp after a migration, but
 * only when BackupUtils.isGmsPhone is false. prepareDownload sets the two need flags and creates
 * the app-market downloader; showHintIfNeeded then shows a hint dialog whose buttons or custom
 * views either start the install or open the incompatible-app list. The host activity forwards
 * onActivityResult here, so results for request codes 100, 15, 20 and 21 lead back into
 * tryStartInstall, startDownloadApp or the list. Activity launches and the network-unavailable
 * prompt happen only when context is a MigrationReportActivity. Download messages arrive on a
 * handler bound to the main looper.
 */
package app.migration.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.backup.util.ResourceUtil;
import app.backup2.DialogHelper;
import app.clone2.DataCache;
import app.download2.AppDetails;
import app.download2.AppMarketTaskManager;
import app.hotspot.MobileDataUtil;
import app.hotspot.WifiHotspotManager;
import app.json2.BundleUtils;
import app.log.Logger2;
import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.text.link.ClickableLinkSpan;
import app.text.link.LinkTouchHandler;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util.UiUtils;
import app.util2.SafeActivityUtils;

import clone.adapter.CloneUtil;

import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.activity.receiver.MigrationReportActivity;
import com.huawei.android.clone.cust.microg.IncompatibleAppListActivity;
import com.huawei.android.clone.cust.microg.MicroGInstallDetailActivity;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * gms下载处理类
 */
public class MicroGProcessor implements DialogHelper.DialogActionListener {
    /**
     * log tag
     */
    public static final String TAG = "MicroGProcessor";

    /**
     * With needDownloadVending, decides whether the hint dialog is shown and which packages
     * startDownloadApp queues.
     */
    public boolean needDownloadGms;

    /**
     * True when needsVendorApp found the package missing; it adds the second entry to the download
     * list.
     */
    public boolean needDownloadVending;

    /**
     * The most recently shown hint dialog, replaced on each showGmsHintDialog call and null until
     * the first one; onButtonClick and showIncompatibleApps dismiss it without a null check.
     */
    public HwDialogInterface dialog;

    public Context context;

    /**
     * Created by prepareDownload or, if still null, by startDownloadApp; both bind it to a
     * DownloadHandler on the main looper.
     */
    public AppMarketTaskManager downloader;

    public MicroGProcessor(Context context) {
        this.context = context;
    }

    /**
     * 看是否需要下载Vending
     *
     * @return 安装包是安装, true:需要安装
     */
    public final boolean needsVendorApp() {
        // Any lookup failure, not only a missing package, leaves packageInfo null and so reports
        // that the app must be installed.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (PackageManager.NameNotFoundException namenotfound) {
            Logger2.error(TAG, "checkIfNeedDownloadVendorApp NameNotFoundException");

        } catch (Exception exception) {
            Logger2.error(TAG, "checkIfNeedDownloadVendorApp Exception");
        }
        return packageInfo == null;
    }

    public void showHintIfNeeded() {
        // Both flags start false and are only set by prepareDownload, so this shows nothing unless
        // prepareDownload ran first on a non-GMS device.
        if (needDownloadGms || needDownloadVending) {
            showGmsHintDialog();
        }
    }

    @Override
    public void onButtonClick(int dialogId, View view, int which) {
        Logger2.d(TAG, "which = " + which);
        // 547 is the id given to both hint dialog variants; only its positive button starts the
        // install, while any other button or dialog id opens the incompatible-app list.
        if (dialogId == 547 && which == DialogInterface.BUTTON_POSITIVE) {
            tryStartInstall();
        } else {
            showIncompatibleApps();
        }
        // Runs after either branch, so the dialog closes whichever button was pressed.
        dialog.dismiss();
    }

    /**
     * Dismiss dialog.
     */
    public void dismissDialog() {
        Logger2.d(TAG, "clear");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDialogDismiss(int dialogId) {
        switch (dialogId) {
            // When the dialog with id 539 closes, the hint dialog follows it as long as a package
            // still needs installing.
            case 539:
                if (needDownloadGms || needDownloadVending) {
                    showGmsHintDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击详情链接，打开MicroG安装详情页
     */
    public final void onDetailClick(View view) {
        Logger2.d(TAG, "click LH detail.");
        Intent intent = new Intent(context, MicroGInstallDetailActivity.class);
        // The detail screen is opened with request code 20, which onActivityResult routes to
        // handleLhInstallResult; with any other context the click does nothing.
        if (context instanceof MigrationReportActivity) {
            SafeActivityUtils.startActivityForResultSafely((MigrationReportActivity) context, intent,
                    20, TAG);
        }
    }

    /**
     * 点击不安装，处理跳转不兼容应用列表操作
     */
    public final void onNotInstallClick(View view) {
        showIncompatibleApps();
    }

    public final void onInstallNowClick(View view) {
        installAndDismiss();
    }

    /**
     * The install attempt comes first, then the dialog is closed; unlike showIncompatibleApps this
     * tolerates a null dialog.
     */
    public final void installAndDismiss() {
        tryStartInstall();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final void tryStartInstall() {
        // Without a connection nothing is queued; a MigrationReportActivity context is told the
        // network is unavailable, any other context gets no response.
        if (UiUtil.isNetworkConnected(context)) {
            startDownloadApp();
        } else {
            if (context instanceof MigrationReportActivity) {
                ((MigrationReportActivity) context).onNetworkUnavailable();
            }
        }
    }

    public void prepareDownload() {
        // On a GMS phone both flags stay false and no downloader is made, so showHintIfNeeded
        // shows nothing.
        if (BackupUtils.isGmsPhone(context)) {
            Logger2.info(TAG, "gms phone does not need to install");
            return;
        }
        // needDownloadGms is set unconditionally on this path, so the check below passes and the
        // downloader is created here.
        needDownloadGms = true;
        UiUtils.startServiceThread();
        needDownloadVending = needsVendorApp();
        if (needDownloadGms || needDownloadVending) {
            Logger2.info(TAG, "mNeedDownloadMxx: " + needDownloadGms + ", mNeedDownloadMxxEx:"
                    + needDownloadVending);
            DownloadHandler downloadHandler = new DownloadHandler(context.getMainLooper());
            downloader = new AppMarketTaskManager(downloadHandler, context);
        }
    }

    /**
     * 用引导用户主动打开网络或者权限申请的返回值，进行相应操作
     *
     * @param requestCode 请求码
     * @param resultCode  结果码码
     * @param intent      传递的参数
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 100: with a connection the download starts at once; otherwise, if Wi-Fi is
        // switched on but not the active network, a Wi-Fi network is requested and the download
        // resumes when it becomes available.
        if (requestCode == 100) {
            boolean isAvailable = UiUtil.isNetworkConnected(context);
            Logger2.d(TAG, "isNetworkAvail: " + isAvailable);
            if (isAvailable) {
                startDownloadApp();
            } else {
                if (WifiHotspotManager.getInstance().isWifiEnabledSafe()
                        && !MobileDataUtil.isWifiNetworkActive(context)) {
                    requestWifiNetwork();
                }
            }
        } else if (requestCode == 15) {
            // For request 15, result 1002 opens the incompatible-app list and 1001 starts the
            // download; any other result is ignored.
            if (resultCode == 1002) {
                Logger2.error(TAG, "not agree.");
                showIncompatibleApps();
            }
            if (resultCode == 1001) {
                startDownloadApp();
            }
        } else if (requestCode == 6) {
            Logger2.d(TAG, "RESOLUTION_REQUIRED");
        } else if (requestCode == 20 || requestCode == 21) {
            // The detail screen (20) and the incompatible-app list (21) report back through the
            // same handler, so either can trigger the install.
            handleLhInstallResult(resultCode, intent);
        } else {
            Logger2.d(TAG, "onActivityResult: unKnown");
        }
    }

    public final void handleLhInstallResult(int resultCode, Intent intent) {
        // Only RESULT_OK closes the hint dialog; any other result leaves it open and does nothing
        // more.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (intent == null) {
            return;
        }
        Bundle data = intent.getExtras();
        // The install starts only when the extras carry key_install_lh set true; a missing key
        // yields the false default.
        boolean isLhInstall = BundleUtils.getBoolean(data, "key_install_lh", false);
        Logger2.d(TAG, "LH install result: " + isLhInstall);
        if (isLhInstall) {
            tryStartInstall();
        }
    }

    public final void requestWifiNetwork() {
        Logger2.d(TAG, "requestWifiNetwork");
        ConnectivityManager connectivityManager =
                (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // The request needs both the internet capability and a Wi-Fi transport, so mobile data
        // alone does not satisfy it.
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        connectivityManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Logger2.info(TAG, "wifi network onAvailable");
                // The callback unregisters itself after the first available network, so each
                // request resumes the download at most once.
                resumeDownload(MicroGProcessor.this);
                connectivityManager.unregisterNetworkCallback(this);
            }
        });
    }

    public final void showGmsHintDialog() {
        final String searchStr = context.getString(StringResources.related_app_context);
        String manualHint = ResourceUtil.getFormattedStringById(context, StringResources.gms_compatibility_hint,
                searchStr);
        // The link text must occur inside the formatted hint, or no dialog is shown. For example,
        // link text 7 characters long found at index 12 gets the colour and click spans over
        // characters 12 to 18, end index 19 exclusive.
        int index = manualHint.indexOf(searchStr);
        if (index < 0) {
            Logger2.error(TAG, "manual hint error");
            return;
        }
        SpannableString spannable = new SpannableString(manualHint);
        int color = context.getResources().getColor(ColorRes.emui_accent);
        spannable.setSpan(new ForegroundColorSpan(color), index, index + searchStr.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickableLinkSpan(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDetailClick(v);
            }
        }), index, index + searchStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // set enhance font scale 1.2 in dialog
        spannable.setSpan(new RelativeSizeSpan(1.2f), 0, manualHint.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Tablets and font scales of 1.75 or more get a plain text view with standard dialog
        // buttons routed through onButtonClick; other devices get the custom layout whose own
        // views call onNotInstallClick and onInstallNowClick.
        if (BackupUtils.isTablet(context) || UiUtil.getFontScale(context) >= 1.75F) {
            TextView text = new TextView(context);
            text.setText(spannable);
            text.setMovementMethod(new LinkTouchHandler());
            dialog = DialogHelper.showViewDialog(context, context.getString(StringResources.install_reminder), text,
                    this, 547, context.getString(StringResources.go_to_install),
                    context.getString(StringResources.not_install), false, false);
            CloneUtil.applyHorizontalMargin(context, text, 24);
        } else {
            View customView = LayoutInflater.from(context).inflate(LayoutIds.download_gms_dialog, null);
            TextView mxxText = (TextView) ViewUtils.findChildView(customView, ResourceIds.dialog_message);
            mxxText.setText(spannable);
            mxxText.setMovementMethod(new LinkTouchHandler());
            // add not install view
            View notInstall = ViewUtils.findChildView(customView, ResourceIds.not_install);
            notInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNotInstallClick(view);
                }
            });
            // add detail and install now view
            View detailAndInstallNow = ViewUtils.findChildView(customView, ResourceIds.lh_detail_install_now);
            detailAndInstallNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInstallNowClick(view);
                }
            });
            dialog = DialogHelper.showViewDialog(context, context.getString(StringResources.dialog_title),
                    customView, this, 547, null, null, false, false);
        }
    }

    public final void showIncompatibleApps() {
        Logger2.info(TAG, "HasShowIncompatibleApp = " + DataCache.getInstance().isTransferAborted());
        // When DataCache reports the transfer aborted, the list is skipped and only the dialog is
        // closed.
        if (!DataCache.getInstance().isTransferAborted()) {
            Intent intent = new Intent(context, IncompatibleAppListActivity.class);
            if (context instanceof MigrationReportActivity) {
                SafeActivityUtils.startActivityForResultSafely((MigrationReportActivity) context, intent,
                        21, TAG);
            }
        }
        // Dismisses without a null check, so callers must have shown the hint dialog first.
        dialog.dismiss();
    }

    public final void startDownloadApp() {
        Logger2.info(TAG, "startDownloadApp");
        // Covers a call that comes before prepareDownload has created the downloader.
        if (downloader == null) {
            DownloadHandler downloadHandler = new DownloadHandler(context.getMainLooper());
            downloader = new AppMarketTaskManager(downloadHandler, context);
        }
        // Nothing is queued when the app market is unavailable. Each flagged package gets an entry
        // with display index 2, so with both flags set the list has two entries, and with neither
        // it is empty but still passed on.
        if (downloader.checkAppMarketAvailable()) {
            final List<AppDetails> gmsList = new ArrayList<>();
            if (needDownloadGms) {
                AppDetails gmsApp = new AppDetails();
                gmsApp.setPkgName("com.google.android.gms");
                gmsApp.setDisplayIndex(2);
                gmsList.add(gmsApp);
            }
            if (needDownloadVending) {
                AppDetails vendingApp = new AppDetails();
                vendingApp.setPkgName("com.android.vending");
                vendingApp.setDisplayIndex(2);
                gmsList.add(vendingApp);
            }
            downloader.startDownloadTasks(gmsList, 0);
        }
    }

    /**
     * Static entry used by the Wi-Fi network callback to restart the download on the given
     * processor.
     */
    public static void resumeDownload(MicroGProcessor downloader) {
        downloader.startDownloadApp();
    }

    /**
     * Bound to the main looper, so download messages are handled on the UI thread; codes 13 and 11
     * are only logged and no state changes here.
     */
    public class DownloadHandler extends Handler {
        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 13:
                    Logger2.d(TAG, "start download time out");
                    break;
                case 11:
                    Logger2.d(TAG, "start download complete");
                    break;
                default:
                    break;
            }
        }
    }
}
