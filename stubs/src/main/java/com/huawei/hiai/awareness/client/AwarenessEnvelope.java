package com.huawei.hiai.awareness.client;

import android.os.Bundle;

/**
 * Stand-in for the awareness SDK's reply envelope: b gives the reply's data.
 */
public class AwarenessEnvelope {
    private final Bundle data;

    public AwarenessEnvelope(Bundle data) {
        this.data = data;
    }

    public Bundle b() {
        return data;
    }
}
