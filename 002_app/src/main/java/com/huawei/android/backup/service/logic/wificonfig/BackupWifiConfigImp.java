/*
 * Backs up and restores saved Wi-Fi networks as rows of a "wifiConfig" table in a BackupDataStore.
 * On backup, rows come from WifiConfigReader; on newer SDKs where PmsSupport allows it, a
 * PmsCopyHelper copy runs first, and otherwise the socket support flag must be 1.
 * getWifiConfigDetails then adds static IP, static proxy and hidden-SSID data to each row, read
 * from the system's configured networks through reflection, and writeValues stores the rows one at
 * a time. On restore, the rows are read back and networks already present locally are skipped by
 * SSID hash. The remaining rows are rebuilt into WifiConfiguration objects and added. The three
 * counters are instance fields shared by the backup paths and writeValues, and this class only
 * ever increments them.
 */
package com.huawei.android.backup.service.logic.wificonfig;

import android.content.ContentValues;
import android.content.Context;
import android.net.LinkAddress;
import android.net.RouteInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.backup.filelogic.store.BackupDataStore;
import com.huawei.android.backup.filelogic.utils.BackupLog;
import com.huawei.android.backup.filelogic.utils.PmsSupport;
import com.huawei.android.backup.filelogic.wifi.SsidEncodings;
import com.huawei.android.backup.filelogic.wifi.WifiConfigManager;
import com.huawei.android.backup.filelogic.wifi.WifiConfigReader;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.logic.BaseBackupLogic;
import com.huawei.android.backup.service.logic.PmsCopyHelper;
import com.huawei.android.backup.service.model.BackupFileModuleInfo;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.backup.service.utils.HashUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class BackupWifiConfigImp extends BaseBackupLogic {
    /**
     * SDK level that selects between the older field-based reflection paths (below it) and the
     * IpConfiguration-based paths (at or above it). setStaticProxySettings compares against the
     * literal 21 instead.
     */
    private static final int ANDROID_LOLLIPOP = 21;

    private static final String TAG = "BackupWifiConfigImp";

    protected static final int SLEEP_TIME = 100;

    /**
     * Used in encodeStringToUnicode. For a negative byte, Integer.toHexString sign-extends to
     * eight hex digits, so byte 0xE4 gives "ffffffe4", and substring(6) keeps only "e4".
     */
    private static final int SSID_SPLIT_LENGTH = 6;

    /**
     * Denominator for progress messages; set to the number of rows read before writeValues runs.
     */
    private int backupTotal = 0;

    /**
     * Running position for progress messages, incremented before each sendMsg in writeValues.
     */
    private int backupCount = 0;

    /**
     * Number of rows the store accepted with result 1; decides whether module info is updated or
     * the store is discarded.
     */
    private int backupSucess = 0;

    @Override
    protected BackupFileModuleInfo buildBackupFileModuleInfo() {
        return new BackupObject.BackupFileModuleInfo_SystemData();
    }

    @Override
    protected int getModuleType() {
        return 1;
    }

    @Override
    protected BackupFileModuleInfo buildBackupFileModuleInfo(Class<? extends BackupObject> clazz) {
        return new BackupObject.BackupFileModuleInfo_SystemData(clazz);
    }

    @Override
    protected int onBackup(Context context, BackupDataStore backupStore, Handler.Callback mCallback,
        Object callBackObj, String pkgName) {
        BackupLog.info(TAG, "onBackup");

        int result = 1;

        backupFileModuleInfo.resetRecordTotal();

        try {
            // The PMS path is taken only above Build.VERSION_CODES.N. Any exception from the check
            // or from pmsBackup returns 2 instead of falling through to the socket path.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && PmsSupport.isPmsSupported()) {
                return pmsBackup(context, backupStore, mCallback, callBackObj, pkgName);
            }
        } catch (Exception e) {
            BackupLog.info(TAG, "PMS Exception.");
            return 2;
        }
        // Without PMS, backup continues only when the socket flag is 1; otherwise 1 is returned
        // and nothing is written.
        if (getSocketSupportFlag() != 1) {
            return result;
        }

        ContentValues[] contentValues = WifiConfigReader.getInstance().readWifiConfigs();
        if (contentValues == null || backupStore == null) {
            BackupLog.warn(TAG, "getWiFiPasswords fail!");
            return 2;
        }

        // Modifies the rows in place and must run before writeValues. Besides adding the static
        // IP, proxy and hidden keys, it replaces an "ENCODED_" ssid with the matched plain SSID.
        // Rows whose ssid still carries that prefix are dropped as illegal later.
        getWifiConfigDetails(context, contentValues);

        // The empty check comes after enrichment; with zero rows, enrichment simply finds no index
        // for any network.
        if (contentValues.length == 0) {
            return 2;
        }

        backupTotal = contentValues.length;
        result = writeValues(backupStore, mCallback, callBackObj, contentValues);
        // One accepted row is enough to force the result to 1, whatever writeValues returned. With
        // none, the store is discarded.
        if (backupSucess > 0) {
            backupFileModuleInfo.updateModuleInfo(backupSucess, 8, "wifiConfig");
            result = 1;
        } else {
            backupStore.discard();
        }

        return storeHandlerMsgToObjectMsg(result);
    }

    /**
     * Backs up the wifi configurations through PMS.
     */
    private int pmsBackup(Context context, BackupDataStore backupStore, Handler.Callback mCallback,
        Object callBackObj, String pkgName) {
        int result = 1;
        // Same sequence as the socket path in onBackup, but the source data is first copied
        // through PmsCopyHelper and cleaned up after writing.
        PmsCopyHelper pmsCopyHelper = new PmsCopyHelper(context);
        // copy the file through PMS
        if (pmsCopyHelper.copy(pkgName, 1, mCallback, callBackObj) == -1) {
            BackupLog.info(TAG, "PMS copy file fail");
            return 2;
        }
        ContentValues[] contentValues = WifiConfigReader.getInstance().readWifiConfigs();
        if (contentValues == null || backupStore == null) {
            BackupLog.warn(TAG, "getWiFiPasswords fail!");
            return 2;
        }

        getWifiConfigDetails(context, contentValues);

        if (contentValues.length == 0) {
            return 2;
        }

        backupTotal = contentValues.length;
        result = writeValues(backupStore, mCallback, callBackObj, contentValues);
        if (backupSucess > 0) {
            backupFileModuleInfo.updateModuleInfo(backupSucess, 8, "wifiConfig");
            result = 1;
        } else {
            backupStore.discard();
        }
        // Reached only after the write phase; the earlier returns leave this method before this
        // point.
        PmsCopyHelper.clean(pkgName, context);
        return storeHandlerMsgToObjectMsg(result);
    }

    @Override
    protected int onRestore(Context context, BackupDataStore backupStore, Handler.Callback mCallback,
        Object callBackObj, String pkgName) {
        BackupLog.info(TAG, "onRestore");
        int result;

        // Both a missing store and an empty or absent "wifiConfig" table return 5 before any
        // manager is opened.
        if (backupStore == null) {
            return 5;
        }

        ContentValues[] values = backupStore.read("wifiConfig", null, null, null, null);
        if (values == null || values.length < 1) {
            return 5;
        }
        WifiConfigManager wifiConfigManager = new WifiConfigManager(context);
        wifiConfigManager.open();

        // Built once before the loop; the hashes identify networks already configured on this
        // device, so those rows are not added again.
        HashSet<Integer> ssids = getLocalWifiConfigs(context, wifiConfigManager);

        result = restoreWifiConfig(wifiConfigManager, values, ssids, mCallback, callBackObj);

        // Closes the manager opened above. getLocalWifiConfigs also calls open on this same
        // manager.
        wifiConfigManager.close();

        return result;
    }

    @Override
    protected boolean isSupported(Context context, String pkgName) {
        return true;
    }

    @Override
    protected Bundle onBackupModulesDataItemTotal(Context context, Long packageSize, int versionCode,
        String moduleName) {
        Bundle bundle = null;
        // On PMS-capable devices the copy runs before counting; a failed copy returns null, not a
        // bundle.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && PmsSupport.isPmsSupported()) {
            PmsCopyHelper pmsCopyHelper = new PmsCopyHelper(context);
            // copy the file through PMS
            if (pmsCopyHelper.copy(moduleName, 1, null, null) == -1) {
                BackupLog.info(TAG, "PMS copy file fail");
                return null;
            }
        }

        int totalNumber = getBackupItemCount(context);
        BackupLog.info(TAG, "onBackupModulesDataItemTotal begin," + "moduleName: " + moduleName + ",totalNumber: "
            + totalNumber + ",packageSize: " + packageSize);

        // getBackupItemCount returns -1 when no source is available, which yields a null bundle; a
        // count of zero still produces a bundle.
        if (totalNumber >= 0) {
            bundle = new Bundle();
            bundle.putInt("ModuleCount", totalNumber);
            bundle.putLong("ModuleSize", packageSize.longValue());
        }

        return bundle;
    }

    /**
     * The count comes from the same reader in both branches. Only the availability checks differ:
     * PMS above SDK N, or socket flag 1. -1 means neither applies.
     */
    private int getBackupItemCount(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            if (PmsSupport.isPmsSupported()) {
                return WifiConfigReader.getInstance().getCount();
            }
        }
        if (getSocketSupportFlag() == 1) {
            return WifiConfigReader.getInstance().getCount();
        }
        return -1;
    }

    private int restoreWifiConfig(WifiConfigManager wifiConfigManager, ContentValues[] values,
        HashSet<Integer> existWifis, Handler.Callback mCallback, Object callBackObj) {
        // Only the ssid key is passed for duplicate detection. When containsKeys reports a match
        // against the local hashes, the row is reported with message 3 and not added.
        String[] detect = {"ssid"};

        // total values
        int total = values.length;
        for (int i = 0; i < total; i++) {
            if (containsKeys(values[i], detect, existWifis)) {
                sendMsg(3, i + 1, total, mCallback, callBackObj);
                continue;
            }

            String ssid = values[i].getAsString("ssid");
            String key_mgmt = values[i].getAsString("key_mgmt");
            String wep_key = values[i].getAsString("wep_key0");
            String pre_key = values[i].getAsString("psk");
            String staticIPAddress = values[i].getAsString("IPAddress");
            String host = values[i].getAsString("Host");
            boolean isHiddenSSID = false;

            // Illegal rows are skipped without any progress message, so the counts sent may not
            // reach total.
            if (isContentValuesIllegal(values[i])) {
                BackupLog.warn(TAG, "backup data is illegal, ssid : " + ssid);
                continue;
            }

            // Boolean.valueOf yields true only for "true", ignoring case; any other stored text
            // means a visible network.
            if (values[i].containsKey("hiddenSSID")) {
                isHiddenSSID = Boolean.valueOf(values[i].getAsString("hiddenSSID"));
            }

            // Cipher choice: key_mgmt "NONE" with wep_key0 gives WEP using that key. Any other
            // key_mgmt, including null, with psk gives WPA using psk. Everything else is NOPASS
            // with a null key. For example, "WPA-PSK" plus a psk value yields WPA.
            WifiConfigManager.WifiCipherType type = WifiConfigManager.WifiCipherType.WIFICIPHER_NOPASS;
            String exist_key = null;
            if ("NONE".equals(key_mgmt)) {
                if (wep_key != null) {
                    exist_key = wep_key;
                    type = WifiConfigManager.WifiCipherType.WIFICIPHER_WEP;
                }
            } else if (pre_key != null) {
                exist_key = pre_key;
                type = WifiConfigManager.WifiCipherType.WIFICIPHER_WPA;
            }

            try {
                WifiConfiguration wifiConfig =
                    WifiConfigManager.createWifiConfiguration(ssid, exist_key, type, isHiddenSSID);
                if (wifiConfig == null) {
                    sendMsg(5, i + 1, total, mCallback, callBackObj);
                    continue;
                } else {
                    // Static IP is applied only when IPAddress is present. A null or non-numeric
                    // NetworkPrefixLength makes Integer.parseInt throw NumberFormatException. That
                    // exception is caught below, and the row is skipped with no progress message.
                    if (staticIPAddress != null) {
                        setStaticIpConfig(wifiConfig, values[i].getAsString("DNS1"), values[i].getAsString("DNS2"),
                            values[i].getAsString("GateWay"),
                            Integer.parseInt(values[i].getAsString("NetworkPrefixLength")), staticIPAddress);
                    }
                    // The proxy is applied only when Host is present; Port is parsed the same way
                    // and fails the same way.
                    if (host != null) {
                        setStaticProxySettings(host, wifiConfig, Integer.parseInt(values[i].getAsString("Port")),
                            values[i].getAsString("ExclusionList"));
                    }
                }

                // success
                if (wifiConfigManager.addConfiguration(wifiConfig)) {
                    sendMsg(3, i + 1, total, mCallback, callBackObj);
                } else {
                    BackupLog.warn(TAG, "restroe WiFi configuration failed! SSID : " + ssid);
                    sendMsg(5, i + 1, total, mCallback, callBackObj);
                }
            } catch (NumberFormatException e) {
                BackupLog.errorDetail(TAG, "restoreWifiConfig NumberFormatException: ", e.getMessage());
            } catch (Exception e) {
                BackupLog.error(TAG, "restoreWifiConfig Exception", e);
            }
        }

        // Returns 3 whatever happened to individual rows.
        return 3;
    }

    /**
     * A row is illegal when its ssid is null, still carries the "ENCODED_" prefix (it never
     * matched a local network during backup), or has a hiddenSSID key whose value is null.
     */
    private boolean isContentValuesIllegal(ContentValues values) {
        String ssid = values.getAsString("ssid");

        if (ssid == null || ssid.startsWith("ENCODED_")) {
            return true;
        }

        if (values.containsKey("hiddenSSID") && values.getAsString("hiddenSSID") == null) {
            return true;
        }

        return false;
    }

    /**
     * Below SDK 21, sets the public proxySettings field to ProxySettings.STATIC and passes a
     * ProxyProperties(host, port, exclusionList) to linkProperties.setHttpProxy. From 21 on, it
     * calls setProxySettings with IpConfiguration.ProxySettings.STATIC and setHttpProxy with a
     * ProxyInfo built from the same three values. A missing member throws to restoreWifiConfig's
     * catch.
     */
    private void setStaticProxySettings(String ip, WifiConfiguration wifiConfig, int port, String exclusionList)
        throws Exception {
        if (BackupConstant.LocalPhoneInfo.VERSION_SDK < 21) {
            Class ProxySetting = Class.forName("android.net.wifi.WifiConfiguration$ProxySettings");
            Class ProxyProperties = Class.forName("android.net.ProxyProperties");
            Object PROXY_STATIC_result = ProxySetting.getDeclaredField("STATIC").get(ProxySetting);
            WifiConfiguration.class.getField("proxySettings").set(wifiConfig, PROXY_STATIC_result);
            Object linkProperties = WifiConfiguration.class.getField("linkProperties").get(wifiConfig);
            linkProperties.getClass().getDeclaredMethod("setHttpProxy", new Class[] {ProxyProperties}).invoke(
                linkProperties, new Object[] {ProxyProperties
                    .getDeclaredConstructor(new Class[] {String.class, Integer.TYPE, String.class })
                    .newInstance(new Object[] {ip, Integer.valueOf(port), exclusionList })});
        } else {
            Class proxySettings = WifiConfiguration.class;
            Class ProxySetting = Class.forName("android.net.IpConfiguration$ProxySettings");
            Method setProxySettings =
                proxySettings.getDeclaredMethod("setProxySettings", new Class[] {ProxySetting});
            Class proxyInfo = Class.forName("android.net.ProxyInfo");
            setProxySettings.invoke(wifiConfig, ProxySetting.getField("STATIC").get(ProxySetting));
            Method setHttpProxy = proxySettings.getDeclaredMethod("setHttpProxy", new Class[] {proxyInfo});
            setHttpProxy.invoke(wifiConfig, proxyInfo.getDeclaredConstructor(
                new Class[] {String.class, Integer.TYPE, String.class}).newInstance(
                new Object[] {ip, Integer.valueOf(port), exclusionList }));
        }
    }

    /**
     * Chooses the field-based path below ANDROID_LOLLIPOP and the StaticIpConfiguration path from
     * it on.
     */
    private void setStaticIpConfig(WifiConfiguration wifiConfig, String dns1, String dns2, String gateway,
        int prefixLen, String ip) throws Exception {
        if (BackupConstant.LocalPhoneInfo.VERSION_SDK < ANDROID_LOLLIPOP) {
            setStaticIpAssignment(wifiConfig, dns1, dns2, gateway, prefixLen, ip);
        } else {
            setLollipopStaticIpAssignment(wifiConfig, dns1, dns2, gateway, prefixLen, ip);
        }
    }

    private void setLollipopStaticIpAssignment(WifiConfiguration wifiConfig, String dns1, String dns2, String gateway,
        int prefixLen, String ip) throws Exception {
        // The STATIC constant is read from the runtime class of the current assignment value, so
        // the enum class name never has to be written out here.
        Object ipAssignment = WifiConfiguration.class.getDeclaredMethod("getIpAssignment").invoke(wifiConfig);

        Field STATIC = ipAssignment.getClass().getDeclaredField("STATIC");
        WifiConfiguration.class.getDeclaredMethod("setIpAssignment", new Class[] {ipAssignment.getClass()}).invoke(
            wifiConfig, new Object[] {STATIC.get(ipAssignment)});

        // Built through its no-argument constructor; its private fields ipAddress, gateway and
        // dnsServers are then filled through setAccessible.
        Class staticIpConfigClass = Class.forName("android.net.StaticIpConfiguration");
        Object staticIpConfig = staticIpConfigClass.newInstance();

        Field linkAddress = staticIpConfigClass.getDeclaredField("ipAddress");
        linkAddress.setAccessible(true);
        linkAddress.set(staticIpConfig, new LinkAddress(InetAddress.getByName(ip), prefixLen));
        linkAddress.setAccessible(false);

        Field mGateway = staticIpConfigClass.getDeclaredField("gateway");
        mGateway.setAccessible(true);
        mGateway.set(staticIpConfig, InetAddress.getByName(gateway));
        mGateway.setAccessible(false);

        Field mDnsServers = staticIpConfigClass.getDeclaredField("dnsServers");
        mDnsServers.setAccessible(true);
        ArrayList<InetAddress> dnsServers = new ArrayList<InetAddress>();
        // dns1 is always added; dns2 only when present, so the list holds one or two servers in
        // the order they were saved.
        dnsServers.add(InetAddress.getByName(dns1));
        if (dns2 != null) {
            dnsServers.add(InetAddress.getByName(dns2));
        }
        mDnsServers.set(staticIpConfig, dnsServers);
        mDnsServers.setAccessible(false);

        // The setter is looked up by the runtime class of the object built above, which must match
        // the declared parameter type.
        WifiConfiguration.class.getDeclaredMethod("setStaticIpConfiguration",
            new Class[] {staticIpConfig.getClass()}).invoke(wifiConfig, new Object[] {staticIpConfig});
    }

    /**
     * Pre-21 path: the public ipAssignment field is set to STATIC, and the public linkProperties
     * object is filled through its addDns, addRoute and addLinkAddress methods.
     */
    private void setStaticIpAssignment(WifiConfiguration wifiConfig, String dns1, String dns2, String gateway,
        int prefixLen, String ip) throws Exception {
        Class Ip_ASSIGNMENT = Class.forName("android.net.wifi.WifiConfiguration$IpAssignment");
        Object IP_STATIC = Ip_ASSIGNMENT.getDeclaredField("STATIC").get(Ip_ASSIGNMENT);
        wifiConfig.getClass().getField("ipAssignment").set(wifiConfig, IP_STATIC);

        Object linkProperties = wifiConfig.getClass().getField("linkProperties").get(wifiConfig);

        Class parameterTypes = InetAddress.class;
        Method addDnsServer = linkProperties.getClass().getDeclaredMethod("addDns", new Class[] {parameterTypes});
        Class parameterTypes1 = RouteInfo.class;
        Method setGateway =
            linkProperties.getClass().getDeclaredMethod("addRoute", new Class[] {parameterTypes1});
        Class parameterTypes2 = LinkAddress.class;
        Method setIpAddr =
            linkProperties.getClass().getDeclaredMethod("addLinkAddress", new Class[] {parameterTypes2});

        addDnsServer.invoke(linkProperties, new Object[] {InetAddress.getByName(dns1)});
        addDnsServer.invoke(linkProperties, new Object[] {InetAddress.getByName(dns2)});
        // The gateway is stored as a route built from the gateway address alone, which is how the
        // pre-21 reader finds it again through getRoutes.
        setGateway.invoke(linkProperties, new Object[] {new RouteInfo(InetAddress.getByName(gateway))});
        setIpAddr.invoke(linkProperties, new Object[] {new LinkAddress(InetAddress.getByName(ip), prefixLen)});
    }

    private void getWifiConfigDetails(Context context, ContentValues[] mContentValues) {
        // Uses its own manager, opened and closed within this method.
        WifiConfigManager manager = new WifiConfigManager(context);
        manager.open();
        List<WifiConfiguration> wifiConfigList = manager.getConfiguredNetworks();
        if (wifiConfigList != null) {
            for (int i = 0; i < wifiConfigList.size(); i++) {
                String wifiSSID = wifiConfigList.get(i).SSID;
                // Rows are matched to networks by SSID. A network with no row is logged and
                // skipped, and a row with no network gets none of the keys added below.
                int index = getContextValuesIndex(mContentValues, wifiSSID);
                if (index < 0) {
                    BackupLog.warn(TAG, "mWifiConfigs doesn't contain wifiSSID = " + wifiSSID);
                    continue;
                }

                getStaticIPInfo(wifiConfigList.get(i), mContentValues[index]);
                getStaticProxySettings(wifiConfigList.get(i), mContentValues[index]);
                getHiddenSSID(wifiConfigList.get(i), mContentValues[index]);
            }
        }

        manager.close();
    }

    private void getHiddenSSID(WifiConfiguration wifiConfig, ContentValues mContentValues) {
        // Stored as the text "true" or "false"; restore parses it back with Boolean.valueOf.
        mContentValues.put("hiddenSSID", String.valueOf(wifiConfig.hiddenSSID));
    }

    private void getStaticProxySettings(WifiConfiguration wifiConfig, ContentValues mContentValues) {
        // The nulls are written first, so every matched row carries all three keys even when the
        // network has no static proxy or reflection fails. Restore then sees a null Host and skips
        // the proxy.
        mContentValues.putNull("Host");
        mContentValues.putNull("Port");
        mContentValues.putNull("ExclusionList");

        if (!isStaticProxySettings(wifiConfig)) {
            return;
        }

        try {
            String exclusionList = null;

            Object proxySetting;
            // Below SDK 21 the proxy comes from linkProperties.getHttpProxy and getExclusionList;
            // from 21 on it comes from WifiConfiguration.getHttpProxy and
            // getExclusionListAsString.
            if (BackupConstant.LocalPhoneInfo.VERSION_SDK < ANDROID_LOLLIPOP) {
                Object linkProperties = wifiConfig.getClass().getField("linkProperties").get(wifiConfig);
                proxySetting = linkProperties.getClass().getDeclaredMethod("getHttpProxy").invoke(linkProperties);
                exclusionList = (String) proxySetting.getClass().getDeclaredMethod("getExclusionList").invoke(
                    proxySetting);
            } else {
                proxySetting = WifiConfiguration.class.getDeclaredMethod("getHttpProxy").invoke(wifiConfig);
                exclusionList = (String) proxySetting.getClass().getDeclaredMethod("getExclusionListAsString").invoke(
                    proxySetting);
            }

            String ip = (String) proxySetting.getClass().getDeclaredMethod("getHost").invoke(proxySetting);
            // The port is stored as a decimal string, for example "8080", which restore turns back
            // with Integer.parseInt.
            String port = String.valueOf(proxySetting.getClass().getDeclaredMethod("getPort").invoke(proxySetting));

            // All three values are written only after every reflective read has succeeded, so a
            // failure partway leaves all three null.
            mContentValues.put("Host", ip);
            mContentValues.put("Port", port);
            mContentValues.put("ExclusionList", exclusionList);
        } catch (RuntimeException e) {
            BackupLog.error(TAG, "getStaticProxySettings RuntimeException", e);
        } catch (Exception e) {
            BackupLog.error(TAG, "getStaticProxySettings Exception", e);
        }
    }

    private void getStaticIPInfo(WifiConfiguration wifiConfiguration, ContentValues contentValue) {
        // Only the non-static branch writes explicit nulls. On the static branch, a failed
        // reflective read leaves the keys absent, and restore treats absent and null alike.
        if (isStaticIpConfig(wifiConfiguration)) {
            if (BackupConstant.LocalPhoneInfo.VERSION_SDK < ANDROID_LOLLIPOP) {
                writeStaticIpConfigToContentValues(wifiConfiguration, contentValue);
            } else {
                writeLVersionStaticIpConfigToContentValues(wifiConfiguration, contentValue);
            }
        } else {
            contentValue.putNull("DNS1");
            contentValue.putNull("DNS2");
            contentValue.putNull("GateWay");
            contentValue.putNull("NetworkPrefixLength");
            contentValue.putNull("IPAddress");
        }
    }

    /**
     * Reads the private ipAddress, gateway and dnsServers fields of the StaticIpConfiguration that
     * WifiConfiguration returns.
     */
    private void writeLVersionStaticIpConfigToContentValues(WifiConfiguration wifiConfig, ContentValues contentValues) {
        try {
            Object staticIpConfig = WifiConfiguration.class.getDeclaredMethod("getStaticIpConfiguration").invoke(
                wifiConfig);

            Field linkAddress = staticIpConfig.getClass().getDeclaredField("ipAddress");
            linkAddress.setAccessible(true);
            LinkAddress obj = (LinkAddress) linkAddress.get(staticIpConfig);
            linkAddress.setAccessible(false);

            String ip = removeIPHostName(obj.getAddress().toString());
            String prefix = String.valueOf(obj.getNetworkPrefixLength());

            Field mGateway = staticIpConfig.getClass().getDeclaredField("gateway");
            mGateway.setAccessible(true);
            String gateway = ((InetAddress) mGateway.get(staticIpConfig)).getHostAddress();
            mGateway.setAccessible(false);

            Field mDnsServers = staticIpConfig.getClass().getDeclaredField("dnsServers");
            mDnsServers.setAccessible(true);
            ArrayList<InetAddress> dnsServers = (ArrayList<InetAddress>) mDnsServers.get(staticIpConfig);

            // The first DNS server must exist. An empty list throws IndexOutOfBoundsException,
            // which the RuntimeException catch logs, and then no keys are written.
            String dns1 = ((InetAddress) dnsServers.get(0)).getHostAddress();
            String dns2 = null;
            if (dnsServers.size() > 1) {
                dns2 = ((InetAddress) dnsServers.get(1)).getHostAddress();
            }

            // All five keys are written together at the end, so any reflective failure earlier
            // leaves none of them in the row.
            contentValues.put("GateWay", gateway);
            contentValues.put("NetworkPrefixLength", prefix);
            contentValues.put("IPAddress", ip);
            contentValues.put("DNS1", dns1);
            contentValues.put("DNS2", dns2);
        } catch (NoSuchFieldException e) {
            BackupLog.warn(TAG, "writeLVersionStaticIpConfigToContentValues Exception");
        } catch (NoSuchMethodException e) {
            BackupLog.warn(TAG, "writeLVersionStaticIpConfigToContentValues Exception");
        } catch (IllegalAccessException e) {
            BackupLog.warn(TAG, "writeLVersionStaticIpConfigToContentValues Exception");
        } catch (InvocationTargetException e) {
            BackupLog.warn(TAG, "writeLVersionStaticIpConfigToContentValues Exception");
        } catch (RuntimeException e) {
            BackupLog.error(TAG, "writeLVersionStaticIpConfigToContentValues RuntimeException", e);
        }
    }

    /**
     * Pre-21 path: reads DNS servers, routes and link addresses from the public linkProperties
     * object. It takes the first route's gateway and the first link address.
     */
    private void writeStaticIpConfigToContentValues(WifiConfiguration wifiConfig, ContentValues contentValues) {
        try {
            // get IP , GateWay, DNS
            Object linkProperties = wifiConfig.getClass().getField("linkProperties").get(wifiConfig);
            Collection<InetAddress> dnsServers =
                (Collection<InetAddress>) linkProperties.getClass().getDeclaredMethod("getDnses").invoke(
                    linkProperties);
            Collection<RouteInfo> gateways =
                (Collection<RouteInfo>) linkProperties.getClass().getDeclaredMethod("getRoutes").invoke(
                    linkProperties);
            Collection<LinkAddress> linkAddr =
                (Collection<LinkAddress>) linkProperties.getClass().getDeclaredMethod("getLinkAddresses").invoke(
                    linkProperties);
            // An empty route or address collection makes next() throw NoSuchElementException. The
            // RuntimeException catch below logs it.
            String gateway = ((RouteInfo) gateways.iterator().next()).getGateway().getHostAddress();
            String prefixLen = String.valueOf(linkAddr.iterator().next().getNetworkPrefixLength());
            // remove / before IP
            String ipAddr = removeIPHostName(linkAddr.iterator().next().getAddress().toString());
            Iterator<InetAddress> dns = dnsServers.iterator();
            contentValues.put("DNS1", removeIPHostName(dns.next().toString()));
            // DNS2 is kept only when there are exactly two servers. One server, or three or more,
            // stores a null DNS2.
            if (2 == dnsServers.size()) {
                contentValues.put("DNS2", removeIPHostName(dns.next().toString()));
            } else {
                contentValues.putNull("DNS2");
            }
            contentValues.put("GateWay", gateway);
            contentValues.put("NetworkPrefixLength", prefixLen);
            contentValues.put("IPAddress", ipAddr);
        } catch (RuntimeException e) {
            BackupLog.error(TAG, "writeStaticIpConfigToContentValues RuntimeException : ", e);
        } catch (Exception e) {
            BackupLog.error(TAG, "writeStaticIpConfigToContentValues err : ", e);
        }
    }

    private boolean isStaticIpConfig(WifiConfiguration wifiConfiguration) {
        boolean result = false;
        try {
            Object ipAssignment;
            Class ipAssignmentClass;

            if (BackupConstant.LocalPhoneInfo.VERSION_SDK < ANDROID_LOLLIPOP) {
                ipAssignment = wifiConfiguration.getClass().getField("ipAssignment").get(wifiConfiguration);
                ipAssignmentClass = Class.forName("android.net.wifi.WifiConfiguration$IpAssignment");
            } else {
                ipAssignment = WifiConfiguration.class.getDeclaredMethod("getIpAssignment").invoke(wifiConfiguration);
                ipAssignmentClass = Class.forName("android.net.IpConfiguration$IpAssignment");
            }

            // Compares the current assignment with the STATIC constant of the enum class for this
            // SDK. Any reflective failure leaves the result false, so the network is treated as
            // not static.
            result = ipAssignment.equals(ipAssignmentClass.getField("STATIC").get(ipAssignmentClass));
        } catch (RuntimeException e) {
            BackupLog.error(TAG, "isStaticIpConfig RuntimeException", e);
        } catch (Exception e) {
            BackupLog.error(TAG, "isStaticIpConfig Exception", e);
        }

        return result;
    }

    private boolean isStaticProxySettings(WifiConfiguration wifiConfiguration) {
        boolean result = false;
        try {
            Object proxySettings;
            Class proxySettingsClass;

            if (BackupConstant.LocalPhoneInfo.VERSION_SDK < ANDROID_LOLLIPOP) {
                proxySettings = wifiConfiguration.getClass().getField("proxySettings").get(wifiConfiguration);
                proxySettingsClass = Class.forName("android.net.wifi.WifiConfiguration$ProxySettings");
            } else {
                proxySettings = WifiConfiguration.class.getDeclaredMethod("getProxySettings").invoke(wifiConfiguration);
                proxySettingsClass = Class.forName("android.net.IpConfiguration$ProxySettings");
            }

            // Same comparison for proxy settings. A caught reflective failure returns false, so
            // the caller records null proxy keys.
            result = proxySettings.equals(proxySettingsClass.getField("STATIC").get(proxySettingsClass));
        } catch (NoSuchFieldException e) {
            BackupLog.warn(TAG, "isStaticProxySettings Exception");
        } catch (NoSuchMethodException e) {
            BackupLog.warn(TAG, "isStaticProxySettings Exception");
        } catch (IllegalAccessException e) {
            BackupLog.warn(TAG, "isStaticProxySettings Exception");
        } catch (InvocationTargetException e) {
            BackupLog.warn(TAG, "isStaticProxySettings Exception");
        } catch (ClassNotFoundException e) {
            BackupLog.warn(TAG, "writeLVersionStaticIpConfigToContentValues Exception");
        }

        return result;
    }

    private String removeIPHostName(String value) {
        int index = value.lastIndexOf("/");
        return value.substring(index + 1);
    }

    /**
     * Linear scan in which the first matching row wins. If two configured networks match the same
     * row, that row is enriched twice and the second write of each key replaces the first.
     */
    private int getContextValuesIndex(ContentValues[] contextValues, String wifiSSID) {
        int length = contextValues.length;
        for (int i = 0; i < length; i++) {
            String ssid = contextValues[i].getAsString("ssid");
            // Plain ssids are compared as-is with the network's SSID string, with no quote
            // handling.
            if (!ssid.startsWith("ENCODED_")) {
                if (wifiSSID.equals(ssid)) {
                    return i;
                }
            } else {
                // For an "ENCODED_" row, the rest of the ssid is compared with the hex encoding of
                // the network's SSID in each charset from SsidEncodings. On a match, the row's
                // ssid is overwritten with the network's SSID, which makes the row legal for
                // writeValues.
                String encodedSsid = ssid.substring("ENCODED_".length());
                String[] charsets = SsidEncodings.getCharsets();
                for (String charset : charsets) {
                    String testValue = encodeStringToUnicode(wifiSSID, charset);
                    if (testValue != null && testValue.equals(encodedSsid)) {
                        contextValues[i].put("ssid", wifiSSID);
                        return i;
                    }
                }

                BackupLog.warn(TAG, "unmatched encoded ssid : " + encodedSsid);
            }
        }

        BackupLog.warn(TAG, "unmatched wifi SSID : " + wifiSSID);
        return -1;
    }

    private String encodeStringToUnicode(String value, String encode) {
        String result = null;
        try {
            // Drops the first and last characters, the quotes around a WifiConfiguration SSID,
            // before encoding.
            String noQuoteValue = value.substring(1, value.length() - 1);
            byte[] bytes = noQuoteValue.getBytes(encode);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Each byte becomes lowercase hex; a non-negative byte keeps toHexString's output
                // as is. Example: "Hi" in UTF-8 gives bytes 0x48 and 0x69, producing "4869". An
                // unsupported charset returns null, and the caller skips it.
                if (bytes[i] >= 0) {
                    sb.append(Integer.toHexString(bytes[i]));
                } else {
                    sb.append(Integer.toHexString(bytes[i]).substring(SSID_SPLIT_LENGTH));
                }
            }

            result = sb.toString();
        } catch (UnsupportedEncodingException e) {
            BackupLog.warn(TAG, "UnsupportedEncodingException err");
        }
        return result;
    }

    private int writeValues(BackupDataStore localBackupDataStore, Handler.Callback mCallback, Object object,
        ContentValues[] mContentValues) {
        // Opens the store for the whole loop; it is closed once the loop ends normally.
        localBackupDataStore.open();
        int ret = 2;
        int result = 2;
        for (int i = 0; i < mContentValues.length; i++) {
            // An abort stops the loop but still closes the store and computes the result from what
            // was written so far.
            if (isAbort()) {
                break;
            }

            if (isContentValuesIllegal(mContentValues[i])) {
                continue;
            }
            try {
                result = localBackupDataStore.write("wifiConfig", mContentValues[i]);
                if (result == 1) {
                    // Every legal row advances backupCount and sends one message. An accepted row
                    // reports the mapping of code 0 and counts as a success; any other write
                    // result is mapped and reported as is.
                    sendMsg(storeHandlerMsgToObjectMsg(0), ++backupCount, backupTotal, mCallback, object);
                    backupSucess++;
                } else {
                    sendMsg(storeHandlerMsgToObjectMsg(result), ++backupCount, backupTotal, mCallback, object);
                }
            } catch (RuntimeException e) {
                // Any exception from a write ends the whole backup with 2 at once, without
                // processing the remaining rows.
                BackupLog.warn(TAG, "Backup wifi config failed ");
                // Return immediately for exception.
                return 2;
            } catch (Exception e) {
                BackupLog.warn(TAG, "Backup wifi config failed ");
                return 2;
            }
        }

        localBackupDataStore.close();
        // Returns 1 when backupSucess is above zero. Otherwise it returns the last write result,
        // or 2 if no legal row was written.
        if (backupSucess > 0) {
            ret = 1;
        } else {
            ret = result;
        }
        return ret;
    }

    private HashSet<Integer> getLocalWifiConfigs(Context context, WifiConfigManager wifiConfigManager) {
        // Holds HashUtils.hash of each local SSID followed by ";". A null or empty network list
        // gives an empty set, so no backed-up row counts as already present.
        HashSet<Integer> result = new HashSet<Integer>();

        wifiConfigManager.open();
        List<WifiConfiguration> wifiConfigs = wifiConfigManager.getConfiguredNetworks();
        if (wifiConfigs == null || wifiConfigs.size() <= 0) {
            return result;
        }

        for (WifiConfiguration wifiConfig : wifiConfigs) {
            result.add(HashUtils.hash(wifiConfig.SSID + ";"));
        }

        return result;
    }
}
