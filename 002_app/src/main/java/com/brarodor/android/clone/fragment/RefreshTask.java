/*
 * A Runnable that needs the fragment's handler to be set before it runs; with no handler the
 * account is still read, but the page is never told.
 */
package com.brarodor.android.clone.fragment;

import com.brarodor.android.clone.account.AccountManager;

/**
 * First account check of the settings page, off the main thread: the kept account is read (a
 * preferences load) and the page then refreshes its account row on the main thread.
 */
class RefreshTask implements Runnable {
    private final LocalPrefsFragment fragment;

    RefreshTask(LocalPrefsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The returned name is not used here; the call is made only for the loading it does on
        // this thread.
        AccountManager.getInstance().getAccountName();
        if (fragment.handler != null) {
            fragment.handler.sendEmptyMessage(PrefsHandler.MSG_REFRESH_ACCOUNT);
        }
    }
}
