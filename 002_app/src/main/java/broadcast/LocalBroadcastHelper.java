/*
 * Wraps receiver registration on the application context in one process-wide instance that
 * remembers which receivers it registered. A second register of the same receiver and an
 * unregister of an unknown one both return early. Both methods synchronize on the instance, so the
 * membership check and the platform call happen as one step.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import app.log.Logger2;

/**
 * Registers receivers on the application context, so they outlive a recreated screen, and keeps
 * track of them: unregistering one that is not registered does nothing instead of failing.
 */
public final class LocalBroadcastHelper {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built helper
     * to other threads.
     */
    private static volatile LocalBroadcastHelper instance;

    private final Context context;

    /**
     * Weakly keyed, so a receiver that nothing else references drops out on its own; membership
     * follows the receiver's equals and hashCode.
     */
    private final Set<BroadcastReceiver> registered = Collections.newSetFromMap(new WeakHashMap<BroadcastReceiver, Boolean>());

    private LocalBroadcastHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LocalBroadcastHelper getInstance(Context context) {
        // Only the first caller's context is used; once the instance exists, later contexts are
        // ignored.
        if (instance == null) {
            synchronized (LocalBroadcastHelper.class) {
                if (instance == null) {
                    instance = new LocalBroadcastHelper(context);
                }
            }
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (receiver == null || registered.contains(receiver)) {
            return;
        }
        // The receiver is added to the set only after the platform call returns, so a throwing
        // registration leaves no entry. A repeated register returns above, so its new filter is
        // never applied.
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        registered.add(receiver);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        // remove both tests and forgets the receiver, so the platform unregister below runs at
        // most once per registration.
        if (receiver == null || !registered.remove(receiver)) {
            Logger2.warn("LocalBroadcastHelper", "receiver not registered");
            return;
        }
        context.unregisterReceiver(receiver);
    }
}
