/*
 * Calls through Logger share Logger2's static settings; nothing else is added.
 */
package app.log;

/**
 * The same log as Logger2 under the name that part of the code uses: every method is
 * Logger2's.
 */
public final class Logger extends Logger2 {
    private Logger() {
    }
}
