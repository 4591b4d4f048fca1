/*
 * Works out which package names to look up and hands them to an AppInfoRequestTask on a new
 * thread. The constructor loads package mappings through AppMappingLoader. search either sends the
 * raw list, when BackupUtils.shouldSearchAllApps says so, or translates each package through the
 * mappings into HMS names followed by RPK names. Without an IAppProcessor it posts message -1
 * instead of searching.
 */
package app.download2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.appmarket.service.appprocess.IAppProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.backup.AppMappingParser.PackageMapping;
import app.log.Logger2;
import app.mapping.AppMappingLoader;
import app.util3.ListUtils;

/**
 * APP查询类
 *
 */
public class AppSearcher {
    private static final String TAG = "AppSearcher";

    private IAppProcessor appProcessor;

    private List<String> appList;

    private Map<String, PackageMapping> appinfoMap;

    private Handler handler = null;

    private Context context;

    public AppSearcher(Context context, Handler handler, List<String> appList,
        IAppProcessor appProcessor) {
        this.context = context;
        this.handler = handler;
        this.appList = appList;
        this.appProcessor = appProcessor;

        loadAppInfo(context);
    }

    /**
     * Prefers the HMS name, then the RPK name, then the package itself; unlike search, a mapping
     * with neither name falls back to the package rather than being dropped.
     */
    public String getDisplayName(String pkg) {
        PackageMapping info = appinfoMap.get(pkg);
        if (info == null) {
            return pkg;
        }
        if (!TextUtils.isEmpty(info.getHmsPackageName())) {
            return info.getHmsPackageName();
        } else if (!TextUtils.isEmpty(info.getRpkPackageName())) {
            return info.getRpkPackageName();
        }
        return pkg;
    }

    /**
     * getDisplayName and search both read appinfoMap without a null check, so the loader's result
     * is assumed non-null.
     */
    private void loadAppInfo(Context mContext) {
        AppMappingLoader loader = new AppMappingLoader(mContext);
        appinfoMap = loader.loadMappings();
    }

    /**
     * An empty or null list returns without posting anything to the handler.
     */
    public void search() {
        if (ListUtils.isCollectionEmpty(appList)) {
            Logger2.info(TAG, "appList is empty.");
            return;
        }

        // In this mode the packages are searched as given, with no mapping applied.
        if (BackupUtils.shouldSearchAllApps(context) == true) {
            searchApps(appList);
            return;
        }

        List<String> generalApkList = new ArrayList<>();
        List<String> rpkList = new ArrayList<>();
        for (String pkg : appList) {
            // A package with no mapping is searched under its own name. A mapped package is
            // searched under its HMS name if present; if it has only an RPK name it goes to
            // rpkList, searched after the HMS names, and with neither name it is dropped.
            PackageMapping info = appinfoMap.get(pkg);
            if (info == null) {
                generalApkList.add(pkg);
                continue;
            }
            if (!TextUtils.isEmpty(info.getHmsPackageName())) {
                generalApkList.add(info.getHmsPackageName());
            } else if (!TextUtils.isEmpty(info.getRpkPackageName())) {
                rpkList.add(info.getRpkPackageName());
            }
        }

        Logger2.infoArgs(TAG, "generalApkList size:", generalApkList.size(), " rpkList size:",
            rpkList.size());

        // search generalAPKLIst, with the RPK names in the same search
        generalApkList.addAll(rpkList);
        // The list can be empty when every mapped package has neither name, in which case no
        // search starts.
        if (!ListUtils.isCollectionEmpty(generalApkList)) {
            searchApps(generalApkList);
        }
    }

    /**
     * Each call starts a separate thread and nothing waits for it.
     */
    private void startSearchThread(List<String> packages) {
        Runnable searchTask =
            new AppInfoRequestTask(this.context, this.handler, packages, this.appProcessor);
        Thread searchThread = new Thread(searchTask);
        searchThread.start();
    }

    /**
     * handler is dereferenced here, so it must be non-null whenever appProcessor is null.
     */
    private void searchApps(List<String> packages) {
        if (null == appProcessor) {
            Logger2.warn(TAG, "appProcessor is null.");
            handler.sendEmptyMessage(-1);
            return;
        }
        startSearchThread(packages);
    }
}
