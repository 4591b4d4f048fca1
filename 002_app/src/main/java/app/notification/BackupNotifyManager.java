/*
 * Posts the backup and restore notifications: a plain text notification, custom-layout progress
 * notifications for transfer and restore, and a dismissible message notification. One
 * Notification.Builder is created lazily and shared by every send method, so flags such as
 * ongoing, auto-cancel, content and ticker carry over between calls until a later call overwrites
 * them. Each send method returns at once while enabled is false. Each also attaches a
 * PendingIntent that opens the class of the stored context. On Oreo and later the constructor
 * registers a channel group and channel "1", and createBuilder targets that channel.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.huawei.android.clone.activity.receiver.AbsExecuteActivity;
import com.huawei.android.common.activity.BaseActivity;

import app.log.Logger2;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;

import app.util2.TabletResolver;

public class BackupNotifyManager {
    /**
     * Left null when the system service is not a NotificationManager, because the constructor
     * returns before channel setup.
     */
    public NotificationManager notificationManager;
    /**
     * Shared by all send methods and created on first use through createBuilder.
     */
    public Notification.Builder builder;
    public Context context;
    /**
     * Built once by prepareIntent and reused for every PendingIntent.
     */
    public Intent intent;
    /**
     * Checked first by every send method; it starts false, so nothing is posted until a caller
     * sets it.
     */
    public boolean enabled = false;

    public BackupNotifyManager(Context context) {
        this.context = context;
        Object manager = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager instanceof NotificationManager) {
            this.notificationManager = (NotificationManager) manager;
        } else {
            return;
        }
        // Channels exist only from API 26. The id "1" registered here must match the one
        // createBuilder passes to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup group = NotificationChannelGroupFactory.createChannelGroup("PhoneClone", "PhoneClone");
            notificationManager.createNotificationChannelGroup(group);
            ApiCompat.ensureOreo();
            NotificationChannel channel = ChannelFactory.createChannel("1", this.context.getString(StringResources.background_notification), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * The first call creates the builder with the status-bar icon and no auto-cancel; later calls
     * only mark it ongoing and set the ticker. Nothing is posted here.
     */
    public final void showOngoingNotification(String tickerTitle) {
        if (builder == null) {
            createBuilder();
            builder.setSmallIcon(DrawableIds.clone_statusbar);
            builder.setAutoCancel(false);
        }
        builder.setOngoing(true);
        builder.setTicker(tickerTitle);
    }

    /**
     * Targets the class of the stored context, so tapping a notification launches that class as an
     * activity.
     */
    public final void prepareIntent() {
        if (intent == null) {
            this.intent = new Intent(context, context.getClass());
        }
    }

    public void cancelNotification(int notifyId) {
        notificationManager.cancel(notifyId);
        Logger2.info("BackupNotifyManager", "Clear backup notification.");
    }

    /**
     * Replaces the shared builder. On Oreo and later it is bound to channel "1" and alerts only
     * when first posted, so repeated progress updates stay silent.
     */
    public final void createBuilder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ApiCompat.ensureOreo();
            builder = NotificationBuilderFactory.createBuilder(context, "1");
            builder.setOnlyAlertOnce(true);
        } else {
            builder = new Notification.Builder(context);
        }
    }

    /**
     * Posts a text-only notification whose ticker and title are the same string, stamped with the
     * current time.
     */
    public void sendBackupNotification(int notifyId, String tickerTitle) {
        if (!enabled) {
            return;
        }
        showOngoingNotification(tickerTitle);

        prepareIntent();
        // With request code 0 and FLAG_UPDATE_CURRENT, every send method reuses and refreshes one
        // PendingIntent. FLAG_IMMUTABLE stops the receiver from altering it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentTitle(tickerTitle).setContentIntent(pendingIntent);
        builder.setShowWhen(true);
        builder.setWhen(System.currentTimeMillis());
        notificationManager.notify(notifyId, builder.build());
        Logger2.info("BackupNotifyManager", "Send backup notification.");
    }

    /**
     * Fills the transfer layout from info and posts it as ongoing. The layout gets the percent
     * text, a module line chosen by state, the remaining time, the size text and a progress bar.
     */
    public void sendLockNotification(int notifyId, AbsExecuteActivity.ProgressInfo info) {
        if (!enabled) {
            return;
        }
        if (info == null) {
            Log.e("BackupNotifyManager", "sendLockNotification info is null");
            return;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.lock_screen_notifaction_view);
        if (builder == null) {
            createBuilder();
        }
        Bitmap largeIcon = BaseActivity.getMirroredBitmap(context, DrawableIds.clone_notification_icon);
        remoteViews.setImageViewBitmap(ResourceIds.notification_icon, largeIcon);
        builder.setSmallIcon(DrawableIds.clone_statusbar);
        builder.setAutoCancel(false);
        // The percent string resource may be swapped for its tablet variant before it is formatted
        // with info's title.
        String percentFormat = context.getString(TabletResolver.getTabletResId(StringResources.clone_completed_percentage), info.getTitle());
        remoteViews.setTextViewText(ResourceIds.notifcation_message_percent, percentFormat);
        // State 1 picks the sending text and state 2 the receiving text. Any other state leaves
        // the module line as the layout defines it and only logs.
        if (info.getState() == 1) {
            remoteViews.setTextViewText(ResourceIds.notication_content_moudleName, context.getString(StringResources.sending_state, info.getModuleName()));
        } else if (info.getState() == 2) {
            remoteViews.setTextViewText(ResourceIds.notication_content_moudleName, context.getString(StringResources.clone_receiving, info.getModuleName()));
        } else {
            Logger2.info("BackupNotifyManager", "should not be happen");
        }
        remoteViews.setTextViewText(ResourceIds.notification_leftime, info.getRemainTime());
        remoteViews.setTextViewText(ResourceIds.notication_speed, info.getSizeText());
        // The maximum is fixed at 100, so getPercent is read as a percentage; a value of 42 fills
        // 42 of 100.
        remoteViews.setProgressBar(ResourceIds.notification_progressBar, 100, info.getPercent(), false);
        builder.setContent(remoteViews);
        builder.setOngoing(true);
        // An empty ticker clears any ticker that showOngoingNotification left on the shared
        // builder.
        builder.setTicker("");
        prepareIntent();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        builder.setWhen(System.currentTimeMillis());
        // Reusing the same views for the expanded layout makes the expanded notification match the
        // collapsed one.
        notification.bigContentView = remoteViews;
        notificationManager.notify(notifyId, notification);
        Logger2.info("BackupNotifyManager", "Send notification when transmission.");
    }

    /**
     * Posts a non-ongoing, auto-cancelling message with a title and body in its own layout.
     * Because the builder is shared, auto-cancel stays on for later sends until they reset it.
     */
    public void sendOtherNotification(int notifyId, String title, String content) {
        if (!enabled) {
            return;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.lock_screen_notifaction_view_othermsg);
        if (builder == null) {
            createBuilder();
        }
        Bitmap largeIcon = BaseActivity.getMirroredBitmap(context, DrawableIds.clone_notification_icon);
        remoteViews.setImageViewBitmap(ResourceIds.notification_icon, largeIcon);
        builder.setSmallIcon(DrawableIds.clone_statusbar);
        builder.setAutoCancel(true);
        remoteViews.setTextViewText(ResourceIds.notication_content_title, title);
        remoteViews.setTextViewText(ResourceIds.notication_content_info, content);
        builder.setContent(remoteViews);
        builder.setOngoing(false);
        builder.setTicker("");
        prepareIntent();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        builder.setWhen(System.currentTimeMillis());
        notification.bigContentView = remoteViews;
        notificationManager.notify(notifyId, notification);
        Logger2.infoAll("BackupNotifyManager", "Send other notification,title:", title, "content:", content);
    }

    /**
     * Follows the same steps as sendLockNotification but uses the restore layout. It shows a fixed
     * importing line instead of a state-dependent one and has no size field.
     */
    public void sendRestoreNotification(int notifyId, AbsExecuteActivity.ProgressInfo info) {
        if (!enabled) {
            return;
        }
        if (info == null) {
            Logger2.error("BackupNotifyManager", "sendRestoreNotification info is null");
            return;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.lock_screen_notifaction_view_restore);
        if (builder == null) {
            createBuilder();
        }
        Bitmap largeIcon = BaseActivity.getMirroredBitmap(context, DrawableIds.clone_notification_icon);
        remoteViews.setImageViewBitmap(ResourceIds.notification_icon, largeIcon);
        builder.setSmallIcon(DrawableIds.clone_statusbar);
        builder.setAutoCancel(false);
        // Uses the same tablet-aware percent resource as the transfer notification.
        String percentFormat = context.getString(TabletResolver.getTabletResId(StringResources.clone_completed_percentage), info.getTitle());
        remoteViews.setTextViewText(ResourceIds.notifcation_message_percent, percentFormat);
        remoteViews.setTextViewText(ResourceIds.notication_content_moudleName, context.getString(StringResources.clone_importing, info.getModuleName()));
        remoteViews.setTextViewText(ResourceIds.notification_leftime, info.getRemainTime());
        remoteViews.setProgressBar(ResourceIds.notification_progressBar, 100, info.getPercent(), false);
        builder.setContent(remoteViews);
        builder.setOngoing(true);
        builder.setTicker("");
        prepareIntent();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        builder.setWhen(System.currentTimeMillis());
        notification.bigContentView = remoteViews;
        notificationManager.notify(notifyId, notification);
        Logger2.info("BackupNotifyManager", "Send restore notification.");
    }
}
