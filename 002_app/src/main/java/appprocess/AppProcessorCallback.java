/*
 * One callback with no arguments and no result.
 */
package appprocess;

/**
 * Told when the app market's app-process service is bound, so that the work waiting for it runs.
 */
public interface AppProcessorCallback {
    void onConnected();
}
