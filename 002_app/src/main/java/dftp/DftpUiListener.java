package dftp;

/**
 * A transfer listener set through a client manager's setUiListener.
 */
public interface DftpUiListener extends DftpNotifyEvent {
}
