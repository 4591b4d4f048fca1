/*
 * Holds three boolean switches and converts them to and from a flat JSON object keyed by the three
 * constants below. parseFromJson fills them from text, and toString writes all three back out, so
 * for well-formed input each method reverses the other.
 */
package app.clone2;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger2;

public class BundleAppCondition {
    private static final String TAG = "BundleAppCondition";

    /**
     * parseFromJson and toString both use these key strings, so renaming one stops each side
     * reading what the other wrote.
     */
    private static final String JSON_AUTH_IS_CPU_ENABLE = "isCpuEnable";
    private static final String JSON_AUTH_IS_LANGUAGE_ENABLE = "isLanguageEnable";
    private static final String JSON_AUTH_IS_DISPLAY_METRICS_ENABLE = "isDisplayMetricsEnable";

    public boolean cpuEnable = false;
    public boolean languageEnable = false;
    public boolean displayMetricsEnable = false;

    public BundleAppCondition() {
    }

    public BundleAppCondition(boolean cpuEnable, boolean languageEnable, boolean displayMetricsEnable) {
        this.cpuEnable = cpuEnable;
        this.languageEnable = languageEnable;
        this.displayMetricsEnable = displayMetricsEnable;
    }

    public boolean getCpuEnable() {
        return cpuEnable;
    }

    public boolean getDisplayMetricsEnable() {
        return displayMetricsEnable;
    }

    public boolean getLanguageEnable() {
        return languageEnable;
    }

    /**
     * Starts from all-false defaults and overwrites only the keys that are present, so "{}" yields
     * false for all three. Malformed text or a non-boolean value logs an error and returns
     * whatever fields were set before the failure; the result is never null.
     */
    public static BundleAppCondition parseFromJson(String jsonStr) {
        BundleAppCondition bundleAppCondition = new BundleAppCondition();
        try {
            JSONObject object = new JSONObject(jsonStr);
            if (object.has(JSON_AUTH_IS_CPU_ENABLE)) {
                bundleAppCondition.cpuEnable = object.getBoolean(JSON_AUTH_IS_CPU_ENABLE);
            }
            if (object.has(JSON_AUTH_IS_LANGUAGE_ENABLE)) {
                bundleAppCondition.languageEnable = object.getBoolean(JSON_AUTH_IS_LANGUAGE_ENABLE);
            }
            if (object.has(JSON_AUTH_IS_DISPLAY_METRICS_ENABLE)) {
                bundleAppCondition.displayMetricsEnable = object.getBoolean(
                        JSON_AUTH_IS_DISPLAY_METRICS_ENABLE);
            }
        } catch (JSONException e) {
            Logger2.e(TAG, "BundleAppCondition parseFromJson error");
        }
        return bundleAppCondition;
    }

    /**
     * Always emits all three keys, e.g. isCpuEnable true, isLanguageEnable false,
     * isDisplayMetricsEnable true, in whatever key order JSONObject produces.
     */
    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(JSON_AUTH_IS_CPU_ENABLE, cpuEnable);
            obj.put(JSON_AUTH_IS_LANGUAGE_ENABLE, languageEnable);
            obj.put(JSON_AUTH_IS_DISPLAY_METRICS_ENABLE, displayMetricsEnable);
        } catch (JSONException e) {
            Logger2.e(TAG, "BundleAppCondition toString error");
        }
        return obj.toString();
    }
}
