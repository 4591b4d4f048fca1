/*
 * Shows the waiting screen of an iOS app transfer and switches between a progress view and a
 * no-network view based on current connectivity. onAttach takes the host IOSTransferActivity, an
 * optional retry listener, display metrics and the notification singleton. onCreateView inflates
 * the layout once and then lets updateViews pick which layout is visible. When a network is
 * present after the error layout is tapped or after request 100 returns, the activity's app list
 * is passed to fileSelector.startTask. updateProgress drives the progress bar and
 * transferProgress, and sendAppTransfer posts that progress as notification 3, or notification 6
 * when offline.
 */
package com.huawei.android.clone.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.clone.activity.receiver.IOSTransferActivity;
import com.huawei.android.common.widget.CircleProgressBar;
import com.huawei.uikit.hwbutton.widget.HwButton;

import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;

import app.ui.UiUtil;
import app.ui.ViewUtils;

import app.download2.DownloadController;
import clone.notify.IosTransferNotification;

import app.util2.DrawUtils;

import java.util.List;

/**
 * ios prepare fragment
 *
 */
public class IOSPrepareFragment extends IOSBaseFragment {
    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it null, and
     * the retry click and the request-100 result call startTask on it only when it is set.
     */
    public DownloadController fileSelector;

    public LinearLayout networkErrorLayout;

    public LinearLayout infoContentLayout;

    public View rootView;

    public IOSTransferActivity transferActivity;

    public CircleProgressBar progressBar;

    public TextView bufferText;

    public HwButton cancelButton;

    public HwButton settingButton;

    public OnRetryListener retryListener;

    public ImageView noFileImage;

    public DisplayMetrics displayMetrics;

    public IosTransferNotification transferManager = null;

    /**
     * Holds the label and percent status that sendAppTransfer posts; the label is copied from
     * bufferText in updateViews.
     */
    public IOSTransferActivity.AppDetailInfo transferProgress = new IOSTransferActivity.AppDetailInfo();

    /**
     * 0 selects the scan no-file tip and makes updateViews end in the no-file state; any other
     * value shows the new-device download message in the primary colour.
     */
    public int transferType = 0;

    /**
     * OnRetryListener
     *
     */
    public interface OnRetryListener {
        /**
         * Called when the cancel button is clicked.
         */
        void onRetry();
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public IOSPrepareFragment() {
    }

    public IOSPrepareFragment(DownloadController fileSelector) {
        this.fileSelector = fileSelector;
    }

