/*
 * Gathers and exchanges a phone's 5 GHz abilities. create reads the local Wi-Fi manager, choosing
 * the channel list from the maker's extension or a fixed default, and derives DFS, the 160 MHz
 * block starts and the band id. toString and parseFromJson carry the same fields as JSON between
 * phones.
 */
package band;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger2;
import nearby.common.AppContextHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A phone's Wi-Fi wide band abilities, exchanged in the capacity info: its 5 GHz channels, the
 * channels that start a 160 MHz block, DFS support and its widest band id (16 for 160 MHz, 8 for
 * 80 MHz, 1 for 2.4 GHz only). toString gives the JSON that parseFromJson reads back.
 */
public class ExtraInfo {
    private static final String TAG = "ExtraInfo";
    /**
     * Used when the extension list is missing or empty; it has no DFS channels and no 100.
     */
    private static final int[] DEFAULT_5G_CHANNELS = {36, 40, 44, 48, 149, 153, 157, 161, 165};
    /**
     * A 160 MHz block counts only when its start channel is in the phone's list.
     */
    private static final int[] BLOCK_160_STARTS = {36, 100};

    /**
     * With no 5 GHz data, the band stays at the 2.4 GHz value.
     */
    private int bandId = 1;
    private boolean dfsSupported;
    /**
     * Normally true exactly when channels160 is non-empty, but parseFromJson may set it from the
     * "wifi160" key.
     */
    private boolean wifi160Supported;
    private int[] channels5G = new int[0];
    private int[] channels160 = new int[0];

    public ExtraInfo() {
    }

    public ExtraInfo(int bandId, boolean dfsSupported, int[] channels5G, int[] channels160) {
        this.bandId = bandId;
        this.dfsSupported = dfsSupported;
        this.channels5G = channels5G == null ? new int[0] : channels5G;
        this.channels160 = channels160 == null ? new int[0] : channels160;
        // Null arrays become empty, and the arrays given are stored without a copy.
        this.wifi160Supported = this.channels160.length > 0;
    }

    /**
     * Reads this phone's abilities from its Wi-Fi manager.
     */
    public static ExtraInfo create(boolean isLocalCmd) {
        Context context = AppContextHolder.getContext();
        WifiManager wifiManager = context == null ? null
            : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With no context or no Wi-Fi manager, the result has band 1 and no channels.
        if (wifiManager == null) {
            return new ExtraInfo();
        }
        // Without 5 GHz support, the list is empty, so DFS is false and the band is 1.
        int[] channels = wifiManager.is5GHzBandSupported() ? read5GChannels() : new int[0];
        boolean dfs = false;
        for (int channel : channels) {
            // Any channel from 52 to 144 means DFS, so a list holding 100 gives true.
            if (channel >= 52 && channel <= 144) {
                dfs = true;
                break;
            }
        }
        List<Integer> starts = new ArrayList<>();
        // 160 MHz counts only from API level 30 with 802.11ax. With the default list, only 36
        // qualifies, giving [36].
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            && wifiManager.isWifiStandardSupported(ScanResult.WIFI_STANDARD_11AX)) {
            for (int start : BLOCK_160_STARTS) {
                if (contains(channels, start)) {
                    starts.add(start);
                }
            }
        }
        int[] channels160 = toArray(starts);
        // 802.11ax with the default list gives 16, 5 GHz without it gives 8, and no 5 GHz gives 1.
        int bandId = channels160.length > 0 ? 16 : (channels.length > 0 ? 8 : 1);
        // isLocalCmd is used only in this log line.
        Logger2.infoJoin(TAG, "create local:", isLocalCmd, " band:", bandId, " dfs:", dfs);
        return new ExtraInfo(bandId, dfs, channels, channels160);
    }

    /**
     * The channel list of the maker's Wi-Fi extension when it is there, otherwise the channels
     * every 5 GHz radio offers.
     */
    private static int[] read5GChannels() {
        try {
            Class<?> clazz = Class.forName("com.huawei.android.net.wifi.WifiManagerCommonEx");
            Method method = clazz.getMethod("getChannelListFor5G");
            int[] list = (int[]) method.invoke(null);
            if (list != null && list.length > 0) {
                return list;
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            Logger2.info(TAG, "no channel list for 5G, use default");
        }
        // A copy, so callers cannot change the constant.
        return DEFAULT_5G_CHANNELS.clone();
    }

    /**
     * Null for a null or broken text.
     */
    public static ExtraInfo parseFromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            // Missing keys fall back to band 1, no DFS and empty arrays; text that is not a JSON
            // object gives null.
            ExtraInfo info = new ExtraInfo(object.optInt("bandId", 1), object.optBoolean("dfs", false),
                readArray(object.optJSONArray("channels5G")), readArray(object.optJSONArray("channels160")));
            // When "wifi160" is missing, it follows from the parsed channels160.
            info.wifi160Supported = object.optBoolean("wifi160", info.channels160.length > 0);
            return info;
        } catch (JSONException e) {
            Logger2.error(TAG, "parseFromJson fail");
            return null;
        }
    }

    private static int[] readArray(JSONArray array) {
        if (array == null) {
            return new int[0];
        }
        int[] result = new int[array.length()];
        for (int i = 0; i < result.length; i++) {
            // Entries that are not numbers become 0.
            result[i] = array.optInt(i);
        }
        return result;
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    private static int[] toArray(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    public int getBandId() {
        return bandId;
    }

    public boolean isDfsSupported() {
        return dfsSupported;
    }

    public boolean isWifi160Supported() {
        return wifi160Supported;
    }

    public int[] get5GChannels() {
        return channels5G;
    }

    public int[] get160Channels() {
        return channels160;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            // Key names match the ones parseFromJson reads, so the output round-trips.
            object.put("bandId", bandId);
            object.put("dfs", dfsSupported);
            object.put("wifi160", wifi160Supported);
            JSONArray array5G = new JSONArray();
            for (int channel : channels5G) {
                array5G.put(channel);
            }
            JSONArray array160 = new JSONArray();
            for (int channel : channels160) {
                array160.put(channel);
            }
            object.put("channels5G", array5G);
            object.put("channels160", array160);
        } catch (JSONException e) {
            Logger2.error(TAG, "toString fail");
        }
        // Any fields written before a failure are still returned.
        return object.toString();
    }

    /**
     * The capacity type code of these abilities: the band id.
     */
    public int getValue() {
        // Gives the same number as getBandId.
        return bandId;
    }
}
