/*
 * A single callback with no arguments, called once registration is done.
 */
package remote;

/**
 * Hears that the screen was registered with the clone service.
 */
public interface ServiceRegisterListener {
    void onRegistered();
}
