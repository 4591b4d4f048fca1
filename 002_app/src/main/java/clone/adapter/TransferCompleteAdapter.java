/*
 * Lists the outcome of an app transfer by pairing each app with a result flag by index and laying
 * out successful apps before failed ones. When both groups exist, a header row with an icon, title
 * and count precedes each group; otherwise only app rows appear. getView draws header rows (type
 * 1) from a fresh layout and app rows (type 2) through a recycled ViewHolder. It uses successCount
 * and failedCount to decide where dividers are hidden.
 */
package clone.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.common.widget.DividingLineView;

import app.clone.IconLoader;
import app.download2.AppDetails;
import app.log.Logger2;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.StringResources;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util2.DrawUtils;

import java.util.ArrayList;
import java.util.List;

public class TransferCompleteAdapter extends BaseAdapter {
    public Activity activity;

    /**
     * Flat display list of header rows (type 1) and app rows (type 2), built once in the
     * constructor.
     */
    public List<Row> rows = new ArrayList();

    public int failedCount;

    public int successCount;

    /**
     * Size of the app list passed in, which can exceed successCount plus failedCount when there
     * are fewer results than apps.
     */
    public int totalCount;

    /**
     * Data for one list row. Header rows use titleRes, iconRes and count, app rows use title, size
     * and iconPath, and both use success.
     */
    public static class Row {

        public int count;

        public int iconRes;

        public String iconPath;

        public String title;

        public int titleRes;

        public int type;

        public long size;

        public boolean success;

        public static int getType(Row row) {
            return row.type;
        }

        /**
         * Each setter returns the value it just stored.
         */
        public static int setType(Row row, int type) {
            row.type = type;
            return type;
        }

        public static int getIconRes(Row row) {
            return row.iconRes;
        }

        public static boolean isSuccess(Row row) {
            return row.success;
        }

        public static boolean setSuccess(Row row, boolean success) {
            row.success = success;
            return success;
        }

        public static int setIconRes(Row row, int iconRes) {
            row.iconRes = iconRes;
            return iconRes;
        }

        public static String getIconPath(Row row) {
            return row.iconPath;
        }

        public static String setIconPath(Row row, String iconPath) {
            row.iconPath = iconPath;
            return iconPath;
        }

        public static int getTitleRes(Row row) {
            return row.titleRes;
        }

        public static int setTitleRes(Row row, int titleRes) {
            row.titleRes = titleRes;
            return titleRes;
        }

        public static int getCount(Row row) {
            return row.count;
        }

        public static int setCount(Row row, int count) {
            row.count = count;
            return count;
        }

        public static String getTitle(Row row) {
            return row.title;
        }

        public static String setTitle(Row row, String title) {
            row.title = title;
            return title;
        }

        public static long getSize(Row row) {
            return row.size;
        }

        public static long setSize(Row row, long size) {
            row.size = size;
            return size;
        }

        public Row() {
        }
    }

    public static class ViewHolder {
        public DividingLineView dividerView;

        public ImageView logoView;

        public TextView nameView;

        public TextView sizeView;

        public ImageView statusView;

        public static ImageView getStatusView(ViewHolder holder) {
            return holder.statusView;
        }

        public static ImageView getLogoView(ViewHolder holder) {
            return holder.logoView;
        }

        public static TextView getNameView(ViewHolder holder) {
            return holder.nameView;
        }

        public static TextView getSizeView(ViewHolder holder) {
            return holder.sizeView;
        }

        public static DividingLineView getDividerView(ViewHolder holder) {
            return holder.dividerView;
        }

        public ViewHolder() {
        }

        /**
         * Leaves every field null when either argument is null.
         */
        public void initViews(Activity activity, View v) {
            if (v != null && activity != null) {
                this.logoView = (ImageView) v.findViewById(ResourceIds.ios_app_logo_png_three);
                this.nameView = (TextView) v.findViewById(ResourceIds.ios_app_name_three);
                this.sizeView = (TextView) v.findViewById(ResourceIds.ios_app_size_three);
                this.dividerView = (DividingLineView) v.findViewById(ResourceIds.ios_tv_divider_three);
                this.statusView = (ImageView) v.findViewById(ResourceIds.ios_app_iv_status_three);
            }
        }
    }

