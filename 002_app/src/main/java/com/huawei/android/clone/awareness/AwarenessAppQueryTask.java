/*
 * Looks up recent usage records for a set of apps through the awareness client, then splits and
 * flags the whitelist apps before handing them to a callback. run sends the combined black- and
 * whitelist in batches of ten and blocks on a latch until each reply or a timeout. Reply callbacks
 * parse records into appRecords and may clear queryValid. run then posts one message to
 * QueryHandler, which runs on the constructing thread. It either ranks the records and publishes
 * lists through DataCache, or falls back to default states. Each path ends in onAppsLoaded when a
 * callback is set.
 */
package com.huawei.android.clone.awareness;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.clone2.CloneUiUtil;
import app.clone2.DataCache;
import app.host.AppListCallback;
import app.json2.JsonUtils;
import app.log.Logger2;
import app.model.AppInfo2;
import app.util3.EmptyChecks;

import com.huawei.hiai.awareness.client.AwarenessEnvelope;
import com.huawei.hiai.awareness.client.OnEnvelopeReceiver;
import com.huawei.hiai.awareness.client.QueryObject;

import app.task.ModuleTaskManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import awarenessclient.AwarenessApiClient;
import awarenessclient.AwarenessRequest;

/**
 * AwarenessAppQueryTask
 */
public class AwarenessAppQueryTask implements Runnable {
    private static final int MSG_TYPE_GET_QUERY_RECORDS = 100;

    private static final int MSG_TYPE_GET_QUERY_DONE = 101;

    /**
     * Passed to the query as "intervalDays".
     */
    private static final int QUERY_RECORD_INTERVAL_DAY = 90;

    private static final String AWARENESS_RECORD_KEY = "AppStatRecord";

    private static final String AWARENESS_PACKAGE_KEY = "packageList";

    private static final String AWARENESS_CALL_TYPE = "get_record";

    private static final String TASK_TYPE = "short_term_memory";

    private static final String TAG = "AwarenessAppQueryTask";

    private static final String KEY_RESULT = "result";

    private static final int MAX_APP_COUNT = 100;

    /**
     * Batch size in run: at most this many package names go into one query.
     */
    private static final int MAX_PACKAGE_COUNT = 10;

    /**
     * Milliseconds queryBatch waits for each reply before run moves to the next batch.
     */
    private static final int TIMEOUT = 3000;

    /**
     * Whitelist apps only; these are the entries flagged and returned to the callback.
     */
    public final List<AppInfo2> items;

    public final AwarenessApiClient listener;

    public final AppListCallback callback;

    public final boolean enableFlag;

    public final Handler handler;

    /**
     * Black- and whitelist apps together; used only to build the query batches.
     */
    public List<AppInfo2> allItems = new ArrayList<>();

    /**
     * Filled by reply callbacks in handleEnvelope, then handed to QueryHandler as this same list.
     */
    public List<AwarenessAppModule> appRecords = new ArrayList<>();

    /**
     * Cleared by extractContent on reply code 4 or 7. Once false, run stops sending batches and
     * posts the done message instead of records.
     */
    public boolean queryValid = true; // 记录查询错误

    /**
     * 构造函数
     *
     * @param blListItems 黑名单数据
     * @param whListItems 白名单数据
     * @param listener api客户端
     * @param callback 回调
     */
    public AwarenessAppQueryTask(List<AppInfo2> blListItems, List<AppInfo2> whListItems, AwarenessApiClient listener,
                                 AppListCallback callback, boolean enableFlag) {
        this.items = whListItems;
        this.listener = listener;
        this.callback = callback;
        allItems.addAll(blListItems);
        allItems.addAll(whListItems);
        // The no-argument Handler binds to the looper of the thread that constructs this task. The
        // constructor must therefore run on a looper thread, and message handling runs there
        // rather than on run's thread.
        handler = new QueryHandler();
        // Effective flag for every setEnabledState call: true only when the caller asked for it
        // and CloneUiUtil.isSingleModuleSupported() is true.
        this.enableFlag = enableFlag && CloneUiUtil.isSingleModuleSupported();
    }

