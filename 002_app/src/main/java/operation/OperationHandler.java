package operation;

import app.host.ProgressCallback;
import app.message.MessageCallback;
import app.transfer.OldPhoneGridOperation;

/**
 * The remote operation of the break-point screen: the grid operation it reports on, and where
 * its messages and progress go.
 */
public interface OperationHandler {
    void setGridOperation(OldPhoneGridOperation operation);

    void setMessageCallback(MessageCallback callback);

    void setProgressCallback(ProgressCallback callback);
}
