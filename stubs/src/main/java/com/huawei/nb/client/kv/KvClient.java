package com.huawei.nb.client.kv;

import android.content.Context;

import com.huawei.nb.client.ServiceConnectCallback;
import com.huawei.nb.kv.KCompositeString;
import com.huawei.nb.kv.VJson;

/**
 * Stand-in for the device maker's key-value data service client. The data service is not on this
 * system: connecting does not succeed, nothing is stored and nothing is found.
 */
public class KvClient {
    public KvClient(Context context) {
    }

    public boolean connect(ServiceConnectCallback callback) {
        return false;
    }

    public void disconnect() {
    }

    public Object get(KCompositeString key) {
        return null;
    }

    public boolean put(KCompositeString key, VJson value) {
        return false;
    }
}
