/*
 * Offers the same four settings actions as CustomPrefsFragment, but builds them from the
 * preferences XML resource and dispatches on preference keys instead of numeric ids. onAttach
 * stores the host as callback when it implements ActivityCallback. onCreate loads the preferences
 * through addPreferences, which a subclass can override to load a different set.
 */
package com.huawei.android.backup.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;

import com.huawei.android.backup.base.activity.AboutActivity;
import com.huawei.android.backup.base.activity.TipsActivity;
import com.huawei.android.backup.base.R;
import com.huawei.android.backup.base.util.ActivityCallback;
import com.huawei.android.backup.service.utils.BackupUtils;
import app.clone.report.BiUtil;
import com.huawei.android.common.util.MenuHelper;
import app.util2.ClickUtils;

public class PrefsFragment extends PreferenceFragment implements MenuHelper.MenuListener {
    /**
     * Null when the host does not implement ActivityCallback; update and feedback taps then do
     * nothing.
     */
    protected ActivityCallback callback;

    public static PrefsFragment newInstance() {
        return new PrefsFragment();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferences();
    }

    protected void addPreferences() {
        addPreferencesFromResource(R.xml.preferences);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            if (activity instanceof ActivityCallback) {
                this.callback = (ActivityCallback) activity;
                return;
            }
            return;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ActivityCallBack");
        }
    }

    /**
     * Matches the tapped preference's key, and keys outside the four known ones fall through.
     * Update is ignored without a callback or on a fast repeat tap, feedback is checked again
     * here, and help or about open only while attached. The super result is returned in every
     * case, so default preference handling still runs after the action.
     */
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        if ("settings_check_update".equals(key)) {
            if (this.callback != null && !ClickUtils.isFastClick()) {
                if (BackupUtils.isUpdateSupported(getActivity())) {
                    this.callback.checkUpdate();
                } else {
                    this.callback.checkNewVersion();
                }
            }
        } else if ("settings_feedback".equals(key)) {
            if (this.callback != null && this.callback.isFeedbackEnabled()) {
                this.callback.gotoFeedback();
            }
        } else if ("settings_help".equals(key)) {
            Activity activity = getActivity();
            if (activity != null) {
                // The help report is sent before the help screen starts.
                BiUtil.reportModelSetup(getActivity());
                startActivity(new Intent(activity, TipsActivity.class));
            }
        } else if ("settings_about".equals(key)) {
            Activity activity2 = getActivity();
            if (activity2 != null) {
                startActivity(new Intent(activity2, AboutActivity.class));
            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * MenuHelper callbacks are accepted and ignored.
     */
    @Override
    public void onMenuAction(int menuId, View view, int position) {
    }

    @Override
    public void onMenuAction(int menuId) {
    }
}
