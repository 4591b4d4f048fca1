/*
 * Builds a NotificationChannelGroup from an id and a user-visible name.
 */
package app.notification;

import android.app.NotificationChannelGroup;

public final class NotificationChannelGroupFactory {
    public static NotificationChannelGroup createChannelGroup(String groupId, CharSequence groupName) {
        return new NotificationChannelGroup(groupId, groupName);
    }
}
