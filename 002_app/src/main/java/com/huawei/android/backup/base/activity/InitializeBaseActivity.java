/*
 * Tracks whether the user agreement must still be shown and when to run a client update check. The
 * "show_agreement_dialog" flag and "agreementVersion" in the "config_info" ConfigPreferences are
 * written by checkAgreementVersion, which onInitViews calls. refreshAppState skips the base
 * refresh while that flag is set. In split mode, onHandlerMessage runs the first-run check only
 * once the flag is cleared. Separately, "isFristIn" and "update_apk_time" in a private
 * SharedPreferences file decide in handleUpdateCheck whether the update check runs: on first run,
 * or when more than a day has passed.
 */
package com.huawei.android.backup.base.activity;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.Process;
import android.view.View;

import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;

import app.resources.ColorRes;

import app.backup2.DialogHelper;
import app.log.Logger;
import app.ui.ActionBarStyler;
import app.ui.UiUtil;
import app.util2.ClickUtils;

import config.ConfigPreferences;

import app.update.MarketUpdateHelper;

import java.security.InvalidParameterException;

public class InitializeBaseActivity extends BaseActivity {
    /**
     * Created on demand by each method that reads it, so none of them depends on onInitViews
     * having run first.
     */
    public ConfigPreferences configStore;

    /**
     * Set from isFirstIn in checkFirstRunAndUpdate; the default true applies until then.
     */
    public boolean firstIn = true;

    /**
     * Latest version from UiUtil.getAgreementVersion, stored by checkAgreementVersion.
     */
    public int currentAgreementVersion = 0;

    /**
     * Told by the start page when the user starts a clone from it.
     */
    public interface StepListener {
        void onCloneStart();
    }

    @Override
    public void refreshAppState() {
        if (configStore == null) {
            configStore = new ConfigPreferences(this, "config_info");
        }

        // While the flag is true, which is also its value when it was never written, the base
        // refresh is skipped.
        if (configStore.getBoolean("show_agreement_dialog", true)) {
            return;
        }
        super.refreshAppState();
    }

    @Override
    public void onPrepareUi() {
        super.onPrepareUi();
    }

    /**
     * Despite the name, this method shows no dialog itself: when ClickUtils.isUpdateCheckAllowed
     * returns true, a MarketUpdateHelper starts a client update check.
     */
    public final void showAgreementDialog() {
        if (ClickUtils.isUpdateCheckAllowed(this)) {
            MarketUpdateHelper helper = new MarketUpdateHelper(this);
            helper.checkClientUpdate();
        }
    }

    /**
     * A true or missing flag is written back as true. Once the flag is false, the stored version
     * decides. With cache 3 and current 4, the flag is set back to true and 4 is stored, so the
     * agreement is asked again. With cache 0 (never stored), or when the current version is no
     * newer, the flag stays false and the current version is stored.
     */
    public final void checkAgreementVersion() {
        if (configStore == null) {
            configStore = new ConfigPreferences(this, "config_info");
        }

        boolean isFirstEntry = configStore.getBoolean("show_agreement_dialog", true);

        currentAgreementVersion = UiUtil.getAgreementVersion(this);

        if (!isFirstEntry) {
            configStore.putBoolean("show_agreement_dialog", false);

            int agreementVersionCache = configStore.getInt("agreementVersion", 0);
            Logger.infoValue("InitializeBaseActivity", "agreementVersionCache = ", agreementVersionCache);

            if (agreementVersionCache != 0 && currentAgreementVersion > agreementVersionCache) {
                Logger.info("InitializeBaseActivity", "agreement need update");
                configStore.putBoolean("show_agreement_dialog", true);
                configStore.putInt("agreementVersion", currentAgreementVersion);
            } else {
                configStore.putInt("agreementVersion", currentAgreementVersion);
            }
        } else {
            configStore.putBoolean("show_agreement_dialog", true);
        }
    }

    /**
     * handleUpdateCheck reads the firstIn field, so firstIn must be refreshed before that call.
     */
    public void checkFirstRunAndUpdate() {
        long updateTime = getTimeSinceLastUpdate();
        firstIn = isFirstIn();
        handleUpdateCheck(updateTime);
    }

    @Override
    public void onInitViews() {
        configStore = new ConfigPreferences(this, "config_info");
        checkAgreementVersion();
    }

