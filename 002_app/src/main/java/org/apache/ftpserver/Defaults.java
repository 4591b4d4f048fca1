/*
 * Holds fixed starting settings for an FTP server: the root directory, port, user name, a
 * password, and two behaviour flags.
 */
package org.apache.ftpserver;

import android.os.Environment;

import java.util.UUID;

public final class Defaults {
    /**
     * Read once when the class loads, so a later change to the storage path isn't picked up.
     */
    public static final String CHROOTDIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final boolean MEDIASCANNERNOTIFY = true;
    // Random for each process, so no fixed password is built in.
    public static final String PASSWORD = UUID.randomUUID().toString();
    public static final int PORTNUMBER = 2121;
    public static final boolean STAYAWAKE = false;
    public static final String USERNAME = "ftpuser";

    /**
     * Returns the literal 2121, which equals PORTNUMBER. Changing one of them does not change the
     * other.
     */
    public static int getPortNumber() {
        return 2121;
    }
}
