package device.wifi;

import android.os.Build;
import android.text.TextUtils;

import app.log.Logger2;

import band.ExtraInfo;
import channel.ChannelUtils;
import connect.WifiConnectManager;
import context.AppContext;
import flags.DeviceFlags;
import prefs.DevicePrefs;
import prefs.PrefsStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * Process-wide singleton reached through INSTANCE. Only wifiBand is volatile. timerLock guards the
 * timer list, and cacheLock is taken only by setInitialized; every other field is read and written
 * without a lock.
 */
public class ConnectDataCache {
    public static final Object cacheLock = new Object();
    public static final Object timerLock = new Object();
    public static final ConnectDataCache INSTANCE = new ConnectDataCache();
    /**
     * Starts at 1. setWifiBand treats every other value as 5G.
     */
    public volatile int wifiBand = 1;
    public boolean band5G = false;
    public boolean useWifi160 = false;
    public boolean wifi160Usable;
    public boolean hotspotEnabled = false;
    public boolean wifi160Enabled = false;
    public int wifiMode;
    public String productKey = null;
    public boolean fixedChannel = false;
    public boolean scanning = false;
    public String region = null;
    public String networkName;
    public String lastError = null;
    public boolean capable = false;

    public static final ArrayList<Timer> timers = new ArrayList<Timer>();
    public long lastUpdateTime;
    public static boolean initialized;

    public String deviceId;
    public String deviceModel;
    public String deviceSerial;
    public String vendor;
    public int bandCount;

    public ExtraInfo oldBandInfo;
    public ExtraInfo newBandInfo;

    public boolean wifiSwitching = false;

    /**
     * Entries are matched with contains against Build.PRODUCT, so a short entry covers every
     * product name that contains it anywhere.
     */
    public static final List<String> unsupportedProducts = new ArrayList<String>(32);
    public static final List<String> sisoProductPrefixes = new ArrayList<>(8);

    static {
        sisoProductPrefixes.add("NEO-");
        sisoProductPrefixes.add("EML-");
        sisoProductPrefixes.add("CLT-");
        sisoProductPrefixes.add("N400-");
        sisoProductPrefixes.add("YAS-");
        sisoProductPrefixes.add("PAT-");
        // Both lists must be filled before initialized becomes true at the end of this block.
        Logger2.infoJoin("ConnectDataCache", "the phone product : ", Build.PRODUCT);
        unsupportedProducts.add("PIC-");
        unsupportedProducts.add("WAS-");
        unsupportedProducts.add("BLN-");
        unsupportedProducts.add("DIG-");
        unsupportedProducts.add("DUA-");
        unsupportedProducts.add("SHT-");
        unsupportedProducts.add("IVY-LX");
        unsupportedProducts.add("IVY-TL");
        unsupportedProducts.add("INE-LX");
        unsupportedProducts.add("INE-TL");
        unsupportedProducts.add("JSN-TL");
        unsupportedProducts.add("JKM-TL");
        unsupportedProducts.add("JKM-LX1");
        unsupportedProducts.add("JKM-LX2");
        unsupportedProducts.add("JKM-LX3");
        unsupportedProducts.add("JSN-L22");
        unsupportedProducts.add("JSN-L23");
        unsupportedProducts.add("A57");
        unsupportedProducts.add("Y66");
        unsupportedProducts.add("1505-A01");
        unsupportedProducts.add("ONE E1001");
        unsupportedProducts.add("vivo X9s");
        unsupportedProducts.add("vivo X9s Plus");
        unsupportedProducts.add("vivo X");

        initialized = true;
    }

    public static boolean isDeviceSupported() {
        //允许跳过黑名单检查
        if (DeviceFlags.isBlacklistSkipped()) {
            return true;
        }

        String productName = android.os.Build.PRODUCT;

        for (String prefix : unsupportedProducts) {
            if (productName.contains(prefix)) {
                return false;
            }
        }
        // This check reads Build.MODEL, which the list loop never looks at.
        if ("OnePlus".equals(Build.PRODUCT) && "ONE E1001".equals(Build.MODEL)) {
            return false;
        }
        return true;
    }

    //从热点的SSID中提取出热点的名字,
    public static String extractHotspotName(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return "";
        }
        String[] values = ssid.split("%");
        if (values.length != 3) {
            return "";
        }

