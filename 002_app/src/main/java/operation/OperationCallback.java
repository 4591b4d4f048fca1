package operation;

/**
 * Hears that the remote operation is ready to start.
 */
public interface OperationCallback {
    void onOperationReady();
}
