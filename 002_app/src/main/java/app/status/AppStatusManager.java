/*
 * Keeps a process-wide registry that ties UI listeners to per-package callback registrations with
 * a remote download service, and caches the latest status per package. addListener and
 * removeListener maintain listener lists keyed by buildCacheKey. The first listener for a key
 * registers a callback and the last one unregisters it; the last listener overall also unregisters
 * the package receiver and clears cached statuses. Incoming refreshAppStatus calls become
 * AppDownloadStatus objects that flow through onStatusChange into the cache and out to matching
 * listeners. They then pass through dispatchInstallResult to the single install-result listener on
 * the main thread.
 */
package app.status;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.appgallery.agd.api.ApiStatusCodes;
import com.huawei.appgallery.agd.api.InstallResult;
import com.huawei.appgallery.agd.api.InstallResultListener;
import com.huawei.appgallery.agd.download.status.PackageReceiver;
import com.huawei.appgallery.agd.internal.support.log.AgdLog;
import com.huawei.appgallery.coreservice.internal.framework.ipc.transport.data.BaseIPCResponse;
import com.huawei.appmarket.service.externalservice.distribution.download.IDownloadCallback;
import com.huawei.appmarket.service.externalservice.distribution.download.request.QueryTaskIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.RegisterDownloadCallbackIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.UnregisterDownloadCallbackIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.response.TaskOperationResponse;

import com.huawei.android.backup.service.logic.DownloadIpcSender;
import app.agd.util.StoragePathUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks per-app download/install status via AG Service callbacks and fans
 * updates out to registered button listeners.
 */
public class AppStatusManager implements StatusListener {

    public static AppStatusManager instance;

    /**
     * Keyed by buildCacheKey, so one package can have separate listener lists per media package.
     */
    public final ConcurrentHashMap<String, List<StatusListener>> pkgListeners
            = new ConcurrentHashMap<>();

    /**
     * Holds the callback object sent with each register request; an entry appears only once the
     * service has answered that request, and isRegistered reads it.
     */
    public final ConcurrentHashMap<String, IDownloadCallback> callbacks
            = new ConcurrentHashMap<>();

    /**
     * Keyed by bare package name, not by cache key, and holds only statuses that are not yet
     * complete.
     */
    public final ConcurrentHashMap<String, AppDownloadStatus> statuses
            = new ConcurrentHashMap<>();

    /**
     * Receives this manager as its listener; it is registered on the first addListener and
     * unregistered when no listeners remain.
     */
    public final PackageReceiver packageReceiver = new PackageReceiver(this);
    public InstallResultListener installResultListener;

    public static AppStatusManager getInstance() {
        // Locking on every call keeps creation to one instance when threads race on the first
        // call.
        synchronized (AppStatusManager.class) {
            if (instance == null) {
                instance = new AppStatusManager();
            }
            return instance;
        }
    }

    public AppDownloadStatus getDownloadStatus(String pkgName) {
        // When the name is empty or has no entry, a fresh snapshot built from the install check is
        // returned but not cached, so repeated calls recheck the device.
        AppDownloadStatus status = (!TextUtils.isEmpty(pkgName) && statuses.containsKey(pkgName))
                ? statuses.get(pkgName) : null;
        if (status == null) {
            status = new AppDownloadStatus(pkgName);
        }
        AgdLog.LOG.i("AppStatusManager", "getDownloadStatus = " + status);
        return status;
    }

    /**
     * Clears cached statuses and callbacks only; listener lists and the package receiver stay as
     * they are, so isRegistered reports false afterwards and the next addListener on an existing
     * key does not re-register.
     */
    public void clearAll() {
        AgdLog.LOG.w("AppStatusManager", "clear clearStatusAndCallback!!!, callbackSize: "
                + callbacks.size() + ", downloadStatusSize: " + statuses.size());
        statuses.clear();
        callbacks.clear();
    }

