package com.huawei.hwid.core.model.http.request;

/**
 * Stand-in for the account SDK's ways of checking an identity: by password or by a code sent to
 * the account.
 */
public enum AuthMode {
    PASSWORD,
    AUTHCODE
}
