package com.huawei.hwid.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the account SDK's base screen: a progress dialog while a request runs (closed when
 * its answer comes), and dialogs that close with the screen.
 */
public class BaseActivity extends Activity {
    private final List<Dialog> managedDialogs = new ArrayList<>();

    private ProgressDialog progressDialog;

    protected void showProgressDialog(String message) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void setProgressCancelable(boolean cancelable) {
        if (progressDialog != null) {
            progressDialog.setCancelable(cancelable);
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The callback, run after the progress dialog has closed.
     */
    protected RequestCallback wrapCallback(final RequestCallback callback) {
        return new RequestCallback(this) {
            @Override
            public void onSuccess(Bundle result) {
                dismissProgressDialog();
                callback.onSuccess(result);
            }

            @Override
            public void onFail(Bundle result) {
                dismissProgressDialog();
                callback.onFail(result);
            }
        };
    }

    protected void addManagedDialog(Dialog dialog) {
        managedDialogs.add(dialog);
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        for (Dialog dialog : managedDialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        managedDialogs.clear();
        super.onDestroy();
    }
}
