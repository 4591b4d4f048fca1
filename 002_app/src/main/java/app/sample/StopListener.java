/*
 * Gives every notice variant a default of false, so an implementer need override only the one it
 * uses.
 */
package app.sample;

/**
 * Hears the transfer throttle's rate limit (see TaskScheduler). The code implements the one
 * notice under several names; each implementer overrides one of them, and the throttle calls
 * dispatch, which reaches whichever was overridden.
 */
public interface StopListener {
    /**
     * @param limit the new rate limit, 0 for none
     * @return true when the listener stopped its work
     */
    default boolean onEvent(int limit) {
        return false;
    }

    default boolean onSizeLimit(int limit) {
        return false;
    }

    default boolean onStop(int limit) {
        return false;
    }

    default boolean shouldStop(int limit) {
        return false;
    }

    default boolean dispatch(int limit) {
        // The |= form runs every variant even after one returns true, and shouldStop runs first on
        // the next line, so it always runs too. The result is true when any variant stopped.
        boolean stopped = onEvent(limit);
        stopped |= onSizeLimit(limit);
        stopped |= onStop(limit);
        return shouldStop(limit) || stopped;
    }
}
