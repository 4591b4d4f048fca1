/*
 * Fetches details for a list of package names from the remote app processor, turns each returned
 * entry into an AppDetails with its icon saved locally, and posts the collected map to the
 * handler. run does the remote call, the mapping and the icon downloads on the calling thread,
 * then sendResult picks how to deliver the map. Setting isAborted before sendResult suppresses
 * delivery.
 */
package app.download2;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.appmarket.service.appprocess.AppInfo;
import com.huawei.appmarket.service.appprocess.IAppProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import app.backup.util.ReportCacheState;
import app.backup2.SpaceCache;
import app.log.Logger2;
import app.util3.EmptyChecks;
import app.util3.IoUtils;
import app.util3.NumberParser;

/**
 * Query app info
 * @see AppDetails
 */
public class AppInfoRequestTask implements Runnable {
    /**
     * Query results
     */
    public HashMap<String, AppDetails> appDetails = new HashMap<String, AppDetails>();

    /**
     * Processor
     */
    public IAppProcessor processor;

    /**
     * Handler
     */
    public Handler handler;

    /**
     * PkgNames to Query APPs
     */
    public List<String> pkgNames;

    /**
     * Download path
     */
    public String downloadDir;

    /**
     * True: The task is interrupted
     */
    public volatile boolean isAborted = false;

    public AppInfoRequestTask(Context context, Handler handler, List<String> pkgNames, IAppProcessor processor) {
        this.handler = handler;
        this.pkgNames = pkgNames;
        this.processor = processor;
        try {
            // Icons are written below this directory; if it stays null, downloadIcon skips every
            // icon but the details are still reported.
            File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (externalFilesDir != null) {
                downloadDir = externalFilesDir.getCanonicalPath();
            }
        } catch (IOException ex) {
            Logger2.error("AppInfoRequestTask", "AppInfoRequestTask getCanonicalPath is error");
        }
    }

    /**
     * Checks the file and prepares the download path
     * @param file
     */
    public final void prepareFile(File file) {
        // An existing file is deleted so the icon is rewritten; otherwise the per-package parent
        // directory is created.
        if (file.exists()) {
            if (!file.delete()) {
                Logger2.error("AppInfoRequestTask", "delete file fail.");
            }
        } else {
            if (!file.getParentFile().mkdirs()) {
                Logger2.error("AppInfoRequestTask", "mkdirs fail.");
            }
        }
    }

    /**
     * To download logo
     * @param appDetails
     * @param iconUrl
     * @param pkgName
     */
    public final void downloadIcon(AppDetails appDetails, String iconUrl, String pkgName) {
        if (downloadDir == null) {
            Logger2.error("AppInfoRequestTask", "download dir is unavailable.");
            return;
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            // Each icon goes to downloadDir/pkgName/logo.png; for example, package com.example.app
            // gives a path ending in com.example.app/logo.png.
            String fileName = new StringBuilder(downloadDir).append("/").append(pkgName).append("/logo.png").toString();

            // The path is recorded before downloading, so it is set even when the download fails.
            appDetails.setLogoPath(fileName);
            File file = new File(fileName);
            prepareFile(file);
            in = new URL(iconUrl).openStream();
            out = new FileOutputStream(file);
            int temp = 0;
            // Bytes are copied one at a time until read returns -1 at the end of the stream.
            while ((temp = in.read()) != -1) {
                out.write(temp);
            }
        } catch (MalformedURLException e) {
            Logger2.error("AppInfoRequestTask", "icon url is invalid.");
        } catch (IOException e) {
            Logger2.error("AppInfoRequestTask", "parseIcon io fail.");
        } finally {
            // Both streams are closed on every path, success or failure.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Sending Results
     */
    public final void sendResult() {
        // After an abort no message is sent at all.
        if (isAborted) {
            Logger2.info("AppInfoRequestTask", "task is abort.");
            return;
        }
        Message msg;
        // While a transfer is running, the map is copied and sent as the message obj; otherwise it
        // is serialized into a Bundle under appDetailsList. Both cases use message code 1.
        if (SpaceCache.getInstance().isTransferring()) {
            ReportCacheState entries = new ReportCacheState();
            HashMap<String, AppDetails> appDetailsClone = new HashMap<String, AppDetails>(appDetails);
            entries.setCacheEntries(appDetailsClone);
            msg = handler.obtainMessage(1, entries);
        } else {
            msg = Message.obtain();
            msg.what = 1;
            ReportCacheState entries = new ReportCacheState();
            entries.setCacheEntries(this.appDetails);
            Bundle data = new Bundle();
            data.putSerializable("appDetailsList", entries);
            msg.setData(data);
        }
        handler.sendMessage(msg);
    }

    @Override
    public void run() {
        // Invalid inputs end the task without notifying the handler.
        if (EmptyChecks.isCollectionEmpty(pkgNames) || processor == null || handler == null) {
            Logger2.info("AppInfoRequestTask", "illegal argument");
            return;
        }
        try {
            List<AppInfo> appInfos = processor.requestAppInfoList(pkgNames);
            // An empty reply still reports, with an empty map.
            if (EmptyChecks.isCollectionEmpty(appInfos)) {
                Logger2.error("AppInfoRequestTask", "requestAppInfoListFromClone result is empty.");
                sendResult();
                return;
            }

            // A single purely numeric package name signals a failed request
            Pattern p = Pattern.compile("^(-)?\\d+$");
            // In that case the handler gets message -1 instead of the results.
            if (appInfos.size() == 1 && p.matcher(appInfos.get(0).getPkgName()).matches()) {
                handler.sendEmptyMessage(-1);
                return;
            }

            for (AppInfo info : appInfos) {
                AppDetails appDetails = new AppDetails();
                String pkgName = info.getPkgName();
                appDetails.setPkgName(pkgName);
                appDetails.setAppName(info.getAppName());
                long appSize = NumberParser.parseLong(info.getAppSize());
                appDetails.setApkSize(appSize);
                String iconUrl = info.getIconUrl();
                // Icons download one by one on this thread before each entry is stored, so the
                // task takes as long as all the icon downloads together.
                downloadIcon(appDetails, iconUrl, pkgName);
                appDetails.setDownloadParam(info.getDownloadParam());
                // Entries are keyed by package name, so a repeated package keeps the last entry.
                this.appDetails.put(pkgName, appDetails);
            }
        } catch (RemoteException e) {
            // A remote failure is only logged; the entries built so far are still reported below.
            Logger2.error("AppInfoRequestTask", "requestAppInfoListFromClone err.");
        }

        Logger2.infoWithValue("AppInfoRequestTask", "success count of app details query is: ", appDetails.size());

        sendResult();
    }

}
