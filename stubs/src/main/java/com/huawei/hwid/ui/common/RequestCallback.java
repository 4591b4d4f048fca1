package com.huawei.hwid.ui.common;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the account SDK's answer to a request: the server's result on success or failure.
 */
public abstract class RequestCallback {
    protected final Context context;

    protected RequestCallback(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(Bundle result);

    public abstract void onFail(Bundle result);
}
