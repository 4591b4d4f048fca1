/*
 * Declares an empty final class whose only member is a public constructor.
 */
package com.huawei.codevalueplatform.auth;

public final class AuthHelper {
    public AuthHelper() {}
}
