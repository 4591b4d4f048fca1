/*
 * Exposes an authentication binder to bound clients and serves as the AuthCallback that drives
 * trust-circle authentication steps. Setup is deferred until the user is unlocked. onCreate runs
 * init at once if the platform reports the user unlocked; otherwise a boot-completed broadcast
 * posts message 0 to InitHandler, which runs init and sets userUnlocked. Until init has run,
 * authManager, hwIdMgr and mTrustCircle are null, so binder calls return false or -1 or do
 * nothing, and the AuthCallback methods return -1 or do nothing. After unlock, a shutdown
 * broadcast unregisters the receiver, as does onUnbind.
 */
package com.huawei.nearby;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.UserManager;
import android.trustcircle.AuthPara;
import android.trustcircle.TrustCircleManager;

import com.huawei.nearby.authentication.AuthCallback;
import com.huawei.nearby.authentication.AuthListenerAdapter;
import com.huawei.nearby.authentication.AuthManager;
import com.huawei.nearby.authentication.AuthResultCallback;
import com.huawei.nearby.util.Logger;
import com.huawei.nearby.huaweiId.HuaweiIdManager;
import com.huawei.nearbysdk.IAuthAdapter;
import com.huawei.nearbysdk.IAuthListener;
import com.huawei.nearbysdk.NearbyDevice;

import nearby.common.EventBus;

public class AuthService extends Service implements AuthCallback
{
    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs the service. Message 0 posted by the receiver runs init on that thread.
     */
    private final InitHandler initHandler = new InitHandler();

    /**
     * Null until init runs. Every AuthAdapterStub method except setUserIdFromAdapter checks it and
     * returns a fallback instead of forwarding.
     */
    private AuthManager authManager;

    /**
     * Null until init runs. setUserIdFromAdapter returns false while it is null, and onDestroy
     * releases it only if it was set.
     */
    private HuaweiIdManager hwIdMgr;

    private StatusChangedReceiver statusReceiver = null;

    private static final String TAG = "AuthService";

    /**
     * Set from UserManager in onCreate, or to true after InitHandler runs init.
     * StatusChangedReceiver reads it to decide whether it waits for boot-completed or for
     * shutdown.
     */
    private boolean userUnlocked = false;

    /**
     * Null until init runs. Each of the four AuthCallback methods checks it first and returns -1
     * or does nothing while it is null.
     */
    private TrustCircleManager mTrustCircle = null;

    /**
     * Registers this service with AuthManager as its AuthCallback, so authentication requests from
     * AuthManager reach initAuth, revAuthSync and the ack methods below.
     */
    private void init()
    {
        Logger.debug(TAG,"init");
        authManager = AuthManager.getInstance();
        authManager.setAuthCallback(this);
        hwIdMgr = HuaweiIdManager.getInstance(this);
        hwIdMgr.init();

        // 初始化TrustCircle
        mTrustCircle = TrustCircleManager.getInstance();
    }

    private boolean isUserUnlocked2()
    {
        // Used only in onCreate, to choose between immediate init and waiting for the
        // boot-completed broadcast.
        return UserManager.get(this).isUserUnlocked();
    }

    // 注册开机、关机广播监听器
    private void registerStatusReceiver()
    {
        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        statusFilter.addAction(Intent.ACTION_SHUTDOWN);

        // The field keeps this receiver after it is unregistered, so a later call to
        // unregisterStatusReceiver tries again.
        statusReceiver = new StatusChangedReceiver();
        registerReceiver(statusReceiver, statusFilter);
        Logger.debug(TAG, "registerReceiver");
    }

    // 服务解绑或设备关机时，清除广播监听器
    private void unregisterStatusReceiver()
    {
        Logger.debug(TAG, "unregisterReceiver");
        if (statusReceiver != null)
        {
            // The platform throws IllegalArgumentException for a receiver that is not registered.
            // For example, after shutdown has unregistered it and onUnbind runs, that exception is
            // caught here and only logged.
            try
            {
                unregisterReceiver(statusReceiver);
            }
            catch(Exception e)
            {
                Logger.error(TAG,"unregisterReceiver error");
            }
        }
    }

