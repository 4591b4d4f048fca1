package com.huawei.hwid.core.model.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.hwid.ui.common.RequestCallback;

/**
 * Stand-in for the account SDK's request sender. This system has no account server: every request
 * fails, and the failure reaches the callback on the main thread, as a server answer would.
 */
public final class RequestManager {
    private static final String TAG = "RequestManager";

    private RequestManager() {
    }

    public static void sendRequest(Context context, HttpRequest request, String accountName,
            final RequestCallback callback) {
        Log.i(TAG, "account server not available, request failed: " + request);
        if (callback != null) {
            // onFail gets an empty Bundle here, without a server's error details.
            new Handler(Looper.getMainLooper()).post(() -> callback.onFail(new Bundle()));
        }
    }
}
