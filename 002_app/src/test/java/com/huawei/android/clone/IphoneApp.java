/*
 * Plays the old phone's side of a migration against the new phone's socket and FTP servers. add()
 * queues modules, and migrate() connects, shakes hands, lists the modules, uploads each file and
 * ends the transfer, waiting at each step for the new phone's reply. A reader thread started by
 * connect() sorts incoming lines: numeric answers go to acks for framed(), and JSON packets go to
 * received for expect(); it also answers the new phone's framed packets itself. line() is used by
 * both threads and is synchronized so that their lines never interleave.
 */
package com.huawei.android.clone;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the iPhone's app (an iPhone and its app can't be had here), the old phone of
 * IphoneTest, written from what the new phone's code reads from it and sends to it
 * (CloneProtNewPhone and its helpers), no more. Its user types the hotspot's name and key that the
 * new phone's QR screen shows; it talks to the new phone's socket server over loopback in JSON lines
 * ending in CRLF, framed "WAITACK n WAITACK" and answered with n as SocketBase reads them. It sends
 * its salts in the handshake (10001, appId I001, device type 2) and signs each later packet with
 * the key both phones derive from them and the hotspot key (PBKDF2-HMAC-SHA256, then HMAC-SHA256 of
 * the command and content); it proves the hotspot key in 80001 as the new phone checks it, and puts
 * its files on the new phone's FTP server, logged in with the hotspot's name and the key made of
 * the temporary password (10003) and the FTP salt (20001).
 */
final class IphoneApp {
    /**
     * Fixed loopback port of the new phone's socket server; it is also mixed into the authHash
     * secret in migrate.
     */
    private static final int PORT = 48080;

    /**
     * Parsed JSON packets from the new phone in arrival order, filled by the reader thread and
     * drained by expect.
     */
    private final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

    /**
     * Numbers the new phone sent back alone on a line in answer to framed packets; framed takes
     * the next one and compares it with its own.
     */
    private final BlockingQueue<String> acks = new LinkedBlockingQueue<>();

    private final Gson gson = new Gson();

    /**
     * Set by connect; it stays null until then, which close checks for.
     */
    private Socket socket;

    private Writer out;

    /**
     * Count of framed packets sent; it is incremented before use, so the first frame is numbered
     * 1.
     */
    private long index;

    /**
     * Key for the authCode in send, derived in migrate before the first signed packet; send cannot
     * sign while it is null.
     */
    private byte[] signKey;

    /** The modules of the migration in order: name, then kind, item count, path on the FTP server, data. */
    private final Map<String, Object[]> modules = new LinkedHashMap<>();

    /** A module sent as one file. */
    void add(String module, int kind, int count, String path, byte[] data) {
        // The LinkedHashMap keeps the order in which modules were first added, and that order sets
        // both the 21001 list and the uploads; adding the same name again replaces its data but
        // keeps its place.
        modules.put(module, new Object[] {kind, count, path, data});
    }

