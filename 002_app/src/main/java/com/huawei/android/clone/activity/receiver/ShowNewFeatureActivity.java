/*
 * Shows up to four feature rows, each enabled by a boolean intent extra. When a row or its button
 * is tapped, it sends the user to the home screen and asks the launcher to locate the matching
 * app. A tap goes from onClick to locateApp, which submits an AppIndexThread and starts the home
 * intent. The thread polls queryAppIndex, which reads the launcher's global-search suggestions for
 * a shortcut id, and sends the index to messageHandler2. MessageHandler then calls
 * postLocateAppDelayed, which 200 ms later calls the launcher settings provider's
 * locateAppWithAnimation method. After the views are bound, text sizes and button heights are
 * adjusted for font scale and locale.
 */
package com.huawei.android.clone.activity.receiver;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.android.app.SearchManagerEx;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnFrameLayout;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;

import app.ui.UiUtil;
import app.ui.ViewUtils;

import app.log.Logger2;

import com.huawei.android.backup.base.widget.ActionBarHelper;

import app.util2.SafeActivityUtils;
import app.util2.ClickUtils;

import app.util3.UriBuilder;

import app.json2.BundleUtils;

import app.clone.report.BiTranUtil;

import app.quavalix.NotifyAfterCloneManager;

import app.backup2.LocaleUtils;

import java.util.List;

/**
 * ShowNewFeature activity
 *
 */
