/*
 * Holds one control transport and builds a new alrario client or server on every call. Nothing is
 * cached, so two calls give two endpoints, with two hatches sharing that transport.
 */
package dftp;

import alrario.DftpClient;
import alrario.DftpServer;
import app.transport.Transport;
import channel.hatch.ChannelHatch;

/**
 * Builds the Java DFTP client or server on a control transport: each gets its own channel hatch
 * over it, through which the data socket is negotiated.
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
