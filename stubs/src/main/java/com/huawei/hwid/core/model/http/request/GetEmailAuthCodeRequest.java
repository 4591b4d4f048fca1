package com.huawei.hwid.core.model.http.request;

import android.content.Context;

import com.huawei.hwid.core.model.http.HttpRequest;

/**
 * Stand-in for the account SDK's request that mails a code to the account. The account server that
 * would answer it is not available here (see RequestManager).
 */
public class GetEmailAuthCodeRequest extends HttpRequest {
    public GetEmailAuthCodeRequest(Context context, String userId, String userAccount,
            String codeType) {
        // Drops the arguments the SDK's request would send.
        super(context);
    }
}
