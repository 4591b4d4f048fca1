package app.progress;

import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;

import java.util.ArrayList;
import java.util.List;

import com.huawei.android.backup.backupremoteservice.IRemoteService;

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

    /** Device-info query asked for before the service was bound; sent by start(). */
    public boolean deviceInfoPending;

    /** App-risk query received before the service was bound; sent by start(). */
    public List<CloneProtDataDefine.AppRiskInfoQuery> pendingRiskQuery;

    /**
     * Binds this operation to the backup service under the client id.
     *
     * @param clientId the registered client id
     * @param service  the remote service
     */
    public void register(int clientId, IRemoteService service) {
        attach(clientId, service);
    }

    /**
     * Sends the queries that were asked for before the service was bound.
     */
    public void start() {
        if (isDisconnected()) {
            Logger2.warn("ConnectOperation", "start: service is not bound");
            return;
        }
        if (this.deviceInfoPending) {
            this.deviceInfoPending = false;
            queryNewDeviceInfo();
        }
        if (this.pendingRiskQuery != null) {
            List<CloneProtDataDefine.AppRiskInfoQuery> list = this.pendingRiskQuery;
            this.pendingRiskQuery = null;
            queryAppRisk(list);
        }
    }

    /**
     * The old phone sent the apps it wants risk information for; the service is asked now, or
     * once bound.
     *
     * @param riskQueries the apps (package name and version)
     */
    @SuppressWarnings("unchecked")
    public void setModuleList(ArrayList riskQueries) {
        if (riskQueries == null) {
            return;
        }
        List<CloneProtDataDefine.AppRiskInfoQuery> list = new ArrayList<>();
        for (Object item : riskQueries) {
            if (item instanceof CloneProtDataDefine.AppRiskInfoQuery) {
                list.add((CloneProtDataDefine.AppRiskInfoQuery) item);
            }
        }
        if (isDisconnected()) {
            this.pendingRiskQuery = list;
        } else {
            queryAppRisk(list);
        }
    }

    /**
     * After the handshake the new phone's device information is queried from the service (now, or
     * once bound).
     */
    public void onShakeHandSuccess() {
        if (isDisconnected()) {
            this.deviceInfoPending = true;
        } else {
            queryNewDeviceInfo();
        }
    }
}
