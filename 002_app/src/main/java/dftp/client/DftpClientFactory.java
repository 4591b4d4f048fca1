/*
 * Builds the dftp.client types rather than the alrario ones. Each call makes a new endpoint with a
 * new ChannelHatch on the shared transport, and nothing is cached.
 */
package dftp.client;

import app.transport.Transport;
import channel.hatch.ChannelHatch;

/**
 * Builds the DFTP v2 client or server on a control transport, each with its own channel hatch
 * over it.
 */
public class DftpClientFactory {
    private final Transport transport;

    public DftpClientFactory(Transport transport) {
        this.transport = transport;
    }

    public DftpClient createClient() {
        return new DftpClient(new ChannelHatch(transport));
    }

    public DftpServer createServer() {
        return new DftpServer(new ChannelHatch(transport));
    }
}