    /**
     * 获取所有应用数据集合
     *
     * @param awarenessAppModuleList 应用数据的集合对象
     * @return 应用Detail集合
     */
    public final List<AwarenessAppModule.AppStatRecordBean.ValueBean.DetailsBean> collectDetails(
            List<AwarenessAppModule> awarenessAppModuleList) {
        List<AwarenessAppModule.AppStatRecordBean.ValueBean.DetailsBean> detailList = new ArrayList<>();
        for (AwarenessAppModule appModule : awarenessAppModuleList) {
            if (appModule == null) {
                continue;
            }

            AwarenessAppModule.AppStatRecordBean appStatRecordBean = appModule.getAppStatRecord();
            if (appStatRecordBean == null) {
                continue;
            }

            List<AwarenessAppModule.AppStatRecordBean.ValueBean> valueBeanList = appStatRecordBean.getValue();
            if(EmptyChecks.isCollectionEmpty(valueBeanList)){
                continue;
            }
            for (AwarenessAppModule.AppStatRecordBean.ValueBean valueBean : valueBeanList) {
                AwarenessAppModule.AppStatRecordBean.ValueBean.DetailsBean detailsBean = valueBean.getDetails();
                if (detailsBean != null) {
                    // Copies the name onto the details so it stays attached after sorting; this
                    // mutates the parsed beans.
                    detailsBean.setPackageName(valueBean.getPackageName());

                    detailList.add(detailsBean);
                }
            }
        }

        return detailList;
    }

    /**
     * 对应用数据进行排序，并取前100个应用
     *
     * @param detailsBeanList 应用Detail集合
     * @return 应用包名集合
     */
    public final List<String> sortAndSelectPackages(List<AwarenessAppModule.AppStatRecordBean.ValueBean.DetailsBean> detailsBeanList) {
        List<String> packages = new ArrayList<>();
        // Sorts the given list in place by DetailsBean's usage order, so index 0 is the most used
        // package.
        Collections.sort(detailsBeanList);
        for (AwarenessAppModule.AppStatRecordBean.ValueBean.DetailsBean detailsBean : detailsBeanList) {
            packages.add(detailsBean.getPackageName());
        }

        List<String> pkgList = new ArrayList<>();
        // Only the cached list is capped. With 150 packages, the first 100 go to DataCache, while
        // all 150 are returned and used for matching in parseRecords.
        if (packages.size() > MAX_APP_COUNT) {
            for (int i = 0; i < MAX_APP_COUNT; i++) {
                pkgList.add(packages.get(i));
            }
        } else {
            pkgList.addAll(packages);
        }

        DataCache.getInstance().setAppList(pkgList);

        return packages;
    }

    public final byte[] extractContent(AwarenessEnvelope awarenessEnvelope) {
        if (awarenessEnvelope == null) {
            Logger2.info(TAG, "queryRecord, onReceive, awarenessEnvelope is null");
            return null;
        }
        Bundle bundle = awarenessEnvelope.b();
        if (bundle == null) {
            Logger2.info(TAG, "queryRecord, onReceive, bundle is null");
            return null;
        }
        int code = bundle.getInt("Code");
        // Codes 4 and 7 mark the whole query invalid, which stops further batches in run.
        if (code == 4 || code == 7) {
            queryValid = false;
            Logger2.infoValue(TAG, "queryRecord, onReceive error, code = ", code);
            return null;
        } else if (code != 0 && code != 10000) {
            Logger2.infoValue(TAG, "queryRecord, onReceive query success, code = ", code);
            return null;
        } else {
            byte[] byteArr = bundle.getByteArray("Content");
            if (byteArr == null) {
                Logger2.info(TAG, "queryRecord, onReceive, byteArr is null");
                return null;
            } else {
                return byteArr;
            }
        }
    }

    public final void handleEnvelope(AwarenessEnvelope awarenessEnvelope) {
        byte[] byteArr = this.extractContent(awarenessEnvelope);
        if (byteArr == null) {
            Logger2.warn(TAG, "queryRecord, onReceive query done, byteArr is null");
        } else {
            String result = new String(byteArr, StandardCharsets.UTF_8);
            Logger2.infoValue(TAG, "queryRecord, onReceive query done, result: ", result);

            try {
                // The payload is a JSON object whose "result" string holds the record JSON. A
                // parse failure drops this reply without touching queryValid.
                JSONObject obj = new JSONObject(result);
                String json = obj.getString(KEY_RESULT);
                AwarenessAppModule appModule = JsonUtils.fromJson(json, AwarenessAppModule.class);
                appRecords.add(appModule);
            } catch (JSONException e) {
                Logger2.warn(TAG, "queryRecord, get json fail");
                return;
            }
        }
    }

