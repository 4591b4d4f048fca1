/*
 * Callback that HeartBeatTimer invokes on its receiver thread after echoing each beat.
 */
package app.heartbeat;

/**
 * Told by HeartBeatTimer when a client's heartbeat arrives.
 */
public interface HeartBeatListener {
    void receiveHeartBeat();
}
