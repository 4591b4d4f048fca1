package com.huawei.appgallery.agd.api;

/**
 * Stand-in for the app market SDK's status code names.
 */
public class ApiStatusCodes {
    public static String getStatusCodeString(int code) {
        switch (code) {
            case 0:
                return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING:
                return "SERVICE_MISSING";
            default:
                return "UNKNOWN_STATUS_CODE(" + code + ")";
        }
    }
}
