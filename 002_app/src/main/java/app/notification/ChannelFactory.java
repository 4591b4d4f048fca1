/*
 * Builds notification channels through one static call, so only this class refers to the API 26
 * constructor; it holds no state and cannot be instantiated.
 */
package app.notification;

import android.app.NotificationChannel;

/**
 * Wraps the API 26 channel constructor; callers check the SDK level first.
 */
public final class ChannelFactory {
    private ChannelFactory() {
    }

    /**
     * Creates a channel with the given id, user-visible name and importance
     * (one of the NotificationManager.IMPORTANCE_* values). The channel is not registered;
     * the caller passes it to NotificationManager.createNotificationChannel.
     */
    public static NotificationChannel createChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }
}
