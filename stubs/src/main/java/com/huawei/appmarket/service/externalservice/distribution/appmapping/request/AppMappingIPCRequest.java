package com.huawei.appmarket.service.externalservice.distribution.appmapping.request;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app market SDK's app mapping request: Android apps (package and signature)
 * to map to apps of the target system described by the harmony info.
 */
public class AppMappingIPCRequest {
    private List<AndroidApp> apps = new ArrayList<>();
    private TargetHarmonyInfo targetHarmonyInfo;
    private int verify;

    public void setApps(List<AndroidApp> apps) {
        this.apps = apps;
    }

    public void setTargetHarmonyInfo(TargetHarmonyInfo info) {
        this.targetHarmonyInfo = info;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }

    /** One installed Android app. */
    public static class AndroidApp {
        private String pkgName;
        private String sign;

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }

    /** The target system, given as a JSON object. */
    public static class TargetHarmonyInfo {
        private JSONObject info;

        /** True when the text is a JSON object, which then describes the target. */
        public boolean parseHarmonyInfo(String text) {
            try {
                info = new JSONObject(text);
                return true;
            } catch (JSONException | NullPointerException e) {
                return false;
            }
        }
    }
}
