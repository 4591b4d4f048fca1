/*
 * Builds and parses the comma-separated QR strings used to connect two devices, and holds small
 * helpers for the clone screens: Wi-Fi name building, session-id extraction, duration text,
 * storage roots and app-lock provider queries. Every QR builder writes KEY,"value" pairs joined by
 * commas. parseQrContent turns that back into the map that isCloneQrCode, parseSsidQr,
 * getOobeQrType and applyOobeQr inspect. buildWifiName and parseSessionId share the % separator,
 * so a four-digit session id placed in a network name can be read back out of it. The capability
 * checks read the new phone's CapacityInfo from DataCache.
 */
package app.clone2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.backup2.AppConstants;
import app.backup2.SpaceCache;
import app.belbelor.BelbeLorAdapter;
import app.log.ConfigHelper;
import app.log.ContentUtil;
import app.log.Logger2;
import app.resources.BackupAppManager;
import app.resources.StringIds;
import app.user.UserIdUtils;
import app.util2.ClickUtils;
import app.util3.FileUtils;
import app.util3.NumberParser;
import app.util3.StorageUtils;
import app.util3.VersionUtils;
import device.wifi.ConnectDataCache;
import upper.crypto.UpperEncryptManager;

public class CloneUiUtil {
    private static final String TAG = "CloneUiUtil";

    /**
     * Keys and values must not contain this separator. parseQrContent splits on every comma, so an
     * embedded comma changes the item count and the pairing.
     */
    private static final String QR_CONTENT_SEPARATOR = ",";
    private static final String QR_CONTENT_KEY_SSID = "SSID";
    private static final String QR_CONTENT_KEY_PWD = "PWD";
    private static final String QR_CONTENT_KEY_PIN = "PIN";
    private static final String QR_CONTENT_KEY_CODE_JUMP = "CODE_JUMP";
    private static final String QR_CONTENT_KEY_PRIVACY_SPACE = "PRIVACY_SPACE";
    private static final String QR_CONTENT_VALUE_CODE_JUMP = "PhoneClone";
    private static final String QR_CONTENT_VALUE_PRIVACY_SPACE = "PrivacySpace";
    private static final String QR_CONTENT_KEY_SESSION_ID = "SESSION_ID";
    private static final String QR_CONTENT_KEY_TYPE = "TYPE";
    private static final String QR_CONTENT_VALUE_TYPE = "3";
    private static final String WIFI_NAME_SEPARATOR = "%";

    private static final String DEVICE_MODEL_LON_AL00 = "LON-AL00";
    private static final String DEVICE_MODEL_LON_L29 = "LON-L29";
    private static final String DEVICE_MODEL_LON_AL00_PD = "LON-AL00-PD";
    private static final String DEVICE_MODEL_LON_L29_PD = "LON-L29-PD";

    /**
     * QR content format: "SSID,"ssid1",PWD,"pwd1""
     */
    public static String buildSsidPwdQr(String ssidStr, String pwdStr) {
        // Arguments are appended as they are, with no escaping, so a null argument appears as the
        // text null inside the quotes.
        return new StringBuffer().append(QR_CONTENT_KEY_SSID)
                .append(QR_CONTENT_SEPARATOR).append("\"").append(ssidStr).append("\"").append(QR_CONTENT_SEPARATOR)
                .append(QR_CONTENT_KEY_PWD).append(QR_CONTENT_SEPARATOR).append("\"").append(pwdStr).append("\"")
                .toString();
    }

    /**
     * Same as buildSsidPwdQr plus a third pair, e.g. SSID,"a",PWD,"b",CODE_JUMP,"PhoneClone",
     * which parseQrContent turns into three entries.
     */
    public static String buildSsidPwdCodeQr(String ssidStr, String pwdStr) {
        return new StringBuffer().append(QR_CONTENT_KEY_SSID)
                .append(QR_CONTENT_SEPARATOR).append("\"").append(ssidStr).append("\"").append(QR_CONTENT_SEPARATOR)
                .append(QR_CONTENT_KEY_PWD).append(QR_CONTENT_SEPARATOR).append("\"").append(pwdStr).append("\"")
                .append(QR_CONTENT_SEPARATOR)
                .append(QR_CONTENT_KEY_CODE_JUMP).append(QR_CONTENT_SEPARATOR).append("\"")
                .append(QR_CONTENT_VALUE_CODE_JUMP).append("\"")
                .toString();
    }