    /**
     * Rows are built only when all three arguments are non-null; otherwise the adapter stays empty
     * with no activity. A length mismatch is only logged, and the extra entries in the longer list
     * are ignored.
     */
    public TransferCompleteAdapter(Activity activity, List<AppDetails> list, List<Boolean> resultList) {
        if (activity != null && list != null && resultList != null) {
            this.activity = activity;
            if (list.size() != resultList.size()) {
                Logger2.warn("IOSTransferCompleteAdapter", " app num is different from result num");
            }
            buildRows(list, resultList);
        }
    }

    public int getFailedCount() {
        return this.failedCount;
    }

    public final Row buildAppRow(AppDetails app, boolean success) {
        Row appRow = new Row();
        Row.setType(appRow, 2);
        Row.setTitle(appRow, app.getAppName());
        Row.setSize(appRow, app.getApkSize());
        Row.setIconPath(appRow, app.getLogoPath());
        Row.setSuccess(appRow, success);
        return appRow;
    }

    /**
     * Success headers get the success title and icon, and failed headers get the unfinished title
     * and the failed icon. getView shows count as a plural string.
     */
    public final Row buildHeaderRow(boolean success, int count) {
        Row headerRow = new Row();
        Row.setType(headerRow, 1);
        if (success) {
            Row.setTitleRes(headerRow, StringResources.ios_app_install_success_items);
            Row.setIconRes(headerRow, DrawableIds.ic_successed);
        } else {
            Row.setTitleRes(headerRow, StringResources.unfinish_text);
            Row.setIconRes(headerRow, DrawableIds.ic_failed);
        }
        Row.setSuccess(headerRow, success);
        Row.setCount(headerRow, count);
        return headerRow;
    }

    public int getSuccessCount() {
        return this.successCount;
    }

