/*
 * Contract for one way of handling an app's external data; the default backup and restore just
 * forward to onBackup and onRestore, so implementations override those two.
 */
package app.clone;

/**
 * Backs up and restores the external data of one app, in the way the two phones' Android versions
 * call for.
 */
public interface ExternalDataHandler {
    /** @return 1 when done */
    int onBackup(ExternalDataTask task);

    /** @return 4 when done */
    int onRestore(ExternalDataTask task);

    default int backup(ExternalDataTask task) {
        return onBackup(task);
    }

    default int restore(ExternalDataTask task) {
        return onRestore(task);
    }
}
