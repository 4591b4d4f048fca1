/*
 * Five notices with no data; the dispatcher decides which one a task result calls.
 */
package app.message;

/**
 * The screen a MessageDispatcher reports task results to.
 */
public interface MessageView {
    void onBackupRefresh();

    void onReturnSuccess();

    void onReturnFail();

    void onKillAppPermissionFail();

    void onSpaceWarning();
}
