/*
 * Builds the migration report screen shown after a transfer. classifyModules sorts allModules into
 * successModules and failModules, and splits partly restored modules into a success copy and a
 * failed copy. The update methods then fill, show or hide the success, fail, lack-space,
 * not-migrated and feature cards from those lists, counts and flags. History for a record id is
 * loaded through DbCommand and fills the device, time and not-migrated-app views. The views must
 * exist, which needs initData, and classifyModules must run before updateResultViews. Card clicks
 * open detail activities and hand over lists as intent extras or through ProgressModuleCache.
 */
package com.huawei.android.common.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.activity.receiver.BindAppProcessorServiceActivity;
import com.huawei.android.clone.activity.receiver.IosMigratedAppActivity;
import com.huawei.android.clone.activity.receiver.MigrationFailActivity;
import com.huawei.android.clone.activity.receiver.MigrationIncompleteReminderActivity;
import com.huawei.android.clone.activity.receiver.MigrationSuccessActivity;
import com.huawei.android.clone.activity.receiver.NoSupportMigrationThirdActivity;
import com.huawei.android.clone.activity.receiver.NotMigrationAppListActivity;
import com.huawei.android.clone.activity.receiver.ShowNewFeatureActivity;
import com.huawei.android.clone.activity.receiver.SpaceNotEnoughMigrationActivity;
import com.huawei.android.common.model.MigrationHistoryModule;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.android.provider.SettingsEx;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;
import com.huawei.uikit.phone.hwcolumnlayout.widget.HwColumnLinearLayout;

import app.quavalix.NotifyAfterCloneManager;
import app.backup.util.AppAliasUtil;
import app.backup.util.ResourceUtil;
import app.backup2.FormatUtils;
import app.backup2.ProgressModuleCache;
import app.backup2.SpaceCache;
import app.clone.IconLoader;
import app.clone.report.BiTranUtil;
import app.clone2.DataCache;
import app.clone2.RingUtil;
import app.db.DateFormatter;
import app.db.DbCommand;
import app.log.ConfigHelper;
import app.log.Logger2;
import app.progress.RestoreOperation;
import app.resources.BackupAppManager;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ResourceIds;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util.UiUtils;
import app.util2.ClickUtils;
import app.util2.OsVersionUtils;
import app.util2.SafeActivityUtils;
import app.util3.EmptyChecks;

import clone.adapter.MigrationCompleteAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import app.resources.StringResources;

public class MigrationBaseActivity extends BindAppProcessorServiceActivity implements View.OnClickListener, NotifyAfterCloneManager.FinishCallback {
    private static final String TAG = "MigrationBaseActivity";

    /**
     * One mode value serves two checks: shouldUseSimpleUi compares the simpleui_mode setting with
     * it, and isPrivacyChildMode excludes a migrationMode equal to it.
     */
    public static final Integer SPECIAL_MODE = 4;

    /**
     * Holds not-migrated apps that are installed here but are not in the compatible list. This
     * list and the three below are recreated by applyMigrationHistory, filled by
     * classifyNotMigratedApps and sent as extras by openNotMigrateAppListActivity.
     */
    public ArrayList<ProgressModule> installedAppList = null;

    public ArrayList<ProgressModule> compatibleAppList = null;

    public ArrayList<ProgressModule> cancelAppList = null;

    public ArrayList<ProgressModule> virusAppList = null;

    /**
     * These counters grow next to their lists in classifyNotMigratedApps and go out with them as
     * extras. This class only increments them.
     */
    public int installedAppCount = 0;

    public int compatibleAppCount = 0;

    public int cancelAppCount = 0;

    public int virusAppCount = 0;

    /**
     * A value of 1, 2 or 3 hides the unmigration text. Values 2 and 3 also hide the not-migrated
     * app card. SPECIAL_MODE turns isPrivacyChildMode off.
     */
    public int migrationMode;

    /**
     * Counts how many of the four checked packages initFeatureFlags finds, and the feature card
     * shows this number. It stays 0 when the SDK is below Lollipop.
     */
    public int installedFeatureCount = 0;

    /**
     * Holds the number of distinct module types, not the number of modules. classifyModules sets
     * it through countDistinctModuleTypes, and the same holds for failModuleCount.
     */
    public int successModuleCount = 0;

    public int failModuleCount = 0;

    /**
     * Counts the non-empty not-migrated categories, from 0 to 4. applyMigrationHistory sets it and
     * shows it on the not-migrated app card.
     */
    public int shownCategoryCount = 0;

    public RestoreOperation taskManager;

    /**
     * When true, updateResultStatus shows the cancelled state ahead of partial or full success.
     */
    public boolean isCancelled = false;

    /**
     * classifyModules fills this list from allModules. A partly restored module adds a success
     * copy here and a failed copy to failModules.
     */
    public List<ProgressModule> successModules = new ArrayList<>(0);

    public List<ProgressModule> failModules = new ArrayList<>(0);

    /**
     * updateNotMigratedAppCard and updateUnmigratedAppTitle read this list. If it is empty, the
     * not-migrated app card is hidden and no history is loaded.
     */
    public List<ProgressModule> unmigratedApps = new ArrayList<>(0);

    /**
     * Modules chosen on the old phone, kept with the report as not migrated when they did not
     * arrive.
     */
    public List<ProgressModule> pendingModules = new ArrayList<>(0);

    /**
     * The old phone was set up in a privacy space or as a sub user.
     */
    public boolean isOldDevicePrivacyOrSubUser;

    public List<ProgressModule> otherModules = new ArrayList<>(0);

    /**
     * This is the input to classifyModules and updateResultStatus, so it must be filled before
     * either one runs.
     */
    public List<ProgressModule> allModules = new ArrayList<>(0);

    public HwColumnLinearLayout featureLayout;

    public HwColumnLinearLayout completeLayout;

    public LinearLayout tipLayout;

    public TextView tipText;

    public TextView titleText;

    public View topLayout;

    public View bottomLayout;

    public RelativeLayout successCardLayout;

    public RelativeLayout failCardLayout;

    public RelativeLayout spaceNotEnoughLayout;

    public TextView spaceNotEnoughText;

    public HwButton completeButton;

    /**
     * updateResultStatus formats the total transferred size taken from this object. It must be
     * non-null once bindFinishViews has bound the header.
     */
    public MigrationCompleteAdapter transferInfo;

    /**
     * onCreate creates this object. It is used to load history and to convert stored history
     * modules, and loadMigrationHistory recreates it if it is null.
     */
    public DateFormatter historyManager;

    public TextView successNumText;

    public TextView failNumText;

    /**
     * Key of the history record that loadMigrationRecord loads. It is also passed as an extra to
     * several detail activities.
     */
    public long migrateRecordId;

    public TextView migrationNotCompleteNumText;

    public TextView unmigrationText;

    public TextView notMigrateAppNumText;

    public TextView featureNumText;

    public TextView startTimeLabel;

    public TextView endTimeLabel;

    public TextView totalTimeLabel;

    public TextView startTimeValueText;

    public TextView endTimeValueText;

    public TextView totalTimeValueText;

    public TextView oldPhoneModelText;

    public TextView oldPhoneVersionText;

    public TextView newPhoneModelText;

    public TextView newPhoneVersionText;

    public boolean hasFlagN;

    /**
     * initAppTypeOrder rebuilds this list each time the fail card is filled.
     * buildNotTransferredText walks it to decide the order of type names.
     */
    public List<Integer> appTypeOrder;

    public RelativeLayout unmigratedAppLayout;

    public HwAdvancedCardView featureCardLayout;

    public RelativeLayout notMigrateAppCardLayout;

    public RelativeLayout migrationNotCompleteLayout;

    /**
     * initData reads this flag. True makes the status bar immersive; false sets the status and
     * navigation bar colours instead.
     */
    public boolean isImmersive = false;

    /**
     * classifyModules sets these flags, and each true flag hides its card in
     * updateSuccessFailCards or updateResultViews.
     */
    public boolean noSuccessModules = false;

    public boolean noFailModules = false;

    /**
     * True when both lack-space sets are empty. It hides the lack-space card and also stops clicks
     * on it from opening the lack-space screen.
     */
    public boolean noLackSpaceApps = false;

