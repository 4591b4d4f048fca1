package app.progress;

import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;

import java.util.List;

import app.backup.task.RemoteOperation;
import app.clone2.DataCache;
import app.log.Logger2;

public class ConnectOperation extends RemoteOperation {
    /**
     * A null list sends nothing; an empty one still sends an empty AppPackageList. Each package
     * name maps to its version, so a repeated name keeps the last version. Remote failures and a
     * missing service are only logged.
     */
    public void queryAppRisk(List<CloneProtDataDefine.AppRiskInfoQuery> mAppRiskInfo) {
        if (mAppRiskInfo == null) {
            return;
        }
        try {
            Bundle riskInfoBundle = new Bundle();
            riskInfoBundle.putInt("ActionFlag", 2);
            Bundle mAppRiskBundle = new Bundle();
            for (CloneProtDataDefine.AppRiskInfoQuery tempRiskInfo : mAppRiskInfo) {
                mAppRiskBundle.putInt(tempRiskInfo.pkgName, tempRiskInfo.version);
            }
            riskInfoBundle.putBundle("AppPackageList", mAppRiskBundle);
            if (this.remoteService != null) {
                Logger2.info("ConnectOperation", "Query app's risky information.");
                this.remoteService.checkAppRiskInfo(this.taskId, riskInfoBundle);
                return;
            }
            Logger2.error("ConnectOperation", "queryAppRiskInfo, mService is null");
        } catch (RemoteException e) {
            Logger2.debug("ConnectOperation", "queryAppRiskInfo RemoteException:", e.getMessage());
        }
    }

    public void queryNewDeviceInfo() {
        boolean quickTrans = true;
        try {
            if (this.remoteService != null) {
                Logger2.info("ConnectOperation", "Query new device's information.");
                Bundle msgBundle = new Bundle();
                msgBundle.putInt("ActionFlag", 2);
                msgBundle.putBoolean("isOldPhoneCmd", false);
                // isQuickTransOObe is true only when the record count is exactly 5.
                if (DataCache.getInstance().getRecordCount() != 5) {
                    quickTrans = false;
                }
                msgBundle.putBoolean("isQuickTransOObe", quickTrans);
                this.remoteService.getNewDeviceInfo(this.taskId, msgBundle);
                return;
            }
            Logger2.error("ConnectOperation", "mService is null");
        } catch (RemoteException e) {
            Logger2.errorArgs("ConnectOperation", "When queryNewDeviceInfo, RemoteException:", e.getMessage());
        }
    }
}
