/*
 * Its one method carries no data; the call itself is the signal.
 */
package m5;

/**
 * Hears that the module data of the old phone can be loaded: the backup service is bound.
 */
public interface ModuleLoadCallback {
    void onModuleLoaded();
}
