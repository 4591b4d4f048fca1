/*
 * Application subclass for the app that adds nothing to the platform Application.
 */
package com.brarodor.android.clone.filebackup;

import android.app.Application;

public class PhoneCloneFileBackup extends Application {
}
