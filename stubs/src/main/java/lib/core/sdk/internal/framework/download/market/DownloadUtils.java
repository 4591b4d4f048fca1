package lib.core.sdk.internal.framework.download.market;

import android.content.Context;

import com.huawei.android.network.NetworkUtil;

import java.text.NumberFormat;

/**
 * Stand-in for the app market SDK's download helpers: the progress as a percent text in the
 * locale's style, and whether a network reaches the internet.
 */
public final class DownloadUtils {
    private DownloadUtils() {
    }

    public static String formatProgress(int progress) {
        return NumberFormat.getPercentInstance().format(progress / 100.0);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
