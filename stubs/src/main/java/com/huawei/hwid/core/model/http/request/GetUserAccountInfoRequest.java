package com.huawei.hwid.core.model.http.request;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.core.model.http.HttpRequest;

/**
 * Stand-in for the account SDK's request for the bound accounts of a user id. The account server
 * that would answer it is not available here (see RequestManager).
 */
public class GetUserAccountInfoRequest extends HttpRequest {
    public GetUserAccountInfoRequest(Context context, String userId, String queryType,
            Bundle extras) {
        // Drops the arguments the SDK's request would send.
        super(context);
    }
}
