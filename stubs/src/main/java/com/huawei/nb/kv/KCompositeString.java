package com.huawei.nb.kv;

/**
 * Stand-in for the data service's two-part key.
 */
public class KCompositeString {
    private final String primary;
    private final String vice;

    public KCompositeString(String primary, String vice) {
        this.primary = primary;
        this.vice = vice;
    }

    @Override
    public String toString() {
        return primary + "/" + vice;
    }
}
