/*
 * Screen base that feeds app-market task messages to listeners and helps with ProgressModule
 * lists. initData creates an AppMarketTaskManager that posts to a MessageHandler on the main
 * looper. MessageHandler and ResultHandler pass chosen message codes straight to the listeners set
 * through setListener and setResultListener, so those listeners need to be set before a matching
 * message arrives. The lookup helpers match a module by its logic name or by the display name
 * AppSearcher gives for it, and startAppWishList sends a module list to AppWishListActivity.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.android.common.model.ProgressModule;

import app.crypto.FileHashUtils;
import app.download2.AppMarketTaskManager;
import app.download2.AppSearcher;
import app.backup.util.ReportCacheState;
import app.log.Logger2;
import app.util2.ClickUtils;
import util.DownloadIpcSender;
import app.util2.SafeActivityUtils;
import app.util3.EmptyChecks;
import app.util3.IntentHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseAppListActivity extends BindAppProcessorServiceActivity {
    public MessageListener listener;
    public ResultListener resultListener;
    public AppMarketTaskManager presenter;
    public boolean networked;
    public long migrateRecordId;

    public interface MessageListener {
        void onMessage(Message message);

        void onFinished();
    }

    @Override // com.huawei.android.common.activity.BaseActivity
    public void initData() {
        // The handler is bound to the main looper, so listener callbacks run on the UI thread
        // whatever thread the presenter posts from.
        MessageHandler messageHandler = new MessageHandler(getMainLooper());
        this.presenter = new AppMarketTaskManager(messageHandler, this);
        Intent intent = getIntent();
        if (intent != null) {
            // networked stays false when the intent is null or the extra is missing.
            this.networked = IntentHelper.getSafeBoolean(intent, "is_networked", false);
        }
    }

    @Override // com.huawei.android.common.activity.BaseActivity
    public void initLayout() {
    }

    @Override // com.huawei.android.common.activity.BaseActivity
    public void onInitViews() {
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public interface ResultListener {
        void onCancel();

        void onProgress(Message message);
    }

    /**
     * Returns the first index whose logic name or display name equals str, or -1 when nothing
     * matches or the list is empty. For example, with two modules where only the second has
     * display name str, the loop skips index 0 and returns 1.
     */
    public int findModuleIndex(List<ProgressModule> list, String str, AppSearcher appSearcher) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            String displayName = appSearcher.getDisplayName(list.get(i).getLogicName());
            if (list.get(i).getLogicName().equals(str) || displayName.equals(str)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isModuleDownloading(List<ProgressModule> list, String str, AppSearcher appSearcher) {
        if (EmptyChecks.isCollectionEmpty(list)) {
            Logger2.warn("BaseAppListActivity", "appModules is empty.");
            return false;
        } else if (TextUtils.isEmpty(str)) {
            Logger2.warn("BaseAppListActivity", "moduleName is empty.");
            return false;
        } else {
            // When appSearcher is null, str2 stays "" and str is known to be non-empty, so only
            // the logic name can match.
            for (ProgressModule progressModule : list) {
                String str2 = "";
                if (appSearcher != null) {
                    str2 = appSearcher.getDisplayName(progressModule.getLogicName());
                }
                // A module counts only if its download has started; a name match alone returns
                // nothing.
                if (progressModule.isStartDownload() && (str.equals(progressModule.getLogicName()) || str.equals(str2))) {
                    return true;
                }
            }
            return false;
        }
    }

    public void notifyAppListReady() {
        ClickUtils.notifyAppListReady(this);
    }

    public class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override // android.os.Handler
        public void handleMessage(Message message) {
            if (message == null) {
                return;
            }
            // Code 11 goes to onMessage, code 13 goes to onFinished, and every other code is
            // ignored.
            int i = message.what;
            if (i != 11) {
                if (i != 13) {
                    return;
                }
                BaseAppListActivity.this.listener.onFinished();
                return;
            }
            BaseAppListActivity.this.listener.onMessage(message);
        }
    }

    public class ResultHandler extends Handler {
        public ResultHandler() {
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // Code -1 cancels and code 1 reports progress; other codes are dropped.
            int i = msg.what;
            if (i != -1) {
                if (i != 1) {
                    return;
                }
                BaseAppListActivity.this.resultListener.onProgress(msg);
            } else {
                BaseAppListActivity.this.resultListener.onCancel();
            }
        }
    }

    /**
     * An empty or null list starts nothing.
     */
    public void startAppWishList(List<ProgressModule> list) {
        if (EmptyChecks.isCollectionEmpty(list)) {
            return;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        ArrayList<String> arrayList2 = new ArrayList<>();
        List<Integer> arrayList3 = new ArrayList<>();
        HashMap<String, String> hashMap = new HashMap<>();
        ReportCacheState reportCacheState = new ReportCacheState();
        // The three lists stay parallel, one entry per module in list order, while the map is
        // keyed by logic name, so a repeated logic name adds list entries but keeps only the last
        // wish-info JSON.
        for (ProgressModule progressModule : list) {
            arrayList.add(progressModule.getAppName());
            arrayList2.add(progressModule.getLogicName());
            arrayList3.add(Integer.valueOf(progressModule.getVersionCode()));
            hashMap.put(progressModule.getLogicName(), progressModule.getWishInfoJsonString());
            reportCacheState.setStringValues(hashMap);
        }
        // The SHA-256 of this exact string travels with it, so the receiving screen can compare
        // the list it gets against the digest.
        String buildApplicationList = DownloadIpcSender.buildApplicationList(this, arrayList, arrayList2, arrayList3);
        Intent intent = new Intent(this, AppWishListActivity.class);
        intent.putExtra("APPLICATION_LIST", buildApplicationList);
        intent.putExtra("migrate_record_id", this.migrateRecordId);
        intent.putExtra("APPLICATION_LIST_SHA256", FileHashUtils.computeSha256(buildApplicationList));
        Bundle bundle = new Bundle();
        bundle.putSerializable("application_list_name", reportCacheState);
        intent.putExtras(bundle);
        SafeActivityUtils.startActivitySafely(this, intent, "BaseAppListActivity");
    }
}
