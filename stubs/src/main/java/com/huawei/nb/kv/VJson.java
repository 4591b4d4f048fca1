package com.huawei.nb.kv;

/**
 * Stand-in for the data service's JSON value; its text is the JSON.
 */
public class VJson {
    private final String json;

    public VJson(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }
}
