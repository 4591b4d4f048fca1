/*
 * Collects named parameters in one JSON object and serializes it to a string; addParams and
 * parseParam log JSON errors and report failure as false or null instead of throwing.
 */
package com.huawei.appmarket.service.externalservice.distribution.common.request;

import org.json.JSONException;
import org.json.JSONObject;

import logging.AppLog;

public class CommonParams {
    private JSONObject jsonParams = new JSONObject();

    /**
     * Putting an existing key replaces its earlier value.
     */
    public boolean addParams(String str, Object obj) {
        try {
            this.jsonParams.put(str, obj);
            return true;
        } catch (JSONException e) {
            AppLog.LOG.error("CommonParams", "add params fail! " + e.getMessage());
            return false;
        }
    }

    /**
     * JSONObject.get throws when the key is absent, so a missing parameter logs an error and
     * yields null.
     */
    public Object parseParam(String str) {
        try {
            return this.jsonParams.get(str);
        } catch (JSONException e) {
            AppLog.LOG.error("CommonParams", "get params fail! " + e.getMessage());
            return null;
        }
    }

    public String toJson() {
        return this.jsonParams.toString();
    }
}
