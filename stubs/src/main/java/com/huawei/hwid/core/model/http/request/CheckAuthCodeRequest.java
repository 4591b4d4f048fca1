package com.huawei.hwid.core.model.http.request;

import android.content.Context;

import com.huawei.hwid.core.model.http.HttpRequest;

/**
 * Stand-in for the account SDK's request that checks a code sent to the account. The account
 * server that would answer it is not available here (see RequestManager).
 */
public class CheckAuthCodeRequest extends HttpRequest {
    public CheckAuthCodeRequest(Context context, String userAccount, String accountType,
            String authCode, int siteId) {
        // Drops the arguments the SDK's request would send.
        super(context);
    }
}
