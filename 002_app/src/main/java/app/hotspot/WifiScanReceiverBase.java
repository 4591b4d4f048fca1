/*
 * Abstract base that turns Wi-Fi scan broadcasts into lists of "ssid%bssid%flag" strings for a
 * subclass's onScanResult. On each scan-results broadcast the registered WeakScanReceiver reads
 * the manager's results. scanMode then picks the path: reportScanResults sends every AP sorted
 * strongest first, and reportCloneApList sends only clone APs. The clone path keeps cachedApList
 * between scans so an AP seen again keeps its earlier timestamp and place. startScan requests a
 * scan and stopScan unregisters the receiver.
 */
package app.hotspot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import app.log.ConfigHelper;
import app.log.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class WifiScanReceiverBase extends WifiHotspotManager {

    public static final IntentFilter scanResultsFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

    /**
     * 扫描热点结果接收器
     */
    public BroadcastReceiver scanReceiver;

    /**
     * 缓存clone AP列表
     */
    public List<HotspotKey> cachedApList = null;

    /**
     * 是否是普通扫描模式
     */
    public boolean scanMode;

    public WifiScanReceiverBase(Context context, boolean scanMode) {
        this.scanMode = scanMode;
        // Registration happens in the constructor, so scan broadcasts arrive immediately;
        // stopScan must be called to release the receiver.
        registerScanReceiver();
    }

    /**
     * Receives the formatted list from both report methods, with scanMode passed through so one
     * handler can tell the two apart.
     */
    public abstract void onScanResult(List<String> apList, boolean scanMode);

    /**
     * 普通扫描结果AP排序，按强度由大到小排序
     *
     * @param scanResults 扫描结果列表
     */
    public static void sortByLevelDesc(List<ScanResult> scanResults) {
        // Sorts the caller's list in place, highest level first, so -40 comes before -70; equal
        // levels compare as 0 and keep their order because Collections.sort is stable.
        Collections.sort(scanResults, new Comparator<ScanResult>() {

            @Override
            public int compare(ScanResult lhs, ScanResult rhs) {
                if (lhs.level < rhs.level)
                    return 1;
                else if (lhs.level > rhs.level)
                    return -1;
                else
                    return 0;
            }
        });
    }


    /**
     * clone扫描结果的AP排序
     *
     * @param cachedList clone AP列表
     */
    public static void sortByTimestampDesc(List<HotspotKey> cachedList) {
        // In place, newest timestamp first; ties keep their prior order because the sort is
        // stable.
        Collections.sort(cachedList, new Comparator<HotspotKey>() {

            @Override
            public int compare(HotspotKey lhs, HotspotKey rhs) {
                if (lhs.timestamp < rhs.timestamp)
                    return 1;
                else if (lhs.timestamp > rhs.timestamp)
                    return -1;
                else
                    return 0;
            }
        });
    }


    /**
     * 判断ap是否为Cloud clone
     *
     * @param ssid 待验证的ap SSID
     * @return true:是Cloud clone；false：不是Cloud clone
     */
    public final boolean isCloudCloneSsid(String ssid) {
        // A null ssid throws NullPointerException here; cloud clones count in every mode except
        // sub mode.
        return ssid.endsWith("CloudClone")
                && ssid.contains("%")
                && !ConfigHelper.isSubMode();
    }

    /**
     * 判断ap是否为Space clone
     *
     * @param ssid 待验证的ap SSID
     * @return true:是Space clone；false：不是Space clone
     */
    public final boolean isSpaceCloneSsid(String ssid) {
        // Space clones count only in space mode.
        return ssid.endsWith("SpaceClone")
                && ssid.contains("%")
                && ConfigHelper.isSpaceMode();
    }

    /**
     * 判断ap是否为sub clone
     *
     * @param ssid 待验证的ap SSID
     * @return true:是sub clone；false：不是sub clone
     */
    public final boolean isSubCloneSsid(String ssid) {
        // Sub clones count only in sub mode and never when space mode is also on.
        return ssid.endsWith("SubClone")
                && ssid.contains("%")
                && ConfigHelper.isSubMode()
                && !ConfigHelper.isSpaceMode();
    }

    /**
     * 注册WIFI扫描接收器
     */
    public void registerScanReceiver() {
        // The receiver is created once and reused until stopScan clears it.
        if (scanReceiver == null) {
            scanReceiver = new WeakScanReceiver(this);
        }
        context.registerReceiver(scanReceiver, scanResultsFilter);
    }

    public final void reportScanResults(List<ScanResult> scanResults) {
        // 按强度由大到小排序
        sortByLevelDesc(scanResults);

        int scanResultLen = scanResults.size();
        List<String> list = new ArrayList<>(scanResultLen);
        StringBuilder oneAp = new StringBuilder(); // 一个AP的信息
        for (ScanResult scanResult : scanResults) {
            // True only when capabilities is exactly "[ESS]", so any listed security scheme makes
            // it false.
            boolean isOpenAp = "[ESS]".equals(scanResult.capabilities);
            // For example SSID "A", BSSID "b" and capabilities "[ESS]" give "A%b%true".
            oneAp.append(scanResult.SSID).append("%");
            oneAp.append(scanResult.BSSID).append("%");
            oneAp.append(isOpenAp);

            list.add(oneAp.toString());
            // The builder is emptied after each AP so text does not build up across entries.
            oneAp.delete(0, oneAp.length());
        }

        // 上报查询到的热点列表
        onScanResult(list, scanMode);
    }

    public final void reportCloneApList(List<ScanResult> scanResults) {
        List<HotspotKey> apList = new ArrayList<>();
        for (ScanResult scanResult : scanResults) {
            String ssid = scanResult.SSID;
            // Filtering runs on the raw SSID, before quotes are stripped below, so these checks
            // see any quote characters.
            if (!isCloudCloneSsid(ssid) && !isSpaceCloneSsid(ssid)
                    && !isSubCloneSsid(ssid)) {
                continue;
            }
            ssid = ssid.replace("\"", "");

            String bssid = scanResult.BSSID;
            boolean secured = "[ESS]".equals(scanResult.capabilities);
            long timestamp;
            try {
                timestamp = scanResult.timestamp;
            } catch (NoSuchFieldError e) {
                timestamp = System.currentTimeMillis();
                Logger2.error("WifiScanUtils", "setCloneWifiApList NoSuchFieldError");
            }

            HotspotKey key = new HotspotKey(ssid, timestamp, bssid, secured);
            // Copying the cached timestamp keeps an AP's first-seen time across scans, so its
            // place in the sorted list stays put.
            if (cachedApList != null) {
                for (HotspotKey cacheKey : cachedApList) {
                    if (cacheKey.equals(key)) {
                        key.timestamp = cacheKey.timestamp;
                        break;
                    }
                }
            }
            apList.add(key);
        }
        // 按timestamp（首次扫到的降序）排序
        sortByTimestampDesc(apList);
        // Replacing the cache drops APs missing from this scan, so one that comes back later gets
        // a fresh timestamp.
        cachedApList = apList;

        // AP组装
        List<String> list = new ArrayList<>(apList.size());
        for (HotspotKey key : apList) {
            list.add(key.ssid + "%" + key.bssid + "%" + key.secured);
        }

        onScanResult(list, scanMode);
    }

    /**
     * 调用此函数打开扫描
     *
     * @return 扫描操作成功，返回true
     */
    public boolean startScan() {
        // Records the connection count and opens Wi-Fi before requesting the scan; the return
        // value is startScan's own result, and the results arrive later through the receiver.
        WifiHotspotManager.getInstance().recordApConnectionSize();
        super.openWifi();
        return wifiManager.startScan();
    }

    /**
     * 注销WIFI扫描接收器
     */
    public void stopScan() {
        if (scanReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; this is logged and the field is still cleared, so a later register
                // builds a new receiver.
                context.unregisterReceiver(scanReceiver);
            } catch (IllegalArgumentException e) {
                Logger2.error("WifiScanUtils", "unregisterWifiScanReceiver IllegalArgumentException");
            }
            scanReceiver = null;
        }
    }

    /**
     * 扫描Ap的广播接收器
     */
    public static class WeakScanReceiver extends BroadcastReceiver {

        /**
         * Held weakly so the registered receiver does not keep its owner reachable; once the owner
         * is collected, broadcasts are ignored.
         */
        public WeakReference<WifiScanReceiverBase> owner;

        public WeakScanReceiver(WifiScanReceiverBase owner) {
            this.owner = new WeakReference<WifiScanReceiverBase>(owner);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if ((context == null) || (intent == null))
                return;

            Logger2.infoValues("WifiScanUtils", "WifiScanBroadcastReceiver receive broadcast : ", intent.getAction());

            if (owner == null || owner.get() == null)
                return;

            // get() is read again and rechecked because the referent can be cleared between the
            // two calls.
            WifiScanReceiverBase scanBase = owner.get();
            if (scanBase == null)
                return;

            List<ScanResult> scanResults = scanBase.wifiManager.getScanResults();
            // A null result list reports nothing; otherwise scanMode picks the full list or the
            // clone list.
            if (scanResults != null) {
                if (scanBase.scanMode)
                    scanBase.reportScanResults(scanResults);
                else
                    scanBase.reportCloneApList(scanResults);
            }
        }
    }
}
