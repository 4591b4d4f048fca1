package com.brarodor.android.clone.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brarodor.android.clone.HwBackupApplication;
import com.brarodor.android.clone.R;
import com.brarodor.android.clone.account.AccountManager;
import com.huawei.android.backup.base.widget.CustomPreference;

/**
 * 自定义的Preference
 */
public class LocalCustomPreference extends CustomPreference {
    public LocalCustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public LocalCustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    public void refreshDisplay() {
        // Only the account entry is refreshed; preferences with any other key keep the title and
        // summary they already show.
        if ("settings_set_account".equals(getKey())) {
            String accountName = AccountManager.getInstance().getAccountName();
            // A null or empty account name counts as signed out and shows the login prompts. A
            // signed-in name clears the summary.
            if (!TextUtils.isEmpty(accountName)) {
                setTitleText(accountName);
                setSummaryText("");
            } else {
                setTitleText(HwBackupApplication.getInstance().getString(R.string.login_hwid));
                setSummaryText(HwBackupApplication.getInstance().getString(R.string.login_introduce));
            }
        } 
    }
    
}
