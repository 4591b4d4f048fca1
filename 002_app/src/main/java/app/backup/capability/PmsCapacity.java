/*
 * Holds package-manager backup flags and a secondary-dex version, and converts them through
 * CapacityCodec. loadFromBundle reads them from the bundle, toJson writes them and fromJson reads
 * the same JSON keys back. Several bundle keys differ from the JSON keys, so both must be updated
 * together when one is renamed.
 */
package app.backup.capability;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import app.json2.BundleUtils;
import app.json2.JsonUtils;

/**
 * 端能力：PMS能力
 *
 */
public class PmsCapacity implements CapacityCodec {
    public boolean supportPms;

    public boolean supportTar;

    public boolean supportAppDataSplitTar;

    public boolean supportDecompressByPath;

    public boolean supportSecondaryDex;

    public int secondaryDexVersion;

    /**
     * supportSecondaryDex and secondaryDexVersion are not set here and start at false and 0.
     */
    public PmsCapacity() {
        supportPms = false;
        supportTar = false;
        supportAppDataSplitTar = false;
        supportDecompressByPath = false;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put("SupportPMS", supportPms);
        json.put("SupportTar", supportTar);
        json.put("supportAppDataSplitTar", supportAppDataSplitTar);
        json.put("isPmsSupportDecompressByPath", supportDecompressByPath);

        json.put("isSupportSecondaryDex", supportSecondaryDex);
        json.put("secondaryDexVersion", secondaryDexVersion);
    }

    @Override
    public void fromJson(JSONObject json) {
        this.supportPms = JsonUtils.getBoolean(json, "SupportPMS");
        this.supportTar = JsonUtils.getBoolean(json, "SupportTar");
        this.supportAppDataSplitTar = JsonUtils.getBoolean(json, "supportAppDataSplitTar");

        this.supportDecompressByPath = JsonUtils.getBoolean(json, "isPmsSupportDecompressByPath");
        this.supportSecondaryDex = JsonUtils.getBoolean(json, "isSupportSecondaryDex");
        this.secondaryDexVersion = JsonUtils.getInt(json, "secondaryDexVersion");
    }

    @Override
    public void loadFromBundle(Bundle bundle, boolean supportBundleApp) {
        this.supportPms = BundleUtils.getBoolean(bundle, "isSupportPMS");
        this.supportTar = BundleUtils.getBoolean(bundle, "isSupportTar");
        this.supportAppDataSplitTar = BundleUtils.getBoolean(bundle,
            "isSupportPmsSplitTar");

        this.supportDecompressByPath = BundleUtils.getBoolean(bundle,
            "isPmsSupportDecompressTarByPath");
        this.supportSecondaryDex = BundleUtils.getBoolean(bundle,
            "isSupportSecondaryDex");
        this.secondaryDexVersion = BundleUtils.getInt(bundle, "secondaryDexVersion");
    }

    public int getSecondaryDexVersion() {
        return secondaryDexVersion;
    }

    public boolean isSupportDecompressByPath() {
        return supportDecompressByPath;
    }

    public boolean isSupportAppDataSplitTar() {
        return supportAppDataSplitTar;
    }

    public boolean isSupportPms() {
        return supportPms;
    }

    public boolean isSupportSecondaryDex() {
        return supportSecondaryDex;
    }

    public boolean isSupportTar() {
        return supportTar;
    }
}
