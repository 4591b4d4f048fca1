package com.huawei.hms.ml.scan;

/**
 * Stand-in for the scan kit's decoded code: its format and its text.
 */
public class HmsScan extends HmsScanBase {
    private final int scanType;
    private final String originalValue;

    public HmsScan(int scanType, String originalValue) {
        this.scanType = scanType;
        this.originalValue = originalValue;
    }

    public int getScanType() {
        return scanType;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
