/*
 * Sends files through the DTCP service's binder to a nearby device, with the test acting as the
 * nearby service of both phones. Before each test the service is created and bound, and a loopback
 * server socket plus a temp folder are opened. The receiving side, in startReceiver, accepts two
 * connections in order and hands them to a RecvSession whose preview listener accepts or rejects.
 * On the sending side, LoopbackNearbyService answers every connect request with a new loopback
 * socket to that port. Callback turns the transmit callbacks into latches and lists that the test
 * thread waits on and inspects.
 */
package com.huawei.nearby.DTCP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.huawei.nearby.DTCP.session.RecvSession;
import com.huawei.nearbysdk.ConnectListener;
import com.huawei.nearbysdk.DTCP.ITransmitCallback;
import com.huawei.nearbysdk.DTCP.fileinfo.BaseShareInfo;
import com.huawei.nearbysdk.NearbyDevice;
import com.huawei.nearbysdk.NearbyServiceConnector;
import com.huawei.nearbysdk.NearbySocket;
import com.huawei.nearbysdk.SecurityUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * A client of the bound DTCP service sends files to a nearby device. The test plays the nearby
 * service of both phones: the sender's sockets are loopback connections, which the receiving phone
 * hands to a receive session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HwDTCPServiceTest {
    /**
     * Session id given to the receiving RecvSession.
     */
    private static final String RECEIVER_SESSION = "receiver-1";

    /**
     * The peer is only passed through to sendFile; LoopbackNearbyService ignores the device, so
     * the loopback address and the other arguments just fill the constructor.
     */
    private final NearbyDevice peer = new NearbyDevice("peer-summary", "Peer", "Model", "127.0.0.1", 1,
        SecurityUtil.BusinessType.InstantMessage, true, 0, 0L, 0, 0, 0, 0, 0, 0, 0);

    private ServiceController<HwDTCPService> service;

    private DTCPBinder binder;

    private ServerSocket receiverPort;

    private File folder;

    @Before
    public void setUp() throws IOException {
        service = Robolectric.buildService(HwDTCPService.class).create();
        binder = (DTCPBinder) service.get().onBind(new Intent());
        // Port 0 picks any free port, and a backlog of 5 lets the sender's connections queue while
        // the receiver thread is not yet back in accept.
        receiverPort = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        folder = Files.createTempDirectory("dtcp").toFile();
    }

    @After
    public void tearDown() throws IOException {
        // Closing the server socket makes any receiver thread still blocked in accept fail with an
        // IOException, so no thread stays stuck after the test.
        service.destroy();
        receiverPort.close();
    }

    @Test
    public void filesReachTheReceiverWhole() throws Exception {
        File photo = new File(folder, "photo.jpg");
        // 20000 bytes from a fixed seed give the same content every run, so the byte-for-byte
        // compare below catches any lost or changed byte.
        byte[] content = new byte[20000];
        new Random(7).nextBytes(content);
        Files.write(photo.toPath(), content);
        File empty = new File(folder, "note.txt");
        // A zero-length file checks that an empty entry is still created on the receiving side.
        Files.write(empty.toPath(), new byte[0]);
        File inbox = new File(folder, "inbox");
        inbox.mkdirs();
        // A one-byte photo.jpg already in the inbox forces the incoming photo onto a new name and
        // must itself stay untouched.
        Files.write(new File(inbox, "photo.jpg").toPath(), new byte[] {1});
        Callback receiver = startReceiver(inbox, true);
        Callback sender = new Callback();
        // Without this adapter the binder has no nearby service, which is the case
        // withoutTheNearbyServiceNoSendStarts checks.
        binder.setNearbyAdapter(new LoopbackNearbyService());

        // The transfer's end is checked through the latches below, not through this return value.
        assertTrue(binder.sendFile(peer, new Uri[] {Uri.fromFile(photo), Uri.fromFile(empty)}, sender, 5000));

        assertTrue(receiver.success.await(20, TimeUnit.SECONDS));
        assertTrue(sender.success.await(20, TimeUnit.SECONDS));
        // the name already taken in the inbox gets a number
        File received = new File(inbox, "photo(1).jpg");
        // Only the first reported path is checked, which is the renamed photo.
        assertEquals(received.getPath(), receiver.paths[0]);
        assertArrayEquals(content, Files.readAllBytes(received.toPath()));
        assertEquals(0, new File(inbox, "note.txt").length());
        assertEquals(1, Files.readAllBytes(new File(inbox, "photo.jpg").toPath()).length);
    }

    @Test
    public void aRejectedSendEndsWithoutFiles() throws Exception {
        File photo = new File(folder, "photo.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        File inbox = new File(folder, "inbox");
        startReceiver(inbox, false);
        Callback sender = new Callback();
        binder.setNearbyAdapter(new LoopbackNearbyService());

        assertTrue(binder.sendFile(peer, photo.getPath(), sender, 5000));

        // Waits on released, not on success: a rejected send must never count success down, which
        // the count still at 1 confirms.
        assertTrue(sender.released.await(20, TimeUnit.SECONDS));
        assertTrue(sender.statuses.contains(1009));
        assertEquals(1, sender.success.getCount());
        assertFalse(new File(inbox, "photo.jpg").exists());
    }

    @Test
    public void aLostCommandLinkEndsTheSendWhileThePeerSendsNoHeadImage() throws Exception {
        File photo = new File(folder, "photo.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        List<Socket> peerSockets = new CopyOnWriteArrayList<>();
        // A scripted peer stands in for RecvSession. It accepts the command socket, writes two
        // newline-ended lines on it, then accepts the data socket and never writes to it.
        new Thread(() -> {
            try {
                peerSockets.add(receiverPort.accept());
                peerSockets.get(0).getOutputStream().write("Huawei.DTCP.Version:200\npeer-session\n".getBytes());
                peerSockets.add(receiverPort.accept());
            } catch (IOException e) {
                // the test has ended
            }
        }).start();
        Callback sender = new Callback();
        binder.setNearbyAdapter(new LoopbackNearbyService());
        assertTrue(binder.sendFile(peer, photo.getPath(), sender, 5000));
        // Polls at most 200 times at 50 ms, about 10 s, until both peer sockets are accepted and
        // the sender has reported status 1003, so the command socket is closed only after that
        // point.
        for (int i = 0; i < 200 && (peerSockets.size() < 2 || !sender.statuses.contains(1003)); i++) {
            Thread.sleep(50);
        }

        // the peer's command socket closes; its data socket stays open and silent
        peerSockets.get(0).close();

        // The result is kept and asserted only after the silent data socket is closed, so a failed
        // wait still frees that socket.
        boolean released = sender.released.await(10, TimeUnit.SECONDS);
        peerSockets.get(1).close();
        assertTrue(released);
    }

    @Test
    public void withoutTheNearbyServiceNoSendStarts() {
        Callback sender = new Callback();

        // No adapter is set in this test, so sendFile must refuse and report -2001 as the first
        // entry in the callback's error list.
        assertFalse(binder.sendFile(peer, new File(folder, "a.txt").getPath(), sender, 5000));
        assertEquals(Integer.valueOf(-2001), sender.errors.get(0));
    }

    /**
     * The receiving phone: its first connection is the command socket, the second the data socket.
     */
    private Callback startReceiver(File inbox, boolean accept) {
        Callback callback = new Callback();
        Application app = RuntimeEnvironment.getApplication();
        // Runs on its own thread because accept blocks until the sender's sockets arrive, while
        // the caller goes on to start the send.
        new Thread(() -> {
            try {
                RecvSession session = new RecvSession(RECEIVER_SESSION, app);
                // The first incoming connection is taken as the command socket and the data socket
                // is accepted only after startReceiving, so the test relies on the sender
                // connecting its command socket first.
                session.initCmdSocket(new LoopbackSocket(receiverPort.accept(), "DTCP:Cmd"));
                session.setListener(new RecvSession.ReceiveListener() {
                    @Override
                    public void onError(int errorCode) {
                        callback.errors.add(errorCode);
                    }

                    @Override
                    public void onPreview(BaseShareInfo headInfo) {
                        if (accept) {
                            // Accepting points the session at the inbox and passes this callback,
                            // whose success latch and paths the accepting test reads.
                            session.confirm(inbox.getPath(), callback);
                        } else {
                            session.rejectReceive();
                        }
                    }

                    @Override
                    public void onCancelBeforeConfirm() {
                    }

                    @Override
                    public void onReleased() {
                    }
                });
                session.startReceiving();
                session.initNearbySocket(new LoopbackSocket(receiverPort.accept(), "DTCP:Data"));
            } catch (IOException e) {
                // Any socket failure is recorded as -1, including accept failing when tearDown
                // closes the port.
                callback.errors.add(-1);
            }
        }).start();
        return callback;
    }

    /**
     * The sender's nearby service: each socket it asks for is a loopback connection to the
     * receiving phone, handed over on another thread as the service does.
     */
    private class LoopbackNearbyService extends NearbyServiceConnector {
        @Override
        public boolean connectSocket(SecurityUtil.ChannelType channelType, int businessId, int channelId,
            String tag, NearbyDevice device, int timeout, ConnectListener listener, Looper looper) {
            // true is returned before the connection exists; the outcome reaches the caller only
            // through onCreateSuccess, or onCreateFail with -1.
            new Thread(() -> {
                try {
                    // The requested tag stays on the socket, while the receiver side wraps its
                    // ends with fixed tags instead.
                    listener.onCreateSuccess(new LoopbackSocket(
                        new Socket(InetAddress.getLoopbackAddress(), receiverPort.getLocalPort()), tag));
                } catch (IOException e) {
                    listener.onCreateFail(-1);
                }
            }).start();
            return true;
        }
    }

    /**
     * Adapts a plain java.net.Socket to NearbySocket and carries a tag with it; the stream getters
     * return null rather than throwing when the socket fails.
     */
    private static class LoopbackSocket implements NearbySocket {
        private final Socket socket;

        private final String tag;

        LoopbackSocket(Socket socket, String tag) {
            this.socket = socket;
            this.tag = tag;
        }

        @Override
        public InputStream getInputStream() {
            try {
                return socket.getInputStream();
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public OutputStream getOutputStream() {
            try {
                return socket.getOutputStream();
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public SocketAddress getRemoteSocketAddress() {
            return socket.getRemoteSocketAddress();
        }

        @Override
        public String getTag() {
            return tag;
        }

        @Override
        public void close() {
            // IOException is swallowed, so closing twice or after the peer has closed does not
            // throw.
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /**
     * Records transmit callbacks in a form the test thread can wait on. success fires on onSuccess
     * and keeps the paths, and released fires on status 1011 or 2006. Every status and error is
     * appended to copy-on-write lists, because the callbacks arrive on transfer threads.
     */
    private static class Callback implements ITransmitCallback {
        final CountDownLatch success = new CountDownLatch(1);

        final CountDownLatch released = new CountDownLatch(1);

        final List<Integer> statuses = new CopyOnWriteArrayList<>();

        final List<Integer> errors = new CopyOnWriteArrayList<>();

        /**
         * volatile because onSuccess writes it on a transfer thread and the test thread reads it
         * later.
         */
        volatile String[] paths;

        @Override
        public void onStatus(int status) {
            statuses.add(status);
            if (status == 1011 || status == 2006) {
                released.countDown();
            }
        }

        @Override
        public void onSuccess(String[] paths) {
            this.paths = paths;
            success.countDown();
        }

        @Override
        public void onError(int error) {
            errors.add(error);
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onHwIDHeadImageReceive(NearbyDevice device, byte[] image) {
        }
    }
}
