/*
 * Binds the app's BackupLogicService once and reports the outcome to a single
 * CloneSessionCallback. init stores the context and binds, register binds again after unbind, and
 * release unbinds and drops the callback. On connection a UI cache flag is raised before the
 * callbacks run, and screens clear it with clearUiCache once they reload. bound is guarded by the
 * instance lock, while callback and the flag are volatile.
 */
package session;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.android.backup.service.logic.BackupLogicService;

import app.log.Logger2;

/**
 * The clone session: the app's binding to its backup service, started when a clone screen opens
 * so the service is up before data is read. The callback hears when the service is bound or
 * could not be, and the screens' UI cache is marked stale until they reload it.
 */
public final class CloneSessionManager {
    private static final String TAG = "CloneSessionManager";
    private static final CloneSessionManager INSTANCE = new CloneSessionManager();

    /**
     * 1 while the screens' cached module data is out of date, 0 once they reloaded it.
     */
    private static final int UI_CACHE_STALE = 1;

    /**
     * The application context when there is one, so the binding does not hold on to a screen; null
     * until init.
     */
    private Context context;
    private volatile CloneSessionCallback callback;
    private volatile int uiCacheState;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger2.info(TAG, "backup service connected");
            // Raised before the callbacks, so a screen that reads getUiCacheState inside
            // onUiCallback sees 1.
            uiCacheState = UI_CACHE_STALE;
            // callback is read once into a local, so a setCallback or release on another thread
            // cannot null it between the check and the calls.
            CloneSessionCallback current = callback;
            if (current != null) {
                // The order is onSuccess, then onResult and onSessionEvent with the service's
                // class name, then onUiCallback.
                current.onSuccess();
                current.onResult(name.getClassName());
                current.onSessionEvent(name.getClassName());
                current.onUiCallback();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger2.info(TAG, "backup service disconnected");
            // Cleared under the instance lock that bind and unbind run under, so later calls see
            // the session as unbound.
            synchronized (CloneSessionManager.this) {
                bound = false;
            }
            CloneSessionCallback current = callback;
            if (current != null) {
                current.onSessionEvent(name.getClassName());
            }
        }
    };

    private CloneSessionManager() {
    }

    public static CloneSessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Binds the backup service once; a screen opened later shares the same binding.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        bind();
    }

    public void setCallback(CloneSessionCallback callback) {
        this.callback = callback;
    }

    /**
     * Binds again after an unbind, so the session stays for the screens that follow.
     */
    public synchronized void register() {
        bind();
    }

    public synchronized void unbind() {
        // Returns early when not bound or before init. unbindService throws
        // IllegalArgumentException for a connection it does not know; that is logged and bound is
        // cleared anyway.
        if (!bound || context == null) {
            return;
        }
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            Logger2.warn(TAG, "service was not bound");
        }
        bound = false;
    }

    /**
     * Ends the session: the binding and the callback go.
     */
    public synchronized void release() {
        unbind();
        callback = null;
        // The flag goes back to 0 along with the callback, so a later session starts from a clear
        // cache state.
        uiCacheState = 0;
    }

    public int getUiCacheState() {
        return uiCacheState;
    }

    public void clearUiCache() {
        uiCacheState = 0;
    }

    private void bind() {
        // Already bound or never initialised: nothing happens, so repeated init or register calls
        // bind only once.
        if (bound || context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), BackupLogicService.class.getName()));
        try {
            // A false return and a SecurityException both leave the session unbound; the callback
            // then hears onFailure with the message, followed by onFailed.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            Logger2.error(TAG, "bind backup service failed");
            CloneSessionCallback current = callback;
            if (current != null) {
                current.onFailure("bind backup service failed");
                current.onFailed();
            }
        }
    }
}
