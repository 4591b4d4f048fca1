/*
 * A shared instance whose answer always comes from Logger2, so debug mode, the remote log and the
 * tag level all change it; the protected constructor allows subclasses.
 */
package app.log;

/**
 * Whether detailed lines are wanted: the same switch as Logger2's debug level.
 */
public class LogConfig {
    private static final LogConfig INSTANCE = new LogConfig();

    protected LogConfig() {
    }

    public static LogConfig getInstance() {
        return INSTANCE;
    }

    public boolean isDebugEnabled() {
        return Logger2.isDebugEnabled();
    }

    public boolean isDebugMode() {
        return isDebugEnabled();
    }
}