        return values[0];
    }

    public static void setInitialized(boolean initialized) {
        synchronized(cacheLock) {
        	updateInitialized(initialized);
        }
    }

    /**
     * Writes without taking cacheLock, and isInitialized reads without it too. Only setInitialized
     * holds the lock.
     */
    public static void updateInitialized(boolean initialized) {
        ConnectDataCache.initialized = initialized;
    }

    public static ConnectDataCache getInstance() {
        return INSTANCE;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public boolean isWifi160Usable() {
        return wifi160Usable;
    }

    /**
     * True only when 160 MHz is usable and both band infos report DFS support.
     */
    public boolean isDfsSupported() {
        if (!checkWifi160Usable()) {
            return false;
        }
        ExtraInfo oldWifiBandInfo = getBandInfo(false);
        ExtraInfo newWifiBandInfo = getBandInfo(true);
        if (oldWifiBandInfo == null || newWifiBandInfo == null) {
            return false;
        }
        boolean isSupport = oldWifiBandInfo.isDfsSupported() && newWifiBandInfo.isDfsSupported();
        Logger2.infoJoin("ConnectDataCache", "is support dfs: ", isSupport);
        return isSupport;
    }

    public boolean isWifi160Enabled() {
        return wifi160Enabled;
    }

    public boolean isCapable() {
        return capable;
    }

    /**
     * A fixed channel rules out 160 MHz before any band info is read. Otherwise both infos must
     * support 160 and getWifi160Band must find a channel other than 0.
     */
    public boolean checkWifi160Usable() {
        //只要使用信道固定，160MHz就不生效
        if (ConnectDataCache.getInstance().isFixedChannel()) {
            return false;
        }
        ExtraInfo oldWifiBandInfo = getBandInfo(false);
        ExtraInfo newWifiBandInfo = getBandInfo(true);
        if (oldWifiBandInfo == null || newWifiBandInfo == null) {
            Logger2.infoJoin("ConnectDataCache", "[160] isUseWifi160, oldWifiBandInfo is null: ", newWifiBandInfo == null);
            return false;
        }
        boolean newused = newWifiBandInfo.isWifi160Supported();
        boolean oldused = oldWifiBandInfo.isWifi160Supported();
        boolean isused = oldused && newused;
        int wBand = getWifi160Band();
        if (isused && wBand == 0) {
            isused = false;
        }
        Logger2.infoJoin("ConnectDataCache", "[160] isUseWifi160 ", isused, ", old: ", newused, ", new:", oldused);
        return isused;
    }

    //仅获取某一波段的信息
    public final ExtraInfo getBandInfo(boolean b) {
        if (b) {
            return newBandInfo;
        }
        return oldBandInfo;
    }

    public boolean isWifiSwitching() {
        return wifiSwitching;
    }

    public void setWifiSwitching(boolean wifiSwitching) {
        this.wifiSwitching = wifiSwitching;
    }

    public boolean isSisoProduct() {
        String productName = Build.PRODUCT;
        for (String prefix : sisoProductPrefixes) {
            if (productName.contains(prefix)) {
                Logger2.infoJoin("ConnectDataCache",
                        "this phone use siso product = ", productName);
                return true;
            }
        }
        return false;
    }

    public boolean isHotspotEnabled() {
        return hotspotEnabled;
    }

    public boolean isUseWifi160() {
        return useWifi160;
    }

    /**
     * Each timer is cancelled and then removed through the iterator. Removing from the list while
     * iterating over it directly would throw ConcurrentModificationException.
     */
    public void cancelAllTimers() {
        synchronized (timerLock) {
            if (timers == null || timers.size() < 1) {
                return;
            }
            Iterator<Timer> it = timers.iterator();
            while (it.hasNext()) {
                Timer timer = it.next();
                timer.cancel();
                it.remove();
            }
        }
    }

    public void removeTimer(Timer mTimer) {
        synchronized (timerLock) {
            if (timers != null) {
                timers.remove(mTimer);
            }
        }
    }

    public void resetWifiBand() {
        wifiBand = 1;
    }

    /**
     * Nothing is stored unless a name can be extracted. The name and the full SSID are then always
     * written together.
     */
    public void saveHotspotInfo(String ssid) {
            Logger2.info("ConnectDataCache", "Save hot spot info.");
            String hotspotName = extractHotspotName(ssid);
            if (!TextUtils.isEmpty(hotspotName)) {
                PrefsStore prefs = new DevicePrefs(AppContext.getContext(), "deviceInfo");
                prefs.putString("hotspotName", hotspotName);
                prefs.putString("ssid", ssid);
            }
    }

    /**
     * 更新记录的时间戳
     */
    public void markUpdateTime() {
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * The per-band key keeps the first timestamp seen. It is rewritten only when it is missing (0)
     * or later than now, which happens when the clock moved back.
     */
    public void saveTimeStats(boolean isDataTransfer) {
        long now = System.currentTimeMillis();

        PrefsStore store = new DevicePrefs(AppContext.getContext().getApplicationContext(), "deviceInfo");

        String timeKey = this.band5G ? "time_5G" : "time_24G";

        long lastRecord = store.getLong(timeKey);
        if (lastRecord == 0 || lastRecord > now) {
            store.putLong(timeKey, now);
        }

        //记录160连接时长
        long started = store.getLong("time_160");
        // Outside data transfer, time_160 is overwritten with the elapsed time. A start of 1000
        // and now of 61000 store 60000. From then on the key holds a duration, not a start time.
        if (isDataTransfer || started <= 0) {
        } else {
            long duration = now - started;
            store.putLong("time_160", duration);
        }
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setCapable(boolean capable) {
        this.capable = capable;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setFixedChannel(boolean fixedChannel) {
        this.fixedChannel = fixedChannel;
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    public void setOldBandInfo(ExtraInfo oldBandInfo) {
        this.oldBandInfo = oldBandInfo;
    }

    public void addTimer(Timer mTimer) {
        synchronized (timerLock) {
            if (timers != null) {
                timers.add(mTimer);
            }
        }
    }

    public void setWifiMode(int wifiMode) {
        this.wifiMode = wifiMode;
    }

    public boolean checkProductKey() {
        return WifiConnectManager.getInstance().isWifiConnected(productKey);
    }

    public void setNewBandInfo(ExtraInfo newBandInfo) {
        this.newBandInfo = newBandInfo;
    }

    /**
     * Returns -1 when no old band info is set.
     */
    public int getBandId() {
        if (oldBandInfo == null) {
            return -1;
        } else {
            return oldBandInfo.getBandId();
        }
    }

    public void setWifi160Usable(boolean wifi160Usable) {
        this.wifi160Usable = wifi160Usable;
    }

    public String getRegion() {
        return region;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setWifi160Enabled(boolean enabled) {
        this.wifi160Enabled = enabled;
    }

    public int getWifiMode() {
        return wifiMode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getLastError() {
        return lastError;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setHotspotEnabled(boolean enabled) {
        this.hotspotEnabled = enabled;
    }

    public void setBandCount(int bandCount) {
        this.bandCount = bandCount;
    }

    public int getBandCount() {
        return bandCount;
    }

    public void setUseWifi160(boolean useWifi160) {
        Logger2.infoJoin("ConnectDataCache", "set use wifi 160 ", useWifi160);
        this.useWifi160 = useWifi160;
    }

    public void setWifiBand(int wifiBand) {
        this.wifiBand = wifiBand;
        // band5G is derived here and must change together with wifiBand.
        this.band5G = wifiBand != 1;
        Logger2.infoJoin("ConnectDataCache", "wifiBand :", this.wifiBand);
    }

    /**
     * First half of the id; odd lengths round down, so "ABCDE" gives "AB". An empty id gives "", a
     * null id gives null.
     */
    public String getHalfDeviceId() {
        if (deviceId != null) {
            return deviceId.substring(0, deviceId.length() / 2);
        }
        return null;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 0 means no match, or that a band info is missing. If both sides support 160 but their 160
     * lists share nothing, the old 160 list is retried against the new 5G list.
     */
    public int getWifi160Band() {
        ExtraInfo oldWifiBandInfo = getBandInfo(false);
        ExtraInfo newWifiBandInfo = getBandInfo(true);
        int band = 0;
        if (oldWifiBandInfo == null || newWifiBandInfo == null) {
            Logger2.info("ConnectDataCache", "[160] getWifi160Band failed");
            return band;
        }
        boolean newused = newWifiBandInfo.isWifi160Supported();
        boolean oldused = oldWifiBandInfo.isWifi160Supported();
        boolean isused = oldused && newused;
        band = ChannelUtils.matchChannel(oldWifiBandInfo.get160Channels(), newWifiBandInfo.get160Channels());
        if (isused && band == 0) {
            band = ChannelUtils.matchChannel(oldWifiBandInfo.get160Channels(), newWifiBandInfo.get5GChannels());
        }
        Logger2.infoJoin("ConnectDataCache", "[160] getWifi160Band ", band);
        return band;
    }

    /**
     * Returns 0 when either band info is missing.
     */
    public int getChannel5G() {
        ExtraInfo oldWifiBandInfo = getBandInfo(false);
        ExtraInfo newWifiBandInfo = getBandInfo(true);
        int band5g = 0;
        if (oldWifiBandInfo == null || newWifiBandInfo == null) {
            Logger2.info("ConnectDataCache", "getWifi5GChannel failed");
        } else {
            band5g = ChannelUtils.matchChannel(oldWifiBandInfo.get5GChannels(), newWifiBandInfo.get5GChannels());
            Logger2.infoJoin("ConnectDataCache", "getWifi5GChannel ", band5g);
        }
        return band5g;
    }

    public int getWifiBand() {
        return wifiBand;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public boolean isBand5G() {
        return band5G;
    }

    public boolean isWifiModeValid() {
        return wifiMode == 2 || wifiMode == 3;
    }

    /**
     * Every mode other than 2 maps to 3, including modes that isWifiModeValid rejects.
     */
    public int getWifiType() {
        if (wifiMode == 2) {
            return 2;
        }
        return 3;
    }

    public boolean isFixedChannel() {
        return fixedChannel;
    }

    public boolean isScanning() {
        return scanning;
    }
}
