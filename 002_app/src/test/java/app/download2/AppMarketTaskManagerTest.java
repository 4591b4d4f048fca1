/*
 * Checks AppMarketTaskManager when no app market is installed, and how it turns market status
 * callbacks into task states. A main-looper Handler records a copy of every message the manager
 * sends. setUp starts downloads for two apps. waitFor idles the looper until a message with the
 * given what arrives, and objectsOf collects the payloads for one what. The second test feeds
 * AppDownloadCallback statuses directly and then asks for the task map.
 */
package app.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Downloading the apps of the old phone through the app market, which is not on this system.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppMarketTaskManagerTest {
    /**
     * Messages arrive on the main looper and are only read by the test thread after waitFor idles
     * that looper.
     */
    private final List<Message> messages = new ArrayList<>();

    private AppMarketTaskManager manager;

    @Before
    public void setUp() {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is stored
                // instead of the original.
                messages.add(Message.obtain(msg));
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        manager = new AppMarketTaskManager(handler, app);
        // The apk sizes are 1000 and 2000 bytes, and the later progress checks are worked from
        // them.
        manager.downloadApps(Arrays.asList(app("com.example.a", 1000L), app("com.example.b", 2000L)), 0);
    }

    @Test
    public void downloadWithoutMarketReportsEachAppFailed() {
        // Message 11 signals that the download started. Its list is empty because no market was
        // there to take the apps.
        Message started = waitFor(11);

        assertTrue(((List<?>) started.obj).isEmpty());
        // Message 8 is sent once per failed app, carrying the package name.
        assertEquals(new HashSet<>(Arrays.asList("com.example.a", "com.example.b")), objectsOf(8));
    }

    @Test
    public void marketStatusesUpdateTheTasks() throws Exception {
        waitFor(11);
        messages.clear();
        // AppDownloadCallback is an inner class, so it is built from this manager and updates this
        // manager's tasks.
        AppMarketTaskManager.AppDownloadCallback callback = manager.new AppDownloadCallback();

        // Progress 50 on an app of 1000 bytes becomes 500 downloaded bytes, and this status pair
        // leaves the task at status 4.
        callback.refreshAppStatus("com.example.a", 2, 6, 50);
        callback.refreshAppStatus("com.example.b", 2, 5, 0);
        // After the updates at 435 and 436, com.example.b ends at status 16 and is reported in
        // both message 8 and message 6.
        callback.refreshAppStatus("com.example.b", 1, 2, 0);
        // com.example.c was never queued, so its update adds no task and the map keeps 2 entries.
        callback.refreshAppStatus("com.example.c", 2, 4, 100);
        manager.sendTaskStatusMap();

        Map<?, ?> tasks = (Map<?, ?>) waitFor(7).obj;
        DownloadTaskStatus paused = (DownloadTaskStatus) tasks.get("com.example.a");
        assertEquals(4, paused.getStatus());
        assertEquals(500L, paused.getDownloaded());
        assertEquals(16, ((DownloadTaskStatus) tasks.get("com.example.b")).getStatus());
        assertEquals(2, tasks.size());
        assertEquals(new HashSet<>(Arrays.asList("com.example.b")), objectsOf(8));
        assertEquals(new HashSet<>(Arrays.asList("com.example.b")), objectsOf(6));
        assertTrue(objectsOf(4).isEmpty());
    }

    private static AppDetails app(String pkg, long size) {
        AppDetails details = new AppDetails();
        details.setPkgName(pkg);
        details.setApkSize(size);
        return details;
    }

    /**
     * A set is used, so an app reported twice under the same what counts once.
     */
    private Set<Object> objectsOf(int what) {
        Set<Object> objects = new HashSet<>();
        for (Message msg : messages) {
            if (msg.what == what) {
                objects.add(msg.obj);
            }
        }
        return objects;
    }

    /**
     * Idles the main looper, checks the recorded messages and repeats every 20 ms for up to 5
     * seconds, so messages sent from other threads still arrive.
     */
    private Message waitFor(int what) {
        long deadline = System.currentTimeMillis() + 5000L;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message msg : messages) {
                if (msg.what == what) {
                    return msg;
                }
            }
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
        fail("no message " + what);
        // fail always throws. The return is only there so the method compiles.
        return null;
    }
}
