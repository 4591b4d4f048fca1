/*
 * Implemented by the host; the fragment passed is the one that switched storage.
 */
package com.huawei.android.common.callback;

import android.app.Fragment;

/**
 * Told when a fragment switched between internal storage and the SD card.
 */
public interface ActivityListener {
    void onStorageSwitched(Fragment fragment);
}
