package app.download2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * app information class
 */
public class AppDetails {

    /**
     * app name
     */
    public String appName;

    /**
     * app package name
     */
    public String pkgName;

    /**
     * app icon path
     */
    public String logoPath;

    /**
     * app APK url
     */
    public String apkDownloadUrl;

    /**
     * app APK Path
     */
    public String apkPath;

    /**
     * APK SHA256
     */
    public String sha256;

    /**
     * APK size
     */
    public long apkSize;

    /**
     * Identify whether the item is a paid-for item
     */
    public int isPay;

    /**
     * app label
     */
    public HashMap<String, ArrayList<String>> tagsByType;

    /**
     * 用于记录应用的失败原因
     */
    public int appFailReason = 0;

    /**
     * app type
     */
    public int appType;

    /**
     * Download Parameters
     */
    public String downloadParam;

    /**
     * Identifies whether the app is greyed out
     */
    public int greyDisplayType;

    /**
     * Version code
     */
    public String versionCode;

    /**
     * Version number
     */
    public String versionName;

    /**
     * Display sequence number
     */
    public int displayIndex;

    /**
     * get App sie
     * @return
     */
    public long getApkSize() {
        return apkSize;
    }

    /**
     * get app name
     * @return
     */
    public String getAppName() {
        return appName;
    }

    /**
     * get app packagename
     * @return
     */
    public String getPkgName() {
        return pkgName;
    }

    /**
     * Get app tag-related information
     * @return
     */
    public HashMap<String, ArrayList<String>> getTagsByType() {
        // Returns the map itself rather than a copy, so changes made by the caller show up in this
        // object. It is null until something assigns it.
        return tagsByType;
    }

    /**
     * get app download parameter
     * @return
     */
    public String getDownloadParam() {
        return downloadParam;
    }

    /**
     * get app grey display type
     *
     * @return
     */
    public int getGreyDisplayType() {
        return greyDisplayType;
    }

    /**
     * get app logopath
     * @return
     */
    public String getLogoPath() {
        return logoPath;
    }

    /**
     * set ApK size
     * @param apkSize
     */
    public void setApkSize(long apkSize) {
        // No range check is made. AppInfoRequestTask stores whatever NumberParser returns for the
        // queried size.
        this.apkSize = apkSize;
    }

    /**
     * set APP failure reason
     *
     */
    public void setAppFailReason(int appFailReason) {
        // The field starts at 0, so an app whose reason was never set reads 0.
        this.appFailReason = appFailReason;
    }

    /**
     * set app name
     * @param appName
     */
    public void setAppName(String appName) {
        // AppAddToWishTask passes this name, not the package name, to addWish.
        this.appName = appName;
    }

    /**
     * set app package name
     * @param pkgName
     */
    public void setPkgName(String pkgName) {
        // The package name is the key in the query result map and the wish status map. Set it
        // before the object is stored, or the entry lands under null.
        this.pkgName = pkgName;
    }

    /**
     * set APP type
     *
     */
    public void setAppType(int appType) {
        this.appType = appType;
    }

    /**
     * set app download parameter
     * @param downloadParam
     */
    public void setDownloadParam(String downloadParam) {
        // AppInfoRequestTask copies this unchanged from the queried AppInfo.
        this.downloadParam = downloadParam;
    }

    /**
     * Set app grey display type
     *
     * @param greyDisplayType
     */
    public void setGreyDisplayType(int greyDisplayType) {
        this.greyDisplayType = greyDisplayType;
    }

    /**
     * set logo path
     * @param logopath
     */
    public void setLogoPath(String logopath){logoPath= logopath;};

    /**
     * Set the display sequence number
     * @param displayIndex
     */
    public void setDisplayIndex(int displayIndex) {
        this.displayIndex = displayIndex;
    }

    /**
     * print out the app details
     * @return
     */
    @Override
    public String toString() {
        // tagsByType, downloadParam and displayIndex are left out. Unset string fields print as
        // "null".
        return "appName: " + appName
                + ", appPackageName: " + pkgName
                + ", logoPath: " + logoPath
                + ", apkDownloadUrl: " + apkDownloadUrl
                + ", apkPath: " + apkPath
                + ", sha256: " + sha256
                + ", apkSize: " + apkSize
                + ", isPay: " + isPay
                + ", appType: " + appType
                + ", appFailReason: " + appFailReason
                + ", greyDisplayType: " + greyDisplayType
                + ", versionCode: " + versionCode
                + ", versionName: " + versionName;
    }
}
