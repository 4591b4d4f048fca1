/*
 * Captures an app's runtime profile through the platform ArtManager and keeps it as base.dm in a
 * caller-given directory. collectProfile gets the ArtManager by reflection and starts the snapshot
 * on a private HandlerExecutor thread. It then blocks on a one-count latch, which
 * ProfileSnapshotCallback releases on success, on an unusable descriptor or on error. The callback
 * copies the snapshot to a temporary base.prof, passes it with base.dm to ProfileMerger and always
 * deletes base.prof. base.dm is deleted when merging fails or the platform reports an error.
 * Failures are only logged and nothing is returned.
 */
package app.clone;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.dex.ArtManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import app.log.Logger2;
import app.json2.ProfileMerger;
import app.util3.FileUtils2;
import app.util3.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class ProfileCloneUtil {
    /**
     * Does nothing when any argument is null or empty. dirPath is joined to file names by plain
     * concatenation, so it must end with a separator: "/x/clone/" gives "/x/clone/base.prof", but
     * "/x/clone" would give "/x/clonebase.prof".
     */
    public static void collectProfile(Context context, String packageName, String dirPath) {
        if (context == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(dirPath)) {
            return;
        }
        // Declared outside the try so the finally block can stop its thread; it stays null, and no
        // thread is created, when ArtManager is not obtained.
        HandlerExecutor executor = null;
        try {
            PackageManager pm = context.getPackageManager();
            final CountDownLatch snapshotsTaken = new CountDownLatch(1);
            ProfileSnapshotCallback callback = new ProfileSnapshotCallback(dirPath, snapshotsTaken, packageName);
            Method method = PackageManager.class.getMethod("getArtManager");
            Object artManager = method.invoke(pm);
            // If this check fails, no snapshot is requested and nothing counts the latch down, so
            // the await below waits its full 20 seconds.
            if (artManager instanceof ArtManager) {
                String sourceDir = pm.getPackageInfo(packageName, 0).applicationInfo.sourceDir;
                executor = new HandlerExecutor();
                ((ArtManager) artManager).snapshotRuntimeProfile(0, packageName, sourceDir,
                        executor, callback);
            }
            // Returns as soon as the callback counts down, or after 20 000 ms; the boolean result
            // is ignored, so the caller cannot tell a timeout from completion. An interrupt lands
            // in the generic catch.
            snapshotsTaken.await(20000L, TimeUnit.MILLISECONDS);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.e("ProfileCloneUtil", "NameNotFoundException: ", e.getMessage());
        } catch (ApiCompileException e) {
            Logger2.e("ProfileCloneUtil", "ApiCompileException: ", e.getMessage());
        } catch (Exception e) {
            Logger2.e("ProfileCloneUtil", "collect profile unknown Exception: ", e.getMessage());
        } finally {
            if (executor != null) {
                // quitSafely lets messages that are already due run, then ends the handler thread;
                // without it every call would leave one thread alive.
                executor.handler.getLooper().quitSafely();
            }
        }
    }

    /**
     * Runs each command on its own started HandlerThread, so the snapshot callback runs off the
     * thread that is blocked in collectProfile.
     */
    public static class HandlerExecutor implements Executor {
        public final Handler handler;

        public HandlerExecutor() {
            HandlerThread handlerThread = new HandlerThread("ProfileCloneUtil");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        @Override
        public void execute(Runnable command) {
            // Handler.post returns false once the looper is quitting; the Executor contract then
            // calls for RejectedExecutionException.
            if (!handler.post(command)) {
                Logger2.w("ProfileCloneUtil", "ProfileHandlerExecutor post fail");
                throw new RejectedExecutionException();
            }
        }
    }

    public static class ProfileSnapshotCallback extends ArtManager.SnapshotRuntimeProfileCallback {
        public final String dirPath;
        public final CountDownLatch latch;
        public final String packageName;

        public ProfileSnapshotCallback(String dirPath, CountDownLatch lock, String packageName) {
            this.dirPath = dirPath;
            this.latch = lock;
            this.packageName = packageName;
        }

        @Override
        public void onSuccess(ParcelFileDescriptor descriptor) {
            // An absent or invalid descriptor still releases the latch, but leaves any existing
            // base.dm in place.
            if (descriptor == null || !descriptor.getFileDescriptor().valid()) {
                latch.countDown();
                return;
            }
            Logger2.i("ProfileCloneUtil", "collect profile success: ", packageName);

            File profileFile = new File(dirPath + "base.prof");
            boolean isSuc = false;
            InputStream in = null;
            OutputStream out = null;
            try {
                // Starts from a fresh base.prof and makes sure its parent directory exists before
                // the copy.
                FileUtils2.delete(profileFile);
                FileUtils2.createDir(profileFile.getParent());
                FileUtils2.createFile(profileFile);
                in = new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
                byte[] inBuffer = new byte[1024];
                out = new FileOutputStream(profileFile);
                // Copies in 1 KiB chunks until read reports end of stream; a 2 500-byte profile is
                // written as 1024, 1024 and 452 bytes.
                while (true) {
                    int length =  in.read(inBuffer);
                    if (length <= 0) {
                        break;
                    }
                    out.write(inBuffer, 0, length);
                }
                File srcFile = new File(dirPath + "base.dm");
                // Only a true result from the merge keeps base.dm; any exception before this point
                // leaves isSuc false.
                isSuc = ProfileMerger.merge(profileFile, srcFile);
                if (isSuc) {
                    Logger2.i("ProfileCloneUtil", "save profile success: ", packageName);
                }
            } catch (IOException e) {
                Logger2.e("ProfileCloneUtil", "save profile failed IOException: ", packageName);
            } catch (Exception e) {
                Logger2.e("ProfileCloneUtil", "save profile failed Exception: ", packageName);
            } finally {
                // Closing the AutoCloseInputStream also closes the descriptor. The latch is
                // counted down last, so by the time collectProfile resumes, base.prof is gone and
                // base.dm reflects the outcome.
                IoUtils.close(in);
                IoUtils.close(out);
                if (!isSuc) {
                    FileUtils2.delete(new File(dirPath + "base.dm"));
                }
                FileUtils2.delete(new File(dirPath + "base.prof"));
                latch.countDown();
            }
        }

        @Override
        public void onError(int errCode) {
            // The error code is only logged; base.dm is removed and the waiting caller is
            // released.
            Logger2.e("ProfileCloneUtil", "SnapshotRuntimeProfileCallbackImpl onError: ", errCode);
            FileUtils2.delete(new File(dirPath + "base.dm"));
            latch.countDown();
        }
    }
}
