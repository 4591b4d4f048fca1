package com.huawei.hwid.core.model.http.request;

import android.content.Context;

import com.huawei.hwid.core.model.http.HttpRequest;

/**
 * Stand-in for the account SDK's request that sends a code by SMS to the account. The account
 * server that would answer it is not available here (see RequestManager).
 */
public class GetSmsAuthCodeRequest extends HttpRequest {
    public GetSmsAuthCodeRequest(Context context, String accountName, String userAccount,
            String codeType, String accountType, int siteId) {
        // Drops the arguments the SDK's request would send.
        super(context);
    }
}
