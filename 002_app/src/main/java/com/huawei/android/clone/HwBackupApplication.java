/*
 * Initialises AppContext with the application object as soon as the application is created, before
 * any activity starts.
 */
package com.huawei.android.clone;

import android.app.Application;

import appcontext.AppContext;

public class HwBackupApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
    }
}
