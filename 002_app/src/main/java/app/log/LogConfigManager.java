package app.log;

/**
 * Another name for LogConfig.
 */
public final class LogConfigManager extends LogConfig {
    private LogConfigManager() {
    }
}
