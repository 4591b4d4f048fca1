package com.huawei.hwid.core.model.http.request;

import android.content.Context;

import com.huawei.hwid.core.model.http.HttpRequest;

/**
 * Stand-in for the account SDK's request for the bound accounts of an account name. The account
 * server that would answer it is not available here (see RequestManager).
 */
public class GetUserAccountInfoByNameRequest extends HttpRequest {
    public GetUserAccountInfoByNameRequest(Context context, String userName, int siteId) {
        // Drops the arguments the SDK's request would send.
        super(context);
    }
}
