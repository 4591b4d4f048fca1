/*
 * Called on ConnectionMonitor's beat thread, not on the caller's, once for each answered beat.
 */
package heartbeat;

/**
 * Told by ConnectionMonitor when the server echoes a heartbeat.
 */
public interface HeartBeatListener {
    void onHeartBeat();
}
