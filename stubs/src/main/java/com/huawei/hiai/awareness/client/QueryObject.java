package com.huawei.hiai.awareness.client;

import android.os.Bundle;

/**
 * Stand-in for the awareness SDK's query: a call type (made with a) and its string (c) and
 * int (b) arguments.
 */
public class QueryObject {
    private final String callType;
    private final Bundle args = new Bundle();

    private QueryObject(String callType) {
        this.callType = callType;
    }

    public static QueryObject a(String callType) {
        return new QueryObject(callType);
    }

    public QueryObject c(String key, String value) {
        args.putString(key, value);
        return this;
    }

    public QueryObject b(String key, int value) {
        args.putInt(key, value);
        return this;
    }

    public String getCallType() {
        return callType;
    }

    public Bundle getArgs() {
        return new Bundle(args);
    }
}
