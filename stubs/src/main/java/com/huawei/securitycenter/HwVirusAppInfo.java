package com.huawei.securitycenter;

/**
 * Stand-in for the security center's record of an app found to be a virus.
 */
public class HwVirusAppInfo {
    private final String apkPackageName;

    public HwVirusAppInfo(String apkPackageName) {
        this.apkPackageName = apkPackageName;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }
}
