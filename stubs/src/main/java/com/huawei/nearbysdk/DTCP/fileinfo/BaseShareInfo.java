package com.huawei.nearbysdk.DTCP.fileinfo;

import java.io.Serializable;

/**
 * Stand-in for the nearby SDK's base of shared contents.
 */
public class BaseShareInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
