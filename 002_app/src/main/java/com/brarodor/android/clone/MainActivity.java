/*
 * Main screen that embeds the local clone fragment, titles the action bar and may start a silent
 * sign-in on each resume. The fragment is created in onInitViews and given its step listener and
 * arguments there. Permission results and activity results for a fixed set of request codes are
 * logged and refresh the shared permission state. Each result is then passed to the fragment
 * either as a permission success or as a reason to ask again.
 */
package com.brarodor.android.clone;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.brarodor.android.clone.account.AccountLogin;
import com.brarodor.android.clone.account.AccountManager;
import com.brarodor.android.clone.fragment.MainLocalCloneFragment;
import com.huawei.android.backup.base.activity.InitializeBaseActivity;
import com.huawei.android.backup.core.permission.PermissionChecker;
import com.huawei.android.network.NetworkUtil;
import com.huawei.cloudservice.CloudAccount;

import app.log.Logger2;
import app.util3.RuntimePermissionUtils;
import state.PermissionStateHelper;

/**
 * Hosts MainLocalCloneFragment and forwards permission and activity results to it. The fragment
 * field is only set in onInitViews, so these callbacks assume onInitViews has already run.
 */
public class MainActivity extends InitializeBaseActivity {
    private MainLocalCloneFragment mainFragment;

    @Override
    public void onInitViews() {
        setContentView(R.layout.act_main_no_tab);
        mainFragment = new MainLocalCloneFragment();
        mainFragment.setStepListener(new CloneEventListener(MainActivity.this));
        Bundle bundle = new Bundle();
        // Arguments are set before the transaction commits, so the fragment can read this value
        // when it is attached.
        bundle.putInt("key_version_attr", 11);
        mainFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the replace go ahead even after the activity state was
        // saved, at the cost of the transaction not being restored with that state.
        getFragmentManager().beginTransaction().replace(R.id.backup_content, mainFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void initLayout() {
        // Reuses an action bar already cached by the base class and fetches one only when none is
        // held; getActionBar can still return null when the theme has no action bar, hence the
        // second check.
        if (null == actionBar) {
            actionBar = getActionBar();
        }
        if (null != actionBar) {
            actionBar.setTitle(getCustomTitle());
        }
    }

    @Override
    public String getCustomTitle() {
        return getString(R.string.phone_clone_app_name);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkAccountState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (null == grantResults || null == permissions) {
            return;
        }
        int length = grantResults.length;
        // permissions and grantResults are parallel arrays, so index i of one matches index i of
        // the other; a denial is only logged here.
        for (int i = 0; i < length; i++) {
            if (PackageManager.PERMISSION_DENIED == grantResults[i]) {
                Logger2.error("NewInitializeBaseActivity", permissions[i], " was denied!!");
            }
        }
        // The shared state is refreshed before the fragment is told, so the fragment sees the new
        // grants.
        PermissionStateHelper.refreshState();
        // Only codes 101 and 103 reach the fragment: with storage granted it continues, otherwise
        // it shows its permission dialog for the same code.
        if (101 == requestCode || 103 == requestCode) {
            if (PermissionChecker.hasStoragePermission(this)) {
                mainFragment.onPermissionResult(requestCode);
            } else {
                mainFragment.showPermissionDialog(requestCode);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.info("NewInitializeBaseActivity", "requestCode:", requestCode, "resultCode:", resultCode);
        // For codes 100 and 102 the result code picks the step: 0 makes the fragment request
        // again, 100 is only logged, 101 counts as granted; any other result only clears the
        // pending flag.
        if (100 == requestCode || 102 == requestCode) {
            if (0 == resultCode) {
                mainFragment.requestPermission(requestCode);
            } else if (100 == resultCode) {
                Logger2.info("NewInitializeBaseActivity", "onActivityResult setting");
            } else if (101 == resultCode) {
                mainFragment.onPermissionResult(requestCode);
                PermissionStateHelper.refreshState();
            }
            // Cleared for every handled code whatever the outcome, so the pending-settings flag
            // does not outlive this return.
            RuntimePermissionUtils.setSettingsPending(false);
        } else if (104 == requestCode || 105 == requestCode) {
            // For codes 104 and 105 the result code is ignored and the storage permission is
            // checked directly.
            if (PermissionChecker.hasStoragePermission(this)) {
                mainFragment.onPermissionResult(requestCode);
                PermissionStateHelper.refreshState();
            }
            RuntimePermissionUtils.setSettingsPending(false);
        }
    }

    /**
     * Signs in silently when the phone has a system account and this app has none stored.
     */
    private void checkAccountState() {
        if (AccountManager.isAccountEnabled(getApplicationContext())) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                String accountName = AccountManager.getInstance().getAccountName();
                // isLogin is true when no account name is stored, which is the only case where a
                // silent login is worth starting.
                boolean isLogin = TextUtils.isEmpty(accountName);
                if (CloudAccount.hasLoginAccount(getApplicationContext()) && isLogin) {
                    new AccountLogin(getApplicationContext()).login(true);
                }
            }
        }
    }
}
