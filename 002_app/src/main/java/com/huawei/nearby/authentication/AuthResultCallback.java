package com.huawei.nearby.authentication;

/**
 * Where the outcome of one trust circle authentication goes: AuthManager, for the client that
 * started it. The trust circle hands the outcome over through an AuthListenerAdapter.
 */
public interface AuthResultCallback {
}
