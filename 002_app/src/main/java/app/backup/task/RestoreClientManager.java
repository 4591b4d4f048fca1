package app.backup.task;

/**
 * The new phone's dispatcher of the restore service's messages: the stop, data and progress
 * messages go to the restore screen's callback as on the old phone.
 */
public class RestoreClientManager extends ModuleMessageDispatcher {
}
