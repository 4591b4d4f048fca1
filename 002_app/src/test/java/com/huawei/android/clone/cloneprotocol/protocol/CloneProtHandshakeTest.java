/*
 * Robolectric tests of the handshake packet the old phone builds and the new phone parses. Setup
 * points BackupServiceContext and BackupAppManager at the test application and prepares the
 * UpperEncryptManager singleton. Both phone objects share that singleton in this process, so the
 * new phone opens a packet with the same keys the old phone used to encrypt and sign it. One test
 * checks that the fields survive the round trip and that the salt is not readable on the wire. The
 * other re-encrypts altered content and expects an empty result, which non-JSON text also gives.
 */
package com.huawei.android.clone.cloneprotocol.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import app.context.BackupServiceContext;
import app.resources.BackupAppManager;

import com.google.gson.Gson;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.ClientInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import upper.crypto.UpperEncryptManager;

/**
 * The old phone's handshake (80001) travels encrypted under the socket key and signed with the
 * derived key; the new phone decrypts and checks it, and refuses one whose content was changed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloneProtHandshakeTest {
    /**
     * Kept as a field because the same ClientInfo is passed to the old phone's constructor and
     * also written into each handshake packet.
     */
    private final ClientInfo oldPhoneInfo = new ClientInfo(0, "Old phone", "3");
    private CloneProtOldPhone oldPhone;
    private CloneProtNewPhone newPhone;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        BackupServiceContext.context = app;
        BackupAppManager.getInstance().setApplication(app);
        // Both phones hold the keys the PIN and the exchanged salts give; the peer asks for PBKDF2.
        UpperEncryptManager keys = UpperEncryptManager.getInstance();
        // Both phones reach this same singleton, so encryption and decryption use one key set;
        // setUp repeats this for every test.
        keys.init();
        keys.generateKeys("20481024");
        keys.initSocketKeyLowVersion();
        keys.onPeerFlags(11);
        oldPhone = new CloneProtOldPhone(null, null, oldPhoneInfo, "127.0.0.1");
        newPhone = new CloneProtNewPhone(null, null, new ClientInfo(0, "New phone", "1"), null);
    }

    private String handshake() {
        CloneProt.ShakeHandContent content =
            new CloneProt.ShakeHandContent("0", "1700000000000", "ftp-salt", "nonce", "auth-hash");
        return oldPhone.constructShankeHandPacket(80001, oldPhoneInfo, content);
    }

    @Test
    public void newPhoneReadsTheEncryptedHandshake() {
        String wire = handshake();
        // The salt is plain text inside the content, so its absence from the wire text shows the
        // content went out encrypted.
        assertFalse(wire.contains("ftp-salt"));

        CloneProt.ShakeHandPacket read =
            new Gson().fromJson(newPhone.parseShakeHandPacket(wire), CloneProt.ShakeHandPacket.class);
        assertEquals(80001, read.cmd);
        assertEquals("Old phone", read.name);
        assertEquals("1700000000000", read.session);
        assertEquals("ftp-salt", read.ftpSalt);
        assertEquals("auth-hash", read.authHash);
    }

    @Test
    public void changedHandshakeIsRefused() {
        Gson gson = new Gson();
        CloneProt.CommonPacket packet = gson.fromJson(handshake(), CloneProt.CommonPacket.class);
        UpperEncryptManager keys = UpperEncryptManager.getInstance();
        // Decrypting and re-encrypting under the same socket key keeps the encryption valid, so
        // only the signature check can catch the changed salt.
        packet.content = keys.encryptSocketMessage(
            keys.decryptSocketMessage(packet.content).replace("ftp-salt", "other-salt"));

        assertEquals("", newPhone.parseShakeHandPacket(gson.toJson(packet)));
        // Malformed JSON produces the same empty result rather than an exception.
        assertEquals("", newPhone.parseShakeHandPacket("{not json"));
    }
}
