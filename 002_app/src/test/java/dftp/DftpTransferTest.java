/*
 * Runs a DFTP client and server against each other in one JVM. startPair joins two in-memory Link
 * transports so that what one end sends lands on the other end's listener. It starts the server on
 * a root folder, then a DftpClient, and waits for both sides to report code 0. The file test then
 * sends a real file and a missing one over that pair. Another test checks CommandFactory encoding
 * and decoding through a packet that wraps a byte buffer. A third covers DftpClient2 receiving a
 * delete's answer from inside deliver. Results turns listener callbacks into queues the tests poll
 * with timeouts.
 */
package dftp;

import android.app.Application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import alrario.DftpClient;
import alrario.DftpClient2;
import alrario.DftpServer;
import alrario.DftpServerListener;
import alrario.UploadListener;
import app.net.Packet;
import app.net.Session;
import app.transport.DataListener;
import app.transport.Transport;
import channel.hatch.ChannelHatch;
import dftp.command.CommandFactory;
import dftp.command.PostCommand;
import dftp.protocol.Command;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DftpTransferTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileCrossesTheLoopbackSocketWhole() throws Exception {
        File root = tmp.newFolder("root");
        // 300000 bytes from a fixed seed give the same content every run, so any lost or reordered
        // byte fails the compare.
        byte[] content = new byte[300_000];
        new Random(7).nextBytes(content);
        File source = tmp.newFile("IMG_1.jpg");
        Files.write(source.toPath(), content);

        Results results = startPair(root);
        results.client.sendFile(source.getPath(), "photo/IMG_1.jpg", 3);
        // poll returns null on timeout, so intValue throws and the test fails instead of hanging.
        assertEquals(0, results.finished.poll(20, TimeUnit.SECONDS).intValue());
        // The server answers once the last packet is in; its writer may still be finishing.
        File received = new File(root, "photo/IMG_1.jpg");
        // Waits at most 50 times 100 ms, about 5 s, for the file to reach its full length before
        // reading it.
        for (int i = 0; i < 50 && received.length() < content.length; i++) {
            Thread.sleep(100);
        }
        assertArrayEquals(content, Files.readAllBytes(received.toPath()));

        // A source that does not exist must end with code -1 through the same finish callback, on
        // the already started pair.
        results.client.sendFile(new File(tmp.getRoot(), "missing.jpg").getPath(), "photo/missing.jpg", 3);
        assertEquals(-1, results.finished.poll(20, TimeUnit.SECONDS).intValue());
    }

    @Test
    public void postCommandSurvivesThePacketAndUnknownMethodsAreDropped() {
        // The path holds both a slash and a colon, so the round trip checks that such characters
        // in a value come back unchanged.
        Command received = CommandFactory.receive(packetOf(
                CommandFactory.toBytes(CommandFactory.newPostCommand("7", "doc/a:b.txt", "12"))));
        assertTrue(received instanceof PostCommand);
        assertEquals("7", received.getParam("ID"));
        assertEquals("doc/a:b.txt", received.getParam("PATH"));
        assertEquals("12", received.getParam("LENGTH"));

        // A bare PUT still encodes, but decoding gives null, so only known methods come back as
        // commands.
        assertNull(CommandFactory.receive(packetOf(CommandFactory.toBytes(new Command("PUT")))));
    }

    @Test
    public void deleteThatThePeerAnswersAtOnceIsReported() {
        Results results = new Results();
        DftpClient2 client = new DftpClient2(results);
        // the peer's answer comes back while the command is still being handed over
        client.setTopSession(new Session() {
            @Override
            public void deliver(Packet packet) {
                // The ID is read from the outgoing command, so the 200 response matches the
                // pending delete.
                String id = CommandFactory.receive(packet).getParam("ID");
                client.onReceiveResponse(packetOf(CommandFactory.toBytes(CommandFactory.newRspCommand(id, "200"))),
                        results);
            }

            @Override
            public Packet acquire(long timeout) {
                // Returns a new 1024-byte buffer on every call, never null and without blocking.
                return packetOf(new byte[1024]);
            }

            @Override
            public void send(Packet packet) {
            }

            @Override
            public void setPriority(int priority) {
            }

            @Override
            public void offer(Packet packet) {
            }

            @Override
            public void recycle(Packet p) {
            }

            @Override
            public void stop() {
            }
        });
        client.deleteFile("photo/IMG_1.jpg");
        client.close();
        // Polled without a timeout, so the delete must already be reported once deleteFile and
        // close have returned.
        assertEquals("photo/IMG_1.jpg", results.deleted.poll());
    }

    private static Packet packetOf(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Packet is used as a lambda here; every call returns the same buffer, so its position
        // carries over between readers.
        return () -> buffer;
    }

    private Results startPair(File root) throws InterruptedException {
        Link clientEnd = new Link();
        Link serverEnd = new Link();
        clientEnd.peer = serverEnd;
        serverEnd.peer = clientEnd;
        BlockingQueue<Integer> serverStart = new ArrayBlockingQueue<>(4);
        DftpServer server = new DftpServer(new ChannelHatch(serverEnd));
        server.start2(root.getPath(), new DftpServerListener() {
            @Override
            public void onTimeout(int op, String message) {
            }

            @Override
            public void onError(int op, String message) {
            }

            @Override
            public void onResponse(int op, String message) {
                // The op is queued so the server's start code can be checked once the client has
                // started.
                serverStart.add(op);
            }
        });
        // The server takes the start on its own thread; the client asks for a socket only then.
        Thread.sleep(1000);
        Results results = new Results();
        results.client = new DftpClient(new ChannelHatch(clientEnd));
        results.client.postStart(results);
        // The client reports its start through onResponse and the server through its listener;
        // both must give 0.
        assertEquals(0, results.started.poll(20, TimeUnit.SECONDS).intValue());
        assertEquals(0, serverStart.poll(20, TimeUnit.SECONDS).intValue());
        return results;
    }

    /**
     * The control channel the phones negotiate the data socket over (the clone protocol in the
     * app): bytes sent on one end reach the other end's listener.
     */
    private static final class Link extends Transport {
        /**
         * Set by startPair to the other end once both ends exist.
         */
        private Link peer;
        private DataListener listener;

        @Override
        public void setListener(DataListener listener) {
            this.listener = listener;
        }

        @Override
        public String getName() {
            return "127.0.0.1";
        }

        @Override
        public String getAddress() {
            return "127.0.0.1";
        }

        @Override
        public void close() {
        }

        @Override
        public boolean send(byte[] data) {
            // Delivers on the sender's own thread, straight into the other end's listener, which
            // must already be set.
            peer.listener.onData(data);
            return true;
        }
    }

    /**
     * Gathers the client's callbacks: onResponse codes go to started, per-file finish codes to
     * finished, and deleted paths to deleted. Each queue holds at most four entries, and add
     * throws IllegalStateException when one is full.
     */
    private static final class Results implements UploadListener {
        private final BlockingQueue<Integer> started = new ArrayBlockingQueue<>(4);
        private final BlockingQueue<Integer> finished = new ArrayBlockingQueue<>(4);
        private final BlockingQueue<String> deleted = new ArrayBlockingQueue<>(4);
        /**
         * The client built by startPair, kept here so a test gets it together with the queues.
         */
        private DftpClient client;

        @Override
        public void onResponse(int code, String message) {
            started.add(code);
        }

        @Override
        public void onUploadOneFileFinished(int code, String message, String path, String name) {
            finished.add(code);
        }

        @Override
        public void onTimeout(int op, String message) {
        }

        @Override
        public void onError(int op, String message) {
        }

        @Override
        public void onUploadOneFileStart(String path, String name) {
        }

        @Override
        public void onUploadOneFileProgress(String path, String name, long totalRead, long fileLength) {
        }

        @Override
        public void onDeleteFinished(int code, String message, String path) {
            deleted.add(path);
        }

        @Override
        public void onStatus(int socketState) {
        }
    }
}
