/*
 * Runs a mapping query on the QueryMappingManager singleton with one app in its list, then waits
 * on a latch for the result callback. The callback may come from another thread. Its outcome
 * therefore passes through an AtomicBoolean, and the wait is bounded at five seconds.
 */
package app.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.huawei.appmarket.service.externalservice.distribution.appmapping.request.AppMappingIPCRequest;

import app.resources.BackupAppManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The old phone asks the app market which of its apps map to apps of the new system; the market
 * is not on this system.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueryMappingManagerTest {
    @Test
    public void mappingQueryWithoutMarketFinishesFailedWithNoMapping() throws Exception {
        // The application and the device info are set on their singletons before the query runs.
        BackupAppManager.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AgdRequestClient.getInstance().setDeviceInfo("{\"deviceType\":\"phone\"}");
        QueryMappingManager manager = QueryMappingManager.getInstance();
        AppMappingIPCRequest.AndroidApp app = new AppMappingIPCRequest.AndroidApp();
        app.setPkgName("com.example.a");
        manager.allAppList.add(app);
        CountDownLatch done = new CountDownLatch(1);
        // Starting at true means the final assertFalse shows the callback actually wrote false,
        // rather than never running.
        AtomicBoolean success = new AtomicBoolean(true);

        manager.query(ok -> {
            success.set(ok);
            done.countDown();
        }, false);

        // await returns false on timeout, so this fails if the callback never arrives.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertFalse(success.get());
        // Even on failure the processing flag is cleared and the mapping JSON is left empty.
        assertFalse(manager.processing);
        assertEquals("", manager.getMappingInfosJson());
    }
}