    public static String buildSsidPwdPrivacyQr(String ssidStr, String pwdStr) {
        // Same two pairs followed by PRIVACY_SPACE,"PrivacySpace".
        return new StringBuffer().append(QR_CONTENT_KEY_SSID)
                .append(QR_CONTENT_SEPARATOR).append("\"").append(ssidStr).append("\"").append(QR_CONTENT_SEPARATOR)
                .append(QR_CONTENT_KEY_PWD).append(QR_CONTENT_SEPARATOR).append("\"").append(pwdStr).append("\"")
                .append(QR_CONTENT_SEPARATOR)
                .append(QR_CONTENT_KEY_PRIVACY_SPACE).append(QR_CONTENT_SEPARATOR).append("\"")
                .append(QR_CONTENT_VALUE_PRIVACY_SPACE).append("\"")
                .toString();
    }

    public static String buildSsidPwdTypeQr(String ssidStr, String pwdStr) {
        // Same two pairs followed by TYPE,"3".
        return new StringBuffer().append(QR_CONTENT_KEY_SSID)
                .append(QR_CONTENT_SEPARATOR).append("\"").append(ssidStr).append("\"").append(QR_CONTENT_SEPARATOR)
                .append(QR_CONTENT_KEY_PWD).append(QR_CONTENT_SEPARATOR).append("\"").append(pwdStr).append("\"")
                .append(QR_CONTENT_SEPARATOR)
                .append(QR_CONTENT_KEY_TYPE).append(QR_CONTENT_SEPARATOR).append("\"")
                .append(QR_CONTENT_VALUE_TYPE).append("\"")
                .toString();
    }

    /**
     * Needs both the SSID and the PWD keys, or the PIN key of a first-boot code. Extra keys such as
     * CODE_JUMP or TYPE do not affect the result.
     */
    public static boolean isCloneQrCode(String contentStr) {
        // SSID,"n",PWD,"p" passes through the first half of the condition and PIN,"1234" through
        // the second. SSID,"n" alone fails, and so does unreadable content, since it parses to an
        // empty map.
        Map<String, String> parseMap = parseQrContent(contentStr);
        if (parseMap.containsKey(QR_CONTENT_KEY_SSID) && parseMap.containsKey(QR_CONTENT_KEY_PWD)
                || parseMap.containsKey(QR_CONTENT_KEY_PIN)) {
            Logger2.w(TAG, "parseQrContentInfo is clone QrCode");
            return true;
        }
        return false;
    }

    public static Map<String, String> parseSsidQr(String contentStr) {
        // On success this returns the parsed HashMap itself, with SESSION_ID added when the SSID
        // carries a four-digit id, e.g. SSID "M%1234%SubClone" adds SESSION_ID=1234. A missing key
        // returns an immutable empty map, so callers must not put into it.
        Map<String, String> parseMap = parseQrContent(contentStr);
        if (!parseMap.containsKey(QR_CONTENT_KEY_SSID) || !parseMap.containsKey(QR_CONTENT_KEY_PWD)) {
            Logger2.e(TAG, "QR content miss ssid or pwd");
            return Collections.emptyMap();
        } else {
            String sessionId = parseSessionId(parseMap.get(QR_CONTENT_KEY_SSID));
            if (!TextUtils.isEmpty(sessionId)) {
                parseMap.put(QR_CONTENT_KEY_SESSION_ID, sessionId);
            }
            return parseMap;
        }
    }

    public static Map<String, String> parseQrContent(String contentStr) {
        // Items alternate key, value. String.split drops trailing empty strings, so
        // 'SSID,"a",PWD,' splits into three items and is rejected as an odd count. A repeated key
        // keeps its last value, because put overwrites.
        if (TextUtils.isEmpty(contentStr)) {
            Logger2.e(TAG, "QR content is empty");
            return Collections.emptyMap();
        }
        String[] items = contentStr.split(QR_CONTENT_SEPARATOR);
        if (items.length % 2 != 0) {
            Logger2.e(TAG, "QR content format is not right");
            return Collections.emptyMap();
        }
        Map<String, String> parseMap = new HashMap<>();
        // Trace for 'PIN,"1234"': the split gives two items, so there is one loop pass, and the
        // value loses its outer characters, giving PIN=1234.
        for (int i = 0; i < items.length / 2; i++) {
            String key = items[2 * i];
            String value = items[2 * i + 1];
            // Strips the first and last character without checking that they are quotes. A value
            // shorter than two characters yields an empty map.
            if (value.length() < 2) {
                Logger2.e(TAG, "QR content format is not right");
                return Collections.emptyMap();
            }
            parseMap.put(key, value.substring(1, value.length() - 1));
        }
        return parseMap;
    }

