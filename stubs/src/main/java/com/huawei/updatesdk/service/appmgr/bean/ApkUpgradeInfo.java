package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

/**
 * Stand-in for the update SDK's description of an available upgrade. The update service is not
 * on this system, so none is ever reported.
 */
public class ApkUpgradeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int devType;

    public void setDevType_(int devType) {
        this.devType = devType;
    }
}
