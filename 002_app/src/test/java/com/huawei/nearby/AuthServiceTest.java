/*
 * Robolectric test that AuthService, created and then bound with an empty intent, returns an
 * IAuthAdapter that refuses every request. Registration and the login check answer false, and
 * starting authentication returns -1.
 */
package com.huawei.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.huawei.nearbysdk.IAuthAdapter;
import com.huawei.nearbysdk.IAuthListener;
import com.huawei.nearbysdk.NearbyDevice;
import com.huawei.nearbysdk.SecurityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Inside the clone app the nearby auth service runs as a library: a bound client is answered, and
 * no authentication starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthServiceTest {
    @Test
    public void aClientOfTheLibraryServiceGetsNoAuthentication() {
        // onBind's result is cast to IAuthAdapter; the cast fails the test if the service returns
        // another binder type.
        IAuthAdapter adapter = (IAuthAdapter) Robolectric.buildService(AuthService.class).create().get()
            .onBind(new Intent());
        NearbyDevice device = new NearbyDevice("peer", "Peer", "Model", "127.0.0.1", 1,
            SecurityUtil.BusinessType.Token, true, 0, 0L, 0, 0, 0, 0, 0, 0, 0);

        // The listener is an empty anonymous implementation, so anything the adapter calls on it
        // cannot affect the result.
        assertFalse(adapter.registerAuthentification(1234, new IAuthListener() {
        }));
        assertFalse(adapter.hasLoginHwId());
        assertEquals(-1L, adapter.startAuthentification(device, 1234, new byte[] {1, 2}));
    }
}