    public static String normalizePhoneModel(String modelStr) {

        // The PD models are mapped before the length check, which matters for "LON-L29-PD":
        // truncating it to eight characters would give "LON-L29-". Other names longer than eight
        // characters are cut, e.g. "ABCDEFGHIJ" becomes "ABCDEFGH". Shorter names pass through
        // unchanged.
        if (DEVICE_MODEL_LON_AL00_PD.equals(modelStr)) {
            modelStr = DEVICE_MODEL_LON_AL00;
        } else if (DEVICE_MODEL_LON_L29_PD.equals(modelStr)) {
            modelStr = DEVICE_MODEL_LON_L29;
        } else if (modelStr.length() > 8) {
            modelStr = modelStr.substring(0, 8);
        } else {
            Logger2.d(TAG, "no need process");
        }
        return modelStr;
    }

    public static String buildPinQr(String pin) {
        // Emits only the PIN pair, the key that getOobeQrType and applyOobeQr look for.
        return new StringBuffer().append(QR_CONTENT_KEY_PIN).append(QR_CONTENT_SEPARATOR)
                .append("\"").append(pin).append("\"")
                .toString();
    }

    public static int getOobeQrType(String contentStr) {
        // Any content without a PIN key returns 3, and that includes empty or malformed content,
        // which parses to an empty map.
        Map<String, String> parseMap = parseQrContent(contentStr);
        Logger2.e(TAG, "parseOobeQrContent");
        if (parseMap.containsKey(QR_CONTENT_KEY_PIN)) {
            return 5;
        }
        return 3;
    }

    /**
     * The same pin is set as the BelbeLor pin and the device serial, and seeds the key generation.
     * Content without a PIN changes nothing.
     */
    public static void applyOobeQr(String contentStr) {
        Map<String, String> parseMap = parseQrContent(contentStr);
        Logger2.e(TAG, "parseOobeQrContent");
        if (parseMap.containsKey(QR_CONTENT_KEY_PIN)) {
            // The PIN is used exactly as it appeared between the outer characters, with no format
            // or length check.
            String pin = parseMap.get(QR_CONTENT_KEY_PIN);
            BelbeLorAdapter.getSharedInstance().setPin(pin);
            ConnectDataCache.getInstance().setDeviceSerial(pin);
            UpperEncryptManager.getInstance().generateKeys(pin);
        } else {
            Logger2.e(TAG, "QR content miss PIN");
        }
    }

    public static String buildWifiName(String modelStr, String sessionId) {
        // Produces model%sessionId%spaceType, e.g. "ABCDEFGH%1234%CloudClone". parseSessionId
        // recovers 1234 because it takes the text between the first and last %.
        StringBuilder builder = new StringBuilder(normalizePhoneModel(modelStr));
        builder.append(WIFI_NAME_SEPARATOR).append(sessionId)
                .append(WIFI_NAME_SEPARATOR).append(getCloneSpaceType());
        Logger2.i(TAG, "buildWifiName wifiName ", Logger2.sanitize(builder.toString()));
        return builder.toString();
    }

    public static String getCloneSpaceType() {
        // SpaceClone is checked first, so when both flags are set the result is SpaceClone;
        // CloudClone is the fallback.
        if (ConfigHelper.isSpaceClone()) {
            return "SpaceClone";
        } else if (ConfigHelper.isSubClone()) {
            return "SubClone";
        } else {
            return "CloudClone";
        }
    }

