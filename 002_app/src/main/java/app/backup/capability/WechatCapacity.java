/*
 * Holds four flags about chat-record transfer and PMS file use for the main app and its twin,
 * converting them through CapacityCodec. loadFromBundle ignores the bundle and sets every flag
 * true; toJson writes them and fromJson reads the same four keys back.
 */
package app.backup.capability;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import app.json2.JsonUtils;

/**
 * 端能力：微信、微信分身能力
 *
 */
public class WechatCapacity implements CapacityCodec {
    public boolean supportWechatRecordTrans;

    public boolean wechatUsePmsFile;

    public boolean wechatTwinUsePmsFile;

    /**
     * Has no getter here; callers read the public field.
     */
    public boolean supportWechatRecordNoMediaFile;

    /**
     * All flags start false, so an instance only reports support after loadFromBundle or fromJson.
     */
    public WechatCapacity() {
        supportWechatRecordTrans = false;
        wechatUsePmsFile = false;
        wechatTwinUsePmsFile = false;
        supportWechatRecordNoMediaFile = false;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put("SupportWechatRecordTrans", supportWechatRecordTrans);

        json.put("wechatUsePmsFile", wechatUsePmsFile);
        json.put("wechatTwinUsePmsFile", wechatTwinUsePmsFile);
        json.put("isSupportWechatRecordNoMediaFile", supportWechatRecordNoMediaFile);
    }

    @Override
    public void fromJson(JSONObject json) {
        this.supportWechatRecordTrans = JsonUtils.getBoolean(json,
            "SupportWechatRecordTrans");

        this.wechatUsePmsFile = JsonUtils.getBoolean(json, "wechatUsePmsFile");
        this.wechatTwinUsePmsFile = JsonUtils.getBoolean(json, "wechatTwinUsePmsFile");
        this.supportWechatRecordNoMediaFile = JsonUtils.getBoolean(json,
            "isSupportWechatRecordNoMediaFile");
    }

    @Override
    public void loadFromBundle(Bundle bundle, boolean supportBundleApp) {
        this.supportWechatRecordTrans = true;
        this.wechatUsePmsFile = true;
        this.wechatTwinUsePmsFile = true;
        this.supportWechatRecordNoMediaFile = true;
    }

    public boolean isSupportWechatRecordTrans() {
        return supportWechatRecordTrans;
    }

    public boolean isWechatUsePmsFile() {
        return wechatUsePmsFile;
    }

    public boolean isWechatTwinUsePmsFile() {
        return wechatTwinUsePmsFile;
    }
}
