package org.apache.ftpserver;

import android.os.Environment;

public final class Defaults {
    public static final String CHROOTDIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final boolean MEDIASCANNERNOTIFY = true;
    public static final String PASSWORD = "123456";
    public static final int PORTNUMBER = 2121;
    public static final boolean STAYAWAKE = false;
    public static final String USERNAME = "ftpuser";

    /**
     * Returns the literal 2121, not PORTNUMBER, so changing the constant alone leaves this
     * unchanged.
     */
    public static int getPortNumber() {
        return 2121;
    }
}
