/*
 * Holds process-wide encryption settings in static fields shared by every caller. init records
 * whether to encrypt, the password and the salt, and reset returns to the unencrypted state.
 */
package com.brarodor.android.clone.filebackup.crypto;

import com.brarodor.android.clone.filebackup.utils.BackupLog;

public class EncryptManager {
    private static String password = null;
    private static int encryptMode = 0;
    private static int encryptType = 0;
    private static String salt = null;

    public EncryptManager() {
    }

    public static void reset() {
        encryptMode = 0;
        // Gives type 0; the salt keeps whatever value init last set.
        encryptType = mapMode(encryptMode, false);
        password = null;
    }

    /**
     * Modes 1 and 2 map to type 1 when optimize is set and to 2 otherwise, mode 0 maps to 0 and
     * any other mode to -1; for example init with encrypt true gives mode 2 and type 1.
     */
    private static int mapMode(int mode, boolean optimize) {
        switch (mode) {
            case 0:
                return 0;
            case 1:
                return optimize ? 1 : 2;
            case 2:
                return optimize ? 1 : 2;
            default:
                return -1;
        }
    }

    public static boolean init(boolean encrypt, String passwd, String saltSeed) {
        boolean isSetOK = false;
        // A null password is rejected only when encrypting, and then no setting changes; with
        // encrypt false it is stored as given.
        if (encrypt && passwd == null) {
            BackupLog.logError("EncryptManager", "[setBackupEncryptInfo] passwd is null");
        } else {
            if (encrypt) {
                encryptMode = 2;
            } else {
                encryptMode = 0;
            }

            encryptType = mapMode(encryptMode, true);
            password = passwd;
            salt = saltSeed;

            isSetOK = true;
        }

        return isSetOK;
    }
}
