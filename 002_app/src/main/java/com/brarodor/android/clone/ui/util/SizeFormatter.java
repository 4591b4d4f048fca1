/*
 * Stateless static helpers that read the application Context from AppContext; when that context is
 * null they fall back to plain, unlocalised text.
 */
package com.brarodor.android.clone.ui.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.widget.ImageView;

import appcontext.AppContext;

import com.brarodor.android.clone.R;

import java.io.File;

/**
 * Text and value helpers of the older clone screens: byte sizes, times, the device name and key,
 * and the file paths the receiving side uses.
 */
public final class SizeFormatter {
    private SizeFormatter() {
    }

    private static Context context() {
        return AppContext.getContext();
    }

    /**
     * Bytes as a short text such as "1.5 MB".
     */
    public static String format(long bytes) {
        Context context = context();
        // Negative byte counts are clamped to 0 before formatting. Without a context it returns
        // raw bytes, for example 1500 gives "1500 B".
        return context == null ? bytes + " B" : Formatter.formatFileSize(context, Math.max(0L, bytes));
    }

    /**
     * The size to send and the minutes it will take, as shown under the send button.
     */
    public static String formatTips(String sizeText, int minutes) {
        Context context = context();
        String time = minutes + " min";
        // With a context, the minutes go into the remain_time string resource; without one, for
        // example ("1.5 MB", 3) gives "1.5 MB  3 min".
        return context == null ? sizeText + "  " + time : sizeText + "  " + context.getString(R.string.remain_time, time);
    }

    /**
     * Seconds as "mm:ss" (or "h:mm:ss").
     */
    public static String formatTime(long seconds, Context context) {
        // Negative seconds are clamped to 0; for example 125 gives "02:05" and 3725 gives
        // "1:02:05".
        return DateUtils.formatElapsedTime(Math.max(0L, seconds));
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * A device name is invalid when it holds characters that the other phone cannot show or that
     * break the name/icon key: control characters, '/', '\\' or '|'.
     */
    public static boolean isInvalidName(String name) {
        // A null or empty name counts as invalid.
        if (name == null || name.isEmpty()) {
            return true;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isISOControl(c) || c == '/' || c == '\\' || c == '|') {
                return true;
            }
        }
        return false;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * The key a device announces itself under: its name and portrait name.
     */
    public static String buildDeviceKey(String deviceName, String deviceIcon) {
        // Example: ("Phone", "a") gives "Phone|a"; a null icon gives "Phone|" and a null name is
        // replaced by Build.MODEL. '|' is the separator, which is why isInvalidName rejects it in
        // names.
        return (deviceName == null ? Build.MODEL : deviceName) + "|" + (deviceIcon == null ? "" : deviceIcon);
    }

    /**
     * Path of a received app package.
     */
    public static String getApkPath(String fileName) {
        File dir = new File(ModuleTypeMapper.getInstance().getModulePath("app"));
        // A null file name gives the app module folder path itself.
        return new File(dir, fileName == null ? "" : fileName).getPath();
    }

    /**
     * Darkens a picture by the given amount (negative) to mark it as picked.
     */
    public static void applyColorFilter(ImageView view, int amount) {
        // Example: amount -100 gives alpha 100, so the filter colour is 0x64000000, black at that
        // opacity drawn over the picture; any amount beyond ±255 is capped at fully opaque.
        int alpha = Math.min(255, Math.abs(amount));
        view.setColorFilter(alpha << 24, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Starts a new clone session: the module data the screens cached is loaded again.
     */
    public static void reset() {
        UiCache.setInitialized(false);
    }
}