    public final boolean isFirstIn() {
        SharedPreferences pre = getSharedPreferences("file_mgr_sharedpreferences", MODE_PRIVATE);
        return pre.getBoolean("isFristIn", true);
    }

    public final long getTimeSinceLastUpdate() {
        SharedPreferences pre = getSharedPreferences("file_mgr_sharedpreferences", MODE_PRIVATE);
        long updateTime = pre.getLong("update_apk_time", 0);
        // With no stored time, the default 0 makes the result the full epoch time, far beyond one
        // day.
        return System.currentTimeMillis() - updateTime;
    }

    @Override
    public void initLayout() {
    }

    public final void handleUpdateCheck(long updateTime) {
        // 86,400,000 ms. The check continues on first entry, or when the last update time is more
        // than a day ago.
        final long oneDay = 1000 * 60 * 60 * 24;

        if (!firstIn && updateTime <= oneDay) {
            return;
        }

        if (firstIn) {
            SharedPreferences pre = getSharedPreferences("file_mgr_sharedpreferences", MODE_PRIVATE);
            // commit writes synchronously, so the first-run flag is stored as false before the
            // update check starts.
            pre.edit().putBoolean("isFristIn", false).commit();
        }

        if (UiUtil.isFeatureEnabled(this) || BackupUtils.isUpdateSupported(this)) {
            showAgreementDialog();
        }
    }

    @Override
    public void finish() {
        super.finish();
        ActionBarStyler styler = new ActionBarStyler(this);
        styler.applyStyle(2);
    }

    @Override
    public void initData() {
    }

    @Override
    public ActionBar getActionBar() {
        // The wrapped action bar is built once and cached in actionBar; the background color is
        // still reapplied on each call unless isEmui30 or isEmui40 is set.
        if (actionBar == null) {
            ActionBar bar = super.getActionBar();
            actionBar = WidgetBuilder.getActionBarUtil().getActionBar(bar, this);
        }
        if (!isEmui30 && !isEmui40 && actionBar != null) {
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(ColorRes.emui_color_subbg));
            actionBar.setBackgroundDrawable(colorDrawable);
            actionBar.setSplitBackgroundDrawable(colorDrawable);
        }
        return actionBar;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (UiUtil.isFeatureEnabled(this)) {
            MarketUpdateHelper.releaseCallBack();
        }
        // When isStudentModeSet returns true, the whole process is killed after the base teardown.
        if (isStudentModeSet()) {
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Exceptions from the base save are logged and swallowed so saving state cannot crash the
        // activity; the bundle may then be incomplete.
        try {
            super.onSaveInstanceState(outState);
        } catch (InvalidParameterException e) {
            Logger.error("InitializeBaseActivity", "onSaveInstanceState occurs error InvalidParameterException");
        } catch (Exception e) {
            Logger.error("InitializeBaseActivity", "onSaveInstanceState occurs error");
        }
    }

    /**
     * In split mode the first-run and update check runs only after the agreement flag has been
     * cleared. super is reached only when isModeSupported is set.
     */
    @Override
    public void onHandlerMessage() {
        if (!isModeSupported) {
            return;
        }
        if (isSplitMode()) {
            if (configStore == null) {
                configStore = new ConfigPreferences(this, "config_info");
            }
            boolean isFirstEntry = configStore.getBoolean("show_agreement_dialog", true);
            if (!isFirstEntry) {
                checkFirstRunAndUpdate();
            }
        }
        super.onHandlerMessage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        try {
            super.onSaveInstanceState(outState, outPersistentState);
        } catch (InvalidParameterException e) {
            Logger.error("InitializeBaseActivity", "onSaveInstanceState occurs error InvalidParameterException");
        } catch (Exception e) {
            Logger.error("InitializeBaseActivity", " onSaveInstanceState occurs error");
        }
    }

    @Override
    public void onButtonClick(int viewid, View view, int pos) {
        final int tag229 = 229;
        final int tag240 = 240;
        final int tag515 = 515;
        // The numeric view ids are matched as they stand: 229 and 240 dismiss the dialog through
        // DialogHelper, and 515 finishes the activity; other ids are ignored.
        if (viewid == tag229 || viewid == tag240) {
            DialogHelper.dismissDialog(this);
        } else if (viewid == tag515) {
            finish();
        }
    }
}
