/*
 * Asks the remote app processor whether a package is available and stores the answer in shared
 * preferences. run only starts the query; the result comes back through callback, whose onResult
 * hands it to saveAvailable. When the processor is null or the remote call throws, nothing is
 * saved and any stored value stays as it was.
 */
package app.download2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.huawei.appmarket.service.appprocess.IAppProcessor;
import com.huawei.appmarket.service.appprocess.ICallBack;

import app.log.Logger2;
import app.resources.BackupAppManager;

/**
 * Checks if the MXX is available
 */
public class AppAvailableRequestTask implements Runnable {
    public IAppProcessor processor;
    public String packageName;

    /**
     * Binder stub passed to the processor; onResult may run on a binder thread rather than on the
     * thread that called run.
     */
    public ICallBack callback = new ICallBack.Stub() {
        @Override
        public void onResult(boolean checkRes) {
            Logger2.info("AppAvailableRequestTask", "checkIfAppAvailable result: " + checkRes);
            AppAvailableRequestTask.this.saveAvailable(checkRes);
        }
    };

    public AppAvailableRequestTask(String packageName, IAppProcessor processor) {
        this.processor = processor;
        this.packageName = packageName;
    }

    /**
     *  Save availability
     * @param flag
     */
    public final void saveAvailable(boolean flag) {
        SharedPreferences mySharedPreferences = BackupAppManager.getInstance().getApplication().getSharedPreferences("config_info", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // The flag is stored in the config_info preferences under check_mxx_available, so readers
        // of that key see the latest check result.
        editor.putBoolean("check_mxx_available", flag);
        // commit writes synchronously and returns only after the value is persisted.
        editor.commit();
    }

    @Override
    public void run() {
        try {
            if (processor == null) {
                Logger2.error("AppAvailableRequestTask", "appProcessor is null.");
                return;
            }

            Logger2.info("AppAvailableRequestTask", "checkIfAppAvailable begin");
            processor.checkIfAppAvailable(packageName, callback);
        } catch (RemoteException e) {
            Logger2.error("AppAvailableRequestTask", "checkIfAppAvailable err." + Logger2.sanitize(e.getMessage()));
        }
    }
}
