/*
 * Keeps a static reference to the first instance whose onCreate runs; getInstance returns null
 * until then.
 */
package com.brarodor.android.clone.ui;

import android.app.Application;

public class CloneApplication extends Application {

    private static CloneApplication instance = null;

    public static CloneApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (instance == null) {
            instance = this;
        }
    }

}
