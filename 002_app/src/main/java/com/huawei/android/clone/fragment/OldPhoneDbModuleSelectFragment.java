/*
 * Module selection list that toggles modules and warns when an online contact account not signed
 * in on this phone is selected. onItemClick flips the selection through the SelectionAdapter, and
 * the alert check runs only for contact items while backup is enabled. Each account name alerts at
 * most once per fragment instance. onResume hands the inherited handler to OldDeviceLogic before
 * the parent resumes.
 */
package com.huawei.android.clone.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import app.backup2.DialogHelper;
import app.model.ContactModuleItem;
import app.model.ContactModuleItem.ContactInfoBuilder;
import app.model.ModuleItem;
import app.transfer.OldDeviceLogic;

import com.huawei.android.backup.base.R;
import com.huawei.android.common.adapter.SelectionAdapter;
import com.huawei.android.common.fragment.DbModuleSelectFragment;

import java.util.HashSet;
import java.util.Set;

public class OldPhoneDbModuleSelectFragment extends DbModuleSelectFragment implements DialogHelper.DialogActionListener {

    /**
     * Account names already alerted; a name in this set never raises the dialog again for this
     * fragment.
     */
    protected Set alertedAccounts = new HashSet();

    /**
     * Copies the parent's handler when the fragment is constructed.
     */
    Handler handler2 = handler;

    /**
     * The module type goes into the arguments under key_module_type for the parent to read.
     */
    public static OldPhoneDbModuleSelectFragment newInstance2(int backupModuleType) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_module_type", backupModuleType);
        OldPhoneDbModuleSelectFragment fragment = new OldPhoneDbModuleSelectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        // OldDeviceLogic gets the handler before the parent's resume runs.
        OldDeviceLogic.getInstance().init(handler2, activity);
        super.onResume();
    }

    @Override
    public void initAdapter(Bundle savedInstanceState) {
        adapter = new SelectionAdapter(savedInstanceState, activity);
        adapter.setListener(this);
    }

    @Override
    public void onItemClick(AdapterView arg0, View arg1, int position, long id) {
        if (adapter.isEnabled(position)) {
            // isChecked is the state before the toggle, so the alert below fires on selecting, not
            // on clearing.
            boolean isChecked = adapter.isSelected((long) position);
            adapter.setSelected(position, !isChecked);
            adapter.notifySelectionCount();
            ModuleItem item = adapter.getItem(position);
            if (isBackupEnabled && item instanceof ContactModuleItem) {
                ContactInfoBuilder account = ((ContactModuleItem) item).getContactInfo();
                // The alert only applies when backup is enabled and the account is an online one
                // (kind 2; 0 is the phone, 1 the SIM card).
                if (account != null && account.getContactType() == 2) {
                    showUnloginAlert(isChecked, account);
                }
            }
        }
    }

    private void showUnloginAlert(boolean isChecked, ContactInfoBuilder account) {
        // Example: selecting an unsigned account named A shows the dialog and records A; clearing
        // and selecting it again shows nothing.
        if (!isLoggedIn(account) && !isChecked && !alertedAccounts.contains(account.getAccountName())) {
            alertedAccounts.add(account.getAccountName());
            String alertStr = getString(R.string.clone_check_unlogin_alert, account.getAccountName());
            DialogHelper.showMessageDialogWithText(activity, getString(R.string.dialog_title), alertStr,
                    getString(R.string.know_btn), null, this, 501, false, false);
        }
    }

    /**
     * An account is logged in while this phone's account list holds it (same type and name).
     */
    private boolean isLoggedIn(ContactInfoBuilder account) {
        // Matches by name among this phone's accounts of the same type.
        for (Account signedIn : AccountManager.get(activity).getAccountsByType(account.getAccountType())) {
            if (signedIn.name.equals(account.getAccountName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDialogDismiss(int arg0) {
    }

    @Override
    public void onButtonClick(int arg0, View arg1, int arg2) {
    }
}
