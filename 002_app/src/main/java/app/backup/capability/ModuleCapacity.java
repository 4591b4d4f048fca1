/*
 * Carries per-module backup feature flags and a calendar ability version, converting them through
 * CapacityCodec. loadFromBundle sets the local values: several are fixed true, and the rest come
 * from bundle keys, the tablet flag and CalendarUtils. toJson writes every field under a fixed key
 * and fromJson reads each of those keys back into the same field, so the two JSON directions match
 * here.
 */
package app.backup.capability;

import android.os.Bundle;

import com.huawei.android.backup.service.logic.calendar.CalendarUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.json2.BundleUtils;
import app.json2.JsonUtils;
import app.util2.TabletResolver;

/**
 * 端能力：模块能力
 *
 */
public class ModuleCapacity implements CapacityCodec {
    public boolean supportContactMeTrans;

    public boolean supportShowNum;

    public boolean supportSmsChat;

    public boolean pmsSupportShortcut;

    public boolean pmsSupportSplitcomb;

    public boolean supportPduFileOptimization;

    public boolean supportShowCrNum;

    public boolean supportTarRecorder;

    public boolean supportMemoNewBackupMethod;

    public boolean supportDataDataTar;

    public boolean supportSms;

    public boolean supportCall;

    public boolean supportGalleryClone;

    public boolean supportCopyFilePms;

    /**
     * May be null; org.json's put then drops the key, and fromJson stores whatever
     * JsonUtils.getString gives for a missing key.
     */
    public String calendarAbilityVersion;

    public boolean supportBaiduInput;


    public boolean filterHiddenAlbumNoMedia;

    public boolean supportHiCreate;

    /**
     * supportCopyFilePms is the only flag that starts true. loadFromBundle never sets it, so a
     * locally built instance keeps true and only fromJson can change it. supportGalleryClone,
     * calendarAbilityVersion, supportBaiduInput, filterHiddenAlbumNoMedia and supportHiCreate are
     * not set here and start at false or null.
     */
    public ModuleCapacity() {
        supportContactMeTrans = false;
        supportShowNum = false;
        supportSmsChat = false;

        pmsSupportShortcut = false;
        pmsSupportSplitcomb = false;

        supportPduFileOptimization = false;

        supportTarRecorder = false;
        supportShowCrNum = false;
        supportMemoNewBackupMethod = false;
        supportDataDataTar = false;
        supportSms = false;
        supportCall = false;
        supportCopyFilePms = true;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put("SupportContactMeTrans", supportContactMeTrans);
        json.put("SupportShowNum", supportShowNum);
        json.put("SupportSmsChat", supportSmsChat);
        json.put("isSupportPduFileOptimization", supportPduFileOptimization);

        json.put("pmsSupportShortcut", pmsSupportShortcut);
        json.put("pmsSupportSplitcomb", pmsSupportSplitcomb);
        json.put("SupportShowCRNum", supportShowCrNum);

        json.put("SupportTarRecorder", supportTarRecorder);
        json.put("isSupportMemoNewBackupMethod", supportMemoNewBackupMethod);
        json.put("isSupportDataDataTar", supportDataDataTar);
        json.put("isSupportSms", supportSms);

        json.put("isSupportCall", supportCall);
        json.put("isSupportGalleryClone", supportGalleryClone);
        json.put("isSupportCopyFilePms", supportCopyFilePms);
        json.put("calendarAbilityVersion", calendarAbilityVersion);
        json.put("isSupportBaiduInput", supportBaiduInput);

        json.put("isFilterHiddenAlbumNoMedia", filterHiddenAlbumNoMedia);
        json.put("isSupportHiCreate", supportHiCreate);
    }

