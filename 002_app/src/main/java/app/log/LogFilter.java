/*
 * LogFilter.getInstance() still returns LogLimiter's single shared instance.
 */
package app.log;

/**
 * Another name for LogLimiter.
 */
public final class LogFilter extends LogLimiter {
    private LogFilter() {
    }
}
