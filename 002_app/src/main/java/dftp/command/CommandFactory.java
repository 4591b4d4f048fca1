/*
 * Converts between packets and typed DFTP commands, and builds outgoing ones. An incoming packet
 * is decoded by CommandCodec into a generic command, then parse rebuilds it as the subclass for
 * its method, copying only the parameters that subclass uses. An outgoing command is encoded into
 * a packet acquired from the session and then delivered.
 */
package dftp.command;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import app.log.Logger2;
import app.net.Packet;
import app.net.Session;
import dftp.protocol.Command;
import dftp.protocol.CommandCodec;
import alrario.DftpServerListener;

public class CommandFactory {

    public static Command newDelCommand(String taskId, String path) {
        return new DelCommand(taskId, path);
    }

    public static Command newRspCommand(String id, String code) {
        return new RspCommand(id, code);
    }

    public static Command newPostCommand(String taskId, String path, String length) {
        return new PostCommand(taskId, path, length);
    }

    /**
     * Logs and returns null for any method other than POST, DEL, STOP or RSP, so callers must
     * check the result.
     */
    public static Command parse(Command command) {
        switch (command.getMethod()) {
        case "POST":
            return new PostCommand(command);
        case "DEL":
            return new DelCommand(command);
        case "STOP":
            return new StopCommand(command);
        case "RSP":
            return new RspCommand(command);
        }
        Logger2.error("DftpCommandFactory", "unhandled command method");
        return null;
    }

    public static Command receive(Packet packet) {
        Command command = CommandCodec.decode(packet.getBuffer());
        // A null result here means the method was unknown; it is logged again and the null is
        // still returned.
        command = parse(command);
        if (command == null) {
            Logger2.error("DftpCommandFactory", "invalid dftp command");
        }
        return command;
    }

    public static byte[] toBytes(Command command) {
        return CommandCodec.encode(command);
    }

    public static void sendCommand(Command cmd, Session session, DftpServerListener dftpStateListener) {
        // Waits up to 60,000 ms (1000 * 60) for a free packet; on timeout the listener, if any,
        // gets error code 21 and nothing is sent.
        Packet packet = session.acquire(1000 * 60);
        if (packet == null) {
            Logger2.error("DftpCommandFactory", "sendCommand topSession.allocateTxBuffer null");
            if (dftpStateListener != null) {
                dftpStateListener.onError(21, "allocate topBuffer error");
            } else {
                Logger2.error("DftpCommandFactory", "setDftpStateListener null");
            }
            return;
        }

        ByteBuffer buffer = packet.getBuffer();
        ((Buffer) buffer).clear();
        byte[] content = CommandFactory.toBytes(cmd);
        buffer.put(content);
        ((Buffer) buffer).flip();

        session.deliver(packet);
    }
}