    private class InitHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Message 0 is the init request posted by StatusChangedReceiver on boot-completed.
                case 0:
                    init();
                    // Set only after init has finished, so from now on the receiver ignores
                    // boot-completed and reacts only to shutdown.
                    userUnlocked = true;
                    break;

                default:
                    // 不进行处理
                    break;
            }
        }
    }

    /**
     * A new instance is returned on each bind. Every call is forwarded to authManager or hwIdMgr,
     * and a fallback is returned while they are still null.
     */
    private class AuthAdapterStub extends IAuthAdapter.Stub
    {
        @Override
        public boolean hasLoginHwId()
        {
            Logger.debug(TAG,"hasLoginHwId");
            if(authManager == null)
            {
                return false;
            }

            return authManager.hasLoginHwId();
        }

        @Override
        public boolean registerAuthentification(int pin, IAuthListener authListener)
        {
            Logger.debug(TAG,"registerAuthentification");
            if(authManager == null)
            {
                return false;
            }

            return authManager.registerAuthentification(pin,authListener);
        }

        @Override
        public void setNickname(String nickname)
        {
            Logger.debug(TAG,"setNickname");
            if(authManager == null)
            {
                return;
            }

            authManager.setNickname(nickname);
        }

        @Override
        public boolean setUserIdFromAdapter(String hwid)
        {
            Logger.debug(TAG,"setUserIdFromAdapter");
            // Goes to hwIdMgr rather than authManager. It returns false until init has run.
            return hwIdMgr != null ? hwIdMgr.setUserId(hwid) : false;
        }

        @Override
        public long startAuthentification(NearbyDevice nearbyDevice,int pin, byte[] info)
        {
            // The log tag differs from the method name.
            Logger.debug(TAG,"getAuthentification");
            if(authManager == null)
            {
                // -1 is the result before init. Otherwise the value comes straight from
                // AuthManager.
                return -1;
            }

            return authManager.startAuthentification(nearbyDevice,pin,info);
        }

        @Override
        public boolean unRegisterAuthentification(IAuthListener authListener)
        {
            Logger.debug(TAG,"unRegisterAuthentification");
            if(authManager == null)
            {
                return false;
            }

            return authManager.unRegisterAuthentification(authListener);
        }
    }

    private class StatusChangedReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A null intent has no action, so it is rejected before getAction is called.
            if (null == intent)
            {
                Logger.error("NearbyService StatusChangedReceiver", "intent == null,return");
                return;
            }

            String mAction = intent.getAction();
            Logger.debug("NearbyService StatusChangedReceiver", "onReceive: " + mAction + " " + userUnlocked);

            // Before unlock only boot-completed has an effect, and after unlock only shutdown
            // does. For example, with the service created while locked: BOOT_COMPLETED posts
            // message 0, init runs, userUnlocked becomes true, and a later SHUTDOWN unregisters
            // the receiver. A SHUTDOWN that arrives while still locked is ignored.
            if (!userUnlocked)
            {
                if (mAction.equals(Intent.ACTION_BOOT_COMPLETED))
                {
                    Message msg = initHandler.obtainMessage(0);
                    initHandler.sendMessage(msg);
                }
            }
            else
            {
                if (mAction.equals(Intent.ACTION_SHUTDOWN))
                {
                    unregisterStatusReceiver();
                }
            }
        }
    }

    @Override
    public long initAuth(CancellationSignal cancle, int authType, int authVersion, int policy, long userId, byte[] authInfo, AuthResultCallback callback) {
        Logger.debug(TAG, "initAuth");
        if (mTrustCircle == null)
        {
            Logger.error(TAG,"TrustCircleManager is null!");
            return -1;
        }

        Logger.debug(TAG, "userID>>>>" + userId + "; authType>>>>" + authType + "; authVersion>>>" + authVersion + "; policy>>>>" + policy + "; cancle>>>>" + cancle);

        AuthListenerAdapter authListener = new AuthListenerAdapter(callback);
        // The cancellation signal is passed through, so the caller can cancel the pending
        // activeAuth.
        long pinCode =   mTrustCircle.activeAuth(authListener, cancle , new AuthPara.InitAuthInfo(authType, authVersion, policy, userId, authInfo));

        return pinCode;
    }

    @Override
    public long revAuthSync(CancellationSignal cancle, int authType, int authVersion,int policy,long userId,byte[] initAuthInfo,
                            byte[] recAuthInfo,int authPinCode,short wiseIdInfo,long checkCode,short trustCriInfo,
                            byte[] devAuthCButton,byte[] unknowButton,AuthResultCallback callback) {
        Logger.debug(TAG, "revAuthSync");
        if (mTrustCircle == null)
        {
            Logger.error(TAG,"TrustCircleManager is null!");
            return -1;//未初始化
        }

        AuthListenerAdapter authListener = new AuthListenerAdapter(callback);
        // RecAuthInfo takes its arguments in a different order than this method: wiseIdInfo comes
        // right after authVersion and before policy. Keep that order when adding fields.
        long devAuthResult = mTrustCircle.passiveAuth(authListener, cancle, new AuthPara.RecAuthInfo(authType,authVersion,
                wiseIdInfo,policy,userId,initAuthInfo,recAuthInfo,authPinCode,checkCode,trustCriInfo,devAuthCButton,unknowButton));
        return devAuthResult;
    }

    @Override
    public void revAck(long userId, byte[] devAuthCButton) {
        Logger.debug(TAG, "revAck");
        if (mTrustCircle == null) {
            Logger.error(TAG,"TrustCircleManager is null!");
            return ;
        }
        AuthPara.RecAckInfo recAckInfo = new AuthPara.RecAckInfo(devAuthCButton);
        mTrustCircle.receiveAuthInfo(AuthPara.Type.REC_ACK, userId, recAckInfo);
    }

    @Override
    public void revAuthSyncAck(long userId, byte[] devAuthCButton,int authPinCode,long checkCode,byte[] devAuthSButton,short recvAuthInfo,byte[] tlvInfo,byte[] key) {
        Logger.debug(TAG, "revAuthSyncAck");
        if (mTrustCircle == null) {
            Logger.error(TAG,"TrustCircleManager is null!");
            return;
        }

        AuthPara.RecAuthAckInfo recAckInfo = new AuthPara.RecAuthAckInfo(devAuthCButton, authPinCode,checkCode,devAuthSButton,recvAuthInfo,tlvInfo,key);
        mTrustCircle.receiveAuthInfo(AuthPara.Type.REC_AUTH_SYNC_ACK, userId, recAckInfo);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Logger.info(TAG,"MyService onBind "+userUnlocked);
        //给绑定client返回一个IBinder接口的实现实例
        AuthAdapterStub result = new AuthAdapterStub();
        return result;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // EventBus is initialized first because isAppRunAsAar is read from it just below.
        EventBus.init(getApplicationContext());
        Logger.debug(TAG, "MyService onCreate");
        // When running as an AAR, neither the receiver nor init is set up, so every call stays on
        // its fallback for the life of the service.
        if(EventBus.isAppRunAsAar())
        {
            Logger.info(TAG,"Nearby isAppRunAsAar AuthService quit");
            return;
        }

        // The receiver is registered before the unlock check, so that when locked, a later
        // boot-completed broadcast can still start init.
        registerStatusReceiver();

        userUnlocked = isUserUnlocked2();

        if (userUnlocked)
        {
            Logger.debug(TAG, "created from userUnlocked " + userUnlocked);
            init();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (hwIdMgr != null)
        {
            hwIdMgr.release();
        }

        Logger.debug(TAG, "MyService onDestroy");
    }

    @Override
    public void onRebind(Intent intent)
    {
        super.onRebind(intent);
        Logger.debug(TAG, "MyService onRebind");
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Logger.debug(TAG, "MyService onUnbind");
        unregisterStatusReceiver();
        return super.onUnbind(intent);
    }
}
