/*
 * Small display and storage helpers: dp to pixel conversion, free space on external storage, a
 * byte count split into a rounded number and a decimal unit, and a half-screen minimum width for a
 * button.
 */
package app.util2;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.huawei.uikit.hwbutton.widget.HwButton;

import app.resources.BackupAppManager;
import app.log.Logger2;
import app.util3.VersionUtils;

import java.io.File;
import java.math.BigDecimal;

public class DrawUtils {
    /**
     * dp2px
     *
     * @param context Context
     * @param dpValue float
     * @return px
     */
    public static int dpToPx(Context context, float dpValue) {
        if (context != null) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the cast rounds a positive result to the nearest pixel: 10 dp at
            // density 2.75 gives 27.5 + 0.5 = 28.
            return (int) (dpValue * scale + 0.5f);
        }
        return 0;
    }

    /**
     * getAvailableSize
     *
     * @return size
     */
    public static long getAvailableExternalSize() {
        if (null == android.os.Environment.getExternalStorageState()) {
            return 0;
        }
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
                .getExternalStorageState())) // 判断是否存在SD卡
        {
            final File sdcardDir = android.os.Environment
                    .getExternalStorageDirectory();
            final StatFs sf = new StatFs(sdcardDir.getPath());
            final long blockSize = sf.getBlockSizeLong();
            final long availCount = sf.getAvailableBlocksLong();
            // Free bytes are available blocks times block size; storage that is not mounted gives
            // 0.
            return availCount * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * formatSpaceSize
     *
     * @param size Long
     * @return String[]
     */
    public static String[] formatSpaceSize(long size) {
        float spaceSize = size;
        String unit;
        if (size >= 1000000000L) {
            // Units are powers of 1000, and long division truncates GB to one decimal:
            // 1,234,567,890 * 10 / 10^9 = 12, then / 10.0 gives 1.2.
            spaceSize = size * 10L / 1000000000L / 10.0f;
            unit = "GB";
        } else if (size >= 1000000L) {
            // MB is truncated to two decimals: 2,345,678 * 100 / 10^6 = 234, then / 100.0 gives
            // 2.34.
            spaceSize = size * 100L / 1000000L / 100.0f;
            unit = "MB";
        } else if (size >= 1000L) {
            // 整数部分加一
            spaceSize = size / 1000L + 1L;
            unit = "KB";
        } else {
            // 最小单位B
            Logger2.error("DrawUtils", "getSpaceSizeStr error");
            unit = "B";
        }
        String[] spaceSizeStr = new String[2];
        if (size == 0) {
            spaceSizeStr[0] = Long.toString(size);
        } else {
            spaceSizeStr[0] = Float.toString(spaceSize);
        }
        // Drops trailing zeros and any exponent form from Float.toString, so 1,500 bytes, computed
        // as 2.0 KB, is shown as "2". Sizes below 1000, including 0 and negatives, keep the unit
        // "B".
        spaceSizeStr[0] = new BigDecimal(spaceSizeStr[0]).stripTrailingZeros().toPlainString();
        spaceSizeStr[1] = unit;
        return spaceSizeStr;
    }

    /**
     * Set minWidth for Button
     *
     * @param button HwButton
     * @param outMetrics DisplayMetrics
     */
    public static void setButtonMinWidth(HwButton button, DisplayMetrics outMetrics) {
        if (button != null && outMetrics != null) {
            if (VersionUtils.isEmuiAndQ(
                BackupAppManager.getInstance().getApplication())) {
                return;
            }
            // Skipped when VersionUtils.isEmuiAndQ is true; otherwise the minimum width is half
            // the screen width in pixels, truncated.
            button.setMinWidth((int) (outMetrics.widthPixels * 0.5F));
        }
    }
}