    /**
     * get new instance
     *
     * @param fileSelector fileSelector
     * @return instance
     */
    public static IOSPrepareFragment newInstance(DownloadController fileSelector) {
        IOSPrepareFragment fragment = new IOSPrepareFragment(fileSelector);
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an IOSTransferActivity, because this cast throws ClassCastException for
        // any other context.
        transferActivity = (IOSTransferActivity) context;
        if (context instanceof OnRetryListener) {
            retryListener = (OnRetryListener) context;
        }
        displayMetrics = UiUtil.getDisplayMetrics2(transferActivity);
        transferManager = IosTransferNotification.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached root view is reused. It is first removed from its old parent, since Android
        // throws IllegalStateException when a view that still has a parent is added to a new
        // container.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            Log.w("IOSPrepareFragment", "onCreateView()");
            if (inflater != null) {
                rootView = inflater.inflate(LayoutIds.fragment_prepare, container, false);
            }
            networkErrorLayout = (LinearLayout) ViewUtils.findChildView(rootView, ResourceIds.ll_not_network);
            infoContentLayout = (LinearLayout) ViewUtils.findChildView(rootView, ResourceIds.ll_info_content);
            progressBar = (CircleProgressBar) ViewUtils.findChildView(rootView,
                    ResourceIds.ios_circleProgressBar);
            bufferText = (TextView) ViewUtils.findChildView(rootView, ResourceIds.ios_buffer_text);
            cancelButton = (HwButton) ViewUtils.findChildView(rootView, ResourceIds.ios_cancel_btn);
            noFileImage = (ImageView) ViewUtils.findChildView(rootView, ResourceIds.ios_app_scan_nofile_img);
            // Runs only after every view lookup above, because updateViews touches all of these
            // fields.
            updateViews();
            networkErrorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateViews();
                    // A tap on the error layout re-runs updateViews first, then restarts the task
                    // if a network is now available.
                    if (UiUtil.isNetworkConnected(transferActivity)) {
                        List<String> appList = transferActivity.getAppList();
                        // The task starts only for a non-empty app list and only when a controller
                        // was supplied.
                        if (appList != null && appList.size() > 0 && fileSelector != null) {
                            fileSelector.startTask(appList);
                        }
                    }
                }
            });
        }
        return rootView;
    }

    private void updateViews() {
        // Each call re-reads connectivity, so the visible layout always matches the network state
        // at the time of the call.
        if (UiUtil.isNetworkConnected(transferActivity)) {
            networkErrorLayout.setVisibility(View.GONE);
            infoContentLayout.setVisibility(View.VISIBLE);
            adjustProgressSize(rootView, progressBar);
            progressBar.setVisibility(View.VISIBLE);
            noFileImage.setVisibility(View.GONE);
            if (transferType == 0) {
                bufferText.setText(StringResources.ios_app_scan_no_file_tips);
                bufferText.setTextColor(getResources().getColor(ColorRes.emui_color_gray_7));
            } else {
                bufferText.setText(StringResources.ios_app_download_appdetails_message_new_device);
                bufferText.setTextColor(getResources().getColor(ColorRes.emui_primary));
            }
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (retryListener != null) {
                        retryListener.onRetry();
                    }
                }
            });
            // The notification label is taken from the text just set, so the posted notification
            // shows the same wording as the screen.
            transferProgress.setLabel(bufferText.getText().toString());
            DrawUtils.setButtonMinWidth(cancelButton, displayMetrics);
        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
            infoContentLayout.setVisibility(View.GONE);
            // The settings button is looked up only on the offline path.
            settingButton = (HwButton) ViewUtils.findChildView(rootView, ResourceIds.bt_setting_network);
            DrawUtils.setButtonMinWidth(settingButton, displayMetrics);
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    transferActivity.openNetSettings();
                }
            });
        }
        // Runs after either branch, so type 0 always ends with the progress bar hidden and the
        // no-file image and tip shown.
        if (transferType == 0) {
            showNoFileState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets the progress area to half the screen minus the status and action bars, and the circle
     * to 5/6 of that. Example: a 2340 screen with an 80 status bar and a 168 action bar gives 1170
     * - 80 - 168 = 922, and a circle of 922 * 5 / 6 = 768 (integer division).
     */
    public final void adjustProgressSize(View rootView, View progressBar) {
        int statusHeight = UiUtil.getStatusBarHeight(transferActivity);
        int actionBarHeight = UiUtil.getActionBarHeight(transferActivity);
        int screenHeight = UiUtil.getScreenHeight(transferActivity);

        int progressHeight = screenHeight / 2 - statusHeight - actionBarHeight;

        RelativeLayout pLayout = (RelativeLayout) ViewUtils.findChildView(rootView,
                ResourceIds.ios_app_progress_layout);
        ViewGroup.LayoutParams params = pLayout.getLayoutParams();
        params.height = progressHeight;
        pLayout.setLayoutParams(params);

        ViewGroup.LayoutParams progressSize = progressBar.getLayoutParams();
        progressHeight = progressHeight * 5 / 6;
        progressSize.width = progressSize.height = progressHeight;
        progressBar.setLayoutParams(progressSize);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 gets the same handling as a tap on the error layout: refresh the views, then
        // restart the task if online.
        if (requestCode == 100) {
            updateViews();
            if (UiUtil.isNetworkConnected(transferActivity)) {
                List<String> appList = transferActivity.getAppList();
                if (appList != null && appList.size() > 0 && fileSelector != null) {
                    fileSelector.startTask(appList);
                }
            }
        }
    }

    @Override
    public void resetTransfer() {
        if (transferManager != null) {
            transferManager.clearBackupNotification(3);
            transferManager.clearBackupNotification(6);
        }
    }

    @Override
    public void sendAppTransfer() {
        // Both fields are recreated if null, so this can run before onAttach has set them or after
        // they were cleared.
        if (transferManager == null) {
            transferManager = IosTransferNotification.getInstance(transferActivity);
        }
        if (transferProgress == null) {
            transferProgress = new IOSTransferActivity.AppDetailInfo();
        }
        if (UiUtil.isNetworkConnected(transferActivity)) {
            // Online posts download progress under id 3, with transferType and 0 passed through.
            // Offline posts the no-network notice under id 6.
            transferManager.sendDownloadNotification2(3, transferProgress, transferType, 0);
        } else {
            transferManager.sendNoNetworkNotification2(6);
        }
    }

    /**
     * zh: 更新进度
     * en: updateProgress
     *
     * @param currentProgress currentProgress
     * @param allProgress allProgress
     */
    public void updateProgress(int currentProgress, int allProgress) {
        // allProgress must be non-zero, because the integer division below throws
        // ArithmeticException on zero. Example: 30 of 120 gives 3000 / 120 = 25. Fractions are
        // truncated.
        progressBar.setMax(allProgress);
        progressBar.setProgress(currentProgress);
        int progress = currentProgress * 100 / allProgress;
        transferProgress.setStatus(progress);
        // The notification is refreshed only while the inherited background flag is set.
        if (background) {
            sendAppTransfer();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once detached, the cancel button does nothing because onRetry is no longer called.
        retryListener = null;
    }

    /**
     * zh: 无文件状态
     * en: show no file state
     */
    public void showNoFileState() {
        // Swaps the progress circle for the no-file image and resets the tip to its gray colour.
        progressBar.setVisibility(View.GONE);
        noFileImage.setVisibility(View.VISIBLE);
        bufferText.setTextColor(getResources().getColor(ColorRes.emui_color_gray_7));
        bufferText.setText(StringResources.ios_app_scan_no_file_tips);
    }

    /**
     * 设置传输类型
     *
     * @param type transfer type
     */
    public void setTransferType(int type) {
        // Does not refresh the screen; the new type takes effect on the next updateViews call.
        this.transferType = type;
    }

}
