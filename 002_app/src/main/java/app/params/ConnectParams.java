/*
 * Holds the settings for one connection: host, port, timeout in milliseconds, retry count, buffer
 * size and a flags word. The constructor copies its arguments unchanged and checks none of them.
 * The fields are public and mutable, so the getters return whatever was assigned last.
 */
package app.params;

public class ConnectParams {
    public int flags;
    public int bufferSize;
    public int retryCount;
    public String host;
    public int port;
    public int timeoutMs;

    public ConnectParams(String host, int port, int timeoutMs, int retryCount, int bufferSize, int flags) {
        this.host = host;
        this.port = port;
        this.timeoutMs = timeoutMs;
        this.retryCount = retryCount;
        this.bufferSize = bufferSize;
        this.flags = flags;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public int getFlags() {
        return flags;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
