/*
 * Declares the single notice that binding the backup service succeeded.
 */
package app.service;

/**
 * Hears that the backup service was bound, so the restore can attach to it.
 */
public interface ServiceBindCallback {
    void onBindSucceed();
}
