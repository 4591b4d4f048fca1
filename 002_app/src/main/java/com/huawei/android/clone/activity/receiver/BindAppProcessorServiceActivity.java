/*
 * Binds the activity to the app market's AppProcessService and keeps the resulting IAppProcessor
 * proxy for subclasses. onCreate builds a fresh ServiceConnection, clears any old callback, then
 * binds. The connection callbacks set the bound flag, store the proxy and notify bindCallback if
 * one is present. finish and onDestroy both unbind, and the second call does nothing because the
 * connection reference is already null.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.appmarket.service.appprocess.IAppProcessor;

import app.log.Logger2;
import service.BindCallback;

public abstract class BindAppProcessorServiceActivity extends BaseActivity {
    public BindCallback bindCallback;
    /**
     * Stays null until onServiceConnected runs, so callers should check bound or wait for
     * bindCallback.onConnected before use.
     */
    public IAppProcessor appProcessor = null;
    public boolean bound = false;
    public ServiceConnection serviceConnection;

    @Override // android.app.Activity
    public void finish() {
        Logger2.info("BindAppProcessorServiceActivity", "finish");
        unbindAppProcessService();
        super.finish();
    }

    @Override // com.huawei.android.common.activity.BaseActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        Logger2.info("BindAppProcessorServiceActivity", "life_cycle:onCreate");
        super.onCreate(bundle);
        // When bound is already true, no new connection or bind is made.
        if (this.bound) {
            return;
        }
        // The connection is created first because bindAppProcessService passes
        // this.serviceConnection to bindService.
        createServiceConnection();
        // Any callback set before this point is dropped, so onConnected is delivered only to a
        // callback set after onCreate.
        clearBindCallback();
        bindAppProcessService();
    }

    @Override // android.app.Activity
    public void onDestroy() {
        Logger2.info("BindAppProcessorServiceActivity", "onDestroy");
        super.onDestroy();
        unbindAppProcessService();
    }

    private void createServiceConnection() {
        this.serviceConnection = new ServiceConnection() {
            @Override // android.content.ServiceConnection
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Logger2.info("BindAppProcessorServiceActivity", "service connected");
                BindAppProcessorServiceActivity.this.bound = true;
                // asInterface wraps the binder in a proxy that implements IAppProcessor.
                BindAppProcessorServiceActivity.this.appProcessor = IAppProcessor.Stub.asInterface(iBinder);
                BindCallback bindCallback = BindAppProcessorServiceActivity.this.bindCallback;
                if (bindCallback != null) {
                    bindCallback.onConnected();
                }
            }

            @Override // android.content.ServiceConnection
            public void onServiceDisconnected(ComponentName componentName) {
                Logger2.info("BindAppProcessorServiceActivity", "service disconnected");
                // The IAppProcessor reference is kept here; only bound is reset.
                BindAppProcessorServiceActivity.this.bound = false;
            }
        };
    }

    public final void bindAppProcessService() {
        Logger2.info("BindAppProcessorServiceActivity", "attemptToBindService");
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.appmarket", "com.huawei.appmarket.service.appprocess.AppProcessService"));
            // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not running.
            bindService(intent, this.serviceConnection, 1);
        } catch (SecurityException unused) {
            Logger2.warn("BindAppProcessorServiceActivity", "the caller does not have permission to access the service or the service can not be found.");
        }
    }

    public void clearBindCallback() {
        this.bindCallback = null;
    }

    public void unbindAppProcessService() {
        try {
            // unbindService is called whenever a connection exists, connected or not. The connection
            // reference is then dropped, so a later bind needs createServiceConnection again.
            if (this.serviceConnection != null) {
                unbindService(this.serviceConnection);
                this.bound = false;
            }
            this.serviceConnection = null;
        } catch (IllegalArgumentException unused) {
            Logger2.warn("BindAppProcessorServiceActivity", "unbindService failed due to IllegalArgumentException");
        }
    }
}
