/*
 * Sets up the shared state of the backup and clone screens. onCreate turns on the options menu and
 * calls initState, which caches the host activity, reads both isEmui flags from WidgetBuilder and
 * creates a config_info ConfigPreferences store unless setConfigCache supplied one. The settings
 * menu item opens SettingsActivity, and inflateMenu picks a menu style by isEmui30.
 */
package com.huawei.android.backup.base.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.huawei.android.backup.base.R;
import com.huawei.android.backup.base.activity.SettingsActivity;
import config.ConfigPreferences;
import com.huawei.android.backup.base.widget.HwMenuLayout;
import com.huawei.cp3.widget.WidgetBuilder;

public class BackupAndCloneBaseFragment extends Fragment {
    public boolean isEmui30;

    public boolean isEmui40;

    public Activity activity;

    public ConfigPreferences configCache;

    /**
     * Takes effect only if called before onCreate, since initState builds its own store only while
     * this field is still null.
     */
    public void setConfigCache(ConfigPreferences configCache) {
        this.configCache = configCache;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        initState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            openSettings();
        }
        return super.onOptionsItemSelected(item);
    }

    public void openSettings() {
        Intent intent = new Intent();
        intent.setClass(activity, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * With isEmui30 the main clone menu is inflated into menu; otherwise menu is left untouched
     * and only menuLayout, when given, is made visible.
     */
    public void inflateMenu(int id, Menu menu, HwMenuLayout menuLayout, MenuInflater menuInflater) {
        if (isEmui30) {
            menuInflater.inflate(R.menu.clone_menu_main_clone, menu);
        } else {
            if (menuLayout != null) {
                menuLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void initState() {
        this.activity = getActivity();
        this.isEmui30 = WidgetBuilder.isEmui30();
        this.isEmui40 = WidgetBuilder.isEmui40();
        if (configCache == null) {
            configCache = new ConfigPreferences(getActivity(), "config_info");
        }
    }
}
