/*
 * Declares an empty Application subclass that keeps the default behaviour.
 */
package com.brarodor.android.clone.filebackup;

import android.app.Application;

public class HwBackupDataServiceApplication extends Application {
}
