/*
 * Subclasses answer the per-level switches and receive every logging call through
 * handleLoggingCall. That method gets the level, an optional marker, the pattern, optional
 * arguments and an optional throwable together, so one method serves all levels.
 */
package loghelpers;

import java.io.Serializable;

import logapi.BackupInputSource;
import logging.queue.DateFormatter;

/**
 * A logger: its name, which levels are enabled, and what happens to one logging call.
 */
public abstract class BlePacket implements Serializable {
    /**
     * A fixed serial version keeps serialized loggers readable as long as the class shape stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public abstract String getName();

    public abstract boolean isTraceEnabled();

    public abstract boolean isDebugEnabled();

    public abstract boolean isInfoEnabled();

    public abstract boolean isWarnEnabled();

    public abstract boolean isErrorEnabled();

    /**
     * One logging call.
     *
     * @param level its level
     * @param marker its marker, or null
     * @param message the message pattern
     * @param argumentArray the arguments of the pattern, or null
     * @param throwable the throwable, or null
     */
    public abstract void handleLoggingCall(DateFormatter level, BackupInputSource marker, String message,
        Object[] argumentArray, Throwable throwable);
}
