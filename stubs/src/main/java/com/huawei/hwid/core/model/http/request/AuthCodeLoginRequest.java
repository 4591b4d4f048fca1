package com.huawei.hwid.core.model.http.request;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.core.model.http.HttpRequest;

/**
 * Stand-in for the account SDK's request that logs in with a code sent to the account. The account
 * server that would answer it is not available here (see RequestManager).
 */
public class AuthCodeLoginRequest extends HttpRequest {
    public AuthCodeLoginRequest(Context context, String userName, String clientId, String tokenType,
            String authCode, String userAccount, String accountType, Bundle extras) {
        // Drops the arguments the SDK's request would send.
        super(context);
    }
}
