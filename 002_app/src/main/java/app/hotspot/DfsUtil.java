/*
 * Asks the P2P manager extension once whether dynamic frequency selection is supported, and keeps
 * the answer in the static dfsSupported flag and in ConnectDataCache. DFS status and speed are
 * later reported only while that flag is true. requestDfsStatus must run first: until its callback
 * calls setDfsSupported(true), reportDfsStatus returns without reporting. Both methods do nothing
 * with a null context or when VersionUtils.isApiAboveR is false.
 */
package app.hotspot;

import android.content.Context;
import android.net.wifi.IWifiActionListener;
import android.os.IBinder;

import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.net.wifi.p2p.WifiP2pManagerCommonEx;

import app.log.Logger2;
import app.util3.VersionUtils;
import device.wifi.ConnectDataCache;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 动态频率选择(DFS)工具
 *
 */
public class DfsUtil {
    private static final String TAG = "AiDfsUtil";

    /**
     * Written by setDfsSupported from the listener callbacks and reset by requestDfsStatus;
     * reportDfsStatus reads it as its gate.
     */
    public static boolean dfsSupported = false;

    public static boolean setDfsSupported(boolean dfsSupportedStatus) {
        DfsUtil.dfsSupported = dfsSupportedStatus;
        return DfsUtil.dfsSupported;
    }

    /**
     * 上报DFS状态信息
     *
     * @param context Context
     * @param dfsStatus dfsStatus
     * @param speed speed
     */
    public static void reportDfsStatus(final Context context, final int dfsStatus, final int speed) {
        if (context == null || !VersionUtils.isApiAboveR()) {
            return;
        }

        if (!dfsSupported) {
            Logger2.debug(TAG, "is not support dfs, do not need report");
            return;
        }

        boolean updateSuccess = WifiP2pManagerCommonEx.updateDfsStatus(context, dfsStatus, speed);
        Logger2.infoParts(TAG, "report dfs status: ", dfsStatus, "; speed is: ", speed, " KBps",
            "; updateSuccess: ", updateSuccess);
    }

    /**
     * 请求DFS状态信息
     *
     * @param context 上下文Context
     */
    public static void requestDfsStatus(Context context) {
        if (context == null || !VersionUtils.isApiAboveR() || !BackupUtils.isAvailable(context)) {
            return;
        }

        // Reset before asking, so a failure, a timeout or no callback at all leaves the flag
        // false.
        dfsSupported = false;
        final CountDownLatch latch = new CountDownLatch(1);
        Logger2.info(TAG, "requestDfsStatus start");
        long startTime = System.currentTimeMillis();
        // The listener answers asynchronously; onSuccess and onFailure both count the latch down,
        // so either one ends the wait.
        WifiP2pManagerCommonEx.requestDfsStatus(context, 5180, 160, new IWifiActionListener.Stub() {
            @Override
            public IBinder asBinder() {
                return super.asBinder();
            }

            @Override
            public void onSuccess() {
                DfsUtil.setDfsSupported(true);
                Logger2.info(TAG, "dfs is supported");
                latch.countDown();
            }

            @Override
            public void onFailure(int errorCode) {
                DfsUtil.setDfsSupported(false);
                Logger2.warnParts(TAG, "dfs is not supported, error code is: ", errorCode);
                latch.countDown();
            }
        });

        try {
            // The await result is not checked. After 5000 ms without a callback, the cache gets
            // the still-false flag, and an answer arriving later updates only dfsSupported. An
            // interrupt skips the cache update.
            latch.await(5000, TimeUnit.MILLISECONDS);
            ConnectDataCache.getInstance().setCapable(dfsSupported);
        } catch (InterruptedException exception) {
            Logger2.error(TAG, "isSupportDfs wait countDownLatch InterruptedException");
        }
        Logger2.infoParts(TAG, "requestDfsStatus end and cost time: ", System.currentTimeMillis() - startTime,
            "; result is: ", dfsSupported);
    }
}