    /** Joins with the typed name and key, connects, shakes hands and sends the files of each module. */
    void migrate(String name, String typedKey) throws Exception {
        // Spaces are removed, so a key typed with its display spacing still matches.
        String key = typedKey.replace(" ", "");
        connect();
        // Three 32-character hex salts, each from a random UUID; all three are sent in the hello
        // packet, and the first two feed signKey.
        String[] salts = {random(), random(), random()};
        // PBKDF2 runs over the key with the first salt, then again over that result with the
        // second salt, 10000 rounds each, so both phones reach the same 32 bytes only from the
        // same key and salts.
        signKey = derive(derive(key.getBytes(StandardCharsets.UTF_8), salts[0], 10000), salts[1], 10000);
        JsonObject hello = new JsonObject();
        hello.addProperty("version", 3);
        hello.addProperty("cmd", 10001);
        hello.addProperty("appId", "I001");
        hello.addProperty("name", "iPhone");
        hello.addProperty("packagename", "iOS");
        hello.addProperty("content", "{\"isIosSupportTar\":false,\"isIosSupportDftp\":false}");
        hello.add("salts", gson.toJsonTree(Arrays.asList(salts)));
        // The hello goes out as a bare line, neither framed nor signed, so no answer number is
        // awaited for it.
        line(hello.toString());
        // The 10003 content is itself a JSON string, and its TempPwd later seeds the FTP password.
        String tempKey = JsonParser.parseString(expect(10003).get("content").getAsString()).getAsJsonObject()
                .get("TempPwd").getAsString();
        send(10004, "{}");

        String session = String.valueOf(System.currentTimeMillis());
        String authSalt = random();
        JsonObject shake = new JsonObject();
        shake.addProperty("version", 3);
        shake.addProperty("cmd", 80001);
        shake.addProperty("appId", "I001");
        shake.addProperty("name", "iPhone");
        shake.addProperty("content", "0");
        shake.addProperty("session", session);
        shake.addProperty("isSupportSocketAck", true);
        shake.addProperty("isSupportSenderAuth", true);
        shake.addProperty("authSalt", authSalt);
        // The secret is the key, the session and the port joined as text: key k1 with session 123
        // gives k112348080. It is hashed with a fresh salt in 1000 rounds and sent as 64 hex
        // characters.
        shake.addProperty("authHash", hex(derive((key + session + PORT).getBytes(StandardCharsets.UTF_8), authSalt, 1000)));
        // The handshake is framed but carries no authCode; from here on, every packet goes through
        // send and is signed.
        framed(shake.toString());
        expect(80002);
        send(12023, "success");
        // The 20001 content is a JSON string whose ftpport and ftpSalt are used for the FTP login
        // below.
        JsonObject capacity = JsonParser.parseString(expect(20001).get("content").getAsString()).getAsJsonObject();
        send(20002, "");
        send(20003, "");
        expect(20004);

        // Each module becomes a quoted name#kind#count#bytes entry, comma separated; for example,
        // module a of kind 5, count 2 and 10 bytes gives "a#5#2#10".
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, Object[]> module : modules.entrySet()) {
            Object[] file = module.getValue();
            list.append(list.length() == 0 ? "\"" : ",\"").append(module.getKey()).append('#').append(file[0])
                    .append('#').append(file[1]).append('#').append(((byte[]) file[3]).length).append('"');
        }
        send(21001, "{\"module\":[" + list + "]}");
        expect(21002);

