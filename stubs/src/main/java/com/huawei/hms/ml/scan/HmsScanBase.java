package com.huawei.hms.ml.scan;

/**
 * Stand-in for the scan kit's code formats: flags that select which codes are decoded.
 */
public class HmsScanBase {
    public static final int QRCODE_SCAN_TYPE = 1;
    public static final int DATAMATRIX_SCAN_TYPE = 1 << 4;
}
