/*
 * Builds one test host per test: a BackupLogicService created under Robolectric and bound in
 * process, with this object registered as its only client callback. The daemon starts once per JVM
 * on a Unix domain socket in a temporary folder, and the DeviceSocket shadow maps reserved
 * LocalSocket names onto files there, so the service's socket traffic reaches it. waitFor pumps
 * the main looper, where the callbacks are delivered, until a code shows up in callbacks.
 * dataRoot, installApp and DevicePackageManager give the service other apps' folders to back up,
 * restore and clear.
 */
package com.brarodor.android.clone.filebackup;

import static org.robolectric.Shadows.shadowOf;

import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteClientCallback;
import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteService;
import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteServiceCallback;
import com.brarodor.android.clone.filebackup.logic.BackupLogicService;
import com.brarodor.android.clone.filebackup.logic.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import filebackupd.FileBackupDaemon;

/**
 * The host's part around the file-backup service under Robolectric: the device's file-backup
 * daemon (the stand-in from stubs/) on a socket that LocalSocket reaches as the reserved socket,
 * a package manager that clears an app's data folder, installed apps with data, and a client that
 * binds the service and records its callbacks. Use the shadows with @Config(shadows = ...).
 */
public class FileBackupHost extends IRemoteServiceCallback.ServiceCallbackStub {
    /**
     * Static so the daemon starts only once however many hosts the tests build; DeviceSocket reads
     * it to resolve names.
     */
    private static File socketDir;

    /**
     * Written by callback and scanned by waitFor under this object's lock.
     */
    public final List<String> callbacks = new ArrayList<>();
    public final ServiceController<BackupLogicService> controller;
    public final IRemoteService service;

    /**
     * Starts the daemon once, then binds the service and registers this as its callback.
     */
    public FileBackupHost() throws IOException, RemoteException {
        if (socketDir == null) {
            socketDir = Files.createTempDirectory("filebackupd").toFile();
            // The daemon listens on the file filebackup in this folder, which is where a reserved
            // LocalSocket of that name resolves.
            FileBackupDaemon.start(new File(socketDir, "filebackup"));
        }
        // create() runs onCreate; onBind is then called directly with an empty Intent instead of
        // through a real binding.
        controller = Robolectric.buildService(BackupLogicService.class).create();
        IBinder binder = controller.get().onBind(new Intent());
        // The local interface lets the test call the service directly from its own thread.
        service = (IRemoteService) binder.queryLocalInterface(IRemoteService.class.getName());
        service.registerCallback(this);
    }

    /**
     * Where the service finds other apps' data folders: the parent of its own.
     */
    public static File dataRoot() {
        // The cache folder's parent is the app's own data folder and its parent holds one folder
        // per package, e.g. <root>/<app>/cache gives <root>.
        return RuntimeEnvironment.getApplication().getCacheDir().getParentFile().getParentFile();
    }

    /**
     * Installs the app and writes its data folder: pairs of relative path and text.
     */
    public static File installApp(String packageName, int versionCode, String... files) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // The shadow package manager then reports this versionCode for the package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        File dir = new File(dataRoot(), packageName);
        // files holds path and text pairs, so it needs an even length; files[i+1] is the text
        // written to files[i].
        for (int i = 0; i < files.length; i += 2) {
            File file = new File(dir, files[i]);
            // Parents are made so nested paths such as files/a/b.txt work.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public synchronized void callback(int what, int arg1, int arg2, String obj, Bundle bundle, IRemoteClientCallback msgCb) {
        // Synchronized with waitFor's scan; one line per callback, e.g. "3 0/0 com.example.notes".
        callbacks.add(what + " " + arg1 + "/" + arg2 + " " + obj);
    }

    /**
     * Runs the main looper, where the service sends its callbacks, until a callback with this code
     * has come; false after ten seconds.
     */
    public boolean waitFor(int what) throws InterruptedException {
        // 1000 rounds with a 10 ms sleep give the ten-second limit, plus the time spent idling.
        for (int i = 0; i < 1000; i++) {
            // idle runs the messages queued on the main looper so far, which is where the
            // callbacks are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (this) {
                for (String line : callbacks) {
                    // The trailing space keeps 4 from matching 41 or 42.
                    if (line.startsWith(what + " ")) {
                        return true;
                    }
                }
            }
            // The sleep gives the service's worker threads time to post more messages.
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * Unbinds: the service stops its control thread.
     */
    public void close() {
        // destroy runs onDestroy, so the next test's host starts afresh.
        controller.destroy();
    }

    /**
     * LocalSocket reaching a reserved socket, as the device's /dev/socket does, in the daemon's
     * socket folder.
     */
    @Implements(LocalSocket.class)
    public static class DeviceSocket {
        private SocketChannel channel;

        @Implementation
        protected void connect(LocalSocketAddress endpoint) throws IOException {
            // Only the reserved namespace is served; other names fail like a socket missing on the
            // device, as does any connect before the daemon has started.
            if (endpoint.getNamespace() != LocalSocketAddress.Namespace.RESERVED || socketDir == null) {
                throw new IOException("no socket " + endpoint.getName());
            }
            // The name becomes a file path, e.g. filebackup resolves to <socketDir>/filebackup; a
            // Unix domain SocketChannel needs Java 16 or later.
            channel = SocketChannel.open(UnixDomainSocketAddress.of(new File(socketDir, endpoint.getName()).toPath()));
        }

        @Implementation
        protected InputStream getInputStream() {
            // The channel is blocking, so reads on this stream wait for the daemon.
            return Channels.newInputStream(channel);
        }

        @Implementation
        protected OutputStream getOutputStream() {
            return Channels.newOutputStream(channel);
        }

        @Implementation
        protected void close() throws IOException {
            // Closing before connect is harmless, since channel is still null then.
            if (channel != null) {
                channel.close();
            }
        }
    }

    /**
     * Clearing an app's data empties its data folder and then tells the observer, as the device
     * does.
     */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class DevicePackageManager extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected void clearApplicationUserData(String packageName, IPackageDataObserver observer) {
            // super keeps the shadow's own bookkeeping; the data folder itself stays and only its
            // contents are removed.
            super.clearApplicationUserData(packageName, observer);
            File[] children = new File(dataRoot(), packageName).listFiles();
            // A package with no data folder gives null, which is treated as empty.
            for (File child : children == null ? new File[0] : children) {
                FileUtils.deleteFile(child);
            }
            try {
                // The observer is told on the calling thread, right after the folder is emptied.
                observer.onRemoveCompleted(packageName, true);
            } catch (RemoteException e) {
                // The shadowed method cannot throw RemoteException, so it is wrapped.
                throw new IllegalStateException(e);
            }
        }
    }
}
