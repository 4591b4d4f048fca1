package com.huawei.android.widget;

import android.view.WindowManager;
import android.widget.Toast;

/**
 * Stand-in for the device maker's ToastEx: hands on to the hidden Toast.getWindowParams.
 */
public class ToastEx {
    public static WindowManager.LayoutParams getWindowParams(Toast toast) {
        return toast.getWindowParams();
    }
}
