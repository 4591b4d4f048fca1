package app.task;

/**
 * A background task's thread, as SocketListener.accept takes it.
 */
public class OldFileCleanupThread extends Thread {
}
