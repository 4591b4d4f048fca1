/*
 * Runs FtpServerManager on loopback and checks that uploads arrive byte for byte and that a wrong
 * password is refused. Before each test the server starts with a user, a password and a temporary
 * "shared" root, and its listener stores the start code. After each test releaseResource stops it.
 * Clients connect through FtpClientContext to the port the server reports, either with FtpClient
 * directly or through FtpClientManager.uploadFileItem.
 */
package app.ftp;

import android.app.Application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.device3.UploadParameter;
import dftp.DftpData;
import ftpclient.FtpClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FtpTransferTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final FtpServerManager server = new FtpServerManager();
    /**
     * Stays -1 until the listener reports a start result, so a missing callback shows up in the
     * first assertion.
     */
    private int startCode = -1;

    @Before
    public void startServer() throws Exception {
        // Binds the server to loopback through this system property.
        System.setProperty("clone.ftp.address", "127.0.0.1");
        FtpClientContext context = new FtpClientContext();
        // Port 0 is set here, and the clients use server.getPort() rather than a fixed number.
        context.setPort(0);
        context.setUserName("receiver");
        context.setPassword("secret");
        // Uploads land under "shared", so the remote path "photo/a.bin" becomes shared/photo/a.bin
        // on disk.
        context.setRootPath(folder.newFolder("shared").getPath());
        server.setListener(new DftpData() {
            @Override
            public void onStartResult(int code, String message) {
                startCode = code;
            }
        });
        server.start(context);
    }

    @After
    public void stopServer() {
        server.releaseResource();
    }

    @Test
    public void fileSentOverLoopbackArrivesWhole() throws Exception {
        // A code of 1 is the start result this test treats as a server that is up.
        assertEquals(1, startCode);
        // 300 KiB of bytes from a Random seeded with 7 give the same content on every run and are
        // large enough to need more than one buffer.
        byte[] content = new byte[300 * 1024];
        new Random(7).nextBytes(content);

        FtpClient client = new FtpClientContext("127.0.0.1", server.getPort(), "receiver", "secret").newFtpClient();
        // The folder is created before storeFile writes into it.
        assertTrue(client.makeDirectory("photo"));
        assertTrue(client.storeFile("photo/a.bin", new ByteArrayInputStream(content)));
        client.logout();
        client.disconnect();

        assertArrayEquals(content, Files.readAllBytes(new File(folder.getRoot(), "shared/photo/a.bin").toPath()));
    }

    @Test
    public void singleFileUploadLandsInItsRemoteFolder() throws Exception {
        byte[] content = new byte[4 * 1024];
        new Random(11).nextBytes(content);
        File local = folder.newFile("b.bin");
        Files.write(local.toPath(), content);

        FtpClientManager manager = new FtpClientManager();
        // The field is set directly, so uploadFileItem uses an already logged-in client.
        manager.ftpClient = new FtpClientContext("127.0.0.1", server.getPort(), "receiver", "secret").newFtpClient();
        UploadParameter params = new UploadParameter();
        params.setLocalFilePath(local.getPath());
        // The remote path "/photo" is resolved under the server's root, so the file ends up in
        // shared/photo.
        params.setRemotePath("/photo");
        params.setRemoteName("b.bin");
        assertTrue(manager.uploadFileItem(params, "photo", null));
        manager.ftpClient.disconnect();

        assertArrayEquals(content, Files.readAllBytes(new File(folder.getRoot(), "shared/photo/b.bin").toPath()));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        try {
            // A wrong password makes newFtpClient throw LoginException, so reaching fail means the
            // login was accepted.
            new FtpClientContext("127.0.0.1", server.getPort(), "receiver", "guess").newFtpClient();
            fail("login with a wrong password succeeded");
        } catch (LoginException expected) {
            // A refused login must leave the server running for other clients.
            assertTrue(server.isRunning());
        }
    }
}
