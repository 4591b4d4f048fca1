/*
 * Maps a store name to a new backup store and reports the encryption version that stores are
 * written with.
 */
package app.crypto;

import android.content.Context;

import app.log.Logger2;
import app.store.BackupSession;
import app.store.DbStoreHandler;
import app.store.VFileStoreHandler;

/**
 * Hands out the backup stores by the names the backup branches ask for, and the file encryption
 * version that stores are written with.
 */
public final class ServiceLocator {
    /**
     * The version RsaFileEncryptor knows (AES through AlgorithmFactory); StoreHandlerEncrypt
     * writes with it.
     */
    private static final int ENCRYPT_VERSION = 11;

    private ServiceLocator() {
    }

    /**
     * "storHandlerForData" is a SQLite store, "storHandlerForVFile" a plain file store (.vcf,
     * .ics); any other name has no store and gives null.
     */
    public static BackupSession getService(String name, Object param, Context context) {
        if ("storHandlerForData".equals(name)) {
            // Each call builds a new store, so every caller owns the one it gets and no two
            // callers share an instance.
            return new DbStoreHandler();
        }
        if ("storHandlerForVFile".equals(name)) {
            return new VFileStoreHandler();
        }
        // Unknown names are logged and give null, so callers must check the result.
        Logger2.error("ServiceLocator", "no store named ", name);
        return null;
    }

    public static int getEncryptVersion() {
        return ENCRYPT_VERSION;
    }
}
