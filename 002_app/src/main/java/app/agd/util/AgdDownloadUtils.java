/*
 * Sends download-task commands (start, cancel, pause, resume) and app-open reports for a package
 * being handled on behalf of a media app, all over IPC through DownloadIpcSender. Each public
 * action builds its IPC request and hands the send to runOrRegisterCallback as a Runnable. That
 * method sends at once when AppStatusManager already has a registration for the media/package
 * pair; otherwise it asks AppStatusManager to register a callback and run the Runnable. openApp
 * skips that check: it launches the app and sends a BI report directly.
 */
package app.agd.util;

import android.content.Context;

import com.huawei.appgallery.agd.internal.support.log.AgdLog;
import com.huawei.appmarket.service.externalservice.distribution.bireport.request.BiReportRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.CancelTaskIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.PauseTaskIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.ResumeTaskIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.StartDownloadV2IPCRequest;

import com.huawei.android.backup.service.logic.DownloadIpcSender;

import app.status.AppStatusManager;

/**
 * 下载工具类
 */
public class AgdDownloadUtils {
    /**
     * Sends immediately with no registration check; startDownload is the path that waits for a
     * registration when needed.
     */
    public static void startDownloadV2(Context context, StartDownloadV2IPCRequest startDownloadV2IPCRequest) {
        DownloadIpcSender.startDownloadV2(context, startDownloadV2IPCRequest);
    }

    /**
     * Like the other raw senders below, this forwards the request as given; the checked entry
     * point is cancelDownload.
     */
    public static void cancelTask(Context context, CancelTaskIPCRequest cancelTaskIPCRequest) {
        DownloadIpcSender.cancelTask(context, cancelTaskIPCRequest);
    }

    public static void pauseTask(Context context, PauseTaskIPCRequest request) {
        DownloadIpcSender.pauseTask(context, request);
    }

    public static void resumeTask(Context context, ResumeTaskIPCRequest request) {
        DownloadIpcSender.resumeTask(context, request);
    }

    /**
     * 开始下载
     *
     * @param context Context
     * @param request 下载请求体
     */
    public static void startDownload(Context context, StartDownloadV2IPCRequest request) {
        // request is dereferenced here, so a null request throws before anything is sent or
        // registered.
        AgdLog.LOG.i("AgdDownloadUtils", "run method(startDownload), pkgName=  " + request.getPackageName());
        // The lambda captures this same request object, so what is sent is identical whether it
        // runs now or later from the registered callback.
        runOrRegisterCallback(context, request.getPackageName(), request.getMediaPkg(),
                () -> AgdDownloadUtils.startDownloadV2(context, request));
    }

    /**
     * 取消下载
     *
     * @param context   Context
     * @param pkgName   包名
     * @param mediaPackage 媒体应用包名
     */
    public static void cancelDownload(Context context, String pkgName, String mediaPackage) {
        AgdLog.LOG.i("AgdDownloadUtils", "run method(cancelDownload), pkgName = " + pkgName);
        CancelTaskIPCRequest request = new CancelTaskIPCRequest();
        request.setPackageName(pkgName);
        request.setMediaPkg(mediaPackage);
        // Click area type 1 is set on every cancel, pause and resume request built here;
        // startDownload keeps whatever the caller put in its request.
        request.setClickAreaType(1);

        // The package name is read back from the request just filled, so it equals pkgName.
        runOrRegisterCallback(context, request.getPackageName(), mediaPackage,
                () -> AgdDownloadUtils.cancelTask(context, request));
    }

    /**
     * 暂停下载
     *
     * @param context   Context
     * @param pkgName   包名
     * @param mediaPackage 媒体应用包名
     */
    public static void pauseDownload(Context context, String pkgName, String mediaPackage) {
        AgdLog.LOG.i("AgdDownloadUtils", "run method(pauseDownload), pkgName = " + pkgName);
        PauseTaskIPCRequest noticeRequest = new PauseTaskIPCRequest();
        noticeRequest.setPackageName(pkgName);
        noticeRequest.setMediaPkg(mediaPackage);
        // Same fixed click area type as cancel and resume.
        noticeRequest.setClickAreaType(1);

        runOrRegisterCallback(context, noticeRequest.getPackageName(), mediaPackage,
                () -> AgdDownloadUtils.pauseTask(context, noticeRequest));
    }

    /**
     * 继续下载
     *
     * @param context   Context
     * @param pkgName   包名
     * @param mediaPackage 媒体应用包名
     */
    public static void resumeDownload(Context context, String pkgName, String mediaPackage) {
        AgdLog.LOG.i("AgdDownloadUtils", "run method(resumeDownload), pkgName = " + pkgName);
        ResumeTaskIPCRequest resumeRequest = new ResumeTaskIPCRequest();
        resumeRequest.setPackageName(pkgName);
        resumeRequest.setMediaPkg(mediaPackage);
        // Same fixed click area type as cancel and pause.
        resumeRequest.setClickAreaType(1);

        runOrRegisterCallback(context, resumeRequest.getPackageName(), mediaPackage,
                () -> AgdDownloadUtils.resumeTask(context, resumeRequest));
    }

    /**
     * 打开app
     *
     * @param context   Context
     * @param pkgName   包名
     * @param mediaPackage 媒体应用包名
     */
    public static void openApp(Context context, String pkgName, String mediaPackage) {
        AgdLog.LOG.i("AgdDownloadUtils", "run method(openApp), pkgName = " + pkgName);

        // Only openApp checks for a null context; the other actions pass context on unchecked.
        if (context == null) {
            AgdLog.LOG.i("AgdDownloadUtils", "context is null!!!");
            return;
        }
        // No result of the launch is checked, so the report below goes out whenever launchApp
        // returns normally.
        AppLauncher.launchApp(context, pkgName);
        BiReportRequest biReportRequest = new BiReportRequest();
        biReportRequest.setmPackageName(pkgName);
        biReportRequest.setMediaPkg(mediaPackage);
        // Call type "AGDSDK" and request type 5 are fixed for every open-app report.
        biReportRequest.setCallType("AGDSDK");
        biReportRequest.setmRequestType(5);
        DownloadIpcSender.biReport(context, biReportRequest);
    }

    /**
     * Note the argument order: isRegistered takes (mediaPackage, pkgName) while
     * registerCallbackAndRun takes (context, pkgName, mediaPackage); swapping them would look up
     * or register the wrong pair.
     */
    public static void runOrRegisterCallback(Context context, String pkgName, String mediaPackage, Runnable runnable) {
        if (AppStatusManager.getInstance().isRegistered(mediaPackage, pkgName)) {
            // Runs synchronously on the caller's thread when the pair is already registered.
            runnable.run();
        } else {
            AgdLog.LOG.i("AgdDownloadUtils", "need to register callback when click");
            AppStatusManager.getInstance().registerCallbackAndRun(context, pkgName, mediaPackage, runnable);
        }
    }
}
