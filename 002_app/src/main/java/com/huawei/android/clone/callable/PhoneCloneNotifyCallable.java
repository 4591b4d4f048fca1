/*
 * Records whether quick transfer is on in an ODMF key-value store once the service connects.
 * onConnect marks the manager connected and reads the JSON under the composite key PRIMARY_KEY
 * plus VICE_KEY. Unless that value already equals the not-quick-transfer JSON, it writes a value
 * chosen by isNotify, and it disconnects in both paths. onDisconnect clears the connected flag
 * again.
 */
package com.huawei.android.clone.callable;

import com.huawei.nb.client.ServiceConnectCallback;
import com.huawei.nb.kv.KCompositeString;
import com.huawei.nb.kv.VJson;

import app.log.Logger2;
import app.progress.OdmfManager;

/**
 * 设置开启快速迁移标识（PhoneCloneNotify）写到ODMF库
 *
 */
public class PhoneCloneNotifyCallable implements ServiceConnectCallback {
    private static final String TAG = "PhoneCloneNotifyCallable";

    private static final String PRIMARY_KEY = "com.brarodor.android.clone";

    private static final String VICE_KEY = "PhoneCloneNotify";

    private static final String QUICK_TRANSFER = "1";

    private static final String NOT_QUICK_TRANSFER = "2";

    /**
     * Concatenation yields {"PhoneCloneNotify":1}. The exact text matters because onConnect
     * compares stored values with equals, and the not-quick-transfer value below yields
     * {"PhoneCloneNotify":2}.
     */
    private static final String KV_QUICK_TRANSFER_VALUE = "{\"PhoneCloneNotify\":" + QUICK_TRANSFER + "}";

    private static final String KV_NOT_QUICK_TRANSFER_VALUE = "{\"PhoneCloneNotify\":" + NOT_QUICK_TRANSFER + "}";

    private OdmfManager odmfManager;

    private boolean isNotify;

    public PhoneCloneNotifyCallable(OdmfManager odmfManager, boolean isNotify) {
        this.odmfManager = odmfManager;
        this.isNotify = isNotify;
    }

    @Override
    public void onConnect() {
        Logger2.info(TAG, "ODMF service is connected.");
        if (odmfManager == null) {
            Logger2.error(TAG, "odmfManager is null.");
            return;
        }
        odmfManager.setConnected(true);
        KCompositeString key = new KCompositeString(PRIMARY_KEY, VICE_KEY);
        String string = odmfManager.getJson(key);
        // A stored value of 2 outranks isNotify and is never overwritten here. A null or
        // differently spaced result fails equals and falls through to the write.
        if (KV_NOT_QUICK_TRANSFER_VALUE.equals(string)) {
            Logger2.info(TAG, "The user has changed clone modules, needn't update quick transfer value.");
            odmfManager.disconnect();
            return;
        }
        VJson vJson = isNotify ? new VJson(KV_QUICK_TRANSFER_VALUE) : new VJson(KV_NOT_QUICK_TRANSFER_VALUE);
        odmfManager.putJson(key, vJson);
        odmfManager.disconnect();
    }

    @Override
    public void onDisconnect() {
        Logger2.info(TAG, "ODMF service is disconnected.");
        if (odmfManager == null) {
            Logger2.error(TAG, "odmfManager is null.");
        } else {
            odmfManager.setConnected(false);
        }
    }
}
