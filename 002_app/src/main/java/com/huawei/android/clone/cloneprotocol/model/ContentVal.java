/*
 * Holds fixed protocol values: a handshake code, a start-clone code, and paired 1/0 flags for
 * module transfer, module backup and file transfer results.
 */
package com.huawei.android.clone.cloneprotocol.model;

/**
 * content value
 */
public class ContentVal {
    /**
     * This code is a String while START_CLONE_OK is an int, so each must be compared as its own
     * type.
     */
    public static final String SHAKE_HAND_OK = "1011";

    // client start clone ok
    public static final int START_CLONE_OK = 2121;
    public static final int FLAG_ONE_MODULE_TRANSF_COMPLETED = 1;
    public static final int FLAG_ONE_MODULE_TRANSF_NOT_COMPLETED = 0;
    public static final int FLAG_ONE_MODULE_BACK_SUCCESS = 1;
    public static final int FLAG_ONE_MODULE_BACK_FAIL = 0;
    public static final int FLAG_ONE_FILE_TRANSF_SUCCESS = 1;
    public static final int FLAG_ONE_FILE_TRANSF_FAIL = 0;

    private ContentVal() {
    }
}
