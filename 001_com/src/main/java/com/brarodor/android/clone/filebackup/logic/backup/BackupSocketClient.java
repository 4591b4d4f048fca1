/*
 * Talks to a native daemon over a reserved-namespace local socket named filebackup, using UTF-8
 * text commands and binary replies whose first little-endian 32-bit word is a status. Subclasses
 * call startSession to connect and probe the handle width, then issue ownership, chmod, mkdir,
 * remove and handle queries through sendCommand or sendPayload. Those write a 2-byte length prefix
 * and the body, then read the reply into a shared buffer through readReply and readFully. Any
 * write failure, short read or bad reply length disconnects, and later sends return 0 until
 * connect runs again. The scratch arrays are shared fields, so each reply must be decoded before
 * the next command overwrites replyBuffer.
 */
package com.brarodor.android.clone.filebackup.logic.backup;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.brarodor.android.clone.filebackup.logic.BackupObject;
import com.brarodor.android.clone.filebackup.utils.BackupConstant;
import com.brarodor.android.clone.filebackup.utils.BackupLog;
import com.brarodor.android.clone.filebackup.utils.FileBackupSocketChecker;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class BackupSocketClient extends BackupObject {
    private static final String TAG = "BackupInstallApp";
    /**
     * Directory name that isBackupEntry skips when it sits directly under libDir.
     */
    protected static final String str_lib = "lib";
    protected static final String str_getbytelenofptr = "getbytelenofptr 0";
    protected static final String str_getown = "getown ";
    /**
     * Filled by String.format with path, uid and gid; the numbers go out as decimal text.
     */
    protected static final String str_chown = "chown %s %s %s";
    protected static final String str_chmod = "chmod %s %s";
    protected static final String str_mkdir = "mkdir %s %s";
    protected static final String str_remove = "remove ";

    /**
     * Upper bound for both an outgoing body and a reply body; the 2-byte prefix could carry more,
     * but anything past this is rejected.
     */
    protected static final int MAXSOCKETBUF = 8448;
    protected static final int MAXPATH = 256;
    /**
     * Entry type codes accepted by isBackupEntry; any other type is skipped.
     */
    protected static final int DIR = 4;
    protected static final int REG = 8;
    protected static final int ONEINTLENGTH = 4;
    protected static final int ONELONGLENGTH = 8;

    private LocalSocket socket;
    private InputStream socketIn;
    private OutputStream socketOut;

    /**
     * Receives every reply; sendCommand also writes the outgoing length prefix into its first two
     * bytes before the reply overwrites them.
     */
    protected byte[] replyBuffer = new byte[MAXSOCKETBUF];
    protected byte[] intBuffer = new byte[ONEINTLENGTH];
    protected byte[] longBuffer = new byte[ONELONGLENGTH];
    protected byte[] pathBuffer = new byte[MAXPATH];
    protected byte[] tmpIntBuffer = new byte[ONEINTLENGTH];
    protected byte[] intBuffer2 = new byte[ONEINTLENGTH];
    protected byte[] uidBuffer = new byte[ONEINTLENGTH];
    protected byte[] gidBuffer = new byte[ONEINTLENGTH];
    protected byte[] strBuffer = new byte[MAXPATH];

    protected int counter2 = 0;
    /**
     * Set by detect64BitHandles; decides whether getHandle decodes 8 bytes or 4.
     */
    protected boolean use64BitHandles = false;
    protected String dataRootPath = "/data/data/";

    /**
     * Written by ClearDataObserver on a binder thread and polled by waitForRemoveCompleted, hence
     * volatile.
     */
    volatile boolean removeCompleted = false;
    volatile boolean removeSucceeded = false;

    protected String basePath;
    protected String sourcePath;
    /**
     * Parent path under which an entry named lib is excluded by isBackupEntry.
     */
    protected String libDir;

    /**
     * Opens the socket, or reuses one already open, and keeps it only when fileInfo.name is set;
     * otherwise it disconnects and returns false. On success it runs the handle-width probe that
     * getHandle depends on.
     */
    protected final boolean startSession() {
        boolean ret = false;
        if (connect()) {
            if (fileInfo.name == null) {
                disconnect();
            } else {
                detect64BitHandles();
                ret = true;
            }
        }
        return ret;
    }

    // Asks the daemon for its pointer size; an 8-byte reply means handles are 64-bit.
    private void detect64BitHandles() {
        int len;
        // Below SDK 21, or when the reply is under 8 bytes, the status is non-zero or the size
        // word is not 8, handles stay 32-bit.
        if (BackupConstant.LocalPhoneInfo.versionSdk >= 21) {
            len = sendCommand(BackupSocketClient.str_getbytelenofptr, replyBuffer);
            if (len >= ONELONGLENGTH) {
                Arrays.fill(intBuffer, (byte) 0);
                System.arraycopy(replyBuffer, 0, intBuffer, 0, ONEINTLENGTH);
                if (readInt32(intBuffer) == 0) {
                    Arrays.fill(longBuffer, (byte) 0);
                    System.arraycopy(replyBuffer, ONEINTLENGTH, longBuffer, 0, ONEINTLENGTH);
                    if (readInt32(longBuffer) == ONELONGLENGTH) {
                        use64BitHandles = true;
                    }
                }
            }
        }
    }

    /**
     * Returns true without doing anything when a socket is already held. A failed connect tears
     * down partial state so the next call starts fresh.
     */
    protected final boolean connect() {
        LocalSocketAddress localSocketAddress = null;
        boolean ret = true;
        if (socket == null) {
            if (FileBackupSocketChecker.isSocketAvailable()) {
                try {
                    socket = new LocalSocket();
                    localSocketAddress = new LocalSocketAddress("filebackup", LocalSocketAddress.Namespace.RESERVED);
                    socket.connect(localSocketAddress);
                    socketIn = socket.getInputStream();
                    socketOut = socket.getOutputStream();
                } catch (Exception e) {
                    BackupLog.logError(TAG, "connecting error : ", e);
                    disconnect();
                    ret = false;
                }
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * An exception in one close skips the remaining closes, but all three fields are nulled
     * regardless, which is how other methods detect a dead connection.
     */
    protected final void disconnect() {
        try {
            if (socket != null) {
                socket.close();
            }
            if (socketIn != null) {
                socketIn.close();
            }
            if (socketOut != null) {
                socketOut.close();
            }
        } catch (Exception e) {
            BackupLog.logError(TAG, "disconnectSocket error : ", e);
        }
        socket = null;
        socketIn = null;
        socketOut = null;
    }

    /**
     * Returns null for null input or when UTF-8 is unsupported.
     */
    protected final byte[] toUtf8Bytes(String paramString) {
        byte[] arrayOfByte = null;
        try {
            if (paramString != null) {
                arrayOfByte = paramString.getBytes("UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            BackupLog.logError(TAG, "writeCommand err : ", e);
        }
        return arrayOfByte;
    }

    // Sends a length-prefixed (16-bit little-endian) command and reads the reply into replyBuf.
    protected final int sendCommand(String cmd, byte[] replyBuf) {
        int replyLen = 0;
        byte[] utf8_buf = toUtf8Bytes(cmd);
        if (utf8_buf == null) {
            return replyLen;
        }
        int buflen = utf8_buf.length;
        // Empty commands and bodies over MAXSOCKETBUF are not sent; 0 is returned and the
        // connection is left as it is.
        if (buflen < 1 || buflen > MAXSOCKETBUF) {
            return replyLen;
        }
        if (socketOut == null) {
            disconnect();
            return replyLen;
        }
        // Example: a 300-byte command gives prefix bytes 0x2C, 0x01, because 300 = 0x012C.
        replyBuf[0] = (byte) (0xff & buflen);
        replyBuf[1] = (byte) (0xff & (buflen >> 8));
        try {
            socketOut.write(replyBuf, 0, 2);
            if (BackupConstant.LocalPhoneInfo.IS_K3V3_KIRIN_92X) {
                BackupLog.logInfo(TAG, "grab Cpu IO, do not sleep!");
            }
            socketOut.write(utf8_buf, 0, buflen);
            if (BackupConstant.LocalPhoneInfo.IS_K3V3_KIRIN_92X) {
                BackupLog.logInfo(TAG, "grab Cpu IO, do not sleep!");
            }
            socketOut.flush();
            if (BackupConstant.LocalPhoneInfo.IS_K3V3_KIRIN_92X) {
                BackupLog.logInfo(TAG, "grab Cpu IO, do not sleep!");
            }
        } catch (Exception e) {
            BackupLog.logError(TAG, "write error! command : " + cmd, e);
            disconnect();
            return replyLen;
        }
        // Returns the reply length with the body at replyBuf[0..len); 0 means there is no usable
        // reply.
        replyLen = readReply(replyBuf);
        return replyLen;
    }

    /**
     * Uses the same framing as sendCommand but for raw bytes. The buffer first carries the prefix
     * and then the reply, so it must hold MAXSOCKETBUF bytes.
     */
    protected final int sendPayload(byte[] payload, byte[] buffer) {
        int replyLen = 0;
        if (payload == null || buffer == null) {
            return replyLen;
        }
        int buflen = payload.length;
        if (buflen < 1 || buflen > MAXSOCKETBUF) {
            return replyLen;
        }
        buffer[0] = (byte) (0xff & buflen);
        buffer[1] = (byte) (0xff & (buflen >> 8));
        try {
            socketOut.write(buffer, 0, 2);
            if (BackupConstant.LocalPhoneInfo.IS_K3V3_KIRIN_92X) {
                BackupLog.logInfo(TAG, "grab Cpu IO, do not sleep!");
            }
            socketOut.write(payload, 0, buflen);
            if (BackupConstant.LocalPhoneInfo.IS_K3V3_KIRIN_92X) {
                BackupLog.logInfo(TAG, "grab Cpu IO, do not sleep!");
            }
            socketOut.flush();
            if (BackupConstant.LocalPhoneInfo.IS_K3V3_KIRIN_92X) {
                BackupLog.logInfo(TAG, "grab Cpu IO, do not sleep!");
            }
        } catch (Exception e) {
            BackupLog.logError(TAG, "write error", e);
            disconnect();
            return replyLen;
        }
        replyLen = readReply(buffer);
        return replyLen;
    }

    /**
     * The reply holds a status word at offset 0 and the handle from byte 4. Returns -1 on a
     * non-zero status or on a reply under 8 bytes. Example: reply 00 00 00 00 05 00 00 00 in
     * 32-bit mode yields 5.
     */
    protected final long getHandle(String cmd) {
        long ret = -1;
        int buflen = sendCommand(cmd, replyBuffer);
        if (buflen >= ONEINTLENGTH) {
            Arrays.fill(intBuffer, (byte) 0);
            System.arraycopy(replyBuffer, 0, intBuffer, 0, ONEINTLENGTH);
            if (readInt32(intBuffer) != 0) {
                BackupLog.logError(TAG, "getHandle error! Command = " + cmd);
                return ret;
            }
        }
        if (buflen >= ONEINTLENGTH * 2) {
            Arrays.fill(longBuffer, (byte) 0);
            // Eight bytes are copied even in 32-bit mode; readInt32 then uses only the first four.
            System.arraycopy(replyBuffer, ONEINTLENGTH, longBuffer, 0, ONELONGLENGTH);
            if (use64BitHandles) {
                ret = readLong64(longBuffer);
            } else {
                ret = readInt32(longBuffer);
            }
        } else {
            BackupLog.logError(TAG, "buflen < ONEINTLENGTH * 2");
            return ret;
        }
        return ret;
    }

    // Little-endian decode of 8 bytes.
    protected static long readLong64(byte[] buffer) {
        long value = 0;
        for (int i = 0; i < ONELONGLENGTH; i++) {
            // Example: a top byte of 0x80 sets bit 63, so the result is negative.
            value +=
                    (long) (buffer[i] & 0xff) << (i * 8);
        }
        return value;
    }

    // Little-endian decode of 4 bytes.
    protected static int readInt32(byte[] buffer) {
        int value = 0;
        for (int i = 0; i < ONEINTLENGTH; i++) {
            // The additions wrap in int arithmetic: FF FF FF FF decodes to -1, and 10 02 00 00
            // decodes to 528.
            value +=
                    (buffer[i] & 0xff) << (i * 8);
        }
        return value;
    }

    /**
     * Reply layout: status at 0, uid at 4, gid at 8. Returns null when the query fails.
     */
    protected final int[] getOwner(String path) {
        String command = str_getown + path;
        int[] uidAndGid = new int[2];
        int len = sendCommand(command, replyBuffer);
        if (len < ONEINTLENGTH * 3) {
            BackupLog.logError(TAG, "getOwner error! Command = " + command);
            return null;
        }
        // Example: reply 00 00 00 00 E8 03 00 00 E8 03 00 00 yields uid 1000 and gid 1000.
        System.arraycopy(replyBuffer, 0, intBuffer, 0, ONEINTLENGTH);
        if (readInt32(intBuffer) != 0) {
            BackupLog.logError(TAG, "getOwner error! Command = " + command);
            return null;
        }
        System.arraycopy(replyBuffer, ONEINTLENGTH, uidBuffer, 0, ONEINTLENGTH);
        System.arraycopy(replyBuffer, ONEINTLENGTH * 2, gidBuffer, 0, ONEINTLENGTH);
        uidAndGid[0] = readInt32(uidBuffer);
        uidAndGid[1] = readInt32(gidBuffer);
        return uidAndGid;
    }

    /**
     * Sends chown with the pair from getOwner, and returns false without sending when the pair is
     * null. Success means status word 0 at the start of replyBuffer.
     */
    protected final boolean setUidAndGid(String path, int[] uidAndGid) {
        boolean ret = false;
        if (uidAndGid == null) {
            return ret;
        }
        String cmd = String.format(str_chown, path, uidAndGid[0], uidAndGid[1]);
        sendCommand(cmd, replyBuffer);
        System.arraycopy(replyBuffer, 0, intBuffer, 0, ONEINTLENGTH);
        if (readInt32(intBuffer) != 0) {
            BackupLog.logError(TAG, "setUidAndGid fail : " + cmd);
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * When the daemon reports a non-zero status, a remove command is sent for the path before
     * false is returned. The permission int is formatted in decimal.
     */
    protected final boolean setPermission(String path, int permission) {
        boolean ret = false;
        String cmd = String.format(str_chmod, path, permission);
        sendCommand(cmd, replyBuffer);
        System.arraycopy(replyBuffer, 0, intBuffer, 0, ONEINTLENGTH);
        if (readInt32(intBuffer) != 0) {
            sendCommand(str_remove + path, replyBuffer);
            BackupLog.logError(TAG, "setPermission fail : " + path);
            BackupLog.logError(TAG, "setPermission value : " + permission);
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Returns the daemon's status word unchanged for the caller to interpret.
     */
    protected final int makeDirectory(String dirPath, int permission) {
        int replyNum = 0;
        String cmd = String.format(str_mkdir, dirPath, permission);
        sendCommand(cmd, replyBuffer);
        System.arraycopy(replyBuffer, 0, intBuffer, 0, ONEINTLENGTH);
        replyNum = readInt32(intBuffer);
        return replyNum;
    }

    /**
     * Returns the length up to the first zero byte, or the whole length when there is none.
     * Example: {'a','b',0,'c'} gives 2.
     */
    protected final int cStringLength(byte[] charArray) {
        int ret = charArray.length;
        for (int i = 0; i < charArray.length; i++) {
            if (charArray[i] == 0) {
                ret = i;
                break;
            }
        }

        return ret;
    }

    /**
     * When array2 is null or empty, array1 is returned as is, even if null. Otherwise a new array
     * holds array1, treated as empty when null, followed by array2.
     */
    protected final byte[] concatBytes(byte[] array1, byte[] array2) {
        byte[] bytes3 = null;

        int len1 = array1 != null ? array1.length : 0;
        int len2 = array2 != null ? array2.length : 0;

        if (len2 != 0) {
            if (len1 + len2 > 0) {
                bytes3 = new byte[len1 + len2];
            }
            if (len1 > 0) {
                System.arraycopy(array1, 0, bytes3, 0, len1);
            }
            if (len2 > 0) {
                System.arraycopy(array2, 0, bytes3, len1, len2);
            }
            array1 = bytes3;
        }
        return array1;
    }

    /**
     * Matches by suffix only; name must be non-null.
     */
    protected final boolean isPipeOrDexFile(String name) {
        boolean ret = false;
        if (name.endsWith(".000000") || name.endsWith(".dex")) {
            ret = true;
            BackupLog.logDebug(TAG, "this file may be pipe or dex file :" + name);
        }
        return ret;
    }

    /**
     * Accepts only DIR or REG entries with a real name and no pipe or dex suffix. An entry named
     * lib is rejected only when its parent equals libDir, and only in that case is entryParentPath
     * dereferenced.
     */
    protected boolean isBackupEntry(String entryParentPath, String entryName, int type) {
        boolean ret = true;
        if ((type == DIR || type == REG)
                && (entryName.length() != 0)
                && (!".".equals(entryName))
                && (!"..".equals(entryName))
                && (!isPipeOrDexFile(entryName))
                && (!BackupSocketClient.str_lib.equals(entryName) || (!entryParentPath.equals(libDir)))
                ) {
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Blocks the calling thread, polling every 50 ms, until the observer reports, the task is
     * aborted or the sleep is interrupted. The result is whatever removeSucceeded holds at that
     * point.
     */
    protected final boolean clearAppData(Context context) {
        context.getPackageManager().clearApplicationUserData(fileInfo.name, new ClearDataObserver(this));
        waitForRemoveCompleted();
        return removeSucceeded;
    }

    private void waitForRemoveCompleted() {
        while (!removeCompleted) {
            if (isAborted()) {
                break;
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    BackupLog.logError(TAG, "Sleep Failed at:", e);
                    break;
                }
            }
        }
    }

    /**
     * Reads the 2-byte little-endian length into buf[0..1], then reads the body over the same
     * bytes from index 0. A length outside 1..MAXSOCKETBUF disconnects and returns 0; a short body
     * returns 0 after readFully has disconnected.
     */
    private int readReply(byte[] buf) {
        int buflen = 0;
        if (readFully(buf, 2) == false) {
            BackupLog.logError(TAG, "!readBytes(buf, 2) error");
            return buflen;
        }
        buflen = (buf[0] & 0xff) | ((buf[1] & 0xff) << 8);
        if (buflen < 1 || buflen > MAXSOCKETBUF) {
            BackupLog.logError(TAG, "invalid reply length (" + buflen + ")");
            buflen = 0;
            disconnect();
            return buflen;
        }
        if (readFully(buf, buflen) == false) {
            BackupLog.logError(TAG, "!readBytes(buf, buflen) error");
            buflen = 0;
            return buflen;
        }
        return buflen;
    }

    /**
     * Loops because one read may return fewer bytes than asked. A read of 0 or less, an exception,
     * or a stream nulled by disconnect stops the loop, and any shortfall disconnects. A request
     * for 0 bytes succeeds at once.
     */
    private boolean readFully(byte[] buf, int buflen) {
        int tmpLen;
        int nread;
        if (buflen < 0) {
            return false;
        }
        tmpLen = 0;
        while (tmpLen != buflen && socketIn != null) {
            try {
                nread = socketIn.read(buf, tmpLen, buflen - tmpLen);
                if (nread > 0) {
                    tmpLen += nread;
                    continue;
                }
                BackupLog.logError(TAG, "read error " + nread);
            } catch (Exception e) {
                BackupLog.logError(TAG, "read exception");
            }
            break;
        }
        if (tmpLen == buflen) {
            return true;
        }
        disconnect();
        return false;
    }
}
