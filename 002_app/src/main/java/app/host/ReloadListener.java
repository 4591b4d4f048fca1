/*
 * Callback telling its owner to re-read its data after a reload.
 */
package app.host;

/**
 * Told that the data it shows has been loaded again and should be re-read.
 */
public interface ReloadListener {
    void onReload();
}
