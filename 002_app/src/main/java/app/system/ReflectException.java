/*
 * Unchecked wrapper for reflection failures; its cause is null when a lookup, not a thrown
 * exception, found the failure.
 */
package app.system;

/**
 * A class, field or method reached by reflection is missing or refused the call.
 */
public class ReflectException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ReflectException(String message, Throwable cause) {
        super(message, cause);
    }
}
