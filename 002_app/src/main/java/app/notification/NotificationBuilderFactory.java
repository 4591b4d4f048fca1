/*
 * Creates a Notification.Builder bound to a channel id, a constructor available only from Oreo.
 */
package app.notification;

import android.app.Notification;
import android.content.Context;

public final class NotificationBuilderFactory {
    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
