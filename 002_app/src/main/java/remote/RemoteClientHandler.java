package remote;

import app.backup.task.MessageDispatcher;

/**
 * A message dispatcher that answers the other phone during the connection: the kind the QR
 * code screen uses.
 */
public class RemoteClientHandler extends MessageDispatcher {
}
