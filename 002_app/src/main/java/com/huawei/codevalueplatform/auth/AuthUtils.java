/*
 * Declares an empty final class that has no fields or methods.
 */
package com.huawei.codevalueplatform.auth;

public final class AuthUtils {
}