    public LinearLayout startTimeLayout;

    public LinearLayout endTimeLayout;

    public LinearLayout totalTimeLayout;

    public LinearLayout oldPhoneLayout;

    public LinearLayout newPhoneLayout;

    /**
     * Each flag records one package that initFeatureFlags found. openNewFeatureActivity sends it
     * under that package name.
     */
    public boolean meetimeInstalled = false;

    public boolean healthInstalled = false;

    public boolean tipsInstalled = false;

    public boolean phoneServiceInstalled = false;

    /**
     * Starts at 9. Each updateResultViews call lowers it by one when isPrivacyChildMode is false,
     * and the result is shown on the not-complete card.
     */
    public int migrationNotCompleteCount = 9;

    /**
     * initFeatureFlags sets this flag. When true, updateResultViews hides the feature card.
     */
    public boolean isSimpleUi = false;

    public ImageView tipTransFinishIcon;

    public TextView receiveFinishText;

    public TextView transferCompletedText;

    public TextView infoText;

    /**
     * Sent to the lack-space screen as the oldPhoneMinNeedSize extra.
     */
    public long oldPhoneMinNeedSize;

    /**
     * Modules sent to the lack-space screen under the old-phone key. addFailedModule keeps both
     * sets out of failModules. classifyModules and updateResultViews dereference both sets, so
     * they must be set first.
     */
    public Set<ProgressModule> oldFailedModules;

    public Set<ProgressModule> newFailedModules;

    /**
     * These static helpers reach members through an explicit instance. This lets the inner
     * listener classes and the DbCommand callbacks below call them with
     * MigrationBaseActivity.this.
     */
    public static void jumpToSuccessActivity(MigrationBaseActivity mainActivity) {
        mainActivity.openSuccessActivity();
    }

    public static void jumpToFailActivity(MigrationBaseActivity mainActivity) {
        mainActivity.openFailActivity();
    }

    public static void jumpToNewFeatureActivity(MigrationBaseActivity mainActivity) {
        mainActivity.openNewFeatureActivity();
    }

    public static TextView getUnmigrationText(MigrationBaseActivity mainActivity) {
        return mainActivity.unmigrationText;
    }

    public static DateFormatter getHistoryManager(MigrationBaseActivity mainActivity) {
        return mainActivity.historyManager;
    }

    /**
     * Stores the formatter on the activity and returns it. loadMigrationHistory uses this when
     * historyManager is null.
     */
    public static DateFormatter setHistoryManager(MigrationBaseActivity mainActivity,
        DateFormatter dateFormatter) {
        mainActivity.historyManager = dateFormatter;
        return dateFormatter;
    }

    public static void showHistoryForActivity(MigrationBaseActivity activity, MigrationHistoryModule history) {
        activity.showMigrationHistory(history);
    }