public class ShowNewFeatureActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ShowNewFeatureActivity";

    public HwButton meeTimeButton;

    public HwButton tipsButton;

    public HwButton healthButton;

    public HwButton phoneServiceButton;

    public RelativeLayout meeTimeLayout;

    public RelativeLayout tipsLayout;

    public RelativeLayout healthLayout;

    public RelativeLayout phoneServiceLayout;

    /**
     * Each show flag is read from an intent extra in onCreate. initData hides the tips, health and
     * meeTime rows when their flag is false, and reveals the phone service row only when its flag
     * is true.
     */
    public boolean showTips = false;

    public boolean showHealth = false;

    public boolean showMeeTime = false;

    public boolean showPhoneService = false;

    public HwColumnFrameLayout phoneServiceColumnLayout;

    /**
     * Created in onCreate on the thread running it, so handleMessage runs on that thread. It is
     * null until onCreate runs, and AppIndexThread reaches it through getMessageHandler.
     */
    public Handler messageHandler2;
    /**
     * Static, so it is shared by every instance of this activity. incrementRetryCount uses
     * post-increment: from 0 it returns 0 and leaves the field at 1.
     */
    public static int retryCount = 0;
    /**
     * Bound to the main looper, so the delayed launcher call posted in postLocateAppDelayed always
     * runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static class MessageType {
        /**
         * The one message kind AppIndexThread sends to MessageHandler; arg1 carries the index that
         * was found.
         */
        static final int TYPE_LOCATE_APP = 1;
    }

    public class AppIndexThread extends Thread {
        public String appPackage; // locate package

        public AppIndexThread(String appPackage) {
            this.appPackage = appPackage;
            super.setName("GetAppIndexThread");
        }

        @Override
        public void run() {
            // The lookup uses the name returned by ClickUtils.resolvePackageName, not the raw
            // package string passed in.
            String newAppPackage = ClickUtils.resolvePackageName(ShowNewFeatureActivity.this, appPackage);
            int appIndex = -1; // can't get package index
            int retries = 0; // retry count of this lookup
            // Polls until queryAppIndex returns something other than -1. With the limit below,
            // that is at most 41 lookups and 4.1 s of sleeping, after which the thread ends
            // without sending any message.
            while (true) {
                appIndex = findAppIndexFor(ShowNewFeatureActivity.this, newAppPackage);
                if (appIndex != -1) {
                    break;
                }
                try { // sleep 100ms
                    Thread.sleep(100);
                    // Only the limit check below reads the count.
                    retries++;
                } catch (InterruptedException interE) {
                    // An interrupted sleep ends the thread at once, so no locate message is sent.
                    Logger2.error(TAG, "error in get app index ");
                    return;
                }
                if (retries > 40) { // retry limit to get apk index
                    return;
                }
                Logger2.debug(TAG, "appIndex to locate app", appIndex);
            }
            // The message is obtained for the same handler it is sent to, and arg1 holds an index
            // other than -1 because the loop only breaks on that.
            Message message = Message.obtain(getMessageHandler(ShowNewFeatureActivity.this));
            message.what = MessageType.TYPE_LOCATE_APP;
            message.arg1 = appIndex;
            getMessageHandler(ShowNewFeatureActivity.this).sendMessage(message);
        }
    }

    /**
     * A locate message with index -1 is ignored; any other index is passed to postLocateAppDelayed
     * on this handler's thread.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case MessageType.TYPE_LOCATE_APP:
                    int appIndex = msg.arg1;
                    if (appIndex != -1) {
                        scheduleLocateApp(ShowNewFeatureActivity.this, appIndex);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public static int incrementRetryCount() {
        return retryCount++;
    }
    public static int getRetryCount() {
        return retryCount;
    }
    /**
     * Static bridges used by the inner classes to reach instance methods. getMessageHandler
     * returns null if onCreate has not yet run.
     */
    public static Handler getMessageHandler(ShowNewFeatureActivity appActivity) {
        return appActivity.messageHandler2;
    }

    public static void scheduleLocateApp(ShowNewFeatureActivity appActivity, int appIndex) {
        appActivity.postLocateAppDelayed(appIndex);
    }

    public static int findAppIndexFor(ShowNewFeatureActivity appActivity, String newPkgName) {
        return appActivity.queryAppIndex(newPkgName);
    }

    /**
     * The 30 dp button height applies only at a font scale of exactly 1.0. The locale rules run
     * next. At the exact scales 1.75, 2.0 and 3.2, descriptions become single-line, which replaces
     * the three-line limit set by setSmallTextSizes.
     */
    private void adjustNewFeatureLayout() {
        TextView meeTimeTextView = (TextView) findViewById(ResourceIds.tv_mee_time);
        TextView phoneServiceTextView = (TextView) findViewById(ResourceIds.tv_my_hua_wei);
        TextView tipsTextView = (TextView) findViewById(ResourceIds.tv_tips);
        TextView healthTextView = (TextView) findViewById(ResourceIds.tv_health);
        if (UiUtil.getFontScale(this) == 1.0f) {
            ViewGroup.LayoutParams layoutParams = meeTimeButton.getLayoutParams();
            layoutParams.height = UiUtil.dpToPx(this, 30.0f);
            meeTimeButton.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams tipsParams = tipsButton.getLayoutParams();
            tipsParams.height = UiUtil.dpToPx(this, 30.0f);
            tipsButton.setLayoutParams(tipsParams);
            ViewGroup.LayoutParams heathParams = healthButton.getLayoutParams();
            heathParams.height = UiUtil.dpToPx(this, 30.0f);
            healthButton.setLayoutParams(heathParams);
            ViewGroup.LayoutParams phoneServiceButtonParams = phoneServiceButton.getLayoutParams();
            phoneServiceButtonParams.height = UiUtil.dpToPx(this, 30.0f);
            phoneServiceButton.setLayoutParams(phoneServiceButtonParams);
        }
        TextView meeTimeTextViewDes = (TextView) findViewById(ResourceIds.tv_mee_time_description);
        TextView phoneServiceTextViewDes = (TextView) findViewById(ResourceIds.tv_my_hua_wei_description);
        TextView tipsTextViewDes = (TextView) findViewById(ResourceIds.tv_tips_description);
        TextView healthTextViewDes = (TextView) findViewById(ResourceIds.tv_health_description);


        setLargeTextSizes(meeTimeTextView, phoneServiceTextView, tipsTextView, healthTextView);
        setSmallTextSizes(meeTimeTextViewDes, phoneServiceTextViewDes, tipsTextViewDes, healthTextViewDes);
        // These are exact float comparisons, so a scale such as 1.8 matches none of them and
        // leaves the locale-based sizes in place.
        if (UiUtil.getFontScale(this) == 3.2f || UiUtil.getFontScale(this) == 2.0f
                || UiUtil.getFontScale(this) == 1.75f) {
            UiUtil.setTextsScaleXLarge(this, meeTimeTextView, phoneServiceTextView, tipsTextView, healthTextView);
            UiUtil.resetButtonsTextScale(this, meeTimeButton, tipsButton, healthButton, phoneServiceButton);
            meeTimeTextViewDes.setSingleLine();
            phoneServiceTextViewDes.setSingleLine();
            tipsTextViewDes.setSingleLine();
            healthTextViewDes.setSingleLine();
            UiUtil.resetTextsScale(this, meeTimeTextViewDes, phoneServiceTextViewDes, tipsTextViewDes,
                healthTextViewDes);
        }
    }

    /**
     * Only for locales where LocaleUtils.isZhOrEn is false do the four titles get 18 sp; otherwise
     * their layout sizes stay.
     */
    public final void setLargeTextSizes(TextView meeTimeTextView, TextView phoneServiceTextView,
                                        TextView tipsTextView, TextView healthTextView) {
        if (!LocaleUtils.isZhOrEn()) {
            meeTimeTextView.setTextSize(18.0f);
            phoneServiceTextView.setTextSize(18.0f);
            tipsTextView.setTextSize(18.0f);
            healthTextView.setTextSize(18.0f);
        }
    }

    /**
     * Under the same locale rule, descriptions drop to 9 sp and wrap to at most three lines.
     */
    public final void setSmallTextSizes(TextView meeTimeTextViewDes, TextView phoneServiceTextViewDes,
                                        TextView tipsTextViewDes, TextView healthTextViewDes) {
        if (!LocaleUtils.isZhOrEn()) {
            meeTimeTextViewDes.setTextSize(9.0f);
            meeTimeTextViewDes.setMaxLines(3);
            phoneServiceTextViewDes.setTextSize(9.0f);
            phoneServiceTextViewDes.setMaxLines(3);
            tipsTextViewDes.setTextSize(9.0f);
            tipsTextViewDes.setMaxLines(3);
            healthTextViewDes.setTextSize(9.0f);
            healthTextViewDes.setMaxLines(3);
        }
    }

    @Override
    public void initLayout() {
        this.actionBar = getActionBar();
        Drawable imageUp = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
        if (this.actionBar != null) {
            ActionBarHelper actionbarHelper = new ActionBarHelper(this.actionBar, this);
            // When WidgetBuilder.isEmui50 is true, the display options are set directly; otherwise
            // ActionBarHelper shows the back drawable as the start icon.
            if (WidgetBuilder.isEmui50()) {
                this.actionBar.setDisplayOptions(4, 4);
            } else {
                actionbarHelper.setStartIcon(true, imageUp, this);
            }
            actionbarHelper.setTitle(getResources().getString(StringResources.new_features));
        }
    }

    @Override
    public void initData() {
        // Rows are hidden or shown here from the flags, so onCreate must have read the extras
        // before this runs.
        setContentView(LayoutIds.activity_show_new_feature);
        meeTimeLayout = (RelativeLayout) findViewById(ResourceIds.layout_mee_time);
        phoneServiceLayout = (RelativeLayout) findViewById(ResourceIds.layout_my_huawei);
        tipsLayout = (RelativeLayout) findViewById(ResourceIds.layout_tips);
        healthLayout = (RelativeLayout) findViewById(ResourceIds.layout_health);
        meeTimeButton = (HwButton) findViewById(ResourceIds.mee_time_experience_now);
        tipsButton = (HwButton) findViewById(ResourceIds.tips_experience_now);
        healthButton = (HwButton) findViewById(ResourceIds.health_experience_now);
        phoneServiceButton = (HwButton) findViewById(ResourceIds.my_huawei_experience_now);
        phoneServiceColumnLayout =
            (HwColumnFrameLayout) ViewUtils.findActivityView(this, ResourceIds.hw_column_layout_my_huawei);

        ScrollView scrollFeatureView = (ScrollView) findViewById(ResourceIds.new_feature);
        UiUtil.disableDefaultFocusHighlight(scrollFeatureView);

        // Each row and its button share this activity as listener, and onClick maps both ids of a
        // row to the same package.
        meeTimeLayout.setOnClickListener(this);
        phoneServiceLayout.setOnClickListener(this);
        tipsLayout.setOnClickListener(this);
        healthLayout.setOnClickListener(this);

        tipsButton.setOnClickListener(this);
        meeTimeButton.setOnClickListener(this);
        healthButton.setOnClickListener(this);
        phoneServiceButton.setOnClickListener(this);
        if (!showTips) {
            tipsLayout.setVisibility(View.GONE);
        }

        if (!showHealth) {
            healthLayout.setVisibility(View.GONE);
        }

        if (!showMeeTime) {
            meeTimeLayout.setVisibility(View.GONE);
        }

        // Unlike the other three rows, the phone service row and its column layout are only ever
        // made visible here, never hidden.
        if (showPhoneService) {
            phoneServiceColumnLayout.setVisibility(View.VISIBLE);
            phoneServiceLayout.setVisibility(View.VISIBLE);
        }

        // Runs after binding because it reads the button fields set above.
        adjustNewFeatureLayout();
        applyImageMirroring();
    }

    /**
     * Passes each of the four row images to setImageMirroring, whether or not that row is visible.
     */
    public final void applyImageMirroring() {
        // 布局镜像调整
        View iv_experience = ViewUtils.findActivityView(this, ResourceIds.iv_mee_time);
        setImageMirroring(iv_experience);

        iv_experience = ViewUtils.findActivityView(this, ResourceIds.iv_my_huawei);
        setImageMirroring(iv_experience);

        iv_experience = ViewUtils.findActivityView(this, ResourceIds.iv_tips);
        setImageMirroring(iv_experience);

        iv_experience = ViewUtils.findActivityView(this, ResourceIds.iv_health);
        setImageMirroring(iv_experience);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // When ClickUtils.isFastClick reports true, the tap is dropped before any lookup thread or
        // home intent starts.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (view.getId() == ResourceIds.layout_mee_time
            || view.getId() == ResourceIds.mee_time_experience_now) {
            locateApp("com.huawei.meetime");
            BiTranUtil.reportShowNewFeature(this, "com.huawei.meetime");
        }
        if (view.getId() == ResourceIds.layout_tips || view.getId() == ResourceIds.tips_experience_now) {
            locateApp("com.huawei.android.tips");
            BiTranUtil.reportShowNewFeature(this, "com.huawei.android.tips");
        }
        if (view.getId() == ResourceIds.layout_health
            || view.getId() == ResourceIds.health_experience_now) {
            locateApp("com.huawei.health");
            BiTranUtil.reportShowNewFeature(this, "com.huawei.health");
        }
        if (view.getId() == ResourceIds.layout_my_huawei
            || view.getId() == ResourceIds.my_huawei_experience_now) {
            locateApp("com.huawei.phoneservice");
            BiTranUtil.reportShowNewFeature(this, "com.huawei.phoneservice");
        }
        // The back icon is matched by the platform's icon1 id, looked up by name on each click, or
        // by left_icon; either finishes the activity.
        if (view.getId() == Resources.getSystem().getIdentifier("icon1", "id", "android")
            || view.getId() == ResourceIds.left_icon) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The handler and the show flags are set before the base onCreate runs. A null intent
        // leaves every flag false, so only rows already visible in the layout stay.
        messageHandler2 = new MessageHandler();
        Intent intent = getIntent();
        if (intent != null) {
            showTips = BundleUtils.getBoolean(intent.getExtras(), "com.huawei.android.tips");
            showHealth = BundleUtils.getBoolean(intent.getExtras(), "com.huawei.health");
            showMeeTime = BundleUtils.getBoolean(intent.getExtras(), "com.huawei.meetime");
            showPhoneService = BundleUtils.getBoolean(intent.getExtras(), "com.huawei.phoneservice");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Copies the row the cursor is on into ContentValues by column type. Integers are stored as
     * long, floats through getFloat, blobs as byte arrays, and null or unrecognized types as null.
     * The cursor must already be positioned on a row.
     */
    public final ContentValues cursorRowToValues(Cursor cursor) {
        ContentValues rowValue = new ContentValues();
        int colCount = cursor.getColumnCount(); // 列的个数
        for (int idx = 0; idx < colCount; ++idx) {
            int type = cursor.getType(idx);
            String name = cursor.getColumnName(idx);
            switch (type) {
                case Cursor.FIELD_TYPE_NULL:
                    rowValue.putNull(name);
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    rowValue.put(name, cursor.getString(idx));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    rowValue.put(name, cursor.getFloat(idx));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    rowValue.put(name, cursor.getBlob(idx));
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    rowValue.put(name, cursor.getLong(idx));
                    break;
                default:
                    rowValue.putNull(name);
                    break;
            }
        }
        return rowValue;
    }

    /**
     * Returns the first global-search searchable whose suggestion authority equals the launcher's
     * all-apps provider string. It returns null when no searchable matches or no SearchManager is
     * given.
     */
    public final SearchableInfo findGlobalSearchableInfo(SearchManager searchManager) {
        if (searchManager == null) {
            return null;
        }
        List<SearchableInfo> suggestions = searchManager.getSearchablesInGlobalSearch();
        for (SearchableInfo info : suggestions) {
            if ("com.huawei.android.launcher.globalsearch.AllAppsProvider".equals(info.getSuggestAuthority())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns -1 when the name is null, the search service is missing, no matching searchable
     * exists, or the API level is below 13. Otherwise it asks for up to 10 suggestions for the
     * package name and parses the first row's suggest_shortcut_id.
     */
    public final int queryAppIndex(String newPackageName) { // query the launcher index of an app
        if (newPackageName == null) {
            return -1;
        }
        if (!(getApplicationContext().getSystemService(Context.SEARCH_SERVICE) instanceof SearchManager)) {
            return -1;
        }

        SearchManager searchManager = (SearchManager) getApplicationContext()
            .getSystemService(Context.SEARCH_SERVICE);
        if (searchManager == null) {
            return -1;
        }
        SearchableInfo searchable = findGlobalSearchableInfo(searchManager);
        if (searchable == null) {
            return -1;
        }
        int startApi = 13;
        if (BackupUtils.getApiLevel() < startApi) {
            return -1;
        }

        Cursor cursor = null;
        int appIndex = -1;
        String appIndexStr = ""; // result
        try {
            cursor = SearchManagerEx.getSuggestions(searchManager, searchable, newPackageName, 10);
            if (cursor != null) {
                // Rows are scanned until one has a non-null shortcut id. If none has one, the
                // string left over does not parse, and the method returns -1.
                while (cursor.moveToNext()) {
                    ContentValues content = cursorRowToValues(cursor); // 获取游标一行对应的内容
                    appIndexStr = content.getAsString("suggest_shortcut_id");
                    if (appIndexStr != null) {
                        break;
                    }
                }
            }
        } catch (IllegalStateException stateE) {
            Logger2.error(TAG, "getAppIndex IllegalStateException!");
        } catch (Exception Ex) {
            Logger2.error(TAG, "getAppIndex Exception!");
        } finally {
            // The cursor is closed even when the query throws; both exception branches only log
            // and fall through to parsing.
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            // For example, a shortcut id of "37" yields 37, while a non-numeric id is logged and
            // -1 is returned.
            appIndex = Integer.parseInt(appIndexStr);
        } catch (NumberFormatException ex) {
            Logger2.error(TAG, " fault at cursorToContentValues");
        }
        return appIndex;
    }

    /**
     * Starts the home activity from the application context as a new task with clear-top. On API
     * level P or lower, the same intent is started a second time.
     */
    public final void sendHomeIntent() {
        Intent homeIntent = new Intent();
        homeIntent.setAction(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // clear top flag
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // add task flag
        SafeActivityUtils.startActivitySafely(getApplicationContext(), homeIntent, TAG);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            SafeActivityUtils.startActivitySafely(getApplicationContext(), homeIntent, TAG);
        }
    }

    public final void callLauncherLocate(Uri launcherUri, int appIndex, Bundle bundle) {
        // The index is sent as the call's string argument and is also in the bundle under
        // appIndex.
        getContentResolver().call(launcherUri, "locateAppWithAnimation", appIndex + "", bundle);
    }

    public final void locateApp(String appPackage) {
        Logger2.info(TAG, "locateApp start");
        // The lookup thread is submitted before the home intent, so polling overlaps with the
        // switch to the home screen.
        NotifyAfterCloneManager.getInstance().submitThread(new AppIndexThread(appPackage));
        sendHomeIntent();
    }

    /**
     * Called on messageHandler2's thread. mainHandler calls the launcher provider 200 ms later on
     * the main thread, with a bundle holding appIndex and isLocatingApps set to true.
     */
    public final void postLocateAppDelayed(int appIndex) {// start locate
        Bundle bundle = new Bundle();
        bundle.putInt("appIndex", appIndex);
        bundle.putBoolean("isLocatingApps", true);
        final Uri uri = UriBuilder.parseUri("content://com.huawei.android.launcher.settings");
        mainHandler.postDelayed(() -> callLauncherLocate(uri, appIndex, bundle), 200);
    }
}
