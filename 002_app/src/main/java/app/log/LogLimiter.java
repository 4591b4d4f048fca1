/*
 * One shared instance answers for every caller; each decision is made fresh from the two counts,
 * and no state is kept between calls.
 */
package app.log;

/**
 * Thins out progress lines: of a progress message "done of total" only the first, every
 * hundredth and the last are logged, unless debug lines are on.
 */
public class LogLimiter {
    private static final int EVERY = 100;

    private static final LogLimiter INSTANCE = new LogLimiter();

    protected LogLimiter() {
    }

    public static LogLimiter getInstance() {
        return INSTANCE;
    }

    /**
     * @param done items done
     * @param total items in all
     * @return true when this progress step is to be logged
     */
    public boolean shouldLog(int done, int total) {
        // With total 250, done 0, 1, 100, 200 and 250 are logged and 150 is not; any done at or
        // past total is always logged.
        return Logger2.isDebugEnabled() || done <= 1 || done >= total || done % EVERY == 0;
    }

    public boolean isLoggable(int done, int total) {
        return shouldLog(done, total);
    }

    public boolean isEnabled(int done, int total) {
        return shouldLog(done, total);
    }
}
