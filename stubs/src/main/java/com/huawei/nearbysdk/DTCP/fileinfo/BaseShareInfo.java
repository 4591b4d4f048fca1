package com.huawei.nearbysdk.DTCP.fileinfo;

import java.io.Serializable;

/**
 * Stand-in for the nearby SDK's shared content: its type.
 */
public class BaseShareInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
