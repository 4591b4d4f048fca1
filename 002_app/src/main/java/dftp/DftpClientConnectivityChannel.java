package dftp;

import com.huawei.android.clone.cloneprotocol.protocol.CloneProtOldPhoneAgent;

import java.io.UnsupportedEncodingException;

import app.clone2.DataCache;
import app.log.Logger2;
import clone.wifip2p.CloneClientWifiP2pManager;

public final class DftpClientConnectivityChannel extends DftpConnectivityChannel {

    public static DftpClientConnectivityChannel instance;

    public static final Object lock = new Object();

    public static void clearInstance() {
        synchronized (lock) {
            if (instance != null) {
                Logger2.info("DftpClientConnectivityChannel", "clearInstance");
                // The handler is unregistered before the reference is dropped, so the discarded
                // channel stops receiving messages.
                instance.unregisterHandler();
                instance = null;
            }
        }
    }

    public static DftpClientConnectivityChannel getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new DftpClientConnectivityChannel();
            }
            return instance;
        }
    }

    @Override
    public String getAddress() {
        // When the record count is exactly 5, the peer address comes from the Wi-Fi P2P manager;
        // any other count uses the server IP known to the protocol agent.
        if (DataCache.getInstance().getRecordCount() == 5) {
            return CloneClientWifiP2pManager.getInstance().getRemoteIpAddress();
        }
        return CloneProtOldPhoneAgent.getInstance().getServerIp();
    }

    @Override
    public boolean send(byte[] data) {
        if (data == null) {
            return false;
        }
        Logger2.infoParts("DftpClientConnectivityChannel", "write data, len: ", data.length);
        try {
            // The outgoing bytes are decoded as UTF-8 into text, because the agent takes the
            // payload as a String.
            String msg = new String(data, "UTF-8");
            CloneProtOldPhoneAgent.getInstance().connectDftpChannel(msg);
            return true;
        } catch (UnsupportedEncodingException e) {
            Logger2.error("DftpClientConnectivityChannel", "UnsupportedEncodingException");
        }
        return false;
    }
}
