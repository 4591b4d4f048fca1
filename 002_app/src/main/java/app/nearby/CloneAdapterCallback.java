/*
 * Callback interface through which createInstance hands over the shared CloneAdapter.
 */
package app.nearby;

/**
 * Receives the clone adapter once it is ready.
 */
public interface CloneAdapterCallback {
    void onAdapterReady(CloneAdapter adapter);
}