    /** Register a button listener; opens a registration with AG Service when needed. */
    public void addListener(Context context, StatusListener listener,
            String pkgName, String mediaPkg) {
        // Checked before anything is added, so only the very first listener overall registers the
        // receiver and triggers a task query.
        boolean noAnyListeners = pkgListeners.isEmpty();
        boolean needQuery = false;
        if (noAnyListeners) {
            packageReceiver.register();
            needQuery = true;
        }
        final String cacheKey = buildCacheKey(mediaPkg, pkgName);
        boolean needRegister = false;
        List<StatusListener> listeners = pkgListeners.get(cacheKey);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            pkgListeners.put(cacheKey, listeners);
            needRegister = true;
        }
        AgdLog.LOG.i("AppStatusManager", "addListener cacheKey: " + cacheKey
                + ", button: " + listener + ", all pkg size: " + pkgListeners.size()
                + ", this pkg listener size: " + listeners.size());
        // A duplicate can only be found in a list that already existed, so this return never skips
        // a pending registration or query.
        if (listeners.contains(listener)) {
            AgdLog.LOG.i("AppStatusManager", "listener already exists");
            return;
        }
        listeners.add(listener);
        // Replays the cached status so a new listener starts from the current state rather than
        // waiting for the next event.
        if (!TextUtils.isEmpty(pkgName) && statuses.containsKey(pkgName)) {
            AppDownloadStatus ds = statuses.get(pkgName);
            AgdLog.LOG.i("AppStatusManager", "status exists, notifyListener, status: " + ds);
            listener.onStatusChange(ds);
        }
        if (needRegister) {
            final RegisterDownloadCallbackIPCRequest registerRequest =
                    buildRegisterRequest(mediaPkg, pkgName);
            DownloadIpcSender.registerCallback(context, registerRequest,
                    new StoragePathUtil() {
                        @Override
                        public void onResponse(BaseIPCResponse response, int status) {
                            // Stored whatever the response status, so a failed registration still
                            // counts as registered.
                            callbacks.put(cacheKey, registerRequest.getCallback());
                        }
                    }, Boolean.FALSE);
        }
        if (needQuery) {
            DownloadIpcSender.queryTask(context, new QueryTaskIPCRequest(), Boolean.FALSE);
        }
    }

    /** Register a callback for {@code pkgName}, then run {@code callback} once complete. */
    public void registerCallbackAndRun(Context context, String pkgName, String mediaPkg, Runnable callback) {
        AgdLog.LOG.i("AppStatusManager", "registerAndRun pkgName: " + pkgName + ", all pkg size: "
                + pkgListeners.size());
        // Queries current tasks when no callback has been recorded yet.
        if (callbacks.isEmpty()) {
            DownloadIpcSender.queryTask(context, new QueryTaskIPCRequest(), Boolean.TRUE);
        }
        // On this early return, callback is run directly.
        if (isRegistered(mediaPkg, pkgName)) {
            AgdLog.LOG.i("AppStatusManager",
                    pkgName + " has registerDownloadCallback, no need register");
            callback.run();
            return;
        }
        final RegisterDownloadCallbackIPCRequest request = buildRegisterRequest(mediaPkg, pkgName);
        DownloadIpcSender.registerCallback(context, request,
                new StoragePathUtil() {
                    @Override
                    public void onResponse(BaseIPCResponse response, int status) {
                        // callback runs only inside this response handler, so if the service never
                        // answers, callback never runs.
                        callbacks.put(buildCacheKey(mediaPkg, pkgName), request.getCallback());
                        callback.run();
                    }
                }, Boolean.TRUE);
    }

    public void unregisterCallback(Context context, String pkgName, String mediaPkg,
            boolean needUnbindAGService) {
        final String cacheKey = buildCacheKey(mediaPkg, pkgName);
        final IDownloadCallback callback = this.callbacks.get(cacheKey);
        AgdLog.LOG.i("AppStatusManager", "call unRegisterDownloadCallback| callback: " + callback
                + ", pkgName: " + pkgName + ", needUnbindAGService: " + needUnbindAGService);
        // Without a recorded callback there is nothing to unregister, but the service connection
        // is still dropped when requested.
        if (callback == null) {
            if (needUnbindAGService) {
                AgdLog.LOG.i("AppStatusManager", "unRegisterDownloadCallback | do disconnect");
                DownloadIpcSender.disconnect();
            }
            return;
        }
        final UnregisterDownloadCallbackIPCRequest request =
                new UnregisterDownloadCallbackIPCRequest();
        request.setMediaPkg(mediaPkg);
        request.setPackageName(pkgName);
        request.setCallback(callback);
        DownloadIpcSender.unregisterCallback(context, request, new StoragePathUtil() {
            @Override
            public void onResponse(BaseIPCResponse response, int status) {
                // Stays -1 when the response is not a TaskOperationResponse.
                int result = -1;
                if (response instanceof TaskOperationResponse) {
                    result = ((TaskOperationResponse) response).getResult();
                }
                AgdLog.LOG.i("AppStatusManager",
                        "unRegisterDownloadCallback | status: "
                                + ApiStatusCodes.getStatusCodeString(status)
                                + ", result: " + result + ", pkgName " + pkgName);
                if (needUnbindAGService) {
                    AgdLog.LOG.i("AppStatusManager", "unRegisterDownloadCallback | do disconnect");
                    DownloadIpcSender.disconnect();
                }
                // The entry is removed only on status 0, so after a failed unregister isRegistered
                // keeps returning true for this key.
                if (status == 0) {
                    callbacks.remove(cacheKey);
                }
            }
        });
    }

    public void setInstallResultListener(InstallResultListener l) {
        this.installResultListener = l;
    }

    @Override
    public void onStatusChange(AppDownloadStatus downloadStatus) {
        AgdLog.LOG.i("AppStatusManager", "onStatusChange " + downloadStatus);
        final String packageName = downloadStatus.packageName;
        if (TextUtils.isEmpty(packageName)) {
            AgdLog.LOG.w("AppStatusManager", "update packageName null");
            return;
        }
        // A completed status is dropped from the cache, so getDownloadStatus falls back to a fresh
        // install check for that package.
        if (downloadStatus.isDownloadComplete()) {
            statuses.remove(packageName);
        } else {
            statuses.put(packageName, downloadStatus);
        }
        notifyListeners(downloadStatus);
    }

    public void removeListener(Context context, StatusListener button, String pkgName, String mediaPkg) {
        if (pkgName == null) {
            AgdLog.LOG.w("AppStatusManager", "pkgName is null");
            return;
        }
        final String cacheKey = buildCacheKey(mediaPkg, pkgName);
        final List<StatusListener> buttons = pkgListeners.get(cacheKey);
        if (buttons == null) {
            AgdLog.LOG.w("AppStatusManager", "listeners is null, cacheKey: " + cacheKey);
            return;
        }
        AgdLog.LOG.i("AppStatusManager",
                "removeListener cacheKey: " + cacheKey + ", button: " + button
                        + ", all pkg size: " + pkgListeners.size()
                        + ", this pkg listerner size: " + buttons.size());
        // Removing an absent listener changes nothing; the cleanup below runs whenever the list
        // ends up empty.
        buttons.remove(button);
        if (buttons.isEmpty()) {
            AgdLog.LOG.i("AppStatusManager", cacheKey + " listeners empty, clear");
            // The key is removed before the map is checked, so needUnbindAGService is true exactly
            // when this was the last key.
            pkgListeners.remove(cacheKey);
            boolean needUnbindAGService = pkgListeners.isEmpty();
            unregisterCallback(context, pkgName, mediaPkg, needUnbindAGService);
            if (needUnbindAGService) {
                AgdLog.LOG.i("AppStatusManager", "all listeners empty, clear");
                packageReceiver.unregister();
                statuses.clear();
            }
        }
    }

    public final void dispatchInstallResult(AppDownloadStatus ds) {
        if (installResultListener == null) {
            return;
        }
        InstallResult result = null;
        // Maps status to result codes: 8 or 9 gives 0, 6 gives 1, 5 gives 2, 4 gives 3; any other
        // status posts nothing.
        switch (ds.status) {
            case 9:
            case 8:
                result = new InstallResult(0, ds.packageName);
                break;
            case 6:
                result = new InstallResult(1, ds.packageName);
                break;
            case 4:
                result = new InstallResult(3, ds.packageName);
                break;
            case 5:
                result = new InstallResult(2, ds.packageName);
                break;
        }
        if (result != null) {
            final InstallResult r = result;
            // Delivered through a new Handler on the main looper, so the listener runs later on
            // the main thread, not inside the service callback.
            new Handler(Looper.getMainLooper()).post(() -> notifyResult(r));
        }
    }

    public final void notifyResult(InstallResult result) {
        // Read once into a local so that a listener cleared on another thread between the check
        // and the call cannot cause a null dereference.
        InstallResultListener l = installResultListener;
        if (l != null) {
            l.onResult(result);
        }
    }

    public final void notifyListeners(AppDownloadStatus downloadStatus) {
        if (downloadStatus.packageName == null) {
            AgdLog.LOG.w("AppStatusManager", "notifyListeners downloadStatus pkgName is null");
            return;
        }
        for (Map.Entry<String, List<StatusListener>> entry : pkgListeners.entrySet()) {
            // Matches every key that contains the package name, so both the bare key and any
            // media-prefixed key for it are notified.
            if (!TextUtils.isEmpty(entry.getKey())
                    && entry.getKey().contains(downloadStatus.packageName)) {
                for (StatusListener button : entry.getValue()) {
                    if (button != null) {
                        button.onStatusChange(downloadStatus);
                    }
                }
            }
        }
    }

    public boolean isRegistered(String mediaPkg, String pkgName) {
        // A null package name is never registered; otherwise the answer depends only on the
        // callbacks map.
        return pkgName != null && callbacks.containsKey(buildCacheKey(mediaPkg, pkgName));
    }

    public final RegisterDownloadCallbackIPCRequest buildRegisterRequest(String mediaPkg, String pkgName) {
        final RegisterDownloadCallbackIPCRequest request =
                new RegisterDownloadCallbackIPCRequest();
        request.setMediaPkg(mediaPkg);
        request.setPackageName(pkgName);
        // Each request gets its own callback object, keyed by the current time in milliseconds as
        // a string.
        request.setCallback(new DownloadCallback(String.valueOf(System.currentTimeMillis())));
        return request;
    }

    public final String buildCacheKey(String mediaPkg, String pkgName) {
        // Example: media "m" and package "p" give "m|p"; a null or empty media package gives just
        // "p".
        return TextUtils.isEmpty(mediaPkg) ? pkgName : mediaPkg + "|" + pkgName;
    }

    /**
     * Binder stub handed to the service in each register request; refreshAppStatus is how status
     * events arrive.
     */
    public class DownloadCallback extends IDownloadCallback.Stub {

        public String registerKey;

        public DownloadCallback(String registerKey) {
            this.registerKey = registerKey;
        }

        @Override
        public String getDownloadRegisterKey() throws RemoteException {
            return this.registerKey;
        }

        @Override
        public void refreshAppStatus(String pkgName, int agType, int agStatus, int progress)
                throws RemoteException {
            // agType chooses the mapping: 2 for download events, 1 for install events, and any
            // other type leaves status 0.
            final AppDownloadStatus downloadStatus =
                    new AppDownloadStatus(pkgName, agType, agStatus, progress);
            AgdLog.LOG.i("AppStatusManager", "DownloadCallback|refreshAppStatus:" + downloadStatus);
            // The cache and listeners are updated first, then the install result is dispatched
            // from the same snapshot.
            AppStatusManager.getInstance().onStatusChange(downloadStatus);
            dispatchInstallResult(downloadStatus);
        }
    }
}
