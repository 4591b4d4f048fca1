/*
 * Foreground service that shows an ongoing notification while it runs. onStartCommand picks a tap
 * target: the top activity from BackupAppManager if there is one, otherwise the start intent. On
 * API 26 and above it then registers a notification group and channel "1", builds the notification
 * with createNotification, and promotes the service with id 1. When neither tap target exists, no
 * channel is created in that call, yet the builder still names channel "1". onDestroy and
 * onTaskRemoved both leave the foreground and cancel all of the app's notifications.
 */
package com.huawei.android.clone.foregroundservice;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.resources.BackupAppManager;
import app.resources.DrawableIds;
import app.resources.StringResources;

import app.log.Logger2;

import app.notification.ApiCompat;
import app.notification.ChannelFactory;
import app.notification.NotificationBuilderFactory;
import app.notification.NotificationChannelGroupFactory;

public class CloneForegroundService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind and the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.info("CloneForegroundService", "CloneForegroundService onStartCommand start");
        Application application = BackupAppManager.getInstance().getApplication();
        Activity topActivity = BackupAppManager.getInstance().getTopActivity();
        // Tapping the notification brings back the current top activity when there is one.
        Intent contentIntent = intent;
        if (topActivity != null) {
            contentIntent = new Intent(application, topActivity.getClass());
        }
        PendingIntent pendingIntent = null;
        if (contentIntent != null) {
            // Request code 0 with FLAG_IMMUTABLE. An equal intent reuses the existing
            // PendingIntent instead of creating a new one.
            pendingIntent = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_IMMUTABLE);
            NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                String groupId = "PhoneClone";
                notificationManager.createNotificationChannelGroup(
                    NotificationChannelGroupFactory.createChannelGroup(groupId, "PhoneClone"));
                ApiCompat.ensureOreo();
                NotificationChannel notificationChannel = ChannelFactory.createChannel("1",
                    getString(StringResources.background_notification), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        Notification notification = null;
        // Without a pending intent, the notification is built with no tap action.
        if (pendingIntent == null) {
            Logger2.info("CloneForegroundService", "pendingIntent is null");
            notification = createNotification(this).build();
        } else {
            notification = createNotification(this).setContentIntent(pendingIntent).build();
        }
        // Uses id 1 every time, so a repeat start replaces the notification rather than adding
        // another.
        startForeground(1, notification);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger2.info("CloneForegroundService", "CloneForegroundService onDestroy start");
        stopForeground(true);
        // stopForeground(true) only removes the service's own notification. cancelAll also clears
        // every other notification this app has posted.
        cancelNotifications();
        super.onDestroy();
    }

    public final void cancelNotifications() {
        if (getApplicationContext() == null) {
            return;
        }
        // "notification" is the value of Context.NOTIFICATION_SERVICE.
        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService("notification");
        if (manager != null) {
            manager.cancelAll();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger2.info("CloneForegroundService", "onTaskRemoved, cancel CloneForegroundService");
        stopForeground(true);
        cancelNotifications();
        super.onTaskRemoved(rootIntent);
    }

    public final Notification.Builder createNotification(final Context context) {
        Notification.Builder notification;
        if (Build.VERSION.SDK_INT >= 26) {
            notification = NotificationBuilderFactory.createBuilder(context, "1");
            // With setOnlyAlertOnce, rebuilding notification id 1 on later starts does not sound
            // or vibrate again.
            notification.setOnlyAlertOnce(true);
        } else {
            notification = new Notification.Builder(context);
        }
        notification.setOngoing(true);
        notification.setSmallIcon(DrawableIds.clone_statusbar);
        notification.setContentTitle(getString(StringResources.clone_background_title));
        notification.setContentText(getString(StringResources.clone_background_notify));
        notification.setWhen(System.currentTimeMillis());
        notification.setShowWhen(true);
        notification.setAutoCancel(true);
        Intent fullScreenIntent = new Intent();
        // The full-screen intent wraps an Intent with no component. The true argument marks it as
        // high priority.
        PendingIntent fullIntent = PendingIntent.getActivity(this, 0, fullScreenIntent, PendingIntent.FLAG_IMMUTABLE);
        notification.setFullScreenIntent(fullIntent, true);
        return notification;
    }
}
