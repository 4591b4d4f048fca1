/*
 * Backs up saved Wi-Fi networks: records from WifiConfigReader are matched by SSID against the
 * networks WifiConfigManager lists, enriched with static IP, static proxy and hidden-SSID values,
 * then written one by one as "wifiConfig" entries. onBackup drives the flow: read the records,
 * enrich them in place through getWifiConfigDetails, write them through writeValues, then either
 * set the record total or discard the output. Framework-internal fields and methods are reached by
 * reflection, with one path below API level 21 and another from 21 on. The three counters are
 * shared between onBackup and writeValues for progress reporting. Restore returns a fixed code
 * without restoring anything.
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

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.base.common.backup.BackupExecutor;
import com.huawei.b.a.c.Logger;
import com.huawei.b.a.d.WifiConfigReader;
import com.huawei.b.a.d.WifiConfigManager;
import com.huawei.b.a.d.CharsetNames;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class BackupWifiConfigImp extends BackupObject {
    private static final int ANDROID_LOLLIPOP = 21;

    private static final String TAG = "BackupWifiConfigImp";
    /**
     * Number of records read, used as the denominator in every progress message; it includes
     * records later skipped as illegal.
     */
    private int backupTotal = 0;
    /**
     * Records actually handed to the writer, successful or not; illegal records are not counted,
     * so this can end below backupTotal.
     */
    private int backupCount = 0;
    /**
     * Records the writer accepted with result 1; decides both the module's record total and
     * whether the output is discarded.
     */
    private int backupSucess = 0;

    @Override
    protected int onBackup(Context context, BackupExecutor backupWriter, Handler.Callback callback, Object object) {
        // Stays 2 when the reader returns null, the writer is null or there are no records, so
        // those cases return 2 without writing anything.
        int storeHandlerMsgToObjectMsg = 2;
        ContentValues[] wifiConfigs = new WifiConfigReader().readWifiConfigs();
        if (wifiConfigs == null || backupWriter == null) {
            Logger.d(TAG, "getWiFiPasswords fail!");
        } else {
            // Must run before writing: it replaces matched ENCODED_ SSIDs and adds hiddenSSID,
            // which isContentValuesIllegal checks.
            getWifiConfigDetails(context, wifiConfigs);
            if (wifiConfigs.length != 0) {
                this.backupTotal = wifiConfigs.length;
                int writeValues = writeValues(backupWriter, callback, object, wifiConfigs);
                if (this.backupSucess > 0) {
                    // With zero successes the written output is discarded instead, so an
                    // all-failed backup leaves no partial entry behind.
                    this.backupFileModuleInfo.setRecordTotal(this.backupSucess);
                } else {
                    backupWriter.discard();
                }
                storeHandlerMsgToObjectMsg = storeHandlerMsgToObjectMsg(writeValues);
            }
        }
        return storeHandlerMsgToObjectMsg;
    }

    @Override
    protected int onRestore(Context context, BackupExecutor backupWriter, Handler.Callback callback, Object object) {
        // Restore is not performed here; the fixed result 5 is returned for every input.
        return 5;
    }

    /**
     * A record is skipped when its ssid is missing, still carries the ENCODED_ prefix (no live
     * network matched it), or has a hiddenSSID key whose value is null.
     */
    private boolean isContentValuesIllegal(ContentValues contentValues) {
        boolean illegal;
        String asString = contentValues.getAsString("ssid");
        if (asString == null || asString.startsWith("ENCODED_")) {
            illegal = true;
        } else if (contentValues.containsKey("hiddenSSID") && contentValues.getAsString("hiddenSSID") == null) {
            illegal = true;
        } else {
            illegal = false;
        }
        return illegal;
    }

    /**
     * Records with no matching configured network receive no hiddenSSID, IP or proxy keys; the
     * manager is opened before the lookup and closed afterwards.
     */
    private void getWifiConfigDetails(Context context, ContentValues[] value) {
        WifiConfigManager mWifiManager = new WifiConfigManager(context);
        mWifiManager.open();
        List<WifiConfiguration> configurations = mWifiManager.getConfiguredNetworks();
        if (configurations != null) {
            for (int i = 0; i < configurations.size(); i++) {
                String wifiSSID = configurations.get(i).SSID;
                // The lookup may also rewrite the record's ssid to this live SSID when the record
                // held an ENCODED_ form.
                int mContextValuesIndex = getContextValuesIndex(value, wifiSSID);
                if (mContextValuesIndex < 0) {
                    Logger.d(TAG, "mWifiConfigs doesn't contain wifiSSID = " + wifiSSID);
                } else {
                    getStaticIPInfo(configurations.get(i), value[mContextValuesIndex]);
                    getStaticProxySettings(configurations.get(i), value[mContextValuesIndex]);
                    getHiddenSSID(configurations.get(i), value[mContextValuesIndex]);
                }
            }
        }
        mWifiManager.close();
    }

    private void getHiddenSSID(WifiConfiguration wificonfig, ContentValues contentValues) {
        // Stores "true" or "false" as text, so a key set here is never null.
        contentValues.put("hiddenSSID", String.valueOf(wificonfig.hiddenSSID));
    }

    private void getStaticProxySettings(WifiConfiguration wifiConfiguration, ContentValues contentValues) {
        // Pre-filling null guarantees all three keys exist even when the proxy is not static or
        // the reflection below fails.
        contentValues.putNull("Host");
        contentValues.putNull("Port");
        contentValues.putNull("ExclusionList");
        if (isStaticProxySettings(wifiConfiguration)) {
            try {
                Object proxyInfo;
                String exclusionList;
                // Below API 21 the proxy hangs off the public linkProperties field and exposes
                // getExclusionList; from 21 on, WifiConfiguration.getHttpProxy returns it and the
                // list comes from getExclusionListAsString.
                if (Build.VERSION.SDK_INT < 21) {
                    Object linkProperties = wifiConfiguration.getClass().getField("linkProperties").get(wifiConfiguration);
                    proxyInfo = linkProperties.getClass().getDeclaredMethod("getHttpProxy", new Class[0]).invoke(linkProperties, new Object[0]);
                    exclusionList = (String) proxyInfo.getClass().getDeclaredMethod("getExclusionList", new Class[0]).invoke(proxyInfo, new Object[0]);
                } else {
                    proxyInfo = WifiConfiguration.class.getDeclaredMethod("getHttpProxy", new Class[0]).invoke(wifiConfiguration, new Object[0]);
                    exclusionList = (String) proxyInfo.getClass().getDeclaredMethod("getExclusionListAsString", new Class[0]).invoke(proxyInfo, new Object[0]);
                }
                String host = (String) proxyInfo.getClass().getDeclaredMethod("getHost", new Class[0]).invoke(proxyInfo, new Object[0]);
                String valueOf = String.valueOf((Integer) proxyInfo.getClass().getDeclaredMethod("getPort", new Class[0]).invoke(proxyInfo, new Object[0]));
                // All three puts come after every reflective read, so a failure part-way leaves
                // the keys at their pre-filled nulls rather than half set.
                contentValues.put("Host", host);
                contentValues.put("Port", valueOf);
                contentValues.put("ExclusionList", exclusionList);
            } catch (Exception e) {
                Logger.e(TAG, "getStaticProxySettings Exception", e);
            }
        }
    }

    private void getStaticIPInfo(WifiConfiguration wificonfig, ContentValues contentValues) {
        if (isStaticIpConfig(wificonfig)) {
            if (Build.VERSION.SDK_INT < 21) {
                writeStaticIpConfigToContentValues(wificonfig, contentValues);
            } else {
                writeLVersionStaticIpConfigToContentValues(wificonfig, contentValues);
            }
        } else {
            // Non-static networks, including those whose check failed by reflection, get explicit
            // nulls for all five IP keys.
            contentValues.putNull("DNS1");
            contentValues.putNull("DNS2");
            contentValues.putNull("GateWay");
            contentValues.putNull("NetworkPrefixLength");
            contentValues.putNull("IPAddress");
        }
    }

    /**
     * Reads the private ipAddress, gateway and dnsServers fields of the StaticIpConfiguration;
     * every put follows all reads, so any exception, such as an empty DNS list at get(0), writes
     * none of the five keys.
     */
    private void writeLVersionStaticIpConfigToContentValues(WifiConfiguration wificonfig, ContentValues contentValues) {
        try {
            Method getStaticIpConfigMethod = WifiConfiguration.class.getDeclaredMethod("getStaticIpConfiguration", new Class[0]);
            Class.forName("android.net.StaticIpConfiguration");
            Object staticIpConfiguration = getStaticIpConfigMethod.invoke(wificonfig, new Object[0]);
            Field mField = staticIpConfiguration.getClass().getDeclaredField("ipAddress");
            mField.setAccessible(true);
            LinkAddress linkAddress = (LinkAddress) mField.get(staticIpConfiguration);
            mField.setAccessible(false);
            String IpAddr = linkAddress.getAddress().toString();
            IpAddr = removeIPHostName(IpAddr);
            String prefixLengthStr = String.valueOf(linkAddress.getNetworkPrefixLength());
            Field mGatewayField = staticIpConfiguration.getClass().getDeclaredField("gateway");
            mGatewayField.setAccessible(true);
            String mGateWay = ((InetAddress) mGatewayField.get(staticIpConfiguration)).getHostAddress();
            mGatewayField.setAccessible(false);
            Field dnsField = staticIpConfiguration.getClass().getDeclaredField("dnsServers");
            dnsField.setAccessible(true);
            ArrayList<InetAddress> mDnses = (ArrayList) dnsField.get(staticIpConfiguration);
            String mDns1 = ((InetAddress) mDnses.get(0)).getHostAddress();
            String mDns2 = null;
            // Only the first two DNS servers are kept; DNS2 is stored as null when there is just
            // one.
            if (mDnses.size() > 1) {
                mDns2 = ((InetAddress) mDnses.get(1)).getHostAddress();
            }
            contentValues.put("GateWay", mGateWay);
            contentValues.put("NetworkPrefixLength", prefixLengthStr);
            contentValues.put("IPAddress", IpAddr);
            contentValues.put("DNS1", mDns1);
            contentValues.put("DNS2", mDns2);
        } catch (Exception e) {
            Logger.d(TAG, "writeLVersionStaticIpConfigToContentValues Exception");
        }
    }

    /**
     * Pre-API-21 path: takes the first link address, the gateway of the first route and up to two
     * DNS servers from the public linkProperties field. DNS1 is written before the other keys.
     */
    private void writeStaticIpConfigToContentValues(WifiConfiguration wificonfig, ContentValues contentValues) {
        try {
            Object linkProperties = wificonfig.getClass().getField("linkProperties").get(wificonfig);
            Collection<InetAddress> dnses = (Collection) linkProperties.getClass().getDeclaredMethod("getDnses", new Class[0]).invoke(linkProperties, new Object[0]);
            Collection<RouteInfo> routes = (Collection) linkProperties.getClass().getDeclaredMethod("getRoutes", new Class[0]).invoke(linkProperties, new Object[0]);
            LinkAddress linkAddress = (LinkAddress) ((Collection) linkProperties.getClass().getDeclaredMethod("getLinkAddresses", new Class[0]).invoke(linkProperties, new Object[0])).iterator().next();
            String str = ((RouteInfo) routes.iterator().next()).getGateway().getHostAddress();
            String prefixLengthStr = String.valueOf(linkAddress.getNetworkPrefixLength());
            String IpAddr = linkAddress.getAddress().toString();
            IpAddr = removeIPHostName(IpAddr);
            Iterator iterator = dnses.iterator();
            contentValues.put("DNS1", removeIPHostName(((InetAddress) iterator.next()).toString()));
            // DNS2 is filled only when the collection holds exactly two entries; one entry, or
            // three or more, leave it null.
            if (2 == dnses.size()) {
                contentValues.put("DNS2", removeIPHostName(((InetAddress) iterator.next()).toString()));
            } else {
                contentValues.putNull("DNS2");
            }
            contentValues.put("GateWay", str);
            contentValues.put("NetworkPrefixLength", prefixLengthStr);
            contentValues.put("IPAddress", IpAddr);
        } catch (Exception e) {
            Logger.e(TAG, "writeStaticIpConfigToContentValues err : ", e);
        }
    }

    /**
     * Compares the assignment enum with that enum's STATIC constant; the class differs by API
     * level. Any reflection failure yields false, so the network is then treated as non-static.
     */
    private boolean isStaticIpConfig(WifiConfiguration wifiConfiguration) {
        boolean isStatic = false;
        try {
            Object ipAssignment;
            Class assignmentClass;
            if (Build.VERSION.SDK_INT < 21) {
                ipAssignment = wifiConfiguration.getClass().getField("ipAssignment").get(wifiConfiguration);
                assignmentClass = Class.forName("android.net.wifi.WifiConfiguration$IpAssignment");
            } else {
                ipAssignment = WifiConfiguration.class.getDeclaredMethod("getIpAssignment", new Class[0]).invoke(wifiConfiguration, new Object[0]);
                assignmentClass = Class.forName("android.net.IpConfiguration$IpAssignment");
            }
            // STATIC is a static field, so the argument passed to get is not used for the lookup.
            isStatic = ipAssignment.equals(assignmentClass.getField("STATIC").get(assignmentClass));
        } catch (Exception e) {
            Logger.e(TAG, "isStaticIpConfig Exception", e);
        }
        return isStatic;
    }

    /**
     * Same pattern as isStaticIpConfig for the proxy settings enum; failure also yields false,
     * leaving the proxy keys null.
     */
    private boolean isStaticProxySettings(WifiConfiguration wifiConfiguration) {
        boolean isStatic = false;
        try {
            Object proxySettings;
            Class settingsClass;
            if (Build.VERSION.SDK_INT < 21) {
                proxySettings = wifiConfiguration.getClass().getField("proxySettings").get(wifiConfiguration);
                settingsClass = Class.forName("android.net.wifi.WifiConfiguration$ProxySettings");
            } else {
                proxySettings = WifiConfiguration.class.getDeclaredMethod("getProxySettings", new Class[0]).invoke(wifiConfiguration, new Object[0]);
                settingsClass = Class.forName("android.net.IpConfiguration$ProxySettings");
            }
            isStatic = proxySettings.equals(settingsClass.getField("STATIC").get(settingsClass));
        } catch (Exception e) {
            Logger.d(TAG, "isStaticProxySettings Exception");
        }
        return isStatic;
    }

    private String removeIPHostName(String IP) {
        int index = IP.lastIndexOf("/");
        return IP.substring(index + 1);
    }

    /**
     * Returns the index of the first record matching the live SSID, or -1. Plain records must
     * equal it exactly; ENCODED_ records are compared as hex in each charset from
     * CharsetNames.all() until one matches.
     */
    private int getContextValuesIndex(ContentValues[] value, String mWifiSSID) {
        int length = value.length;
        for (int i = 0; i < length; i++) {
            String ssid = value[i].getAsString("ssid");
            if (ssid.startsWith("ENCODED_")) {
                String encodeStr = ssid.substring("ENCODED_".length());
                for (String charsetName : CharsetNames.all()) {
                    String encodedStr = encodeStringToUnicode(mWifiSSID, charsetName);
                    if (encodedStr != null && encodedStr.equals(encodeStr)) {
                        // Replacing the encoded ssid with the live SSID is what lets
                        // isContentValuesIllegal accept this record later.
                        value[i].put("ssid", mWifiSSID);
                        return i;
                    }
                }
                Logger.d(TAG, "unmatched encoded ssid : " + encodeStr);
            } else if (mWifiSSID.equals(ssid)) {
                return i;
            }
        }
        Logger.d(TAG, "unmatched wifi SSID : " + mWifiSSID);
        return -1;
    }

    // Strips the surrounding quotes and returns the bytes in the given charset as hex.
    private String encodeStringToUnicode(String inputSSID, String encode) {
        String encodeResult = null;
        try {
            // Only UnsupportedEncodingException is caught; any other failure here propagates to
            // the caller.
            byte[] myByte = inputSSID.substring(1, inputSSID.length() - 1).getBytes(encode);
            StringBuilder myStringBuilder = new StringBuilder();
            for (int i = 0; i < myByte.length; i++) {
                // Integer.toHexString sign-extends negative bytes, e.g. 0xE4 becomes "ffffffe4",
                // so substring(6) keeps "e4". Non-negative bytes print without padding, so 0x0A
                // gives "a" and 0x41 gives "41".
                if (myByte[i] >= (byte) 0) {
                    myStringBuilder.append(Integer.toHexString(myByte[i]));
                } else {
                    myStringBuilder.append(Integer.toHexString(myByte[i]).substring(6));
                }
            }
            encodeResult = myStringBuilder.toString();
        } catch (UnsupportedEncodingException e) {
            Logger.d(TAG, "UnsupportedEncodingException err");
        }
        return encodeResult;
    }

    /**
     * Result is 1 if any write succeeded, otherwise the last writer result, or 2 if nothing was
     * written. Example: three records, first illegal, second writes 1, third writes 3, giving
     * backupSucess 1 and backupCount 2, so 1 is returned.
     */
    private int writeValues(BackupExecutor backupWriter, Handler.Callback callback, Object object, ContentValues[] value) {
        int storeHandlerMsgToObjectMsg = 2;
        int ret = 2;
        backupWriter.open();
        // isAbort is checked before each record, so an abort stops the loop and goes on to close
        // the writer with what was written so far.
        for (int i = 0; i < value.length && !isAbort(); i++) {
            if (!isContentValuesIllegal(value[i])) {
                try {
                    ret = backupWriter.write("wifiConfig", value[i]);
                    if (ret == 1) {
                        // The counter reported is backupCount + 1, the position of this record
                        // among those handed to the writer; illegal records send no message.
                        sendMsg(storeHandlerMsgToObjectMsg(0), this.backupCount + 1, this.backupTotal, callback, object);
                        this.backupCount++;
                        this.backupSucess++;
                    } else {
                        sendMsg(storeHandlerMsgToObjectMsg(ret), this.backupCount + 1, this.backupTotal, callback, object);
                        this.backupCount++;
                    }
                } catch (Exception e) {
                    Logger.d(TAG, "Backup wifi config failed ");
                    // An exception from the writer or progress callback returns 2 at once, leaving
                    // any later records unwritten.
                    return storeHandlerMsgToObjectMsg;
                }
            }
        }
        backupWriter.close();
        if (this.backupSucess > 0) {
            storeHandlerMsgToObjectMsg = 1;
        } else {
            storeHandlerMsgToObjectMsg = ret;
        }
        return storeHandlerMsgToObjectMsg;
    }

    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, long dataSize) {
        int result = getBackupItemCount(context);
        // A negative count from the reader means no bundle at all, so callers get null instead of
        // a zero-count bundle.
        if (result < 0) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("ModuleCount", result);
        bundle.putLong("ModuleSize", dataSize);
        return bundle;
    }

    private int getBackupItemCount(Context context) {
        return new WifiConfigReader().getCount();
    }
}