    /**
     * Only as many pairs as the shorter list holds are used. For example, five apps with results
     * true, false, true, true, false give a success header (3), three apps, a failed header (2)
     * and two apps, seven rows in all. If all five are true, the rows are just the five apps.
     */
    public final void buildRows(List<AppDetails> sourceList, List<Boolean> resultList) {
        this.totalCount = sourceList.size();
        List<Row> successRows = new ArrayList(this.totalCount);
        List<Row> failedRows = new ArrayList(this.totalCount);
        int minSize = resultList.size() < sourceList.size() ? resultList.size() : sourceList.size();
        int i = 0;
        while (i < minSize) {
            boolean success = resultList.get(i).booleanValue();
            Row appRow = buildAppRow(sourceList.get(i), success);
            if (success) {
                successRows.add(appRow);
            } else {
                failedRows.add(appRow);
            }
            i++;
        }
        this.successCount = successRows.size();
        this.failedCount = failedRows.size();
        // section headers are shown only when there are both successful and failed apps
        if (!(this.failedCount == 0 || this.successCount == 0)) {
            this.rows.add(buildHeaderRow(true, this.successCount));
        }
        this.rows.addAll(successRows);
        if (!(this.failedCount == 0 || this.successCount == 0)) {
            this.rows.add(buildHeaderRow(false, this.failedCount));
        }
        this.rows.addAll(failedRows);
        Logger2.info("IOSTransferCompleteAdapter", "list.size:", Integer.valueOf(sourceList.size()), " resultList.size:", Integer.valueOf(resultList.size()), " mTotalSize:", Integer.valueOf(this.totalCount), " mSuccessSize:", Integer.valueOf(this.successCount), " mFailedSize:", Integer.valueOf(this.failedCount));
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    /**
     * Called only for header rows. The success header hides its top divider, and the failed header
     * shows it in a gray chosen by theme.
     */
    public final void updateDivider(Row row, View divider) {
        if (Row.isSuccess(row)) {
            divider.setVisibility(View.GONE);
            return;
        }
        divider.setVisibility(View.VISIBLE);
        if (UiUtil.isDarkTheme()) {
            divider.setBackgroundColor(this.activity.getResources().getColor(ColorRes.emui_color_gray_4));
        } else {
            divider.setBackgroundColor(this.activity.getResources().getColor(ColorRes.emui_color_gray_1));
        }
    }

    @Override
    public int getCount() {
        return this.rows.size();
    }

    @Override
    public Object getItem(int position) {
        return this.rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View view2;
        Row row = this.rows.get(position);
        ViewHolder holder = null;
        if (Row.getType(row) == 1) {
            // Header views carry no tag, so when one is later offered as a recycled view for an
            // app row, a new item is inflated instead of reusing it.
            view2 = this.activity.getLayoutInflater().inflate(LayoutIds.ios_app_transfer_complete_list_title, null);
            ImageView iconView = (ImageView) ViewUtils.findChildView(view2, ResourceIds.ios_iv_left_two);
            TextView titleView = (TextView) ViewUtils.findChildView(view2, ResourceIds.ios_tv_transfer_title_two);
            TextView sizeView = (TextView) ViewUtils.findChildView(view2, ResourceIds.ios_tv_transfer_size_two);
            View divideView = ViewUtils.findChildView(view2, ResourceIds.ios_ll_item_top_divider);
            iconView.setImageResource(Row.getIconRes(row));
            titleView.setText(this.activity.getResources().getString(Row.getTitleRes(row)));
            // The count both selects the plural form and fills its placeholder.
            sizeView.setText(this.activity.getResources().getQuantityString(StringIds.ios_app_total_num, Row.getCount(row), new Object[]{Integer.valueOf(Row.getCount(row))}));
            updateDivider(row, divideView);
        } else if (Row.getType(row) == 2) {
            if (view != null && view.getTag() != null) {
                holder = (ViewHolder) view.getTag();
            }
            if (holder == null) {
                view2 = this.activity.getLayoutInflater().inflate(LayoutIds.ios_app_transfer_complete_list_item, null);
                holder = new ViewHolder();
                holder.initViews(this.activity, view2);
                view2.setTag(holder);
            } else {
                view2 = view;
            }
            ViewHolder.getNameView(holder).setText(Row.getTitle(row));
            // The first two parts returned by formatSpaceSize are joined with no separator to make
            // the size text.
            String[] arrays = DrawUtils.formatSpaceSize(Row.getSize(row));
            ViewHolder.getSizeView(holder).setText(arrays[0] + arrays[1]);
            loadRowIcon(row, holder);
            // The very last row has no divider below it.
            if (this.rows.size() == position + 1) {
                ViewHolder.getDividerView(holder).setVisibility(View.GONE);
            } else {
                ViewHolder.getDividerView(holder).setVisibility(View.VISIBLE);
            }
            // With both groups present, the header sits at 0 and the successful apps at 1 to
            // successCount. So position successCount is the last successful app, and its divider
            // is hidden above the failed header; three successes hide the divider at position 3.
            if (!(this.failedCount == 0 || this.successCount == 0 || position != this.successCount)) {
                ViewHolder.getDividerView(holder).setVisibility(View.GONE);
            }
            // The status mark is shown only for successful apps.
            if (!Row.isSuccess(row)) {
                ViewHolder.getStatusView(holder).setVisibility(View.GONE);
            } else {
                ViewHolder.getStatusView(holder).setVisibility(View.VISIBLE);
            }
        } else {
            // Any other row type gets back the recycled view passed in, which may be null.
            view2 = view;
            Logger2.verbose("IOSTransferCompleteAdapter", "other type");
        }
        return view2;
    }

    /**
     * Falls back to the default app drawable when no bitmap loads from the row's icon path.
     */
    public final void loadRowIcon(Row row, ViewHolder holder) {
        Bitmap bitmap = IconLoader.loadBitmap(Row.getIconPath(row), null);
        if (bitmap == null) {
            ViewHolder.getLogoView(holder).setImageResource(DrawableIds.ic_list_app_data);
        } else {
            ViewHolder.getLogoView(holder).setImageBitmap(bitmap);
        }
    }
}
