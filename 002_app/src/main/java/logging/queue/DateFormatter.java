/*
 * The constants run from most to least severe, so ordinal order follows severity.
 */
package logging.queue;

/**
 * The level of a recorded logging call.
 */
public enum DateFormatter {
    ERROR, WARN, INFO, DEBUG, TRACE
}
