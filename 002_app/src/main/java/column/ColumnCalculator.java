/*
 * Reads the display width and density once at construction and derives the column count and span
 * widths from them, so a calculator must be rebuilt after the screen size changes.
 */
package column;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The responsive column grid of the screen: 4 columns below 600 dp of width, 8 below 840 dp and 12
 * above, with 24 dp margins at both sides and 24 dp gutters between columns. getColumnWidth gives
 * the width in pixels that a number of columns spans, gutters between them included.
 */
public class ColumnCalculator {
    private static final float MARGIN_DP = 24f;

    private static final float GUTTER_DP = 24f;

    private final float density;

    private final int screenWidth;

    public ColumnCalculator(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.density = metrics.density;
        this.screenWidth = metrics.widthPixels;
    }

    public int getTotalColumns() {
        // Width in dp: 1080 px at density 2.75 is about 392.7 dp, which gives 4 columns.
        float widthDp = screenWidth / density;
        if (widthDp < 600f) {
            return 4;
        }
        return widthDp < 840f ? 8 : 12;
    }

    public float getColumnWidth(int columns) {
        int total = getTotalColumns();
        // Clamped to 1..total: 0 or a negative number gives one column, and too many gives the
        // full grid.
        int count = Math.max(1, Math.min(columns, total));
        float margin = MARGIN_DP * density;
        float gutter = GUTTER_DP * density;
        // Example: 1080 px at density 3 is 360 dp, so 4 columns with 72 px margins and gutters.
        // single = (1080 − 144 − 216) / 4 = 180 px, and a span of 2 is 2 × 180 + 72 = 432 px.
        float single = (screenWidth - 2 * margin - (total - 1) * gutter) / total;
        return count * single + (count - 1) * gutter;
    }
}
