/*
 * Delivers createSocket's outcome: refusal through onResult, acceptance through onAccepted.
 */
package channel.hatch;

public interface ChannelHatchListener {
    void onResult(int result);
    void onAccepted(String address, int port);
}