        FTPClient ftp = new FTPClient();
        ftp.connect("127.0.0.1", capacity.get("ftpport").getAsInt());
        // The seed is the second half of TempPwd, the longer half for odd lengths: 8 characters
        // give the last 4, and 7 characters also give the last 4.
        String seed = tempKey.substring(tempKey.length() / 2);
        // The password is the hex HMAC-SHA256 of ftpSalt keyed with the seed, and the user is the
        // hotspot name as typed.
        if (!ftp.login(name, hex(hmac(seed.getBytes(StandardCharsets.UTF_8),
                capacity.get("ftpSalt").getAsString().getBytes(StandardCharsets.UTF_8))))) {
            throw new IOException("FTP login refused: " + ftp.getReplyString());
        }
        // Binary mode keeps the bytes as they are, whereas the FTP client's default ASCII type may
        // rewrite line ends such as those in a vCard.
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        for (Map.Entry<String, Object[]> module : modules.entrySet()) {
            String path = (String) module.getValue()[2];
            byte[] data = (byte[]) module.getValue()[3];
            // Each upload is announced with 30004 and confirmed with a 30001 record of the path
            // and length; both wait for the new phone's answer.
            send(30004, "{\"module\":\"" + module.getKey() + "\"}");
            String folder = "";
            // Creates each folder on the path in turn: /a/b/c.jpg makes /a, then /a/b. The replies
            // are not checked, so folders that already exist pass, and a file at the top level
            // makes just "/".
            for (String part : path.substring(1, path.lastIndexOf('/') + 1).split("/")) {
                folder += "/" + part;
                ftp.makeDirectory(folder);
            }
            // storeFile returns false when the server refuses the file, which aborts the migration
            // with the server's reply.
            if (!ftp.storeFile(path, new ByteArrayInputStream(data))) {
                throw new IOException("FTP store refused: " + ftp.getReplyString());
            }
            JsonObject info = new JsonObject();
            info.addProperty("module", module.getKey());
            info.addProperty("filepath", path);
            info.addProperty("result", 1);
            info.addProperty("total", 1);
            info.addProperty("success", 1);
            info.addProperty("fail", 0);
            info.addProperty("state", 1);
            info.addProperty("length", data.length);
            send(30001, info.toString());
        }
        ftp.logout();
        ftp.disconnect();
        // file_count is the number of modules, since each module is one file; the 31002 answer
        // closes the exchange.
        send(31001, "{\"file_count\":" + modules.size() + "}");
        expect(31002);
    }

    /**
     * Does nothing if connect never ran; otherwise closing the socket makes the reader thread's
     * readLine end.
     */
    void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Retries every 200 ms for up to 30 seconds, because the new phone's server may not be
     * listening yet; after that the last connection error is thrown.
     */
    private void connect() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                socket = new Socket("127.0.0.1", PORT);
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        // Handles every incoming line until the stream ends or the socket closes.
        Thread reader = new Thread(() -> {
            try {
                for (String data = in.readLine(); data != null; data = in.readLine()) {
                    // A line of digits alone answers one of this side's framed packets.
                    if (data.matches("\\d+")) {
                        acks.add(data);
                        continue;
                    }
                    // A framed line such as WAITACK7WAITACK{...} splits into an empty part, the
                    // number and the JSON, and the number is written straight back so the new
                    // phone stops waiting. NOACK lines split the same way but get no answer, and
                    // an unframed line gives one part and is parsed whole.
                    String[] parts = data.split("WAITACK|NOACK");
                    if (data.startsWith("WAITACK") && parts.length > 2) {
                        line(parts[1]);
                    }
                    String payload = parts.length > 2 ? parts[2] : data;
                    received.add(JsonParser.parseString(payload).getAsJsonObject());
                }
            } catch (IOException e) {
                // the test closed the link
            }
        }, "iPhone app");
        // A daemon thread never keeps the JVM alive after a test.
        reader.setDaemon(true);
        reader.start();
    }

    /** The next packet of the command, the ones before it passed over; fails after a minute. */
    private JsonObject expect(int cmd) throws InterruptedException, IOException {
        // Polls one second at a time, so the deadline is checked even when nothing arrives;
        // packets for other commands are dropped for good, so a later expect cannot see them.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            JsonObject packet = received.poll(1, TimeUnit.SECONDS);
            if (packet != null && packet.get("cmd").getAsInt() == cmd) {
                return packet;
            }
        }
        throw new IOException("no " + cmd + " from the new phone");
    }

    private void send(int cmd, String content) throws Exception {
        JsonObject packet = new JsonObject();
        packet.addProperty("cmd", cmd);
        packet.addProperty("content", content);
        // authCode is the Base64 HMAC-SHA256, under signKey, of the command number followed by the
        // content; command 20002 with empty content signs the text 20002.
        packet.addProperty("authCode", Base64.getEncoder().encodeToString(
                hmac(signKey, (cmd + content).getBytes(StandardCharsets.UTF_8))));
        framed(packet.toString());
    }

    /** Sends the packet framed for an answer and waits for it. */
    private void framed(String packet) throws Exception {
        // Each frame gets a new number; an answer with a different number, or none within 10
        // seconds, fails the send.
        String number = String.valueOf(++index);
        line("WAITACK" + number + "WAITACK" + packet);
        String ack = acks.poll(10, TimeUnit.SECONDS);
        if (!number.equals(ack)) {
            throw new IOException("no answer to " + packet);
        }
    }

    /**
     * Synchronized because the reader thread, when answering frames, and the migrating thread both
     * write here; each line ends in CRLF and is flushed at once.
     */
    private synchronized void line(String text) throws IOException {
        out.write(text + "\r\n");
        out.flush();
    }

    /**
     * 32 hex characters: a random UUID with its dashes removed.
     */
    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * PBKDF2 with HMAC-SHA256 over the salt's UTF-8 bytes, giving a 256-bit, 32-byte key.
     */
    private static byte[] derive(byte[] secret, String salt, int iterations) {
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
        generator.init(secret, salt.getBytes(StandardCharsets.UTF_8), iterations);
        return ((KeyParameter) generator.generateDerivedParameters(256)).getKey();
    }

    private static byte[] hmac(byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    /**
     * Two lowercase hex digits per byte; Formatter treats a negative byte as unsigned, so -1 gives
     * ff.
     */
    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
