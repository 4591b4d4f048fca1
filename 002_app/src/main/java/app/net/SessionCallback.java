/*
 * Events a session reports: packets received, sent, acknowledged; errors, close, codes.
 */
package app.net;

public interface SessionCallback {
    void onReceive(Packet topPacket);

    void onSend(Packet topPacket);

    void onAck(Packet topPacket);

    void onException(Throwable throwable, boolean isFatal);

    void onClose();

    void onCode(int code);

    void onSent(Packet packet);
}
