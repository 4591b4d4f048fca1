/*
 * Group-owner side of a Wi-Fi P2P link, reached through one shared instance held in Holder.
 * startWifiP2p calls init, and initPlatform marks this device as group owner, then calls
 * setupChannels on API R or later and createGroup below that. Once the group is ready, either
 * through onGroupOwnerReady or group info that reports this device as owner,
 * readLocalDeviceAddress sends the local device name over BLE. Discovery starts after group info
 * arrives and when P2P is enabled. disconnect removes the group, stops discovery and releases.
 */
package clone.wifip2p;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.huawei.android.net.wifi.p2p.WifiP2pManagerCommonEx;

import app.ble.BleServerManager;
import app.json2.CharsetUtils;
import app.log.Logger2;
import app.util3.VersionUtils;

public class CloneServerWifiP2pManager extends CloneWifiP2pManager {
    public static CloneServerWifiP2pManager getInstance() {
        return Holder.getInstance();
    }

    public void disconnect() {
        Logger2.log("CloneServerWifiP2pManage", "disconnect start");
        // Without a manager or a channel, nothing is removed, stopped or released.
        if (mWifiP2pManager != null && mChannel != null) {
            mWifiP2pManager.removeGroup(mChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    Logger2.log("CloneServerWifiP2pManage", "disconnect onSuccess");
                }

                @Override
                public void onFailure(int reason) {
                    Logger2.logWithArg("CloneServerWifiP2pManage", "disconnect onFailure:", reason);
                }
            });

            stopDiscovery();
            release();
        }
    }

    /**
     * Sets P2P up and creates the group the old phone joins.
     */
    public void startWifiP2p() {
        init();
    }

    public String getRemoteIpAddress() {
        return mGroupOwnerAddress;
    }

    public final void readLocalDeviceAddress() {
        String groupConfigInfo = WifiP2pManagerCommonEx.getGroupConfigInfo();
        // The name is the second line of the config info. For "a\nb\nc", configs[1] is "b". With
        // fewer than two lines, only a failure is logged and nothing is sent.
        String[] configs = groupConfigInfo.split("\n");
        if (configs == null || configs.length <= 1) {
            Logger2.logWithArg("CloneServerWifiP2pManage", "fail!", groupConfigInfo);
        } else {
            mSelfDeviceName = configs[1];
            Logger2.note("CloneServerWifiP2pManage", "get localDeviceAddress.");
            // The name is sent as UTF-8 bytes, and the 2 is passed to writeData as given.
            BleServerManager.getInstance().writeData(CharsetUtils.encodeUtf8(mSelfDeviceName), 2);
        }
    }

    @Override
    public void onGroupOwnerReady() {
        readLocalDeviceAddress();
    }

    @Override
    public void onGroupInfoReceived(WifiP2pInfo wifiP2pInfo) {
        if (wifiP2pInfo == null) {
            return;
        }
        // The local name is read only when this device owns the group, but discovery is started
        // either way.
        if (wifiP2pInfo.isGroupOwner) {
            readLocalDeviceAddress();
        }
        startDiscovery();
    }

    @Override
    public void onP2pEnabled() {
        mWifiP2pEnabled = true;
        startDiscovery();
    }

    @Override
    public void initPlatform() {
        mIsSetGroupOwner = true;
        // On API R or later the channels are set up instead of creating the group directly here.
        if (VersionUtils.isApiROrAbove()) {
            setupChannels();
        } else {
            createGroup();
        }
    }

    public static class Holder {
        /**
         * Created when Holder is first initialised, which happens on the first getInstance call.
         */
        public static CloneServerWifiP2pManager instance = new CloneServerWifiP2pManager();

        public static CloneServerWifiP2pManager getInstance() {
            return instance;
        }

    }
}
