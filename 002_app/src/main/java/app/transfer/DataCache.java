/*
 * notifyRestarted records the latest restart result and answers the peer through the new-phone
 * protocol agent. It and clear both hold the instance lock, so a clear never interleaves with a
 * report.
 */
package app.transfer;

import com.huawei.android.clone.cloneprotocol.protocol.CloneProtNewPhoneAgent;

import app.log.Logger2;

/**
 * Restart state of a server manager: after a restart the peer is told the result, so it
 * reconnects its client.
 */
public class DataCache {
    private String lastRestartResult;

    public synchronized void notifyRestarted(String result) {
        Logger2.info("DataCache", "dftp server restarted");
        lastRestartResult = result;
        CloneProtNewPhoneAgent.getInstance().responseDftpServerRestartResult(result);
    }

    public synchronized void clear() {
        lastRestartResult = null;
    }
}
