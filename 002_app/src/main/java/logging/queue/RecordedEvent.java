/*
 * Exposes only the level at which the recorded call was made.
 */
package logging.queue;

/**
 * One recorded logging call.
 */
public interface RecordedEvent {
    DateFormatter getLevel();
}
