package com.huawei.android.clone.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.huawei.android.backup.core.model.account.AccountItem;
import com.huawei.android.backup.base.R;
import com.huawei.android.clone.adapter.ModuleAdapter;
import com.huawei.android.clone.core.connect.CloneConnectionManager;
import com.huawei.android.common.dialog.DialogUtil;
import com.huawei.android.common.fragment.DbModuleSelectFragment;

import java.util.HashSet;
import java.util.Set;

public class OldPhoneDbModuleSelectFragment extends DbModuleSelectFragment implements DialogUtil.DialogListener {

    /**
     * Names of accounts already warned about, so each name triggers the unlogin dialog at most
     * once per fragment instance.
     */
    protected Set alertedAccounts = new HashSet();

    Handler handler2 = new ModuleSelectHandler(this);

    public static OldPhoneDbModuleSelectFragment newInstance2(int backupModuleType) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_module_type", backupModuleType);
        OldPhoneDbModuleSelectFragment fragment = new OldPhoneDbModuleSelectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        // Re-registered on each resume, before the base class's onResume runs.
        CloneConnectionManager.getInstance().setHandler(handler2, context);
        super.onResume();
    }

    @Override
    public void initAdapter(Bundle savedInstanceState) {
        adapter = new ModuleAdapter(savedInstanceState, context);
        adapter.setFragment(this);
    }

    @Override
    public void onItemClick(AdapterView arg0, View arg1, int position, long id) {
        if (adapter.isEnabled(position)) {
            // isChecked holds the state before the toggle, so false here means the item is being
            // selected.
            boolean isChecked = adapter.isItemChecked((long) position);
            adapter.setItemChecked(position, !isChecked);
            adapter.notifySelectionChanged();
            if (isBackupEnabled) {
                AccountItem account = adapter.getModuleItem(position).getAccount();
                // The alert only applies when backup is enabled and the account type is 2.
                if (account != null && account.type == 2) {
                    showUnloginAlert(isChecked, account);
                }
            }
        }
    }

    private void showUnloginAlert(boolean isChecked, AccountItem account) {
        // The warning is shown only for a not-logged-in account being selected that has not been
        // alerted yet. The name is recorded before the dialog is shown.
        if (!account.loggedIn && !isChecked && !alertedAccounts.contains(account.accountName)) {
            alertedAccounts.add(account.accountName);
            String alertStr = getString(R.string.clone_check_unlogin_alert, account.accountName);
            DialogUtil.showMessageDialog(context, getString(R.string.dialog_title), alertStr,
                    getString(R.string.know_btn), null, this, 501, false, false);
        }
    }

    @Override
    public void onDialogDismissed(int arg0) {
    }

    @Override
    public void onListItemAction(int arg0, View arg1, int arg2) {
    }
}
