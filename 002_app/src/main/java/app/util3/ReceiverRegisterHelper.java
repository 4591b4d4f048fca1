/*
 * Registers a broadcast receiver and turns a null context or any exception from registration into
 * a logged error and a null result.
 */
package app.util3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.log.Logger2;

public class ReceiverRegisterHelper
{

    public ReceiverRegisterHelper()
    {
    }

    public static Intent registerSafely(Context context, BroadcastReceiver broadcastreceiver, IntentFilter intentfilter)
    {
        if (context == null)
        {
            Logger2.error("ReceiverRegisterHelper", "registerReceiver: context is null.");
            return null;
        }
        Intent intent = null;
        Intent intent1 = intent;
        try{
            // registerReceiver returns the current sticky broadcast that matches the filter, or
            // null when there is none, so a null result from this method does not by itself mean
            // failure.
            intent1 = context.registerReceiver(broadcastreceiver, intentfilter);
        }
        catch (IllegalStateException unused){
            Logger2.error("ReceiverRegisterHelper", "Illegal state\uFF0CregisterReceiver FAIL.");
            return intent;
        }
        catch (Exception unused){
            Logger2.error("ReceiverRegisterHelper", "registerReceiver FAIL.");
            return intent;
        }
        intent = intent1;
        return intent;
    }

}
