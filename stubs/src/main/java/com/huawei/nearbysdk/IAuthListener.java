package com.huawei.nearbysdk;

/**
 * Stand-in for the nearby SDK's IAuthListener callback.
 */
public interface IAuthListener {
}