    public final void queryBatch(List<AppInfo2> appInfoList) {
        QueryObject queryObject = QueryObject.a(AWARENESS_CALL_TYPE);
        queryObject.c("record", AWARENESS_RECORD_KEY);
        queryObject.b("intervalDays", QUERY_RECORD_INTERVAL_DAY);

        StringBuilder str = new StringBuilder();
        for (AppInfo2 info : appInfoList) {
            str.append(info.getPackageName()).append(",");
        }
        // Trims the trailing comma, e.g. "a,b," becomes "a,b". This needs a non-empty list, which
        // run provides because each batch holds at least one app.
        queryObject.c(AWARENESS_PACKAGE_KEY, str.substring(0, str.length() - 1));
        // Counted down by the reply callback, so this worker thread blocks until the reply is
        // handled or the timeout passes.
        final CountDownLatch latch = new CountDownLatch(1);
        AwarenessRequest request = AwarenessRequest.create(TASK_TYPE, queryObject, new OnEnvelopeReceiver.a_2() {
            @Override
            public void onReceive(AwarenessEnvelope awarenessEnvelope) {
                handleEnvelope(awarenessEnvelope);
                latch.countDown();
            }
        });
        // With no client nothing is sent, so the await below runs the full timeout.
        if (listener != null) {
            listener.send(request);
        }
        try {
            // The boolean result is ignored: after a timeout the batch adds no record and the loop
            // continues.
            latch.await(TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger2.warn(TAG, "queryRecord, InterruptedException error");
        }
    }

    /**
     * Reached from parseRecords when it gets no records. It ignores the blacklist, clears the old
     * items and the cached app list, and stores the whitelist as new items. Each app is marked
     * without network unless an upgrade is required, in which case current network availability is
     * used.
     */
    public final void resetAndNotify() {
        if (callback != null) {
            DataCache.getInstance().setIgnoreBlacklist(true);
            List<AppInfo2> blList = new ArrayList<>();
            DataCache.getInstance().setOldDataItems(blList);
            DataCache.getInstance().setNewDataItems(items);
            for (AppInfo2 appInfo : items) {
                if (DataCache.getInstance().isUpgradeRequired()) {
                    appInfo.setNetworkFlag(DataCache.getInstance().isNetworkAvailable());
                    appInfo.setEnabledState(DataCache.getInstance().isNetworkAvailable(), enableFlag);
                } else {
                    appInfo.setNetworkFlag(false);
                    appInfo.setEnabledState(false, enableFlag);
                }
            }
            DataCache.getInstance().setAppList(new ArrayList<>());
            callback.onAppsLoaded(items);
        }
    }

    /**
     * Used when the query was invalid or produced no records. Each whitelist app is enabled with
     * network unless an upgrade is required. The blacklist is honoured again, the whitelist
     * becomes the old items and the new items become empty.
     */
    public final void restoreAndNotify() {
        if (callback != null) {
            for (AppInfo2 appInfo : items) {
                if (DataCache.getInstance().isUpgradeRequired()) {
                    appInfo.setNetworkFlag(DataCache.getInstance().isNetworkAvailable());
                    appInfo.setEnabledState(DataCache.getInstance().isNetworkAvailable(), enableFlag);
                } else {
                    appInfo.setNetworkFlag(true);
                    appInfo.setEnabledState(true, enableFlag);
                }
            }

            DataCache.getInstance().setIgnoreBlacklist(false);
            DataCache.getInstance().setOldDataItems(items);
            List<AppInfo2> whList = new ArrayList<>();
            DataCache.getInstance().setNewDataItems(whList);
            callback.onAppsLoaded(items);
        }
    }

    /**
     * Ranks packages from the records, then walks the whitelist in order: apps found in the ranked
     * list go to matchedList and the rest to unMatchedList. Matched apps are stored as old items
     * and unmatched apps as new items. The callback receives matched followed by unmatched.
     */
    public final void parseRecords(List<AwarenessAppModule> awarenessAppModuleList) {
        if (EmptyChecks.isCollectionEmpty(awarenessAppModuleList)) {
            resetAndNotify();

            return;
        }

        Logger2.info(TAG, "queryRecord done, start parse");

        List<AwarenessAppModule.AppStatRecordBean.ValueBean.DetailsBean> detailsBeanList = this.collectDetails(awarenessAppModuleList);
        List<String> packages = sortAndSelectPackages(detailsBeanList);

        List<AppInfo2> matchedList = new ArrayList<>();
        List<AppInfo2> unMatchedList = new ArrayList<>();

        for (AppInfo2 appInfo : items) {
            if (appInfo == null) {
                continue;
            }

            // List.contains scans linearly, so each app costs one pass over the ranked packages.
            if(packages.contains(appInfo.getPackageName())) {
                if(DataCache.getInstance().isUpgradeRequired()){
                    appInfo.setNetworkFlag(DataCache.getInstance().isNetworkAvailable());
                    appInfo.setEnabledState(DataCache.getInstance().isNetworkAvailable(), enableFlag);
                } else {
                    appInfo.setNetworkFlag(true);
                    appInfo.setEnabledState(true, enableFlag);
                }
                matchedList.add(appInfo);
            } else {
                if(DataCache.getInstance().isUpgradeRequired()){
                    appInfo.setNetworkFlag(DataCache.getInstance().isNetworkAvailable());
                    appInfo.setEnabledState(DataCache.getInstance().isNetworkAvailable(), enableFlag);
                } else {
                    appInfo.setNetworkFlag(true);
                    appInfo.setEnabledState(true, enableFlag);
                }
                unMatchedList.add(appInfo);
            }
        }

        DataCache.getInstance().setIgnoreBlacklist(true);
        DataCache.getInstance().setOldDataItems(matchedList);
        DataCache.getInstance().setNewDataItems(unMatchedList);

        // This local list shadows the field of the same name, which is left unchanged.
        List<AppInfo2> allItems = new ArrayList<>();
        allItems.addAll(matchedList);
        allItems.addAll(unMatchedList);

        if (callback != null) {
            callback.onAppsLoaded(allItems);
        }
    }

    public final void notifyDone() {
        Message msg = new Message();
        if (handler != null) {
            msg.what = MSG_TYPE_GET_QUERY_DONE;
            handler.sendMessage(msg);
        }
    }

    public final void notifyRecords() {
        Message msg = new Message();
        if (handler != null) {
            msg.what = MSG_TYPE_GET_QUERY_RECORDS;
            // The shared appRecords list itself is sent, not a copy.
            msg.obj = appRecords;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void run() {
        // Ceiling division: 23 apps give 23 / 10 + 1 = 3 batches covering indexes 0–9, 10–19 and
        // 20–22, while 20 apps give exactly 2.
        int appNum = allItems.size();
        int circleNum;
        if (appNum % MAX_PACKAGE_COUNT == 0) {
            circleNum = appNum / MAX_PACKAGE_COUNT;
        } else {
            circleNum = appNum / MAX_PACKAGE_COUNT + 1;
        }
        int offset = 0;
        for (int i = 0; i < circleNum; i++) {
            if (!queryValid) {
                break;
            }
            List<AppInfo2> appInfoList = new ArrayList<>();
            int start = offset * MAX_PACKAGE_COUNT;
            offset++;
            int end = offset * MAX_PACKAGE_COUNT;
            // Clamps the last batch to the list size.
            if (end >= appNum) {
                end = appNum;
            }
            for (; start < end; start++) {
                appInfoList.add(allItems.get(start));
            }
            queryBatch(appInfoList);
        }

        // An invalid query or no records takes the fallback message; otherwise the collected
        // records are parsed on the handler thread.
        if (!queryValid || appRecords.isEmpty()) {
            notifyDone();
        } else {
            notifyRecords();
        }
        // Reports the "Awareness" task complete after the message is posted, whether or not
        // records were found.
        ModuleTaskManager.getInstance().completeTask("Awareness");
    }

    public class QueryHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            if (msg.what == MSG_TYPE_GET_QUERY_RECORDS) {
                List<AwarenessAppModule> awarenessAppModuleList = null;
                // Anything other than a List leaves the argument null, which parseRecords treats
                // as no records and resolves through resetAndNotify.
                if (msg.obj instanceof List) {
                    awarenessAppModuleList = (List<AwarenessAppModule>)msg.obj;
                }

                parseRecords(awarenessAppModuleList);
            } else if (msg.what == MSG_TYPE_GET_QUERY_DONE) {
                restoreAndNotify();
            } else {
                Logger2.error(TAG, "msg what=", msg.what);
            }
        }
    }
}
