/*
 * Robolectric tests that drive AgdDownloadUtils and AppStatusManager with no app market present
 * and check what they record. setUp resets shared static state first, so each test starts with a
 * fresh manager. The third test feeds raw market events straight into a DownloadCallback, checks
 * the status codes the manager derives, and then drains the main looper to collect the install
 * results posted there.
 */
package app.agd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.huawei.android.backup.service.logic.DownloadIpcSender;
import com.huawei.appgallery.agd.api.InstallResult;
import com.huawei.appmarket.service.externalservice.distribution.download.request.StartDownloadV2IPCRequest;

import app.status.AppDownloadStatus;
import app.status.AppStatusManager;
import app.status.StatusListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app market download button's path: a click's request, the status the market reports, and
 * the answers of a market that is not on this system.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgdDownloadTest {
    private static final String PKG = "com.example.game";
    private static final String MEDIA = "com.example.media";

    private Application app;
    private AppStatusManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.init(app);
        DownloadIpcSender.disconnect();
        // Clearing the static instance makes getInstance build a new manager, so registrations
        // from an earlier test do not carry over.
        AppStatusManager.instance = null;
        manager = AppStatusManager.getInstance();
    }

    @Test
    public void downloadClickWithoutMarketRegistersAndRunsTheRequest() {
        StartDownloadV2IPCRequest request = new StartDownloadV2IPCRequest();
        request.setPackageName(PKG);
        request.setMediaPkg(MEDIA);

        // The call is expected to return normally even though no market is present to take the
        // request.
        AgdDownloadUtils.startDownload(app, request);

        // The failed registration still answered, so the click's callback is kept for the next one.
        assertTrue(manager.isRegistered(MEDIA, PKG));
    }

    @Test
    public void failedUnregisterKeepsTheCallback() {
        StatusListener button = status -> { };
        manager.addListener(app, button, PKG, MEDIA);
        assertTrue(manager.isRegistered(MEDIA, PKG));

        // With no market to answer, the unregister request fails, and the media package and
        // package pair stay registered.
        manager.removeListener(app, button, PKG, MEDIA);

        assertTrue(manager.isRegistered(MEDIA, PKG));
    }

    @Test
    public void marketEventsBecomeButtonStatusesAndInstallResults() throws Exception {
        List<AppDownloadStatus> seen = new ArrayList<>();
        List<InstallResult> results = new ArrayList<>();
        manager.addListener(app, seen::add, PKG, MEDIA);
        manager.setInstallResultListener(results::add);
        // Built on this manager, so its events reach the status listener and the install-result
        // listener registered above.
        AppStatusManager.DownloadCallback callback = manager.new DownloadCallback("key");

        // Each call's arguments map to a status code: (2, 0, 30) gives 1, (2, 6) gives 2, (2, 5)
        // gives 6, (1, -1) gives 5, and (1, 2, 100) gives 4.
        callback.refreshAppStatus(PKG, 2, 0, 30);
        assertEquals(1, seen.get(0).status);
        assertEquals(30, seen.get(0).progress);
        assertEquals(1, manager.getDownloadStatus(PKG).status);
        callback.refreshAppStatus(PKG, 2, 6, 30);
        assertEquals(2, manager.getDownloadStatus(PKG).status);
        callback.refreshAppStatus(PKG, 2, 5, 0);
        assertEquals(6, manager.getDownloadStatus(PKG).status);
        callback.refreshAppStatus(PKG, 1, -1, 0);
        assertEquals(5, manager.getDownloadStatus(PKG).status);
        callback.refreshAppStatus(PKG, 1, 2, 100);
        assertEquals(4, seen.get(seen.size() - 1).status);
        // Installed is complete: the cache forgets it and a fresh snapshot asks the device.
        assertEquals(0, manager.getDownloadStatus(PKG).status);

        // Install results arrive only after the main looper is idled. Three of the five events
        // produce one, with results 1, 2 and 3 in that order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, results.size());
        assertEquals(1, results.get(0).getResult());
        assertEquals(2, results.get(1).getResult());
        assertEquals(3, results.get(2).getResult());

        // A cancelled download ends as "open" when the app is on the device.
        assertEquals(8, new AppDownloadStatus(PKG, 2, 3, 0).status);
        // The only difference from the previous line is the package: the test app's own package is
        // installed and gives 9, while the other package gives 8.
        assertEquals(9, new AppDownloadStatus(app.getPackageName(), 2, 3, 0).status);
    }
}
