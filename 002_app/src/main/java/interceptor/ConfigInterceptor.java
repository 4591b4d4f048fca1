package interceptor;

/**
 * Rewrites a configuration value as it is read.
 */
public interface ConfigInterceptor {
    /**
     * @param key the value's path, such as "client/app_id"
     * @param value the value read, may be null
     * @return the value to hand out
     */
    String process(String key, String value);
}
