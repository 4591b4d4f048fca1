/*
 * Gives a ConnectOperation its module list and a handshake before any service is bound. It then
 * checks, with a dynamic-proxy IRemoteService, that the queued queries go out on start and only
 * once. The proxy records each call as the method name plus its first argument, keeps the second
 * argument as a Bundle, and returns true for every call.
 */
package app.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.huawei.android.backup.backupremoteservice.IRemoteService;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.AppRiskInfoQuery;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The new phone's queries to the backup service (device info after the handshake, the risk of the
 * old phone's apps) wait until the service is bound, and are sent once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectOperationTest {
    @Test
    public void queriesAskedBeforeTheBindAreSentOnceOnStart() {
        List<String> calls = new ArrayList<>();
        List<Bundle> sent = new ArrayList<>();
        IRemoteService service = (IRemoteService) Proxy.newProxyInstance(IRemoteService.class.getClassLoader(),
            new Class<?>[] {IRemoteService.class}, (proxy, method, args) -> {
                // args[0] is the id passed to register, so each recorded call shows which binding
                // carried it.
                calls.add(method.getName() + " " + args[0]);
                sent.add((Bundle) args[1]);
                return true;
            });
        ConnectOperation operation = new ConnectOperation();
        // The list mixes an AppRiskInfoQuery with a plain String; only the query entry reaches the
        // risk Bundle.
        ArrayList<Object> apps = new ArrayList<>(Arrays.asList(new AppRiskInfoQuery("com.example.a", 3), "other"));

        operation.setModuleList(apps);
        operation.onShakeHandSuccess();
        operation.register(7, service);
        // register alone sends nothing; the queries wait for start.
        assertTrue(calls.isEmpty());
        operation.start();
        // The second start sends nothing more, so queued queries are dropped once sent.
        operation.start();

        assertEquals(Arrays.asList("getNewDeviceInfo 7", "checkAppRiskInfo 7"), calls);
        Bundle risk = sent.get(1).getBundle("AppPackageList");
        assertEquals(1, risk.size());
        assertEquals(3, risk.getInt("com.example.a"));

        // Once started, a new handshake sends its device-info query at once instead of queuing it.
        operation.onShakeHandSuccess();
        assertEquals("getNewDeviceInfo 7", calls.get(2));
    }
}
