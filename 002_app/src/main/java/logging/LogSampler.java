/*
 * Adds nothing to LogLimiter; its private constructor keeps other classes from creating it.
 */
package logging;

import app.log.LogLimiter;

/**
 * Another name for LogLimiter.
 */
public final class LogSampler extends LogLimiter {
    private LogSampler() {
    }
}
