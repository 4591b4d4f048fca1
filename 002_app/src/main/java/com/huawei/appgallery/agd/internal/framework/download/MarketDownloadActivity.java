/*
 * Shows a prompt asking the user to install the store app, downloads its APK on a background task
 * while a progress dialog shows the percentage, then hands the file to the system installer and
 * reports the outcome as the activity result. onCreate opens the install inquiry, whose Install
 * button checks the network and calls startDownload. startDownload creates the progress dialog and
 * a DownloadTask. The task fetches app metadata through StoreAgent, clears the target file and
 * lets HiAppDownloader write to getApkFilePath, receiving integer codes back through onProgress.
 * On the main thread, percentages update the dialog, -1 ends with a failure and -2 launches the
 * installer, whose reply arrives in onActivityResult.
 */
package com.huawei.appgallery.agd.internal.framework.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.huawei.appgallery.agd.internal.support.log.AgdLog;
import com.huawei.appgallery.marketinstallerservice.internal.framework.storekit.bean.ResponseBean;
import com.huawei.appmarket.service.externalservice.distribution.download.bean.AppInfo;
import com.huawei.appmarket.service.externalservice.distribution.download.bean.AppInfoRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.bean.AppInfoResponse;
import com.huawei.secure.android.common.intent.SafeIntent;

import lib.core.safe.android.common.activity.SafeActivityStarter;
import lib.core.sdk.internal.framework.download.market.DownloadConstants;
import lib.core.sdk.internal.framework.download.market.DownloadProgressListener;
import lib.core.sdk.internal.framework.download.market.DownloadUtils;
import lib.core.sdk.internal.framework.download.market.HiAppDownloader;
import lib.core.sdk.internal.framework.download.market.HiAppInfo;
import lib.core.sdk.internal.framework.store.agent.impl.StoreAgent;
import app.resources.ResourceIds;

import java.io.File;
import com.brarodor.android.clone.R;

/**
 * 弹出引导弹框，下载并安装应用市场，并将结果通知调用方
 */
public class MarketDownloadActivity extends Activity {

    private static final String LOG_TAG = "MarketDownloadActivity";

    /**
     * Intent extra key read in onCreate; the value may be null if the caller omits it, and in the
     * shown code it is only used in the log line of notifyStatus.
     */
    private static final String TASK_PACKAGE_NAME = "taskPackageName";

    /**
     * Request code for the installer launch; onActivityResult compares against it to recognise the
     * installer's reply.
     */
    private static final int MY_INSTALL_REQUEST_CODE = 1000;

    /**
     * Success status; notifyStatus maps it to RESULT_OK, and the same value -2 is checked
     * literally in onProgressUpdate as the download-complete code.
     */
    private static final int TASK_EXECUTE_TICKER = -2;

    /**
     * Failure code, used both as a status for notifyStatus and as the progress code that
     * downloadApk reports when setup fails.
     */
    private static final int TASK_EXECUTE_FAILED = -1;

    /**
     * User-cancel status, sent from the cancel button, the back key and the cancel-download
     * confirmation; it maps to RESULT_CANCELED.
     */
    private static final int TASK_EXECUTE_CANCELED = -3;

    public String taskPackageName;

    /**
     * Null until startDownload runs, which is why stopDownload checks it first.
     */
    public DownloadTask downloadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        SafeIntent safeIntent = new SafeIntent(getIntent());
        taskPackageName = safeIntent.getStringExtra(TASK_PACKAGE_NAME);