    /**
     * Returns the four-digit session id between the first and last separator of the wifi name,
     * or an empty string.
     */
    public static String parseSessionId(String wifiName) {
        // For "M%1234%SubClone", first is 1, last is 6 and the middle text is "1234", which
        // matches. "M%12345%SubClone" fails the four-digit check, and "M%1234" has a single %
        // (first equals last); both return "". A % inside the model part moves first, so the
        // middle text no longer matches.
        int first = wifiName.indexOf(WIFI_NAME_SEPARATOR);
        int last = wifiName.lastIndexOf(WIFI_NAME_SEPARATOR);
        if (first != -1 && last != -1 && first != last) {
            String sessionId = wifiName.substring(first + 1, last);
            if (sessionId.matches("^\\d{4}$")) {
                return sessionId;
            }
            Logger2.e(TAG, "broadcast session id format is not right");
        }
        return "";
    }

    public static String formatDuration(long durationTime, Context context) {
        // Rounds up to whole minutes first. More than one minute uses the unit_minute plural, e.g.
        // 61000 ms becomes 2. Anything up to 60000 ms, including zero, shows clone_trans_time with
        // quantity 1.
        int minutes = toMinutes(durationTime);
        if (minutes > 1) {
            return BackupAppManager.getInstance().getApplication().getResources()
                    .getQuantityString(StringIds.unit_minute, minutes, minutes);
        } else {
            return BackupAppManager.getInstance().getApplication().getResources()
                    .getQuantityString(StringIds.clone_trans_time, 1, 1);
        }
    }

    public static int toMinutes(long millis) {
        // Ceiling division: 0 gives 0, 1 gives 1, 60000 gives 1 and 60001 gives 2. A result beyond
        // int range is clamped to Integer.MAX_VALUE by the narrowing cast.
        return (int) Math.ceil(millis * 1.0 / 60000.0);
    }

    public static String getApkPath(String apkName) {
        // Example: apkName "foo" gives the external path followed by /foo.apk.
        String path = FtpServerUtil.getInstance().getExternalPath(true) + File.separator + apkName + ".apk";
        return path;
    }

