/*
 * Mutable record of a single logging call. QueueAppender creates one per call, fills it through
 * the setters and appends it to its queue. The fields are public, so readers can use them directly
 * or through the getters.
 */
package logging.queue;

import logapi.BackupInputSource;

import loghelpers.KeyMixer;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the data of one recorded logging call.
 */
public class LogEvent implements RecordedEvent {
    /**
     * Epoch milliseconds, which QueueAppender takes from System.currentTimeMillis() when the call
     * is recorded.
     */
    public long timeStamp;
    public DateFormatter level;
    public KeyMixer loggerContext;
    public String loggerName;

    public String message;
    public Object[] argumentArray;
    public String threadName;
    public Throwable throwable;
    /**
     * Stays null until the first non-null marker is added, so readers must handle null as well as
     * a list.
     */
    public List<BackupInputSource> markers;

    public void addMarker(BackupInputSource marker) {
        if (null == marker) {
            return;
        }

        // The list is created lazily with room for two markers. Null markers are dropped above, so
        // an event without markers never allocates a list.
        if (null == markers) {
            markers = new ArrayList<>(2);
        }

        markers.add(marker);
    }

    /**
     * Return the level of this event.
     */
    public DateFormatter getLevel() {
        return level;
    }

    public KeyMixer getLoggerContext() {
        return loggerContext;
    }

    public void setArgumentArray(Object[] argumentArray) {
        this.argumentArray = argumentArray;
    }

    public void setLevel(DateFormatter level) {
        this.level = level;
    }

    public void setLoggerContext(KeyMixer loggerContext) {
        this.loggerContext = loggerContext;
    }

    public void setLoggerName(String loggerName) {
        this.loggerName = loggerName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
