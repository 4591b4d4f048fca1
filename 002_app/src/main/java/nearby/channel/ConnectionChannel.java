/*
 * Sending goes through handleData, which opens the output stream on first use and writes one frame
 * under writeLock. start launches a daemon reader thread that rebuilds incoming frames into
 * CryptoUtils items for the handleData overload that takes an item. Whether reading ends or fails,
 * onClosed tears the channel down.
 */
package nearby.channel;

import nearby.common.NearbyLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A channel over a stream connection. Each message is framed as its TLV type (one byte), the
 * encryption mark the sender gave it (one byte), a four byte length and the data. A reader thread
 * hands received messages to the channel; when the stream ends the channel is dropped and event
 * 0 (disconnected) is posted.
 */
public class ConnectionChannel extends ConnectChannelBase implements ChannelDataHandler {
    /**
     * The largest accepted payload, 1 MiB; a longer length is treated as a broken stream.
     */
    private static final int MAX_MESSAGE = 1024 * 1024;

    private final ChannelConnection connection;
    /**
     * Serializes senders so the header and data of two frames never interleave, and guards the
     * lazy creation of output.
     */
    private final Object writeLock = new Object();
    private DataOutputStream output;

    public ConnectionChannel(ChannelConnection connection) {
        super(connection.getDevice());
        this.connection = connection;
        setDataHandler(this);
    }

    @Override
    public boolean handleData(int flag, int encrypted, byte[] rawData) {
        synchronized (writeLock) {
            try {
                if (output == null) {
                    OutputStream stream = connection.openOutputStream();
                    if (stream == null) {
                        return false;
                    }
                    output = new DataOutputStream(stream);
                }
                // A null payload is sent as a zero-length frame. A 5 byte payload puts 1 + 1 + 4 +
                // 5 = 11 bytes on the stream.
                byte[] data = rawData == null ? new byte[0] : rawData;
                output.writeByte(flag);
                output.writeByte(encrypted);
                output.writeInt(data.length);
                output.write(data);
                output.flush();
                return true;
            } catch (IOException e) {
                NearbyLog.error("ConnectionChannel", "send fail: " + e.getMessage());
                return false;
            }
        }
    }

    @Override
    public int getChannel() {
        return connection.getChannel();
    }

    @Override
    public void onSummaryReady() {
        connection.setDevice(getDevice());
    }

    @Override
    public void start() {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "ConnectionChannelReader");
        // As a daemon, a reader blocked on the stream does not keep the process from exiting.
        reader.setDaemon(true);
        reader.start();
        super.start();
    }

    private void readLoop() {
        InputStream stream = connection.openInputStream();
        if (stream == null) {
            // Without an input stream, the channel closes at once through the same path as a lost
            // stream.
            onClosed();
            return;
        }
        DataInputStream input = new DataInputStream(stream);
        try {
            while (true) {
                int type = input.readUnsignedByte();
                // The sender's encryption mark is read only to stay aligned with the frame; it is
                // not passed on.
                input.readUnsignedByte();
                int length = input.readInt();
                if (length < 0 || length > MAX_MESSAGE) {
                    NearbyLog.error("ConnectionChannel", "bad message length " + length);
                    // Breaking out here closes the channel as if the stream had ended.
                    break;
                }
                byte[] data = new byte[length];
                input.readFully(data);
                handleData(new CryptoUtils(type, data));
            }
        } catch (IOException e) {
            NearbyLog.info("ConnectionChannel", "stream ended");
        }
        onClosed();
    }

    private void onClosed() {
        // The channel is frozen and unregistered before event 0 goes out, so listeners hearing
        // that event find the connection already removed.
        freeze();
        ChannelManager.getInstance().unregisterConnection(connection);
        ChannelEvent.post(getChannel(), getDevice(), 0, null);
    }
}
