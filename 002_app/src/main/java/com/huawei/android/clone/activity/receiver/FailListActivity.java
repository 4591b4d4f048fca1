/*
 * Shows the items of one clone module that failed to transfer, with a readable reason for each.
 * onCreate takes the module's display name, logic name and type from the launching Intent.
 * onInitViews then checks that FailListCache holds a record for the logic name and finishes if it
 * does not. If a record exists, it builds a FailListAdapter from that record. The adapter turns
 * the record into FailItem rows and maps each row's error code to a string resource when the row
 * is drawn. Pressing home, the platform icon or the left icon closes the screen.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.backup.base.R;
import app.ui.ViewUtils;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.huawei.android.backup.filelogic.utils.BackupLog;
import com.huawei.android.common.activity.BaseActivity;
import app.backup2.FailListCache;
import app.backup2.FailureRecord;
import com.huawei.cp3.widget.WidgetBuilder;

import java.util.ArrayList;
import java.util.List;

public class FailListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Display name of the module; used as the action bar title and as the title of summary rows.
     */
    private String clickModuleName;
    /**
     * Logic name of the module; the key into FailListCache and the module checked by
     * getDetailMessage.
     */
    private String clickModule;
    /**
     * Module type from the intent, 0 when absent; getFailReason only uses the formatted default
     * message when it equals 507.
     */
    private int clickModuleType;
    protected ActionBarHelper actionBarWidget = null;

    /**
     * Child views of one row, stored as the row's tag so a recycled row skips the child lookups.
     */
    static class ViewHolder {
        TextView title;
        TextView reason;
        LinearLayout lineDivider;
    }

    /**
     * One list row; a null reason means getView derives the text from errorCode, otherwise the
     * reason is shown unchanged in the secondary colour.
     */
    private static class FailItem {
        String reason;
        String title;
        int errorCode;

        FailItem(String title, String reason, int errorCode) {
            this.title = title;
            this.reason = reason;
            this.errorCode = errorCode;
        }
    }

    private class FailListAdapter extends BaseAdapter {
        private List<FailItem> items;

        /**
         * Builds all rows once from the cached record; with no record the list stays empty and
         * getCount returns 0.
         */
        FailListAdapter(String logicName) {
            this.items = new ArrayList<>();
            FailureRecord listObject = FailListCache.getInstance().getRecord(logicName);
            List list;
            if (listObject == null) {
                return;
            }
            int length;
            // The summary path is taken when no media failed, and always for wechat_record even if
            // media did; otherwise there is one row per failed file name.
            if (!FailListCache.getInstance().hasFailedMedia(logicName) || "wechat_record".equals(listObject.getLogicName())) {
                if ("wechat_record".equals(listObject.getLogicName())) {
                    // WeChat records get extra hint rows for Android and iOS sources
                    this.items.add(new FailItem(getCustomTitle(), null, listObject.getReason()));
                    this.items.add(new FailItem(FailListActivity.this.getString(R.string.clone_micromsg_import_fail_android), FailListActivity.this.getString(R.string.clone_micromsg_import_fail_android_msg), listObject.getReason()));
                    this.items.add(new FailItem(FailListActivity.this.getString(R.string.clone_micromsg_import_fail_ios), FailListActivity.this.getString(R.string.clone_micromsg_import_fail_ios_msg), listObject.getReason()));
                } else {
                    // A single summary row keeps the record's overall reason code so getView can
                    // translate it.
                    this.items.add(new FailItem(getCustomTitle(), null, listObject.getReason()));
                }
            } else {
                list = listObject.getFileNames();
                length = list.size();
                for (int i = 0; i < length; i++) {
                    // Names and error codes are read by the same index, so getReasons must
                    // have at least as many entries as getFileNames.
                    this.items.add(new FailItem((String) list.get(i), null, ((Integer) listObject.getReasons().get(i)).intValue()));
                }
            }
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View inflate;
            ViewHolder holder;
            if (convertView == null) {
                inflate = FailListActivity.this.getLayoutInflater().inflate(R.layout.clone_act_fail_list_item, null);
                ViewHolder holder2 = new ViewHolder();
                holder2.title = (TextView) ViewUtils.findChildView(inflate, R.id.title);
                holder2.reason = (TextView) ViewUtils.findChildView(inflate, R.id.reason);
                holder2.lineDivider = (LinearLayout) ViewUtils.findChildView(inflate, R.id.line_divider);
                // The tag set here is what the recycled branch reads back with getTag.
                inflate.setTag(holder2);
                holder = holder2;
            } else {
                inflate = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            // The last row hides its divider. Because views
            // are recycled, both branches must set visibility.
            if (position == getCount() - 1) {
                holder.lineDivider.setVisibility(View.GONE);
            } else {
                holder.lineDivider.setVisibility(View.VISIBLE);
            }
            FailItem listItem = (FailItem) getItem(position);
            holder.title.setText(listItem.title);
            // Items without their own message show a failure reason derived from the error code
            if (listItem.reason == null) {
                holder.reason.setTextColor(FailListActivity.this.getResources().getColor(R.color.emui_functional_red));
                // The activity's logic name is passed instead of anything per row, so module
                // overrides apply; for example calllog with code -3 shows data_missmath rather
                // than clone_restore_fail_reason.
                holder.reason.setText(getFailReasonText(listItem.title, FailListActivity.this.clickModule, listItem.errorCode));
            } else {
                holder.reason.setTextColor(FailListActivity.this.getResources().getColor(R.color.emui_color_secondary));
                holder.reason.setText(listItem.reason);
            }
            return inflate;
        }

        /**
         * Module-specific texts that take precedence over the code switch; null means no override
         * applies. wechat_record always gets the import-detail text, whatever the code.
         */
        private String getDetailMessage(String logicName, int errCode) {
            if ("wechat_record".equals(logicName)) {
                return FailListActivity.this.getString(R.string.clone_micromsg_import_fail_detail);
            }
            if ("calllog".equals(logicName) && errCode == -3) {
                return FailListActivity.this.getString(R.string.data_missmath);
            }
            return null;
        }

        /**
         * Precedence is module override, then known codes, then the type-dependent fallback in
         * getFailReason.
         */
        private String getFailReasonText(String title, String logicName, int errCode) {
            String reason = getDetailMessage(logicName, errCode);
            if (reason != null) {
                return reason;
            }
            switch (errCode) {
                case -113:
                    return FailListActivity.this.getString(R.string.clone_app_fail_reason_113);
                case -112:
                    return FailListActivity.this.getString(R.string.clone_app_fail_reason_112);
                case -104:
                    return FailListActivity.this.getString(R.string.clone_app_fail_reason_104);
                case -101:
                    return FailListActivity.this.getString(R.string.clone_app_fail_reason_101);
                case -12:
                    return FailListActivity.this.getString(R.string.clone_app_fail_reason_12);
                case -8:
                    return FailListActivity.this.getString(R.string.clone_app_fail_reason_8);
                case -4:
                    return FailListActivity.this.getString(R.string.clone_app_fail_reason_4);
                case -3:
                    return FailListActivity.this.getString(R.string.clone_restore_fail_reason);
                case -2:
                    return FailListActivity.this.getString(R.string.clone_trans_fail_reason);
                case -1:
                    return FailListActivity.this.getString(R.string.clone_back_fail_reason);
                case 7:
                    // Rows titled with the sns string get the login-inconsistent text; every other
                    // row with code 7 gets newphone_not_supported.
                    return title.equals(FailListActivity.this.getResources().getString(R.string.sns)) ? FailListActivity.this.getString(R.string.clone_login_inconsistent) : FailListActivity.this.getString(R.string.newphone_not_supported);
                case 9:
                    return FailListActivity.this.getString(R.string.data_missmath);
                default:
                    // Any code not listed, such as -50, goes to getFailReason, whose result
                    // depends on clickModuleType.
                    return FailListActivity.this.getFailReason(errCode);
            }
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void initLayout() {
        this.actionBar = getActionBar();
        // Without an action bar no title or back control is set up.
        if (this.actionBar != null) {
            this.actionBarWidget = new ActionBarHelper(this.actionBar, this);
            this.actionBarWidget.setTitle(getCustomTitle());
            if (WidgetBuilder.isEmui50()) {
                // The mask and value are both DISPLAY_HOME_AS_UP, so only that option is turned
                // on; the resulting home click is handled in onOptionsItemSelected.
                this.actionBar.setDisplayOptions(4, 4);
            } else {
                // Passing this as listener routes the start icon's click to onClick.
                this.actionBarWidget.setStartIcon(true, getResources().getDrawable(R.drawable.clone_ic_switcher_back_blue), this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so the fields are already set for any code
        // reached through that call. Without an intent they stay null and the type stays 0.
        Intent intent = getIntent();
        if (intent != null) {
            this.clickModuleName = intent.getStringExtra("clickModuleName");
            this.clickModule = intent.getStringExtra("clickModule");
            this.clickModuleType = intent.getIntExtra("clickModuleType", 0);
        }
        super.onCreate(savedInstanceState);
        updateRequestedOrientation(this);
    }

    @Override
    public String getCustomTitle() {
        return this.clickModuleName;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes this screen instead of passing the item to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Looks up the platform's own icon1 id at run time; both this icon and left_icon close the
        // screen.
        if (id == Resources.getSystem().getIdentifier("icon1", "id", "android")) {
            finish();
        } else if (id == R.id.left_icon) {
            finish();
        }
    }

    @Override
    public void onInitViews() {
        // An empty logic name or a missing cached record is logged, and the screen finishes before
        // any layout is set, so the adapter is never built without data.
        if (TextUtils.isEmpty(this.clickModule) || FailListCache.getInstance().getRecord(this.clickModule) == null) {
            BackupLog.logError("FailListActivity", "logicName: ", this.clickModule);
            finish();
            return;
        }
        setContentView(R.layout.clone_act_fail_list);
        ListView listView = (ListView) ViewUtils.findActivityView(this, R.id.lv_fail_list);
        FailListAdapter failListAdapter = new FailListAdapter(this.clickModule);
        // An empty footer is added before setAdapter, and footer dividers are turned off, so no
        // divider line is drawn below the last row.
        listView.addFooterView(new View(this), null, true);
        listView.setFooterDividersEnabled(false);
        listView.setAdapter(failListAdapter);
    }

    private String getFailReason(int errReason) {
        // For example, with type 507 and code -50 the formatted default text includes -50; any
        // other type gets the generic restore-failure text.
        return this.clickModuleType == 507 ? getString(R.string.clone_app_fail_reason_default, new Object[]{Integer.valueOf(errReason)}) : getString(R.string.clone_restore_fail_reason);
    }
}
