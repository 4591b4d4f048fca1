package com.huawei.nearbysdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the nearby SDK's authentication binder interface, which a bound auth service hands
 * to its clients.
 */
public interface IAuthAdapter extends IInterface {
    boolean hasLoginHwId();

    boolean registerAuthentification(int pin, IAuthListener listener);

    void setNickname(String nickname);

    boolean setUserIdFromAdapter(String hwid);

    long startAuthentification(NearbyDevice device, int pin, byte[] info);

    boolean unRegisterAuthentification(IAuthListener listener);

    abstract class Stub extends Binder implements IAuthAdapter {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
