/*
 * Shows the result screen after an iOS app transfer: a list of the transferred apps, a success
 * count, a selected-count or failure tip, and a finish button. setReportData must run before the
 * view is created, because initViews builds TransferCompleteAdapter from items and selectItems and
 * takes all three counts from it. onCreateView then loads those counts into transferProgress.
 * While the inherited background flag is set, it swaps the download notification 3 for completion
 * notification 2.
 */
package com.huawei.android.clone.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.clone.activity.receiver.IOSTransferActivity;
import com.huawei.uikit.hwbutton.widget.HwButton;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.StringResources;

import app.log.Logger2;

import app.ui.UiUtil;
import app.ui.ViewUtils;

import app.util2.DrawUtils;

import clone.notify.IosTransferNotification;

import java.util.ArrayList;
import java.util.List;

import clone.adapter.TransferCompleteAdapter;

import app.download2.AppDetails;

/**
 * ios transfer report fragment
 *
 */
public class IOSTransferReportFragment extends IOSBaseFragment {

    public DisplayMetrics displayMetrics;

    public TextView finishText;

    public HwButton finishButton;

    public TextView selectedText;

    public ImageView resultImage;

    public ListView reportListView;

    public TransferCompleteAdapter reportAdapter;

    public List<AppDetails> items = new ArrayList<AppDetails>(16);

    public List<Boolean> selectItems = new ArrayList<Boolean>(16);

    public Activity activity;

    public int successCount;

    public int failCount;

    public View rootView;

    public int selectedCount;

    public IosTransferNotification transferManager = null;

    public IOSTransferActivity.AppDetailInfo transferProgress = new IOSTransferActivity.AppDetailInfo();

    /**
     * get new instance
     *
     * @return instance
     */
    public static IOSTransferReportFragment newInstance() {
        IOSTransferReportFragment fragment = new IOSTransferReportFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        // When the context is not an Activity, activity stays null and onCreateView returns null
        // instead of building the screen.
        displayMetrics = UiUtil.getDisplayMetrics2(activity);
        transferManager = IosTransferNotification.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            Logger2.e("IOSTransferReportFragment", "onCreateView the context is null");

            return null;
        }

        // A cached root is detached from its old parent before reuse, since Android rejects adding
        // a view that still has a parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            if (inflater != null) {
                rootView = inflater.inflate(LayoutIds.fragment_iostransfer_report, container, false);
            }
            // Must run before the lines below, because it sets successCount and failCount from the
            // adapter.
            initViews();

            transferProgress.setSkipped(true);
            // Install is flagged only when at least one app succeeded.
            transferProgress.setNeedInstall(successCount > 0);
            transferProgress.setProgress(successCount, failCount);
            if (background) {
                // The download notification 3 is cleared first, so only completion notification 2
                // remains.
                transferManager.clearBackupNotification(3);
                sendAppTransfer();
            }
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public final void initViews() {
        reportListView = (ListView) ViewUtils.findChildView(rootView, ResourceIds.ios_app_transfer_report_listview);
        reportAdapter = new TransferCompleteAdapter(activity, items, selectItems);
        // All three counts come from the adapter, so they reflect whatever lists setReportData
        // last supplied.
        selectedCount = reportAdapter.getTotalCount();
        successCount = reportAdapter.getSuccessCount();
        failCount = reportAdapter.getFailedCount();
        reportListView.setAdapter(reportAdapter);
        resultImage = (ImageView) ViewUtils.findChildView(rootView, ResourceIds.ios_transfer_result_image);
        // Only zero successes change the image; in every other case the layout's own image stays.
        if (successCount == 0) {
            resultImage.setImageDrawable(activity.getResources().getDrawable(DrawableIds.ic_install_fail));
        }
        finishText = (TextView) ViewUtils.findChildView(rootView, ResourceIds.ios_tv_transfer_finsh);
        // successCount is both the plural quantity and the format argument; for example 3 gives
        // the plural form for three with 3 filled in.
        String finishNumTotal = activity.getResources().getQuantityString(StringIds.ios_app_download_tips_finish_num,
                successCount, successCount);
        finishText.setText(finishNumTotal);
        selectedText = (TextView) ViewUtils.findChildView(rootView, ResourceIds.ios_tv_app_selected);
        String selectedTotalText;
        // Any gap between selected and succeeded shows the failure tip. Example: 5 selected with 3
        // successes shows the tip instead of the selected count.
        if (selectedCount != successCount) {
            selectedTotalText = activity.getResources().getString(StringResources.ios_app_install_failed_tips_two);
        } else {
            selectedTotalText = activity.getResources()
                    .getQuantityString(StringIds.ios_app_download_tips_selected_num, selectedCount, selectedCount);
        }
        selectedText.setText(selectedTotalText);
        finishButton = (HwButton) ViewUtils.findChildView(rootView, ResourceIds.ios_app_btn_transfer_finish);
        DrawUtils.setButtonMinWidth(finishButton, displayMetrics);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the inherited listener when one is set, otherwise just closes the host
                // activity.
                if (listener != null) {
                    listener.onActionDone();
                } else {
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void resetTransfer() {
        if (transferManager != null) {
            // Clears id 2, the id that sendAppTransfer posts the completion notification under.
            transferManager.clearBackupNotification(2);
        }
    }

    /**
     * send report transfer
     */
    @Override
    public void sendAppTransfer() {
        // Needs transferManager, which onAttach sets; it is not recreated here.
        transferManager.sendCompleteNotification2(2, transferProgress);
    }

    /**
     * set report data
     *
     * @param items items
     * @param selectItems selectItems
     */
    public void setReportData(List<AppDetails> items, List<Boolean> selectItems) {
        // Stores the given list references directly. They must be supplied before onCreateView,
        // since only initViews reads them.
        this.items = items;
        this.selectItems = selectItems;
    }
}
