package filebackupd;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the device's privileged file-backup daemon, which serves the reserved local socket
 * "filebackup" and reads and writes other apps' data folders for the backup app. This one listens
 * on a Unix-domain socket file and works on this machine's files with the rights of this process;
 * restorecon has no SELinux labels to set here and only answers success.
 * Protocol: each request and reply is a 2-byte little-endian length, then the body. A request is
 * a text command (a write carries raw bytes after its text); a reply starts with a 32-bit
 * little-endian status (0 ok, -1 failed) or byte count. Handles are 64-bit.
 */
public final class FileBackupDaemon {
    private static final int MAX_BODY = 8448;
    private static final int MAX_READ = 8192;
    private static final int NAME_SIZE = 256;
    private static final int O_ACCMODE = 3;
    private static final int O_CREAT = 64;
    private static final int O_TRUNC = 512;

    private final ServerSocketChannel server;
    private final Map<Long, Object> handles = new ConcurrentHashMap<>();
    private final AtomicLong nextHandle = new AtomicLong(1);

    private FileBackupDaemon(ServerSocketChannel server) {
        this.server = server;
    }

    /**
     * Binds the socket file and serves each connection on its own thread.
     */
    public static FileBackupDaemon start(File socketFile) throws IOException {
        Path path = socketFile.toPath();
        Files.deleteIfExists(path);
        ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(path));
        FileBackupDaemon daemon = new FileBackupDaemon(server);
        daemon.spawn(daemon::acceptLoop);
        return daemon;
    }

    private void spawn(Runnable work) {
        Thread thread = new Thread(work, "filebackupd");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        try {
            while (server.isOpen()) {
                SocketChannel client = server.accept();
                spawn(() -> serve(client));
            }
        } catch (IOException closed) {
            // the server socket was closed
        }
    }

    private void serve(SocketChannel client) {
        try (SocketChannel channel = client) {
            InputStream in = Channels.newInputStream(channel);
            OutputStream out = Channels.newOutputStream(channel);
            byte[] header = new byte[2];
            while (in.readNBytes(header, 0, 2) == 2) {
                int length = (header[0] & 0xff) | (header[1] & 0xff) << 8;
                byte[] body = in.readNBytes(length);
                if (length < 1 || length > MAX_BODY || body.length != length) {
                    return;
                }
                byte[] reply = handle(body);
                out.write(new byte[]{(byte) reply.length, (byte) (reply.length >> 8)});
                out.write(reply);
            }
        } catch (IOException gone) {
            // the client went away
        }
    }

    private byte[] handle(byte[] body) {
        int space = indexOf(body, ' ', 0);
        String command = new String(body, 0, space < 0 ? body.length : space, StandardCharsets.UTF_8);
        if ("write".equals(command)) {
            return write(body, space + 1);
        }
        String arg = space < 0 ? "" : new String(body, space + 1, body.length - space - 1, StandardCharsets.UTF_8);
        try {
            switch (command) {
                case "getbytelenofptr":
                    return ints(0, 8);
                case "opendir":
                    return openDir(arg);
                case "readdir":
                    return readDir(Long.parseLong(arg));
                case "closedir":
                case "close":
                    return close(Long.parseLong(arg));
                case "open":
                    return open(arg);
                case "read":
                    return read(arg);
                case "getmod":
                    return ints(0, (Integer) Files.getAttribute(Path.of(arg), "unix:mode", LinkOption.NOFOLLOW_LINKS) & 07777);
                case "getown":
                    Path owned = Path.of(arg);
                    return ints(0, (Integer) Files.getAttribute(owned, "unix:uid", LinkOption.NOFOLLOW_LINKS),
                            (Integer) Files.getAttribute(owned, "unix:gid", LinkOption.NOFOLLOW_LINKS));
                case "chown":
                    return chown(arg);
                case "chmod":
                    Files.setPosixFilePermissions(Path.of(pathOf(arg, 1)), permissions(lastInt(arg)));
                    return ints(0);
                case "mkdir":
                    return mkdir(pathOf(arg, 1), lastInt(arg));
                case "remove":
                    Files.deleteIfExists(Path.of(arg));
                    return ints(0);
                case "restoreconpkgdir":
                    // Unlike restorecon, this sets no SELinux labels. The reply only says whether
                    // the path is an existing folder: 0 if it is, -1 if not.
                    return ints(Files.isDirectory(Path.of(arg)) ? 0 : -1);
                default:
                    return ints(-1);
            }
        } catch (IOException | RuntimeException e) {
            return ints(-1);
        }
    }

    private byte[] openDir(String path) {
        String[] names = new File(path).list();
        if (names == null) {
            return ints(-1);
        }
        Arrays.sort(names);
        return handleReply(new DirHandle(path, Arrays.asList(names).iterator()));
    }

    /**
     * One entry a call: status 0, the NUL-padded name, and its type (4 folder, 8 file, 10 link,
     * 0 other); status -1 once no entry is left.
     */
    private byte[] readDir(long handle) {
        ByteBuffer reply = ByteBuffer.allocate(4 + NAME_SIZE + 4).order(ByteOrder.LITTLE_ENDIAN);
        Object dir = handles.get(handle);
        if (!(dir instanceof DirHandle) || !((DirHandle) dir).names.hasNext()) {
            return reply.putInt(-1).array();
        }
        String name = ((DirHandle) dir).names.next();
        Path path = Path.of(((DirHandle) dir).path, name);
        int type = Files.isSymbolicLink(path) ? 10 : Files.isDirectory(path) ? 4 : Files.isRegularFile(path) ? 8 : 0;
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        reply.putInt(0).put(bytes, 0, Math.min(bytes.length, NAME_SIZE - 1));
        return reply.putInt(4 + NAME_SIZE, type).array();
    }

    /**
     * "open <path> <flags> <octal mode>" with the open(2) flags; the mode is given to a file that
     * it creates.
     */
    private byte[] open(String arg) throws IOException {
        int flags = Integer.parseInt(lastWord(pathOf(arg, 1)));
        File file = new File(pathOf(arg, 2));
        boolean exists = file.isFile();
        if (!exists && (flags & O_CREAT) == 0) {
            return ints(-1);
        }
        RandomAccessFile access = new RandomAccessFile(file, (flags & O_ACCMODE) == 0 ? "r" : "rw");
        if (!exists) {
            Files.setPosixFilePermissions(file.toPath(), permissions(Integer.parseInt(lastWord(arg), 8)));
        }
        if ((flags & O_TRUNC) != 0 && (flags & O_ACCMODE) != 0) {
            access.setLength(0);
        }
        return handleReply(access);
    }

    /**
     * "read <handle> <size>": the count read (0 at the end of the file), then the bytes.
     */
    private byte[] read(String arg) throws IOException {
        Object file = handles.get(Long.parseLong(pathOf(arg, 1)));
        if (!(file instanceof RandomAccessFile)) {
            return ints(-1);
        }
        byte[] data = new byte[Math.min(lastInt(arg), MAX_READ)];
        int count = Math.max(((RandomAccessFile) file).read(data), 0);
        return ByteBuffer.allocate(4 + count).order(ByteOrder.LITTLE_ENDIAN).putInt(count).put(data, 0, count).array();
    }

    /**
     * "write <handle> <length> " and the raw bytes; answers the count written.
     */
    private byte[] write(byte[] body, int from) {
        int handleEnd = indexOf(body, ' ', from);
        int lengthEnd = handleEnd < 0 ? -1 : indexOf(body, ' ', handleEnd + 1);
        try {
            Object file = handles.get(Long.parseLong(new String(body, from, handleEnd - from, StandardCharsets.US_ASCII)));
            int length = Integer.parseInt(new String(body, handleEnd + 1, lengthEnd - handleEnd - 1, StandardCharsets.US_ASCII));
            if (!(file instanceof RandomAccessFile) || length != body.length - lengthEnd - 1) {
                return ints(-1);
            }
            ((RandomAccessFile) file).write(body, lengthEnd + 1, length);
            return ints(length);
        } catch (IOException | RuntimeException e) {
            return ints(-1);
        }
    }

    private byte[] close(long handle) throws IOException {
        Object open = handles.remove(handle);
        if (open instanceof Closeable) {
            ((Closeable) open).close();
        }
        return ints(open == null ? -1 : 0);
    }

    private byte[] chown(String arg) throws IOException {
        Path path = Path.of(pathOf(arg, 2));
        Files.setAttribute(path, "unix:uid", Integer.parseInt(lastWord(pathOf(arg, 1))), LinkOption.NOFOLLOW_LINKS);
        Files.setAttribute(path, "unix:gid", lastInt(arg), LinkOption.NOFOLLOW_LINKS);
        return ints(0);
    }

    /**
     * An existing folder counts as made.
     */
    private byte[] mkdir(String path, int mode) throws IOException {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            Files.createDirectory(dir.toPath());
            Files.setPosixFilePermissions(dir.toPath(), permissions(mode));
        }
        return ints(0);
    }

    private byte[] handleReply(Object open) {
        long handle = nextHandle.getAndIncrement();
        handles.put(handle, open);
        return ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putLong(handle).array();
    }

    private static byte[] ints(int... values) {
        ByteBuffer reply = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : values) {
            reply.putInt(value);
        }
        return reply.array();
    }

    private static Set<PosixFilePermission> permissions(int mode) {
        Set<PosixFilePermission> set = EnumSet.noneOf(PosixFilePermission.class);
        PosixFilePermission[] all = PosixFilePermission.values();
        // all[] runs OWNER_READ .. OTHERS_EXECUTE, which are mode bits 8 down to 0
        for (int i = 0; i < all.length; i++) {
            if ((mode & (1 << (8 - i))) != 0) {
                set.add(all[i]);
            }
        }
        return set;
    }

    /**
     * The text before the last count words, so a path may hold spaces: pathOf("a b 1 2", 2) is
     * "a b".
     */
    private static String pathOf(String arg, int count) {
        String rest = arg;
        for (int i = 0; i < count; i++) {
            rest = rest.substring(0, rest.lastIndexOf(' '));
        }
        return rest;
    }

    private static String lastWord(String arg) {
        return arg.substring(arg.lastIndexOf(' ') + 1);
    }

    private static int lastInt(String arg) {
        return Integer.parseInt(lastWord(arg));
    }

    private static int indexOf(byte[] bytes, char c, int from) {
        for (int i = from; i < bytes.length; i++) {
            if (bytes[i] == c) {
                return i;
            }
        }
        return -1;
    }

    private static final class DirHandle {
        final String path;
        final Iterator<String> names;

        DirHandle(String path, Iterator<String> names) {
            this.path = path;
            this.names = names;
        }
    }
}
