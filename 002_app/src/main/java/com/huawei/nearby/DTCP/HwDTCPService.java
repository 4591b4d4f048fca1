/*
 * Hosts a DTCPBinder for clients and supplies it asynchronously with a Nearby adapter. onCreate
 * creates the binder and then requests the adapter. The callback hands the adapter to the binder
 * only if the binder still exists. onDestroy releases the binder and, if one was obtained, the
 * adapter. Clients that bind before the callback fires get a binder with no adapter yet.
 */
package com.huawei.nearby.DTCP;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.nearby.util.Logger;
import com.huawei.nearbysdk.NearbyServiceConnector;

public class HwDTCPService extends Service
{
    private DTCPBinder dtcpBinder = null;
    private NearbyServiceConnector nearbyAdapter = null;

    @Override
    public IBinder onBind(Intent intent)
    {
        return dtcpBinder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.log("HwDTCPService", "DTCP Service Create! Connect to NearbyService");
        dtcpBinder = new DTCPBinder(HwDTCPService.this);
        NearbyServiceConnector.createNearbyAdapter(HwDTCPService.this, new AdapterGetCallback());
    }

    class AdapterGetCallback implements NearbyServiceConnector.NearbyAdapterCallback
    {
        @Override
        public void onAdapterGet(NearbyServiceConnector adp)
        {
            Logger.log("HwDTCPService", "Connect to NearbyService success!");

            // Copied to a local so the null check and the call see the same reference. onDestroy
            // sets the field to null, and a callback that arrives after that is only logged.
            DTCPBinder binder = dtcpBinder;
            if (binder != null)
            {
                nearbyAdapter = adp;
                binder.setNearbyAdapter(adp);
            }else
            {
                Logger.error("HwDTCPService", "DTCPBinder not create or service destory?");
            }
        }
    }

    @Override
    public void onDestroy()
    {
        dtcpBinder.release();
        // The adapter is released only when the callback has delivered one.
        if (nearbyAdapter != null)
        {
            NearbyServiceConnector.releaseNearbyAdapter(HwDTCPService.this);
            nearbyAdapter = null;
        }

        Logger.log("HwDTCPService", "DTCP Service destroy!");

        dtcpBinder = null;
        super.onDestroy();
    }
}
