/*
 * Runs a settings screen: it sets up the action bar, places a preferences fragment chosen by
 * WidgetBuilder's version checks, and answers the update, new-version and feedback callbacks.
 * Update checks go through an UpdateChecker built with UpdateHandler, which passes messages to
 * handleUpdateMessage to show or dismiss dialogs through DialogHelper. Dialog buttons come back
 * through onButtonClick, keyed by the request code given when the dialog was shown: 222 for
 * update, 241 for network and 242 for a failed package check. Feedback is offered only when the
 * device locale, read by reflection, is zh/CN and the phone service package is installed.
 */
package com.huawei.android.backup.base.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import org.slf4j.LogUtil;
import com.huawei.android.backup.base.R;
import com.huawei.android.backup.base.util.ActivityCallback;
import app.backup2.DialogHelper;
import app.ui.UiUtil;
import com.huawei.android.backup.base.fragment.CustomPrefsFragment;
import com.huawei.android.backup.base.fragment.PrefsFragment;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.huawei.android.network.NetworkUtil;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.update.UpdateChecker;
import com.huawei.android.update.UpdateNotifier;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.feedback.FeedbackApi;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, ActivityCallback {
    /**
     * Each onInitViews call assigns either this field or customPrefsFragment, depending on the
     * version checks there.
     */
    protected PrefsFragment prefsFragment;

    protected CustomPrefsFragment customPrefsFragment;

    /**
     * Built in initLayout only when both the action bar and the title string exist, so it can stay
     * null.
     */
    protected ActionBarHelper actionBarHelper;

    /**
     * Created lazily by checkUpdate and then reused. onDestroy releases it, and onButtonClick
     * checks it for null.
     */
    protected UpdateChecker updateChecker;

    /**
     * Replaced by a new UpdateNotifier on each checkNewVersion call made while a network is
     * available.
     */
    private UpdateNotifier updateNotifier;

    /**
     * Handed to UpdateChecker.checkUpdate: 0 asks the app market about this app.
     */
    protected int updateCheckMode;

    /**
     * Set by initData. onInitViews reads it only when none of the isEmui50, isEmui40 or isEmui305
     * checks match.
     */
    protected boolean isEmui30Style;

    /**
     * Given to the UpdateChecker that checkUpdate creates; handleUpdateMessage is reached only
     * through this handler.
     */
    protected UpdateHandler handler = new UpdateHandler(this);

    static class UpdateHandler extends Handler {
        /**
         * Weak, so a pending message does not keep a finished activity from being collected; once
         * it is collected, messages are dropped.
         */
        WeakReference<SettingsActivity> activityRef;

        public UpdateHandler(SettingsActivity settingsActivity) {
            activityRef = new WeakReference<>(settingsActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingsActivity activity = activityRef.get();
            if (msg != null && activity != null) {
                activity.handleUpdateMessage(msg);
            }
        }
    }

    private class FeedbackHelper {
        private Activity activity;

        public FeedbackHelper(Activity act) {
            this.activity = act;
        }

        /**
         * Any exception from startFeedback is logged and turned into a toast; duration 0 is
         * Toast.LENGTH_SHORT.
         */
        protected void sendFeedback() {
            try {
                startFeedback();
            } catch (Exception e) {
                LogUtil.error("SettingsActivity", "access PhoneserviceFeedBack failed.");
                Toast.makeText(activity, SettingsActivity.this.getString(R.string.feedback_sorry), 0).show();
            }
        }

        private void startFeedback() throws Exception {
            Bundle feedbackInfo = new Bundle();
            feedbackInfo.putString("appId", "YOUR_FEEDBACK_APP_ID");
            feedbackInfo.putString("questionType", activity.getString(R.string.app_name));
            feedbackInfo.putString("packageName", "com.brarodor.android.clone");
            feedbackInfo.putString("packageVersion", UiUtil.getVersionName(activity));
            FeedbackApi.gotoFeedback(activity, feedbackInfo);
        }

        public boolean isFeedbackAvailable() {
            return UiUtil.isPackageInstalled(activity, "com.huawei.phoneservice");
        }
    }

    @Override
    public void initData() {
        // Must run before onInitViews, which reads isEmui30Style to pick a fragment.
        isEmui30Style = WidgetBuilder.isEmui30();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void initLayout() {
        // actionBar is inherited. A theme without an action bar yields null here, which skips all
        // of the setup below.
        actionBar = getActionBar();
        String backupSetting = getString(R.string.backup_setting);
        Drawable backDrawable = getResources().getDrawable(R.drawable.clone_ic_switcher_back_blue);
        if (!(backupSetting == null || actionBar == null)) {
            actionBarHelper = new ActionBarHelper(actionBar, this);
            // When isEmui50 is true, the platform up arrow is used and its press arrives as
            // android.R.id.home in onOptionsItemSelected. Otherwise a start icon is set with this
            // activity as its listener, so its tap arrives in onClick.
            if (WidgetBuilder.isEmui50()) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            } else {
                actionBarHelper.setStartIcon(true, backDrawable, this);
            }
            actionBarHelper.setTitle(backupSetting);
        }
    }

    @Override
    public void onInitViews() {
        // The 5.0, 4.0 and 3.0.5 styles get CustomPrefsFragment. Of the rest, only the 3.0 style
        // gets PrefsFragment, and every other style also gets CustomPrefsFragment.
        if (WidgetBuilder.isEmui50() || WidgetBuilder.isEmui40() || WidgetBuilder.isEmui305()) {
            customPrefsFragment = CustomPrefsFragment.newInstance();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Replacing android.R.id.content swaps out the whole content area.
            // commitAllowingStateLoss lets the commit proceed even after the state was saved,
            // instead of throwing.
            ft.replace(android.R.id.content, customPrefsFragment).commitAllowingStateLoss();
        } else {
            if (isEmui30Style) {
                prefsFragment = PrefsFragment.newInstance();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(android.R.id.content, prefsFragment).commitAllowingStateLoss();
            } else {
                customPrefsFragment = CustomPrefsFragment.newInstance();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(android.R.id.content, customPrefsFragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen and reports the item as handled; other items go to the
        // superclass.
        boolean bRet = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                bRet = super.onOptionsItemSelected(item);
        }
        return bRet;
    }

    /**
     * Runs on the thread whose Looper UpdateHandler was built with; the handler is made when the
     * activity object is constructed.
     */
    private void handleUpdateMessage(Message message) {
        switch (message.what) {
            // This message carries versionName and changelog in its data bundle. Any code not
            // listed dismisses the dialog DialogHelper is showing.
            case 28680:
                Bundle data = message.getData();
                // Bundle.getString gives null for a missing key, so null may reach the dialog as
                // the changelog.
                showUpdateDialog(data.getString("versionName"), data.getString("changelog"));
                break;
            case 28676:
                // Request code 240 has no case in onButtonClick, so its buttons fall to the
                // default branch.
                DialogHelper.showMessageDialog(this, "", getString(R.string.update_cannot_check), this, 240, 1, false, false);
                break;
            case 28678:
                DialogHelper.dismissDialog(this);
                Toast.makeText(this, getString(R.string.update_no_new_versions), Toast.LENGTH_SHORT).show();
                break;
            case 28681:
                // Request code 242 makes either button simply dismiss the dialog in onButtonClick.
                DialogHelper.showMessageDialog(this, "", getString(R.string.check_apkfile_fail), this, 242, 1, false, false);
                break;
            default:
                DialogHelper.dismissDialog(this);
                break;
        }
    }

    private void showUpdateDialog(String versionName, String changelog) {
        // Request code 222 ties this dialog to the update branch of onButtonClick.
        DialogHelper.showDialogWithKeyListener(this, getString(R.string.update_dialog_tip), changelog, this, null, 222,
                getString(R.string.update_dialog_update_now),
                getString(R.string.cancel_update), null, false, false);
    }

    /**
     * A witch value of -1 matches DialogInterface.BUTTON_POSITIVE. For 222, only the positive
     * button starts the update, and only if a checker exists. For 241, positive calls
     * openNetSettings and any other button dismisses the dialog.
     */
    @Override
    public void onButtonClick(int requestCode, View view, int witch) {
        switch (requestCode) {
            case 222:
                if (-1 == witch && updateChecker != null) {
                    updateChecker.startUpdate();
                }
                break;
            case 241:
                if (-1 == witch) {
                    openNetSettings();
                } else {
                    DialogHelper.dismissDialog(this);
                }
                break;
            case 242:
                DialogHelper.dismissDialog(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogDismiss(int requestCode) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the checker made in checkUpdate; it is still null if no check was ever started.
        if (updateChecker != null) {
            updateChecker.release();
        }
    }

    @Override
    public void onClick(View v) {
        // Two view ids are accepted as the back icon; clicks on any other view are ignored.
        if (v.getId() == android.R.id.icon1 || v.getId() == R.id.left_icon) {
            finish();
        }
    }

    public void onCloseDialog(String tags) {
        DialogHelper.dismissDialog(this);
    }

    @Override
    public void checkUpdate() {
        // One checker is made on first use and then reused. The toast shows before the network
        // test, so offline users see it followed by the network dialog with request code 241.
        if (null == updateChecker) {
            updateChecker = new UpdateChecker(this, handler);
        }
        Toast.makeText(this, getResources().getString(R.string.update_checking_now), Toast.LENGTH_SHORT).show();
        if (NetworkUtil.isNetworkAvailable(this)) {
            updateChecker.checkUpdate(updateCheckMode);
        } else {
            showNetworkDisconnectDialog();
        }
    }

    @Override
    public void gotoFeedback() {
        // A new FeedbackHelper is built on each call; failures are reported by a toast, not
        // thrown.
        FeedbackHelper feedbackHelper = new FeedbackHelper(this);
        feedbackHelper.sendFeedback();
    }

    @Override
    public boolean isFeedbackEnabled() {
        // Both the locale test and the installed-package test must pass; on other locales the
        // package is not checked.
        boolean isAvailable = false;
        if (isChinaRom()) {
            FeedbackHelper feedbackHelper = new FeedbackHelper(this);
            isAvailable = feedbackHelper.isFeedbackAvailable();
        }
        return isAvailable;
    }

    // Reads the product locale from SystemProperties through reflection.
    public static boolean isChinaRom() {
        // Both values start empty, so a missing class, method or property value leaves the result
        // false.
        String lang = "";
        String reg = "";
        try {
            Object langObj = invokeStaticFun("android.os.SystemProperties", "get", new Class<?>[]{String.class},
                    new Object[]{"ro.product.locale.language"});
            Object regObj = invokeStaticFun("android.os.SystemProperties", "get", new Class<?>[]{String.class},
                    new Object[]{"ro.product.locale.region"});
            lang = langObj != null ? (String) langObj : "";
            reg = regObj != null ? (String) regObj : "";
        } catch (ClassCastException exception) {
            LogUtil.error("SettingsActivity", "isChinaROM Exception!" + exception.getMessage());
        }
        // Matching ignores case: language "ZH" with region "cn" returns true, while "zh" with "tw"
        // returns false.
        return lang.equalsIgnoreCase("zh") && reg.equalsIgnoreCase("cn");
    }

    /**
     * Returns null when either array is null or the two differ in length, when the class cannot be
     * loaded, or when invokeMethod fails; callers must handle null. Example: one String type with
     * one argument passes the check.
     */
    public static Object invokeStaticFun(final String className, String funName, final Class<?>[] parameterTypes, final Object[] parameters) {
        if (parameterTypes == null || parameters == null || parameterTypes.length != parameters.length) {
            LogUtil.debug("SettingsActivity", "invokeFun params invalid");
            return null;
        }

        Class<?> clsMethod = null;
        Object objRet = null;
        final String tmpClassName = className;

        try {
            clsMethod = Class.forName(tmpClassName);
        } catch (ClassNotFoundException e1) {
            LogUtil.info("SettingsActivity", " staticFun ClassNotFoundException!");
        }
        if (clsMethod != null) {
            objRet = invokeMethod(clsMethod, funName, parameterTypes, parameters);
        }

        return objRet;
    }

    /**
     * getMethod finds only public methods, inherited ones included, and the null receiver given to
     * invoke works only for static methods. Lookup and call failures are logged and give null, and
     * an exception thrown by the target arrives wrapped as InvocationTargetException.
     */
    public static Object invokeMethod(final Class<?> cls, final String funName, final Class<?>[] parameterTypes,
                                      final Object[] parameters) {
        Method method = null;
        Object objRet = null;
        try {
            method = cls.getMethod(funName, parameterTypes);
        } catch (NoSuchMethodException e) {
            LogUtil.debug("SettingsActivity", " staticFun NoSuchMethodException!");
        }
        if (method != null) {
            try {
                objRet = method.invoke(null, parameters);
            } catch (IllegalAccessException e) {
                LogUtil.info("SettingsActivity", " staticFun IllegalAccessException!");
            } catch (IllegalArgumentException e) {
                LogUtil.info("SettingsActivity", " staticFun IllegalArgumentException!");
            } catch (InvocationTargetException e) {
                LogUtil.info("SettingsActivity", " staticFun InvocationTargetException!");
            }
        }

        return objRet;
    }

    /**
     * Request code 241 routes this dialog's buttons through the matching branch of onButtonClick.
     */
    public void showNetworkDisconnectDialog() {
        DialogHelper.showDialogWithKeyListener(this, null, getString(R.string.alert_net_disconnect), this, null, 241,
                getString(R.string.check_net_setting), "", null, false, false);
    }

    /**
     * Unlike checkUpdate, this starts a new UpdateNotifier on every call instead of reusing one,
     * and gives it only the activity, not the handler.
     */
    @Override
    public void checkNewVersion() {
        Toast.makeText(this, getResources().getString(R.string.update_checking_now), Toast.LENGTH_SHORT).show();
        if (NetworkUtil.isNetworkAvailable(this)) {
            updateNotifier = new UpdateNotifier(this);
            updateNotifier.start();
        } else {
            showNetworkDisconnectDialog();
        }
    }
}