    @Override
    public void fromJson(JSONObject json) {
        this.supportContactMeTrans = JsonUtils.getBoolean(json, "SupportContactMeTrans");
        this.supportShowNum = JsonUtils.getBoolean(json, "SupportShowNum");
        this.supportSmsChat = JsonUtils.getBoolean(json, "SupportSmsChat");
        this.supportPduFileOptimization = JsonUtils.getBoolean(json,
            "isSupportPduFileOptimization");

        this.pmsSupportShortcut = JsonUtils.getBoolean(json, "pmsSupportShortcut");
        this.pmsSupportSplitcomb = JsonUtils.getBoolean(json, "pmsSupportSplitcomb");
        this.supportShowCrNum = JsonUtils.getBoolean(json, "SupportShowCRNum");

        this.supportTarRecorder = JsonUtils.getBoolean(json, "SupportTarRecorder");

        this.supportMemoNewBackupMethod = JsonUtils.getBoolean(json,
            "isSupportMemoNewBackupMethod");
        this.supportDataDataTar = JsonUtils.getBoolean(json, "isSupportDataDataTar");
        this.supportSms = JsonUtils.getBoolean(json, "isSupportSms");

        this.supportCall = JsonUtils.getBoolean(json, "isSupportCall");
        this.supportGalleryClone = JsonUtils.getBoolean(json, "isSupportGalleryClone");
        this.supportCopyFilePms = JsonUtils.getBoolean(json, "isSupportCopyFilePms");
        this.calendarAbilityVersion = JsonUtils.getString(json, "calendarAbilityVersion");
        this.supportBaiduInput = JsonUtils.getBoolean(json, "isSupportBaiduInput");

        this.filterHiddenAlbumNoMedia = JsonUtils.getBoolean(json,
            "isFilterHiddenAlbumNoMedia");
        this.supportHiCreate = JsonUtils.getBoolean(json, "isSupportHiCreate");
    }

    @Override
    public void loadFromBundle(Bundle bundle, boolean supportBundleApp) {
        this.supportContactMeTrans = true;
        this.supportShowNum = true;
        this.supportSmsChat = true;

        // Bundle keys differ from the JSON keys: isSupportShortcutBackup feeds pmsSupportShortcut
        // and isSupportSplitcombBackup feeds pmsSupportSplitcomb.
        this.pmsSupportShortcut = BundleUtils.getBoolean(bundle,
            "isSupportShortcutBackup");
        this.pmsSupportSplitcomb = BundleUtils.getBoolean(bundle,
            "isSupportSplitcombBackup");
        this.supportPduFileOptimization = BundleUtils.getBoolean(bundle,
            "isSupportPduFileOptimization");
        this.supportShowCrNum = true;

        this.supportTarRecorder = BundleUtils.getBoolean(bundle,
            "isSupportTarRecorder");
        this.supportMemoNewBackupMethod = true;
        this.supportDataDataTar = true;
        this.supportSms = BundleUtils.getBoolean(bundle, "isSupportSms");

        this.supportCall = BundleUtils.getBoolean(bundle, "isSupportCall");
        this.supportGalleryClone = BundleUtils.getBoolean(bundle,
            "isSupportGalleryClone");

        // Taken from CalendarUtils at load time, not from the bundle.
        this.calendarAbilityVersion = CalendarUtils.getCalendarAbilityVersion();
        this.supportBaiduInput = true;

        this.filterHiddenAlbumNoMedia = true;
        // Mirrors TabletResolver's tablet flag, so it is true only on devices classed as tablets.
        this.supportHiCreate = TabletResolver.IS_TABLET;
    }

    public boolean isSupportContactMeTrans() {
        return supportContactMeTrans;
    }

    public boolean isSupportShowNum() {
        return supportShowNum;
    }

    public boolean isSupportSmsChat() {
        return supportSmsChat;
    }

    public boolean isPmsSupportShortcut() {
        return pmsSupportShortcut;
    }

    public boolean isPmsSupportSplitcomb() {
        return pmsSupportSplitcomb;
    }

    public boolean isSupportPduFileOptimization() {
        return supportPduFileOptimization;
    }

    public boolean isSupportShowCrNum() {
        return supportShowCrNum;
    }

    public boolean isSupportTarRecorder() {
        return supportTarRecorder;
    }

    public boolean isSupportMemoNewBackupMethod() {
        return supportMemoNewBackupMethod;
    }

    public boolean isSupportDataDataTar() {
        return supportDataDataTar;
    }

    public boolean isSupportSms() {
        return supportSms;
    }

    public boolean isSupportCall() {
        return supportCall;
    }

    public boolean isSupportGalleryClone() {
        return supportGalleryClone;
    }

    public boolean isSupportCopyFilePms() {
        return supportCopyFilePms;
    }

    public String getCalendarAbilityVersion() {
        return calendarAbilityVersion;
    }

    public boolean isSupportBaiduInput() {
        return supportBaiduInput;
    }

    public boolean isFilterHiddenAlbumNoMedia() {
        return filterHiddenAlbumNoMedia;
    }

    public boolean isSupportHiCreate() {
        return supportHiCreate;
    }
}
