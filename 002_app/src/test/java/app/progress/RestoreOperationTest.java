/*
 * Checks the RestoreOperation singleton's completion rules and its release. release runs before
 * and after each test, so every test gets a fresh instance from getInstance. setUp gives
 * BackupAppManager the application before that.
 */
package app.progress;

import android.app.Application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.resources.BackupAppManager;
import com.huawei.android.common.model.ProgressModule;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestoreOperationTest {
    @Before
    public void setUp() {
        BackupAppManager.getInstance().setApplication(RuntimeEnvironment.getApplication());
        RestoreOperation.release();
    }

    @After
    public void tearDown() {
        RestoreOperation.release();
    }

    /**
     * The receive screen ends the restore when nothing restores and nothing waits; deferred
     * modules (settings, launcher) wait for that and for WeChat to be received.
     */
    @Test
    public void restoreIsDoneWhenNothingRestoresOrWaits() {
        RestoreOperation operation = RestoreOperation.getInstance();
        // resetState empties the tracked modules, so with nothing added both checks pass.
        operation.resetState();
        assertTrue(operation.isAllRestoreDone());
        assertTrue(operation.isReadyForDeferred());

        ProgressModule module = new ProgressModule();
        module.setLogicName("contact");
        // One module awaiting restore is enough to block both the done check and the deferred
        // step.
        operation.addRestoreFinishModule(module);
        assertFalse(operation.isAllRestoreDone());
        assertFalse(operation.isReadyForDeferred());

        // Removing the module returns the operation to done.
        operation.removeModule(module);
        assertTrue(operation.isAllRestoreDone());

        // The pending flag blocks the deferred step even with no modules. In this sequence
        // isSequentialRestore is false while the flag is set and true once it is cleared.
        operation.setWechatPending(true);
        assertFalse(operation.isReadyForDeferred());
        assertFalse(operation.isSequentialRestore());
        operation.setWechatPending(false);
        assertTrue(operation.isSequentialRestore());
    }

    /** release ends the shared operation: the next getInstance starts a new one. */
    @Test
    public void releaseStartsAFreshOperation() {
        RestoreOperation first = RestoreOperation.getInstance();
        assertSame(first, RestoreOperation.getInstance());
        RestoreOperation.release();
        // release shuts down the old instance's executor, so a kept reference to it can take no
        // new tasks.
        assertTrue(first.executor.isShutdown());
        assertNotSame(first, RestoreOperation.getInstance());
    }
}