    public static void copyIosHotAppXml() {
        FtpServerUtil serverUtil = FtpServerUtil.getInstance();
        String path = serverUtil.getExternalPath(true);
        File temp = new File(path + File.separator + "HotApp.xml");
        // Does nothing when HotApp.xml is absent. Otherwise the copy result, true or false, is
        // stored through SpaceCache.setHidden.
        if (!temp.exists()) {
            Logger2.w(TAG, "iOS app xml is not exist.");
            return;
        }
        boolean ret = FileUtils.copyFile(temp, new File(AppConstants.hotAppConfigPath));
        SpaceCache.getInstance().setHidden(ret);
        Logger2.i(TAG, " ios hot file copy result: ", ret);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static boolean isIntentResolvable(Context context, String intentName) {
        // A null context gives false. Only activities that match MATCH_DEFAULT_ONLY count.
        if (context == null) {
            return false;
        }
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(new Intent(intentName),
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static String[] getStorageRoots(Context context) {
        // Slots in the returned array are 0 for internal storage, 1 for a removable non-USB volume
        // and 2 for the current user id. A missing context, service or volume list gives a
        // length-zero array, because internalStorage is 0. Otherwise the array has length 3, with
        // null in any slot that nothing filled.
        int tfCard = 1;
        int internalStorage = 0;
        int currentUserId = 2;
        int listSize = 3;
        if (context == null) {
            return new String[internalStorage];
        }
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            return new String[internalStorage];
        }
        String[] paths = new String[listSize];
        // The SDK level is read from the system property. Below ICE_CREAM_SANDWICH, only slot 0 is
        // filled.
        int ver = NumberParser.parseInt(SystemProperties.get("ro.build.version.sdk"));
        if (ver >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            StorageVolume[] storageVolumes = storageManager.getVolumeList();
            if (storageVolumes == null) {
                return new String[internalStorage];
            }
            for (StorageVolume volume : storageVolumes) {
                if (volume != null) {
                    String state = storageManager.getVolumeState(volume.getPath());
                    // Unmounted volumes are skipped, and removable paths containing "usb" are left
                    // out. When several volumes qualify for one slot, the last one seen wins.
                    if (!"mounted".equals(state)) {
                        continue;
                    }
                    if (volume.isRemovable()) { // TF-card
                        if (!volume.getPath().contains("usb")) {
                            paths[tfCard] = volume.getPath();
                        }
                    } else { // internal storage
                        paths[internalStorage] = volume.getPath();
                    }
                }
            }
            paths[currentUserId] = UserIdUtils.getCurrentUserId(context);
        } else {
            paths[internalStorage] = StorageUtils.getInternalStoragePath();
        }
        return paths;
    }

    public static boolean isSingleModuleSupported() {
        boolean isSingleModule = false;
        // False when no capacity is cached.
        CapacityInfo info = DataCache.getInstance().getNewPhoneCapacity();
        if (info != null) {
            isSingleModule = (info.getAppDataFlag() == 1);
        }
        return isSingleModule;
    }

    public static boolean isSpaceCloneSupported() {
        boolean isSpaceClone = false;
        CapacityInfo info = DataCache.getInstance().getNewPhoneCapacity();
        if (info != null) {
            // Needs both the app risk flag equal to 1 and the DataCache feature flag.
            isSpaceClone = (info.getAppRiskFlag() == 1)
                    && DataCache.getInstance().isNewPhoneFeatureEnabled();
        }
        return isSpaceClone;
    }

    public static List<String> getLockedAppList(Context context) {
        List<String> appList = null;
        // Returns null below API P or when the provider returns no bundle. Otherwise returns the
        // bundle's locked_list entry, which may itself be null.
        if (!VersionUtils.isApiPOrAbove()) {
            return appList;
        }
        Uri uri = Uri.parse("content://com.huawei.systemmanager.applockprovider");
        Bundle bundle = ContentUtil
                .callProvider(context, uri, "get_lockedapp_list", String.valueOf(0), null);
        Logger2.i(TAG, "getLockAppList bundle:", bundle);
        if (null != bundle) {
            appList = bundle.getStringArrayList("locked_list");
        }
        return appList;
    }

    public static int getAppLockPasswordType(Context context) {
        // -1 is returned below API P, when there is no cursor, or when the cursor is empty.
        // Otherwise the value comes from the first row's passwordType column, and the cursor is
        // closed after reading.
        int passwordType = -1;
        if (!VersionUtils.isApiPOrAbove()) {
            return passwordType;
        }
        Uri uri = Uri.parse("content://com.huawei.systemmanager.applockprovider/passwordtype");
        Cursor cursor = ConfigHelper.query(context, uri, null, null,
                null, null);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToNext();
            int i = cursor.getColumnIndex("passwordType");
            passwordType = cursor.getInt(i);
            Logger2.i(TAG, "getAppLockPasswordType=", passwordType);
        }
        if (null != cursor) {
            cursor.close();
        }
        return passwordType;
    }

    /**
     * Whether the app lock provider supports clone verification.
     *
     * @param context context used to call the provider
     * @return boolean
     */
    public static boolean isCloneVerifySupported(Context context) {
        boolean isSupportCloneVerify = false;
        // ClickUtils.isClickValid() is also required, so a call that check rejects returns false
        // without querying the provider. A bundle without isSupport also gives false.
        if (VersionUtils.isApiPOrAbove() && ClickUtils.isClickValid()) {
            Bundle bundle = ContentUtil.callProvider(context,
                    Uri.parse("content://com.huawei.systemmanager.applockprovider"),
                    "support_clone_verify", null, null);
            if (null != bundle) {
                isSupportCloneVerify = bundle.getBoolean("isSupport", false);
                Logger2.i(TAG, "isSupport:", isSupportCloneVerify);
            }
        }
        return isSupportCloneVerify;
    }

    /** The QR code of a Wi-Fi P2P group: this device's network name and the group's passphrase. */
    public static String buildP2pQrContent(String passphrase) {
        // The SSID is FtpServerUtil's device name.
        return buildSsidPwdQr(FtpServerUtil.getInstance().getDeviceName(), passphrase);
    }

    /** 5 for a first-boot PIN code, 3 for a network code. */
    public static int getQrCodeModel(String contentStr) {
        return getOobeQrType(contentStr);
    }

    /** The network of a scanned code; empty when the code is unreadable. */
    public static Map<String, String> parseQrCodeParams(String contentStr) {
        return parseSsidQr(contentStr);
    }

    public static void saveQrContent(String contentStr) {
        applyOobeQr(contentStr);
    }
}
