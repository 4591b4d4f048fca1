package com.huawei.hwid.core.model.http.request;

import android.content.Context;

import com.huawei.hwid.core.model.http.HttpRequest;

/**
 * Stand-in for the account SDK's request that logs in with a third-party account. The account
 * server that would answer it is not available here (see RequestManager).
 */
public class ThirdAccountLoginRequest extends HttpRequest {
    public ThirdAccountLoginRequest(Context context, String accountType, String openId,
            String accessToken, String tokenType, int loginStep, String authCode,
            String userAccountType, String userAccount) {
        // Drops the arguments the SDK's request would send.
        super(context);
    }
}
