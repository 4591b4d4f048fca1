/*
 * Tries once to connect a LocalSocket to the name filebackup in Android's reserved socket
 * namespace. It returns 1 on success or 0 on any failure, and closes the socket either way.
 */
package com.brarodor.android.clone.filebackup.utils;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.util.concurrent.Callable;

final class SocketProbeTask implements Callable {

    @Override
    public Object call() throws Exception {
        return probeSocket();
    }

    public Integer probeSocket() throws Exception {

        int socketState = 0;
        LocalSocket localSocket = null;
        try {
            // An exception from creating or connecting the socket is logged and leaves the result
            // at 0, so it never reaches the caller's Future.
            localSocket = new LocalSocket();
            localSocket.connect(new LocalSocketAddress("filebackup",
                    LocalSocketAddress.Namespace.RESERVED));
            socketState = 1;
        } catch (Exception e) {
            BackupLog.logError("BackupUtils", "FileBackup Socket is not exist!", e);
        } finally {
            try {
                // The null check covers a failure inside the LocalSocket constructor, when there
                // is nothing to close.
                if (null != localSocket) {
                    localSocket.close();
                }
            } catch (IOException e) {
                BackupLog.logError("BackupUtils", "Close FileBackup Socket Error!", e);
            }
        }
        return socketState;
    }

}
