/*
 * Callback interface a controller uses to pass its screen stop requests, errors, task messages and
 * redraw requests.
 */
package com.huawei.android.controller;

import android.os.Message;

/**
 * What a controller reports to its screen: a stop asked for, an error, a task message, or that
 * the data changed and the screen should redraw.
 */
public interface ActionListener {
    void onAbort(Message msg);

    void onError(Message msg);

    void onMessage(Message msg);

    void onRefresh();
}
