/*
 * Adds nothing to LogLimiter; its private constructor keeps other classes from creating it.
 */
package log;

import app.log.LogLimiter;

/**
 * Another name for LogLimiter.
 */
public final class LogSwitch extends LogLimiter {
    private LogSwitch() {
    }
}
