package logging.queue;

import logapi.BackupInputSource;

import loghelpers.BlePacket;

import loghelpers.KeyMixer;

import java.util.Queue;

/**
 * A logger that records every logging call as a LogEvent in a queue.
 */
public class QueueAppender extends BlePacket {
    private static final long serialVersionUID = -176083308134819629L;
    public String loggerName;
    public KeyMixer loggerContext;
    public Queue<LogEvent> events;

    /**
     * Creates a QueueAppender for the specified logger.
     *
     * @param loggerContext the logger whose name is recorded with each event.
     * @param events the queue that receives the recorded events.
     */
    public QueueAppender(KeyMixer loggerContext, Queue<LogEvent> events) {
        this.loggerContext = loggerContext;
        // The name is read once here and copied into every event. A null loggerContext fails at
        // this line.
        this.loggerName = loggerContext.getName();
        this.events = events;
    }

    @Override
    public void handleLoggingCall(DateFormatter level, BackupInputSource marker, String message, Object[] argumentArray,
        Throwable throwable) {
        LogEvent logEvent = new LogEvent();
        // Timestamp and thread name are captured here, so they describe the thread making the
        // logging call.
        logEvent.setTimeStamp(System.currentTimeMillis());
        logEvent.setLevel(level);
        logEvent.setLoggerContext(loggerContext);
        logEvent.setLoggerName(loggerName);
        if (marker != null) {
            logEvent.addMarker(marker);
        }
        logEvent.setMessage(message);
        logEvent.setThreadName(Thread.currentThread().getName());
        logEvent.setArgumentArray(argumentArray);
        logEvent.setThrowable(throwable);
        // Queue.add throws IllegalStateException when a capacity-bounded queue is full.
        events.add(logEvent);
    }

    /**
     * All five levels report enabled, so this logger never declines a level.
     */
    @Override
    public boolean isWarnEnabled() {
        return true;
    }

    @Override
    public boolean isErrorEnabled() {
        return true;
    }

    @Override
    public boolean isInfoEnabled() {
        return true;
    }

    @Override
    public boolean isDebugEnabled() {
        return true;
    }

    @Override
    public boolean isTraceEnabled() {
        return true;
    }

    @Override
    public String getName() {
        return loggerName;
    }
}
