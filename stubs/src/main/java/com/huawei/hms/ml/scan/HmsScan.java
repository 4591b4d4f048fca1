package com.huawei.hms.ml.scan;

/**
 * Stand-in for the scan kit's decoded code: its text.
 */
public class HmsScan extends HmsScanBase {
    private final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