        // No layout is set; the dialogs are the activity's only UI.
        showInstallInquiry();
    }

    public final void showCancelDialog() {
        showDialog(new CancelInquiryDialog().createCancelInquiryDialog());
    }

    public final void showDialog(Dialog dialog) {
        // Showing a dialog on a finishing or destroyed activity can fail because its window is
        // gone, so the dialog is skipped then.
        if (!isDestroyed() && !isFinishing()) {
            dialog.show();
        }
    }

    public final void notifyStatus(String packageName, int status) {
        AgdLog.LOG.i(LOG_TAG, "notifyStatus package=" + packageName + ", status=" + status);
        // Only sets the result and leaves finishing to the caller; for example status -3 gives
        // RESULT_CANCELED and only -2 gives RESULT_OK.
        setResult(status == -2 ? RESULT_OK : RESULT_CANCELED);
    }

    public final void showInstallInquiry() {
        showDialog(new InstallInquiryDialog().createInstallInquiryDialog());
    }

    public final void startDownload() {
        AgdLog.LOG.i(LOG_TAG, "AppGallery download start");
        // The dialog is created before the task so the task can hold it and push progress into it
        // from its first update.
        DownloadProgressDialog dialog = new DownloadProgressDialog();
        showDialog(dialog.createProgressDialog());
        downloadTask = new DownloadTask(dialog);
        downloadTask.execute();
    }

    public final void stopDownload() {
        AgdLog.LOG.i(LOG_TAG, "AppGallery stopDownload");
        if (downloadTask != null) {
            // cancel(true) marks the task cancelled and interrupts its thread; AsyncTask stops
            // delivering onProgressUpdate after cancellation.
            downloadTask.cancel(true);
        }
    }

    public final void showNoNetworkToast() {
        Toast.makeText(this,
                getResources().getString(R.string.agdsdk_no_available_network_prompt_toast),
                Toast.LENGTH_SHORT)
                .show();
    }

    public final void showInstallFailedToast() {
        Toast.makeText(this,
                getResources().getString(R.string.agdsdk_install_failed),
                Toast.LENGTH_SHORT)
                .show();
    }

    public final void launchInstaller() {
        // The installer's reply returns to onActivityResult under MY_INSTALL_REQUEST_CODE.
        new SafeActivityStarter().startActivityForResult(this, createInstallIntent(), MY_INSTALL_REQUEST_CODE);
    }

    public final Intent createInstallIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String apkFilePath = getApkFilePath();
        // From API 24, passing a file URI to another app throws, so a FileProvider content URI is
        // used; its authority must match a provider registered as this package name plus the
        // suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(this,
                    getPackageName() + ".agdsdk.fileprovider",
                    new File(apkFilePath));
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            // Without this grant the installer could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(new File(apkFilePath)),
                    "application/vnd.android.package-archive");
        }
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        // Asks the installer to return a result code, which the RESULT_OK check in
        // onActivityResult relies on.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        return intent;
    }

    public final String getApkFilePath() {
        // Single path in the app's private files directory, shared by prepareDownloadFile, the
        // downloader and the install intent.
        return getFilesDir() + File.separator + DownloadConstants.DOWNLOAD_FILE_NAME;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (MY_INSTALL_REQUEST_CODE == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                AgdLog.LOG.i(LOG_TAG, "AppGallery install succeed");
                notifyStatus(taskPackageName, TASK_EXECUTE_TICKER);
            } else {
                AgdLog.LOG.e(LOG_TAG, "AppGallery install failed");
                showInstallFailedToast();
                notifyStatus(taskPackageName, TASK_EXECUTE_FAILED);
            }
        }
        // The activity finishes after any result, whether the install succeeded or not.
        finish();
    }

    /**
     * Bridges the downloader to the UI: as a DownloadProgressListener it turns each onProgress
     * code into publishProgress, which AsyncTask delivers to onProgressUpdate on the main thread.
     */
    public class DownloadTask extends AsyncTask<Void, Integer, Void> implements DownloadProgressListener {

        /**
         * Upper bound of the valid percentage range; codes outside 0 to 100 are control signals.
         */
        private static final int DOWNLOAD_FINISHED = 100;

        public DownloadProgressDialog listener;

        public DownloadTask(DownloadProgressDialog listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            downloadApk();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Each publishProgress call carries one value, so only the first element is read.
            int progressPercent = progress[0];
            // For example 37 sets the bar and text to 37; values outside the range other than -1
            // and -2, such as -3 or 101, are ignored.
            if (progressPercent >= 0 && progressPercent <= DOWNLOAD_FINISHED) {
                if (listener != null) {
                    listener.updateProgress(progressPercent);
                }
            } else if (progressPercent == -1) {
                if (listener != null) {
                    listener.dismissDialog();
                }
                showInstallFailedToast();
                notifyStatus(taskPackageName, TASK_EXECUTE_FAILED);
                finish();
            } else if (progressPercent == -2) {
                // Download finished: the progress dialog is closed and the installer started, and
                // the activity stays open until onActivityResult.
                listener.dismissDialog();
                launchInstaller();
            }
        }

        @Override
        public void onProgress(int progress) {
            // May be called from the background thread; publishProgress hands the value to the
            // main thread.
            publishProgress(progress);
        }

        /**
         * Runs on the background thread; each early return reports -1, which leads to the failure
         * toast and finish in onProgressUpdate.
         */
        public final void downloadApk() {
            HiAppInfo hiAppInfo = getHiAppInfo();
            if (hiAppInfo == null) {
                onProgress(TASK_EXECUTE_FAILED);
                return;
            }

            if (!prepareDownloadFile()) {
                onProgress(TASK_EXECUTE_FAILED);
                return;
            }
            Context context = getApplicationContext();
            // The downloader writes to the shared APK path and reports through this task as its
            // listener.
            HiAppDownloader hiAppDownload = new HiAppDownloader(context,
                    hiAppInfo, getApkFilePath(), this);
            hiAppDownload.download();
        }

        public final HiAppInfo getHiAppInfo() {
            AgdLog.LOG.i(LOG_TAG, "getHiAppInfo begin");
            // Blocking request made from doInBackground; both the response code and the return
            // code must be 0 to continue.
            ResponseBean response = StoreAgent.invoke(
                    new AppInfoRequest(MarketDownloadActivity.this));
            if (response.getResponseCode() != 0 || response.getRtnCode() != 0) {
                AgdLog.LOG.e(LOG_TAG, "getHiAppInfo error: responseCode:" +
                        response.getResponseCode() + ", returnCode:" + response.getRtnCode());
                return null;
            }
            AppInfo appInfo = null;
            if (response instanceof AppInfoResponse) {
                appInfo = ((AppInfoResponse) response).appInfo;
            }
            if (appInfo == null) {
                return null;
            }
            // Any missing package, zero size, missing hash or missing URL rejects the metadata
            // with null, which downloadApk treats as failure.
            if (TextUtils.isEmpty(appInfo.getPackage())
                    || appInfo.getSize() == 0
                    || TextUtils.isEmpty(appInfo.getSha256())
                    || TextUtils.isEmpty(appInfo.getDownUrl())) {
                AgdLog.LOG.e(LOG_TAG, "getHiAppInfo error");
                return null;
            }
            HiAppInfo hiAppInfo = new HiAppInfo();
            hiAppInfo.setPackageName(appInfo.getPackage());
            hiAppInfo.setSize((long) appInfo.getSize());
            hiAppInfo.setSha256(appInfo.getSha256());
            hiAppInfo.setDownloadUrl(appInfo.getDownUrl());
            hiAppInfo.setVersionCode(appInfo.getVersionCode());
            return hiAppInfo;
        }

        /**
         * Makes sure the parent directory exists and removes an APK left by an earlier run, so the
         * downloader starts from a fresh file; returns false if either step fails.
         */
        public final boolean prepareDownloadFile() {
            String apkFilePath = getApkFilePath();
            File file = new File(apkFilePath);
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                AgdLog.LOG.e(LOG_TAG, "prepareDownloadFile failed");
                return false;
            }
            if (file.exists() && !file.delete()) {
                AgdLog.LOG.e(LOG_TAG, "prepareDownloadFile failed");
                return false;
            }
            return true;
        }
    }

    /**
     * Holds the progress views; the fields stay null until createProgressDialog runs, hence the
     * null checks in updateProgress and dismissDialog.
     */
    public class DownloadProgressDialog {
        public AlertDialog dialog;

        public ProgressBar progressBar;

        public TextView statusText;

        public AlertDialog createProgressDialog() {
            dialog = new AlertDialog.Builder(MarketDownloadActivity.this).create();
            View view = LayoutInflater.from(MarketDownloadActivity.this)
                    .inflate(getResources().getLayout(R.layout.agdsdk_app_dl_progress_dialog), null);
            progressBar = view.findViewById(ResourceIds.third_app_dl_progressbar);
            // A maximum of 100 matches the percentage scale, so progress codes can be set
            // directly.
            progressBar.setMax(100);
            statusText = view.findViewById(ResourceIds.third_app_dl_progress_text);
            View cancelButton = view.findViewById(ResourceIds.cancel_bg);
            // The cancel button only opens a confirmation; the download keeps running until it is
            // confirmed.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCancelDialog();
                }
            });
            dialog.setView(view);
            // With cancelling and outside touches disabled, the dialog closes only through the
            // task's results or a confirmed cancel.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Shows 0 percent before the first update arrives.
            statusText.setText(DownloadUtils.formatProgress(0));
            return dialog;
        }

        public void updateProgress(int progressPercent) {
            if (statusText != null) {
                statusText.setText(DownloadUtils.formatProgress(progressPercent));
            }
            if (progressBar != null) {
                progressBar.setProgress(progressPercent);
            }
        }


        public void dismissDialog() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    public class InstallInquiryDialog {
        public AlertDialog dialog;

        public AlertDialog.Builder builder;

        /**
         * Install leads to InstallClickListener, Cancel to CancelClickListener, and the back key
         * to BackKeyListener.
         */
        public AlertDialog createInstallInquiryDialog() {
            builder = new AlertDialog.Builder(MarketDownloadActivity.this);
            builder.setTitle(null);
            builder.setMessage(getResources().getText(R.string.agdsdk_guide_hiapp_inquiry));
            builder.setPositiveButton(getResources().getText(R.string.agdsdk_install), new InstallClickListener());
            builder.setNegativeButton(getResources().getText(R.string.agdsdk_cancel), new CancelClickListener());
            builder.setOnKeyListener(new BackKeyListener());
            dialog = builder.create();
            return dialog;
        }
    }

    public class CancelInquiryDialog {
        public AlertDialog dialog;

        public AlertDialog.Builder builder;

        /**
         * Confirming stops the download and finishes with a cancel status; the negative button
         * only closes this confirmation.
         */
        public AlertDialog createCancelInquiryDialog() {
            builder = new AlertDialog.Builder(MarketDownloadActivity.this);
            builder.setTitle(null);
            builder.setMessage(getResources().getText(R.string.agdsdk_cancel_download_inquiry));
            builder.setPositiveButton(getResources().getText(R.string.agdsdk_cancel_download_confirm),
                    new MarketDownloadActivity.CancelDownloadClickListener());
            builder.setNegativeButton(getResources().getText(R.string.agdsdk_cancel),
                    new MarketDownloadActivity.NoOpClickListener());
            dialog = builder.create();
            return dialog;
        }
    }

    /**
     * AlertDialog buttons close their dialog by themselves, so an empty handler is enough to go
     * back to the progress dialog.
     */
    public static class NoOpClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
        }
    }

    public class InstallClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Checked once at click time; a network loss after this point shows up as a download
            // failure code instead.
            boolean isNetworkAvailable = DownloadUtils.isNetworkAvailable(MarketDownloadActivity.this);
            // 网络不可用，则取消下载
            if (isNetworkAvailable) {
                startDownload();
            } else {
                showNoNetworkToast();
                notifyStatus(taskPackageName, TASK_EXECUTE_FAILED);
                finish();
            }
        }
    }

    public class CancelClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            notifyStatus(taskPackageName, TASK_EXECUTE_CANCELED);
            finish();
        }
    }

    public class CancelDownloadClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            stopDownload();
            notifyStatus(taskPackageName, TASK_EXECUTE_CANCELED);
            finish();
        }
    }

    public class BackKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // 返回键触发
            if (KeyEvent.KEYCODE_BACK == keyCode
                    && event.getAction() == KeyEvent.ACTION_UP) {
                // Consumed on key release so the caller gets a cancel status before the activity
                // finishes.
                notifyStatus(taskPackageName, TASK_EXECUTE_CANCELED);
                finish();
                return true;
            }
            return false;
        }
    }
}