    public static void applyHistoryForActivity(MigrationBaseActivity activity, MigrationHistoryModule history) {
        activity.applyMigrationHistory(history);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so that loadMigrationRecord and applyMigrationHistory find a formatter,
        // because only loadMigrationHistory checks for null.
        historyManager = new DateFormatter(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // If newConfig is null, the inherited isLandscape keeps its old value, but the result
        // status is still refreshed below.
        if (newConfig != null) {
            isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        }

        // Redraws the finish header. It returns at once if bindFinishViews has not run yet.
        updateResultStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyImmersiveMode();
    }

    public final void applyImmersiveMode() {
        // Immersive navigation is used only when DataCache reports exactly one record. In every
        // other case the bars are left as they are.
        if (DataCache.getInstance().getRecordCount() != 1) {
            return;
        }
        UiUtil.hideBottomUiMenu(getWindow());
        // Hiding the menu once is not enough, because a system UI visibility change can show it
        // again. The listener hides it again after every change.
        getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(
                        new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                UiUtil.hideBottomUiMenu(getWindow());
                            }
                        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initLayout() {
        // getActionBar can return null when the window has no action bar, which is why it is
        // checked before hiding.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    @Override
    public void initData() {
        if (isImmersive) {
            UiUtil.setStatusBarImmersive(this);
        } else {
            UiUtil.setStatusBarNavigationBarColor(this, false);
        }
        // setContentView must run before every findActivityView call below. Without it the report
        // views cannot be found and the casts get null.
        setContentView(LayoutIds.migration_report);
        RingUtil.adjustMarginById(this, ResourceIds.migration_report_layout);
        ScrollView parentView = (ScrollView) ViewUtils.findActivityView(this, ResourceIds.new_migration_report_layout);
        UiUtil.disableDefaultFocusHighlight(parentView);
        featureLayout = (HwColumnLinearLayout) ViewUtils.findActivityView(this, ResourceIds.feature_layout);
        featureCardLayout = (HwAdvancedCardView) ViewUtils.findActivityView(this, ResourceIds.feature_card_layout);
        unmigratedAppLayout = (RelativeLayout) ViewUtils.findActivityView(this, ResourceIds.unmigrated_app_layout);
        migrationNotCompleteLayout = (RelativeLayout) ViewUtils.findActivityView(this,
            ResourceIds.migration_not_complete_layout);
        notMigrateAppCardLayout = (RelativeLayout) ViewUtils.findActivityView(this,
            ResourceIds.not_migrate_app_card_layout);
        notMigrateAppNumText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_not_migrate_app_num);
        topLayout = ViewUtils.findActivityView(this, ResourceIds.top_layout);
        tipLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.tip_layout);
        tipText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tip);
        titleText = (TextView) ViewUtils.findActivityView(this, ResourceIds.title_text);
        migrationNotCompleteNumText = (TextView) ViewUtils.findActivityView(this,
            ResourceIds.tv_migration_not_complete_num);
        unmigrationText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_unmigration);
        bottomLayout = ViewUtils.findActivityView(this, ResourceIds.bottom_layout);
        successCardLayout = (RelativeLayout) ViewUtils.findActivityView(this, ResourceIds.success_card_layout);
        failCardLayout = (RelativeLayout) ViewUtils.findActivityView(this, ResourceIds.fail_card_layout);
        spaceNotEnoughLayout = (RelativeLayout) ViewUtils.findActivityView(this, ResourceIds.space_not_enough_layout);
        spaceNotEnoughText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_space_not_enough);
        completeButton = (HwButton) ViewUtils.findActivityView(this, ResourceIds.btn_complete);
        completeLayout = (HwColumnLinearLayout) ViewUtils.findActivityView(this, ResourceIds.complete_layout);
        successNumText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_migration_success_num);
        failNumText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_migration_fail_num);
        featureNumText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_migration_feature_num);
        startTimeValueText = (TextView) ViewUtils.findActivityView(this, ResourceIds.show_start_time);
        endTimeValueText = (TextView) ViewUtils.findActivityView(this, ResourceIds.show_end_time);
        totalTimeValueText = (TextView) ViewUtils.findActivityView(this, ResourceIds.show_total_time);
        oldPhoneModelText = (TextView) ViewUtils.findActivityView(this, ResourceIds.old_phone_model);
        oldPhoneVersionText = (TextView) ViewUtils.findActivityView(this, ResourceIds.old_phone_version);
        newPhoneModelText = (TextView) ViewUtils.findActivityView(this, ResourceIds.new_phone_model);
        newPhoneVersionText = (TextView) ViewUtils.findActivityView(this, ResourceIds.new_phone_version);
        infoText = (TextView) ViewUtils.findActivityView(this, ResourceIds.show_info);
        // The time and phone rows are bound before setupClickListeners. That method wires the
        // cards found above and also computes the feature flags.
        initTimeAndPhoneViews();
        BaseActivity.setImageMirroring(ViewUtils.findActivityView(this, ResourceIds.connect_arrow));
        setupClickListeners();
    }

    public final void initTimeAndPhoneViews() {
        startTimeLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.start_time_ll);
        endTimeLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.end_time_ll);
        totalTimeLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.total_time_ll);
        oldPhoneLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.old_phone_ll);
        newPhoneLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.new_phone_ll);
        startTimeLabel = (TextView) ViewUtils.findActivityView(this, ResourceIds.start_time);
        endTimeLabel = (TextView) ViewUtils.findActivityView(this, ResourceIds.end_time);
        totalTimeLabel = (TextView) ViewUtils.findActivityView(this, ResourceIds.total_time);
    }

    /**
     * Registers this activity as listener for every card, then replaces the success, fail and
     * feature listeners with the inner listener classes, because a view keeps only its last
     * listener. It also runs initFeatureFlags and sets the default text of the complete button.
     */
    public final void setupClickListeners() {
        successCardLayout.setOnClickListener(this);
        failCardLayout.setOnClickListener(this);
        featureCardLayout.setOnClickListener(this);
        unmigrationText.setOnClickListener(this);
        spaceNotEnoughLayout.setOnClickListener(this);
        unmigratedAppLayout.setOnClickListener(this);
        migrationNotCompleteLayout.setOnClickListener(this);
        notMigrateAppCardLayout.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        completeButton.setText(getResources().getString(StringResources.clone_succeeded));
        successCardLayout.setOnClickListener(new SuccessItemClickListener());
        failCardLayout.setOnClickListener(new FailItemClickListener());
        featureCardLayout.setOnClickListener(new NewFeaturesItemClickListener());
        initFeatureFlags();
        // The line count is known only after layout, so the check is posted. Wrapped text gets no
        // gravity, and a single line is centred.
        unmigrationText.post(new Runnable() {
            @Override
            public void run() {
                if (getUnmigrationText(MigrationBaseActivity.this).getLineCount() > 1) {
                    getUnmigrationText(MigrationBaseActivity.this).setGravity(Gravity.NO_GRAVITY);
                } else {
                    getUnmigrationText(MigrationBaseActivity.this).setGravity(Gravity.CENTER);
                }
            }
        });
    }

    /**
     * Below Lollipop only simple UI is used and no package is checked, so installedFeatureCount
     * stays 0 and all four flags stay false. Otherwise simpleui_mode is read for the current user,
     * with default 1, and simple UI is decided. Each package found adds one to the count. The
     * second package counts only from version code 1101003352.
     */
    public final void initFeatureFlags() {
        if (BackupUtils.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            isSimpleUi = true;
            return;
        }
        int simpleUiMode = SettingsEx.System.getIntForUser(getContentResolver(),
            "simpleui_mode", 1, UserHandle.myUserId());
        Application appContext = BackupAppManager.getInstance().getApplication();
        isSimpleUi = shouldUseSimpleUi(appContext, simpleUiMode);
        if (UiUtil.isPackageInstalled(appContext, "com.huawei.meetime")) {
            installedFeatureCount++;
            meetimeInstalled = true;
        }
        if (UiUtil.isPackageInstalled(appContext, "com.huawei.phoneservice")
            && ClickUtils.getPackageVersion(this, "com.huawei.phoneservice") >= 1101003352) {
            installedFeatureCount++;
            phoneServiceInstalled = true;
        }
        if (UiUtil.isPackageInstalled(appContext, "com.huawei.health")) {
            installedFeatureCount++;
            healthInstalled = true;
        }
        if (UiUtil.isPackageInstalled(appContext, "com.huawei.android.tips")) {
            installedFeatureCount++;
            tipsInstalled = true;
        }
    }

    /**
     * The new-feature card advertises the maker's own apps, so it is on only on the maker's system.
     */
    public boolean isNewFeatureEnabled() {
        return BackupUtils.isHuaweiSystem(this);
    }

    /**
     * True if any of these holds: simpleui_mode equals SPECIAL_MODE; the first checked package is
     * absent and the second is absent or below version code 1101003352; isNewFeatureEnabled is
     * false; exactly one record exists; child or guest mode is on; or the device is restricted.
     * For example, mode 1 with both packages missing gives true.
     */
    public final boolean shouldUseSimpleUi(Context context, int simpleUiMode) {
        return simpleUiMode == MigrationBaseActivity.SPECIAL_MODE
            || (!UiUtil.isPackageInstalled(context, "com.huawei.meetime")
            && (!UiUtil.isPackageInstalled(context, "com.huawei.phoneservice")
            || ClickUtils.getPackageVersion(this, "com.huawei.phoneservice") < 1101003352))
            || !isNewFeatureEnabled() || DataCache.getInstance().getRecordCount() == 1
            || ConfigHelper.isChildModeEnabled(context) || ConfigHelper.isGuestModeEnabled()
            || ClickUtils.isRestrictedDevice();
    }

    /**
     * Binds the finish header and fills it at once through updateResultStatus. Both header texts
     * are enlarged only when the font scale is exactly 3.2.
     */
    public void bindFinishViews() {
        tipTransFinishIcon = (ImageView) ViewUtils.findActivityView(this, ResourceIds.tip_trans_finish_icon);
        receiveFinishText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_receive_finish);
        transferCompletedText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_transfer_completed);
        updateResultStatus();
        if (UiUtil.getFontScale(this) == 3.2F) {
            UiUtil.setTextsScaleHuge(this, receiveFinishText);
            UiUtil.setTextsScaleHuge(this, transferCompletedText);
        }
    }

    /**
     * Reads the no*Modules flags and counts that classifyModules sets, and both lack-space sets
     * must be non-null. Call it only after classifyModules.
     */
    public void updateResultViews() {
        updateSuccessFailCards();
        if (!isSimpleUi) {
            featureLayout.setVisibility(View.VISIBLE);
            String text = ResourceUtil.getQuantityStringById(this,
                StringIds.clone_items,
                installedFeatureCount, FormatUtils.formatNumber(installedFeatureCount));
            featureNumText.setText(text);
        } else {
            featureLayout.setVisibility(View.GONE);
        }

        // The lack-space count adds the two phones' sets together. For example, 2 old and 3 new
        // give 5, used for both plural choice and display.
        int failedCount = oldFailedModules.size() + newFailedModules.size();
        if (!noLackSpaceApps) {
            spaceNotEnoughLayout.setVisibility(View.VISIBLE);
            String lackSpaceText = ResourceUtil.getQuantityStringById(this,
                StringIds.clone_transfer_not_enough, failedCount, failedCount);
            spaceNotEnoughText.setText(lackSpaceText);
        } else {
            spaceNotEnoughLayout.setVisibility(View.GONE);
        }
        // Hidden for modes 1, 2 and 3, when no failed modules are shown, or when IS_BRAND_CUST is
        // set.
        if (migrationMode == 2
            || migrationMode == 3
            || migrationMode == 1
            || noFailModules
            || BackupConstant.LocalPhoneInfo.IS_BRAND_CUST) {
            unmigrationText.setVisibility(View.GONE);
        }
        if (DataCache.getInstance().isCloneModeSpecial()
            || DataCache.getInstance().isCloneModeStandard()) {
            migrationNotCompleteLayout.setVisibility(View.GONE);
        }
        // This can start an asynchronous history load. Its result later shows or hides the
        // not-migrated app card.
        updateNotMigratedAppCard();
        // When isPrivacyChildMode is false, the count drops by one: on a first call it goes from 9
        // to 8.
        if (!isPrivacyChildMode()) {
            migrationNotCompleteCount--;
        }
        String text = ResourceUtil.getQuantityStringById(this, StringIds.clone_items,
            migrationNotCompleteCount, FormatUtils.formatNumber(migrationNotCompleteCount));
        migrationNotCompleteNumText.setText(text);
        // Hides the divider line of the first visible card. getVisibleCardLayoutId returns 0 when
        // the success card is visible, and 0 skips this step.
        if (getVisibleCardLayoutId() != 0 && ViewUtils.findActivityView(this, getVisibleCardLayoutId()) != null) {
            ViewUtils.findActivityView(this, getVisibleCardLayoutId()).setVisibility((View.GONE));
        }
        // The bottom layout is decided last because it reads the unmigration text visibility set
        // earlier in this method.
        updateTipVisibility();
        updateBottomLayoutVisibility();
    }

    public final void updateNotMigratedAppCard() {
        // Modes 2 and 3 and an empty unmigratedApps list hide the card straight away. Otherwise
        // loadMigrationRecord decides from the stored history.
        if (migrationMode == 2
            || migrationMode == 3
            || EmptyChecks.isCollectionEmpty(unmigratedApps)) {
            notMigrateAppCardLayout.setVisibility(View.GONE);
        } else {
            loadMigrationRecord();
        }
    }

    /**
     * True only when all hold: the clone mode is not standard, migrationMode is not SPECIAL_MODE,
     * privacy and guest modes are both off, and the account is the default one.
     */
    public final boolean isPrivacyChildMode() {
        return !DataCache.getInstance().isCloneModeStandard()
            && migrationMode != MigrationBaseActivity.SPECIAL_MODE
            && !ConfigHelper.isPrivacyModeEnabled()
            && !ConfigHelper.isGuestModeEnabled()
            && DataCache.getInstance().isDefaultAccount();
    }

    public final void updateTipText() {
        // When the apps-and-services setting is on, the tip names apps and services; otherwise it
        // names only applications.
        if (ClickUtils.isAppsAndServicesEnabled(this)) {
            String appServicesText = getString(StringResources.clone_apps_and_services);
            String tipContent = getString(StringResources.clone_report_app_tip, appServicesText);
            tipText.setText(tipContent);
        } else {
            tipText.setText(getString(StringResources.clone_report_app_tip,
                getString(StringResources.application)));
        }
    }

    /**
     * Nothing changes unless a success or failed module has type 507 or 510. If those are the only
     * types, the app tip is shown. If other types are mixed in, the device tip depends on the OS
     * versions. A visible tip gets a content description that joins the title and tip text.
     */
    public final void updateTipVisibility() {
        if (hasApplicationModules()) {
            if (hasOnlyAppModules()) {
                tipLayout.setVisibility(View.VISIBLE);
                updateTipText();
            } else {
                showDeviceTipIfNeeded();
            }
            if (tipLayout.getVisibility() == View.GONE) {
                return;
            }
            StringBuilder tipContent = new StringBuilder();
            tipContent.append(titleText.getText().toString()).append(tipText.getText().toString());
            tipLayout.setContentDescription(tipContent.toString());
        }
    }

    public final void updateBottomLayoutVisibility() {
        // The bottom layout is shown only when the unmigration text is gone and the complete
        // layout is visible; any other mix hides it.
        if (unmigrationText.getVisibility() == View.GONE
            && completeLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private void showDeviceTipIfNeeded() {
        // The device tip shows only when the new phone's OS version number is higher than the old
        // phone's. Equal versions hide it.
        if (OsVersionUtils.getNewPhoneOsVersion() > OsVersionUtils.getOldPhoneOsVersion()) {
            tipLayout.setVisibility(View.VISIBLE);
            tipText.setText(getString(StringResources.clone_report_tip_content_device));
        } else {
            tipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the cards from the top and returns the divider id of the first visible one. It
     * returns 0 when the success card is visible or when no card is. For example, success hidden
     * and fail visible gives migration_fail_line.
     */
    public final int getVisibleCardLayoutId() {
        int result = 0;
        if (successCardLayout.getVisibility() == View.VISIBLE) {
            result = 0;
        } else if (failCardLayout.getVisibility() == View.VISIBLE) {
            result = ResourceIds.migration_fail_line;
        } else if (notMigrateAppCardLayout.getVisibility() == View.VISIBLE) {
            result = ResourceIds.not_migrate_app_line;
        } else if (spaceNotEnoughLayout.getVisibility() == View.VISIBLE) {
            result = ResourceIds.space_not_enough_line;
        } else if (migrationNotCompleteLayout.getVisibility() == View.VISIBLE) {
            result = ResourceIds.not_migrate_line;
        } else if (unmigratedAppLayout.getVisibility() == View.VISIBLE) {
            result = ResourceIds.unmigrated_app_line;
        }
        return result;
    }

    /**
     * Splits the minutes between the two formatted times into days, hours and minutes. 125 minutes
     * gives hourTime 2 and minuteTime 5, and clone_total_time joins the two unit strings. 120
     * minutes shows only the hour string, and 45 shows only the minute string.
     */
    public final void updateTotalTime(String startTime, String endTime) {
        long minuteTime = ClickUtils.getMinutesBetween(startTime, endTime);
        long hourTime = minuteTime / 60L;
        long dayTime = hourTime / 24L;
        // A day or more is shown as a whole number of days in hours. For example, 1500 minutes is
        // 25 hours, which is 1 day, so 24 is passed.
        if (dayTime > 0) {
            long hours = dayTime * 24L;
            String result = ResourceUtil.getFormattedStringById(this,
                StringResources.take_more_than_three_hours_new, Math.toIntExact(hours));
            totalTimeValueText.setText(result);
            return;
        }
        // Less than one whole minute is shown as 1, so the text never reads zero.
        if (hourTime == 0 && minuteTime == 0 && dayTime == 0) {
            String result = ResourceUtil.getQuantityStringById(this,
                StringIds.clone_trans_time, 1, 1);
            totalTimeValueText.setText(result);
            return;
        } else {
            if (minuteTime >= 60L) {
                minuteTime %= 60L;
            }
            if (hourTime >= 24L) {
                hourTime %= 24L;
            }
        }
        String hourString = ResourceUtil.getQuantityStringById(this, StringIds.unit_hour,
            Math.toIntExact(hourTime), Math.toIntExact(hourTime));
        String minuteString = ResourceUtil.getQuantityStringById(this, StringIds.unit_minute,
            Math.toIntExact(minuteTime), Math.toIntExact(minuteTime));
        String result;
        if (hourTime == 0) {
            result = minuteString;
        } else if (minuteTime == 0) {
            result = hourString;
        } else {
            result = ResourceUtil.getFormattedStringById(this, StringResources.clone_total_time,
                hourString, minuteString);
        }
        totalTimeValueText.setText(result);
        totalTimeLayout.setContentDescription(totalTimeLabel.getText() + result);
    }

    /**
     * Returns early until bindFinishViews has bound the header. A module counts as partial success
     * when its logic name is in the breakpoint-continue set and a failed module has the same name.
     * The break leaves only the inner loop.
     */
    public final void updateResultStatus() {
        if (tipTransFinishIcon == null || receiveFinishText == null || transferCompletedText == null) {
            return;
        }
        boolean isPartSuccess = false;
        Set<String> needBreakpointContinueSet = BackupConstant.BackupObject.getNeedBreakpointContinueSet();
        for (ProgressModule moduleAll : allModules) {
            String logicNameToBackup = moduleAll.getLogicName();
            for (ProgressModule moduleFail : failModules) {
                String logicNameFail = moduleFail.getLogicName();
                if (needBreakpointContinueSet.contains(logicNameToBackup) && logicNameToBackup.equals(logicNameFail)) {
                    isPartSuccess = true;
                    break;
                }
            }
        }
        // Cancellation wins over partial success, and only the cancelled state makes infoText
        // visible.
        if (isCancelled) {
            tipTransFinishIcon.setImageResource(DrawableIds.ic_migration_fail);
            receiveFinishText.setText(StringResources.clone_has_been_cancel);
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(getString(StringResources.completed_check_report));
        } else if (isPartSuccess) {
            tipTransFinishIcon.setImageResource(DrawableIds.ic_migration_partial_success);
            receiveFinishText.setText(StringResources.clone_migration_complete);
            infoText.setVisibility(View.INVISIBLE);
        } else {
            tipTransFinishIcon.setImageResource(DrawableIds.ic_migration_success);
            receiveFinishText.setText(StringResources.clone_migration_complete);
            infoText.setVisibility(View.INVISIBLE);
        }
        BaseActivity.setImageMirroring(tipTransFinishIcon);
        // The transferred size comes from transferInfo, and Formatter.formatFileSize turns it into
        // readable units for the header.
        String successSize = Formatter.formatFileSize(this, transferInfo.getTotalSize());
        transferCompletedText.setText(getString(StringResources.clone_has_transed_data, successSize));
    }

    /**
     * Each card shows its distinct type count. The fail card also appends the names of what did
     * not transfer, and that text needs appTypeOrder built first.
     */
    public final void updateSuccessFailCards() {
        if (!noSuccessModules) {
            successCardLayout.setVisibility(View.VISIBLE);
            String text = ResourceUtil.getQuantityStringById(this, StringIds.clone_items,
                successModuleCount, FormatUtils.formatNumber(successModuleCount));
            successNumText.setText(text);
        } else {
            successCardLayout.setVisibility(View.GONE);
        }
        if (!noFailModules) {
            failCardLayout.setVisibility(View.VISIBLE);
            String text = ResourceUtil.getQuantityStringById(this, StringIds.clone_items,
                failModuleCount, FormatUtils.formatNumber(failModuleCount));
            initAppTypeOrder();
            String notTransfered = buildNotTransferredText();
            failNumText.setText(text + " " + notTransfered);
        } else {
            failCardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * oldFailedModules and newFailedModules must be set before this call. Each module takes one
     * path: a normal module succeeds, zero successes fails, type 508 is marked abnormal and fails,
     * and any other is split into one success copy and one failed copy.
     */
    public void classifyModules() {
        if (oldFailedModules.isEmpty() && newFailedModules.isEmpty()) {
            noLackSpaceApps = true;
        }
        for (ProgressModule info : allModules) {
            if (info.isNormal()) {
                successModules.add(info);
                continue;
            }
            if (info.getSuccess() == 0) {
                addFailedModule(info);
                continue;
            }
            if (info.getType() == 508) {
                info.setNormal(false);
                addFailedModule(info);
                continue;
            }
            ProgressModule[] res = splitPartSuccessModule(info);
            // An empty array comes only from a null module, which is skipped here.
            if (res.length == 0) {
                continue;
            }
            successModules.add(res[0]);
            addFailedModule(res[1]);
        }
        // The move happens before counting, so the moved modules count as failures and not as
        // successes.
        moveWechatModules();
        successModuleCount = countDistinctModuleTypes(successModules);
        if (successModules.isEmpty() || successModuleCount == 0) {
            Logger2.info(TAG, "no success module.");
            noSuccessModules = true;
        }
        failModuleCount = countDistinctModuleTypes(failModules);
        // The fail card is hidden when the list is empty, when every failed module needs app data
        // clone, or when no type can be counted.
        if (failModules.isEmpty() || isAllFailedInTopList() || failModuleCount == 0) {
            noFailModules = true;
        }
    }

    /**
     * True when either list holds a module of type 507 or 510. An empty list adds nothing to the
     * result.
     */
    public boolean hasApplicationModules() {
        boolean hasSuccessModules = false;
        if (EmptyChecks.isCollectionNotEmpty(successModules)) {
            for (ProgressModule successModule : successModules) {
                if (successModule.getType() == 507 || successModule.getType() == 510) {
                    hasSuccessModules = true;
                    break;
                }
            }
        }
        boolean hasFailModules = false;
        if (EmptyChecks.isCollectionNotEmpty(failModules)) {
            for (ProgressModule failModule : failModules) {
                if (failModule.getType() == 507 || failModule.getType() == 510) {
                    hasFailModules = true;
                    break;
                }
            }
        }
        return hasSuccessModules || hasFailModules;
    }

    /**
     * True when neither list holds any type other than 507 or 510. Empty lists count as true, so
     * two empty lists give true.
     */
    public final boolean hasOnlyAppModules() {
        boolean onlyAppSuccess = true;
        if (EmptyChecks.isCollectionNotEmpty(successModules)) {
            for (ProgressModule successModule : successModules) {
                if (successModule.getType() != 507 && successModule.getType() != 510) {
                    onlyAppSuccess = false;
                    break;
                }
            }
        }
        boolean onlyAppFail = true;
        if (EmptyChecks.isCollectionNotEmpty(failModules)) {
            for (ProgressModule failModule : failModules) {
                if (failModule.getType() != 507 && failModule.getType() != 510) {
                    onlyAppFail = false;
                    break;
                }
            }
        }
        return onlyAppSuccess && onlyAppFail;
    }

    /**
     * Counts failed modules that need app data clone and compares that with the list size. An
     * empty list gives true, since 0 equals 0.
     */
    public final boolean isAllFailedInTopList() {
        int count = 0;
        for (ProgressModule failModule : failModules) {
            if (SpaceCache.getInstance().needsAppDataClone(failModule)) {
                Logger2.error(TAG, "fail app is not in top app list: ",
                    failModule.getLogicName());
                count++;
            }
        }
        return failModules.size() == count;
    }

    public final boolean isGalleryModule(ProgressModule failModule) {
        // Types 524, 503, 512, 505 and 514 count as gallery. getMediaTypeName uses the same split
        // of 503 and 512 against 505 and 514.
        boolean isPhoto = failModule.getType() == 512
            || failModule.getType() == 503;
        boolean isVideo = failModule.getType() == 505
            || failModule.getType() == 514;
        return failModule.getType() == 524 || isPhoto || isVideo;
    }

    // Module types in the order their names are listed on the fail card.
    public final void initAppTypeOrder() {
        appTypeOrder = new ArrayList<>();
        appTypeOrder.add(524);
        appTypeOrder.add(503);
        appTypeOrder.add(512);
        appTypeOrder.add(505);
        appTypeOrder.add(514);
        appTypeOrder.add(500);
        appTypeOrder.add(502);
        appTypeOrder.add(522);
        appTypeOrder.add(523);
        appTypeOrder.add(521);
        appTypeOrder.add(501);
        appTypeOrder.add(506);
        appTypeOrder.add(515);
        appTypeOrder.add(504);
        appTypeOrder.add(513);
        appTypeOrder.add(507);
        appTypeOrder.add(508);
    }

    /**
     * For each type in appTypeOrder the whole fail list is scanned, so gallery and the checked app
     * name are added once per type and later made unique. Gallery goes to the front outside
     * special clone mode; in that mode photo or video names go to the front. Other modules are
     * appended when their type matches the current entry, so they follow appTypeOrder.
     */
    public final String buildNotTransferredText() {
        List<String> names = new ArrayList<>();
        boolean hasGallery = false;
        for (Integer type : appTypeOrder) {
            for (ProgressModule failModule : failModules) {
                // A null entry drops the whole text, not just that one entry.
                if (failModule == null) {
                    return "";
                }
                // Type 507 modules that need app data clone are left off the list.
                if (failModule.getType() == 507 && SpaceCache.getInstance().needsAppDataClone(failModule)) {
                    continue;
                }
                if (isGalleryModule(failModule) && !DataCache.getInstance().isCloneModeSpecial()) {
                    names.add(0, ResourceUtil.getStringById(this,
                        StringResources.item_gallery));
                    hasGallery = true;
                } else {
                    // addWechatName puts this logic name first, or second when a gallery name is
                    // already first.
                    if (failModule.getLogicName().equals("com.tencent.mm")) {
                        addWechatName(names, hasGallery);
                    } else if (DataCache.getInstance().isCloneModeSpecial()
                        && isGalleryModule(failModule)) {
                        names.add(0, getMediaTypeName(failModule));
                    } else if (failModule.getType() == type) {
                        names.add(getTypeName(failModule.getType()));
                    }
                }
            }
        }
        // distinct keeps the first occurrence of each name, so names inserted at the front stay in
        // front.
        List<String> distinctNames = names.stream().distinct().collect(
            Collectors.toList());

        if (EmptyChecks.isCollectionEmpty(distinctNames)) {
            return "";
        }
        return joinNotTransferredNames(distinctNames);
    }

    /**
     * Chooses the format by the number of names. One, two or three names use the matching string.
     * More than three use clone_not_transfered_more with only the first three. An empty list gives
     * an empty string.
     */
    public final String joinNotTransferredNames(List<String> distinctNames) {
        String result = "";
        if (distinctNames.size() == 1) {
            result = ResourceUtil.getFormattedStringById(this,
                StringResources.clone_not_transfered_one, distinctNames.get(0));
        }
        if (distinctNames.size() == 2) {
            result = ResourceUtil.getFormattedStringById(this,
                StringResources.clone_not_transfered_two, distinctNames.get(0),
                distinctNames.get(1));
        }
        if (distinctNames.size() == 3) {

            result = ResourceUtil.getFormattedStringById(this,
                StringResources.clone_not_transfered_three, distinctNames.get(0),
                distinctNames.get(1), distinctNames.get(2));
        }
        if (distinctNames.size() > 3) {

            result = ResourceUtil.getFormattedStringById(this,
                StringResources.clone_not_transfered_more, distinctNames.get(0),
                distinctNames.get(1), distinctNames.get(2));
        }
        return result;
    }

    /**
     * Maps the non-gallery types in appTypeOrder to names. 506 and 515 share one name, and so do
     * 504 and 513. Any other type is logged and gives an empty string.
     */
    public final String getTypeName(int type) {
        String typeName;
        if (type == 500) {
            typeName = ResourceUtil.getStringById(this, StringResources.contact);
        } else if (type == 502) {
            typeName = ResourceUtil.getStringById(this, StringResources.sms);
        } else if (type == 522) {
            typeName = ResourceUtil.getStringById(this,
                StringResources.notepad);
        } else if (type == 523) {
            typeName = ResourceUtil.getStringById(this, StringResources.record);
        } else if (type == 521) {
            typeName = ResourceUtil.getStringById(this, StringResources.calendar);
        } else if (type == 501) {
            typeName = ResourceUtil.getStringById(this, StringResources.calllog);
        } else if (type == 506 || type == 515) {
            typeName = ResourceUtil.getStringById(this, StringResources.doc);
        } else if (type == 504 || type == 513) {
            typeName = ResourceUtil.getStringById(this, StringResources.media_music);
        } else if (type == 507) {
            typeName = ResourceUtil.getStringById(this, StringResources.application);
        } else if (type == 508) {
            typeName = ResourceUtil.getStringById(this, StringResources.clone_system_data_group_optimization);
        } else {
            typeName = "";
            Logger2.error(TAG, "module type is :", type);
        }
        return typeName;
    }

    /**
     * Only the four photo and video types get a name. Any other type is logged and gives an empty
     * string.
     */
    public final String getMediaTypeName(ProgressModule failModule) {
        String typeName;
        boolean isPhoto = failModule.getType() == 512
            || failModule.getType() == 503;
        boolean isVideo = failModule.getType() == 505
            || failModule.getType() == 514;
        if (isPhoto) {
            typeName = ResourceUtil.getStringById(this, StringResources.item_photo);
        } else if (isVideo) {
            typeName = ResourceUtil.getStringById(this, StringResources.item_video);
        } else {
            typeName = "";
            Logger2.error(TAG, "module type is :", failModule.getType());
        }
        return typeName;
    }

    /**
     * runInBackground loads the record for migrateRecordId, and onResult passes it to
     * applyMigrationHistory, which fills the not-migrated app card. This relies on historyManager
     * from onCreate, because unlike loadMigrationHistory it does not check for null.
     */
    public final void loadMigrationRecord() {
        new DbCommand<MigrationHistoryModule>() {
            @Override
            public MigrationHistoryModule runInBackground() {
                return getHistoryManager(MigrationBaseActivity.this).loadHistory(migrateRecordId);
            }

            @Override
            public void onResult(MigrationHistoryModule historySet) {
                applyHistoryForActivity(MigrationBaseActivity.this, historySet);
            }
        }.execute();
    }

    /**
     * Loads the given record the same way. The result fills the device and time rows through
     * showMigrationHistory, and a null historyManager is recreated first.
     */
    public void loadMigrationHistory(long recordId) {
        new DbCommand<MigrationHistoryModule>() {
            @Override
            public MigrationHistoryModule runInBackground() {
                if (getHistoryManager(MigrationBaseActivity.this) == null) {
                    setHistoryManager(MigrationBaseActivity.this, new DateFormatter(MigrationBaseActivity.this));
                }
                return getHistoryManager(MigrationBaseActivity.this).loadHistory(recordId);
            }

            @Override
            public void onResult(MigrationHistoryModule historySet) {
                showHistoryForActivity(MigrationBaseActivity.this, historySet);
            }
        }.execute();
    }

    /**
     * Acts only when wechat_record is both failed and successful. It walks the success list, moves
     * each module with the checked app logic name into failModules, and removes wechat_record. The
     * loop stops at the first wechat_record entry, so entries after it are not checked.
     */
    public final void moveWechatModules() {
        if (!hasWechatRecordFailed() || EmptyChecks.isCollectionEmpty(successModules)) {
            return;
        }
        if (!hasWechatRecordSuccess()) {
            return;
        }
        Iterator<ProgressModule> iterator = successModules.iterator();
        while (iterator.hasNext()) {
            ProgressModule module = iterator.next();
            if ("com.tencent.mm".equals(module.getLogicName())) {
                iterator.remove();
                failModules.add(module);
            }
            if ("wechat_record".equals(module.getLogicName())) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * A null record, or one with no not-migrated modules, sets the count to 0 and returns without
     * changing the card's visibility. Otherwise the four lists are created new and filled. The
     * card then shows how many lists are non-empty; for example, non-empty cancel and installed
     * lists give 2.
     */
    public final void applyMigrationHistory(MigrationHistoryModule historySet) {
        if (historySet == null) {
            shownCategoryCount = 0;
            return;
        }
        List<ProgressModule> notMigratedModules = historyManager.convertToProgressModules(
            historySet.getNotMigratedAppModules());
        List<ProgressModule> compatibleModules = historyManager.convertToProgressModules(
            historySet.getNotMigratedCompatibleAppModules());
        if (EmptyChecks.isCollectionEmpty(notMigratedModules)) {
            shownCategoryCount = 0;
            return;
        }
        compatibleAppList = new ArrayList<>();
        installedAppList = new ArrayList<>();
        cancelAppList = new ArrayList<>();
        virusAppList = new ArrayList<>();
        classifyNotMigratedApps(notMigratedModules, compatibleModules);
        shownCategoryCount = (EmptyChecks.isCollectionNotEmpty(cancelAppList)
            ? 1
            : 0) + (EmptyChecks.isCollectionNotEmpty(installedAppList) ? 1 : 0) + (
            EmptyChecks.isCollectionNotEmpty(compatibleAppList) ? 1 : 0) + (
            EmptyChecks.isCollectionNotEmpty(virusAppList) ? 1 : 0);
        if (shownCategoryCount == 0) {
            notMigrateAppCardLayout.setVisibility(View.GONE);
        } else {
            notMigrateAppCardLayout.setVisibility(View.VISIBLE);
            String text = ResourceUtil.getQuantityStringById(this,
                StringIds.clone_items, shownCategoryCount,
                FormatUtils.formatNumber(shownCategoryCount));
            notMigrateAppNumText.setText(text);
        }
    }

    /**
     * Skips modules that do not need app data clone, and an installed alias replaces the logic
     * name first. Each remaining module goes into one list, in this order: root access with a
     * state other than 12 goes to cancel, grey type 8 to virus, an installed package to compatible
     * if compatibleModules contains it and to installed if not, and everything else to compatible.
     */
    public final void classifyNotMigratedApps(List<ProgressModule> notMigratedModules,
        List<ProgressModule> compatibleModules) {
        List<String> packages = IconLoader.getInstalledPackageNames(this);
        for (ProgressModule module : notMigratedModules) {
            if (!SpaceCache.getInstance().needsAppDataClone(module)) {
                continue;
            }
            String alias = AppAliasUtil.findInstalledAlias(packages, module.getLogicName());
            if (alias != null) {
                module.setLogicName(alias);
            }
            if (DataCache.getInstance().isRootAccess() && module.getState() != 12) {
                cancelAppCount++;
                cancelAppList.add(module);
            } else if (module.getGreyDisplayAppType() == 8) {
                virusAppCount++;
                virusAppList.add(module);
            } else if (AppAliasUtil.isPackageInstalled(packages,
                module.getLogicName())) {
                Logger2.infoWithValues(TAG,
                    "not migrate App but new phone has installed: ",
                    module.getLogicName());
                // List.contains compares with equals, so the module must equal an entry converted
                // from the compatible list.
                if (EmptyChecks.isCollectionNotEmpty(compatibleModules)
                    && compatibleModules.contains(module)) {
                    compatibleAppCount++;
                    compatibleAppList.add(module);
                } else {
                    installedAppCount++;
                    installedAppList.add(module);
                }
            } else {
                compatibleAppCount++;
                compatibleAppList.add(module);
            }
        }
    }

    /**
     * Null modules, media modules with a zero total, and modules already in either lack-space set
     * stay out of failModules. Lack-space apps therefore appear only on their own card.
     */
    public void addFailedModule(ProgressModule appInfo) {
        if (appInfo == null) {
            return;
        }
        if (appInfo.getTotal() == 0 && BackupObject.isMediaModule(appInfo.getLogicName())) {
            return;
        }
        if (oldFailedModules.contains(appInfo)) {
            Logger2.infoWithValues(TAG, "old failedModule = ", appInfo.getLogicName());
            return;
        }
        if (newFailedModules.contains(appInfo)) {
            Logger2.infoWithValues(TAG, "new failedModule = ", appInfo.getLogicName());
            return;
        }
        failModules.add(appInfo);
    }

    public final boolean hasWechatRecordFailed() {
        // Matches by logic name only. moveWechatModules needs this check and
        // hasWechatRecordSuccess to both be true.
        for (ProgressModule module : failModules) {
            if ("wechat_record".equals(module.getLogicName())) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasWechatRecordSuccess() {
        for (ProgressModule module : successModules) {
            if ("wechat_record".equals(module.getLogicName())) {
                return true;
            }
        }
        return false;
    }

    public final void addWechatName(List<String> names, boolean hasGallery) {
        // hasGallery is set only right after a gallery name is added at index 0, so index 1 is
        // always in range here.
        if (hasGallery) {
            names.add(1, ResourceUtil.getStringById(this,
                StringResources.clone_wechat));
        } else {
            names.add(0, ResourceUtil.getStringById(this,
                StringResources.clone_wechat));
        }
    }

    /**
     * Fills the device and time rows and gives each row a spoken description of label plus value.
     * The total time is worked out from the formatted strings, so getMinutesBetween must read what
     * formatTime writes.
     */
    public final void showMigrationHistory(MigrationHistoryModule historySet) {
        if (historySet == null) {
            return;
        }
        String oldPhoneModel = historySet.getOldPhoneBrand();
        String oldPhoneVersion = historySet.getOldPhoneOsVersion();
        String newPhoneModel = historySet.getNewPhoneBrand();
        String newPhoneVersion = historySet.getNewPhoneOsVersion();
        oldPhoneModelText.setText(oldPhoneModel);
        oldPhoneVersionText.setText(oldPhoneVersion);
        newPhoneModelText.setText(newPhoneModel);
        newPhoneVersionText.setText(newPhoneVersion);
        oldPhoneLayout.setContentDescription(oldPhoneModel + " " + oldPhoneVersion);
        newPhoneLayout.setContentDescription(newPhoneModel + " " + newPhoneVersion);
        String startTime = ClickUtils.formatTime(historySet.getStartTime());
        startTimeValueText.setText(startTime);
        startTimeLayout.setContentDescription(startTimeLabel.getText() + startTime);
        String endTime = ClickUtils.formatTime(historySet.getEndTime());
        endTimeValueText.setText(endTime);
        endTimeLayout.setContentDescription(endTimeLabel.getText() + endTime);
        updateTotalTime(startTime, endTime);
    }

    /**
     * An entryType of 1 closes every screen. Otherwise a stored launcher flag triggers the
     * launcher notification, whose onFinish callback then runs checkBraroDorDialog; without the
     * flag the dialog check runs directly.
     */
    public void handleLauncherSuccess() {
        if (entryType != 1) {
            SharedPreferences settingsSharePrf = getSharedPreferences("config_info",
                Context.MODE_MULTI_PROCESS);
            boolean isLauncherSuccess = settingsSharePrf.getBoolean("launcher_is_success",
                false);
            Logger2.infoWithValues(TAG, "launcher is success： ", isLauncherSuccess);
            if (isLauncherSuccess) {
                NotifyAfterCloneManager.getInstance().notifyLauncherFinish(this, this);
                // The flag is removed after the notification, so a later call goes straight to the
                // dialog check.
                SharedPreferences.Editor editor = settingsSharePrf.edit();
                if (editor != null) {
                    editor.remove("launcher_is_success").apply();
                }
            } else {
                checkBraroDorDialog();
            }
        } else {
            BackupAppManager.getInstance().finishAll();
        }
    }

    /**
     * This is the FinishCallback passed to notifyLauncherFinish, and it goes on to the dialog
     * check.
     */
    @Override
    public void onFinish() {
        checkBraroDorDialog();
    }

    /**
     * Builds two copies of the module. For example, a non-media module with total 10, success 4
     * and realSize 1000 gives a normal success part with total 4 and size 400, and a failed part
     * with success 0, total 6 and size 600. A success above the total gives a failed total of 0,
     * and Math.abs keeps the failed size non-negative.
     */
    public ProgressModule[] splitPartSuccessModule(ProgressModule info) {
        Logger2.info(TAG, "splitPartSuccessModule");
        if (info == null) {
            return new ProgressModule[0];
        }
        ProgressModule successpart = new ProgressModule(info);
        successpart.setSuccess(info.getSuccess());
        successpart.setTotal(info.getSuccess());
        successpart.setNormal(true);
        long successSize = calculateSuccessSize(info);
        successpart.setRealSize(successSize);

        ProgressModule failedPart = new ProgressModule(info);
        failedPart.setNormal(false);
        failedPart.setSuccess(0);
        failedPart.setTotal(info.getTotal() > info.getSuccess()
            ? info.getTotal() - info.getSuccess()
            : 0);
        failedPart.setRealSize(Math.abs(info.getRealSize() - successpart.getRealSize()));
        return new ProgressModule[]{successpart, failedPart};
    }

    /**
     * Media modules use the restored size, or estimate realSize times success divided by total
     * when that size is 0. Other modules scale realSize by success over total. For type 523 with
     * more successes than the total, the divisor is total plus success: 900, 6 successes and total
     * 3 give 600. A zero total leaves 0.
     */
    public final long calculateSuccessSize(ProgressModule info) {
        long successSize = 0;
        if (BackupObject.isMediaModule(info.getLogicName())) {
            successSize = info.getRestoreSize();
            if (successSize == 0 && info.getTotal() != 0) {
                Logger2.info(TAG, "restoreSize is 0, estimate success size");
                successSize = info.getRealSize() * info.getSuccess() / info.getTotal();
            }
        } else if (info.getTotal() != 0) {
            if (info.getType() == 523
                && info.getSuccess() > info.getTotal()) {
                Logger2.infoWithValues(TAG, "RECORDER module Success: ", info.getSuccess(),
                    " total: ", info.getTotal());
                successSize = info.getRealSize() * info.getSuccess()
                    / (info.getTotal() + info.getSuccess());
            } else {
                successSize = info.getRealSize() * info.getSuccess()
                    / info.getTotal();
            }
        }
        return successSize;
    }

    /**
     * Counts distinct type values and skips type 517 and abnormal modules that need app data
     * clone. For example, types 500, 507 and 507 give 2. Null or empty input gives 0.
     */
    public int countDistinctModuleTypes(List<ProgressModule> moduleList) {
        List<Integer> countList = new ArrayList<>(0);
        if (moduleList == null || moduleList.isEmpty()) {
            return 0;
        }
        for (ProgressModule module : moduleList) {
            if ((!module.isNormal() && SpaceCache.getInstance().needsAppDataClone(module))
                || module.getType() == 517) {
                continue;
            }
            countList.add(module.getType());
        }
        return new ArrayList<>(new HashSet<>(countList)).size();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 leads to the dialog check on return, whatever the result code is.
        if (requestCode == 100) {
            checkBraroDorDialog();
        }
    }

    @Override
    public void onClick(View view) {
        // Null views and fast repeated clicks are ignored.
        if (view == null || ClickUtils.isFastClick()) {
            return;
        }
        handleCardClick(view);
    }

    /**
     * Routes the click by view id. The lack-space card opens only when lack-space apps exist, and
     * the platform icon1 id or left_icon closes the screen. Success, fail and feature cards never
     * arrive here, because setupClickListeners replaced their listeners.
     */
    public final void handleCardClick(View view) {
        if (view.getId() == ResourceIds.space_not_enough_layout) {
            if (!noLackSpaceApps) {
                openSpaceNotEnoughActivity();
            }
        } else if (view.getId() == ResourceIds.unmigrated_app_layout) {
            openIosMigratedAppActivity();
        } else if (view.getId() == ResourceIds.migration_not_complete_layout) {
            openMigrationIncompleteActivity();
        } else if (view.getId() == ResourceIds.tv_unmigration) {
            openNoSupportThirdActivity();
        } else if (view.getId() == ResourceIds.not_migrate_app_card_layout) {
            openNotMigrateAppListActivity();
        } else if (view.getId() == Resources.getSystem()
            .getIdentifier("icon1", "id", "android")
            || view.getId() == ResourceIds.left_icon) {
            finish();
        } else {
            Logger2.debug(TAG, "not care");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        Logger2.info(TAG, "finish");
        super.finish();
    }

    /**
     * Opens the success list. Fast repeated clicks are logged and dropped; FailItemClickListener
     * and NewFeaturesItemClickListener below work the same way for their screens.
     */
    public class SuccessItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            if (ClickUtils.isFastClick()) {
                Logger2.warn(TAG, "SuccessItem fast click return");
                return;
            }
            jumpToSuccessActivity(MigrationBaseActivity.this);
        }
    }

    public class FailItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            if (ClickUtils.isFastClick()) {
                Logger2.warn(TAG, "FailItem fast click return");
                return;
            }
            jumpToFailActivity(MigrationBaseActivity.this);
        }
    }

    public class NewFeaturesItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            if (ClickUtils.isFastClick()) {
                Logger2.warn(TAG, "NewFeaturesItem fast click return");
                return;
            }
            jumpToNewFeatureActivity(MigrationBaseActivity.this);
        }
    }

    /**
     * Each flag is sent under its package name, so the new-feature screen learns which checked
     * packages were found.
     */
    public final void openNewFeatureActivity() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.huawei.meetime", meetimeInstalled);
        bundle.putBoolean("com.huawei.phoneservice", phoneServiceInstalled);
        bundle.putBoolean("com.huawei.health", healthInstalled);
        bundle.putBoolean("com.huawei.android.tips", tipsInstalled);
        Intent intent = new Intent(MigrationBaseActivity.this,
            ShowNewFeatureActivity.class);
        intent.putExtras(bundle);
        SafeActivityUtils.startActivitySafely(this, intent, TAG);
    }

    public final void openFailActivity() {
        Intent intent = new Intent(this, MigrationFailActivity.class);
        // The list is put into ProgressModuleCache under fail_data instead of into the intent.
        ProgressModuleCache.getInstance().putNamedModules("fail_data", failModules);
        SafeActivityUtils.startActivitySafely(this, intent, TAG);
    }

    public final void openSuccessActivity() {
        Intent intent = new Intent(this, MigrationSuccessActivity.class);
        // Success modules are handed over through ProgressModuleCache under success_data, while
        // the record id goes as an extra.
        ProgressModuleCache.getInstance().putNamedModules("success_data", successModules);
        intent.putExtra("migrate_record_id", migrateRecordId);
        SafeActivityUtils.startActivitySafely(this, intent, TAG);
    }

    public final void openNoSupportThirdActivity() {
        Intent intent = new Intent(this, NoSupportMigrationThirdActivity.class);
        SafeActivityUtils.startActivitySafely(this, intent, TAG);
    }

    /**
     * Sends the four lists and counts built by classifyNotMigratedApps, together with the record
     * id.
     */
    public final void openNotMigrateAppListActivity() {
        Intent intent = new Intent(this, NotMigrationAppListActivity.class);
        intent.putExtra("cancel_app_list", cancelAppList);
        intent.putExtra("cancel_app_count", cancelAppCount);
        intent.putExtra("compatible_app_list", compatibleAppList);
        intent.putExtra("compatible_app_count", compatibleAppCount);
        intent.putExtra("installed_app_list", installedAppList);
        intent.putExtra("installed_app_count", installedAppCount);
        intent.putExtra("virus_app_list", virusAppList);
        intent.putExtra("virus_app_count", virusAppCount);
        intent.putExtra("migrate_record_id", migrateRecordId);
        SafeActivityUtils.startActivitySafely(this, intent, TAG);
    }

    public final void openIosMigratedAppActivity() {
        // Network state is read at click time and passed on. The click is reported after the start
        // request.
        boolean isNetworked = UiUtil.isNetworkConnected(this);
        Intent nextIntent = new Intent(this, IosMigratedAppActivity.class);
        nextIntent.putExtra("is_networked", isNetworked);
        nextIntent.putExtra("migrate_record_id", migrateRecordId);
        SafeActivityUtils.startActivitySafely(this, nextIntent, TAG);
        BiTranUtil.reportUnmigratedAppClick(this);
    }

    public final void openMigrationIncompleteActivity() {
        Intent jumpIntent = new Intent(this, MigrationIncompleteReminderActivity.class);
        // Passes the result of isPrivacyChildMode at click time as the isPrivacyChild extra.
        jumpIntent.putExtra("isPrivacyChild", isPrivacyChildMode());
        SafeActivityUtils.startActivitySafely(this, jumpIntent, TAG);
        BiTranUtil.reportNotSupportData(this);
    }

    public final void openSpaceNotEnoughActivity() {
        Intent intent = new Intent(this, SpaceNotEnoughMigrationActivity.class);
        // Both sets are copied into lists and stored in ProgressModuleCache under one key per
        // phone. The minimum size goes as an extra.
        ArrayList<ProgressModule> newFailedList = new ArrayList<>(newFailedModules);
        ArrayList<ProgressModule> oldFailedList = new ArrayList<>(oldFailedModules);
        ProgressModuleCache.getInstance().putNamedModules("newPhoneLackSpaceApps", newFailedList);
        ProgressModuleCache.getInstance().putNamedModules("oldPhoneLackSpaceApps", oldFailedList);
        intent.putExtra("oldPhoneMinNeedSize", oldPhoneMinNeedSize);
        SafeActivityUtils.startActivitySafely(this, intent, TAG);
    }

    /**
     * Does nothing for entryType 1. Only whether the stored success key exists matters, not its
     * value. If the key exists, notifyCloneFinish is sent to the given provider URI and the key is
     * removed, so the message goes out once per stored flag.
     */
    public void notifyHuaweiHealthFinished() {
        Logger2.infoWithValues(TAG, "notifyHuaweiHealth entry type is ： ", entryType);
        if (entryType == 0x01) {
            return;
        }
        UiUtils.startServiceThread();
        SharedPreferences settingsSharePrf = getSharedPreferences("config_info", Context.MODE_MULTI_PROCESS);
        boolean isHealthSuccess = settingsSharePrf.contains("huaweihealth_is_success");
        Logger2.infoWithValues(TAG, "huawei health is success： ", isHealthSuccess);
        if (isHealthSuccess) {
            NotifyAfterCloneManager.getInstance().sendMessageAsync(this,
                "content://com.huawei.health.provider.DeviceBackupProvider", "notifyCloneFinish", null);
            SharedPreferences.Editor editor = settingsSharePrf.edit();
            if (editor != null) {
                editor.remove("huaweihealth_is_success").apply();
            }
        }

    }

    /**
     * Outside special clone mode the unmigrated app layout is always hidden. In that mode its
     * title is set, and it is still hidden when there is exactly one record, app data clone is not
     * allowed, or every unmigrated app is installed.
     */
    public void updateUnmigratedAppTitle() {
        if (DataCache.getInstance().isCloneModeSpecial()) {
            TextView unmigratedAppNumText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_unmigrated_app);
            unmigratedAppNumText.setText(getString(StringResources.old_phone_apps_title_device));
            if (DataCache.getInstance().getRecordCount() == 1
                || !SpaceCache.getInstance().isAppDataCloneAllowed()
                || AppAliasUtil.allModulesInstalled(this, unmigratedApps)) {
                unmigratedAppLayout.setVisibility(View.GONE);
            }
        } else {
            unmigratedAppLayout.setVisibility(View.GONE);
        }
    }
}
