/*
 * Builds and posts status-bar notifications for the transfer screen: app scan results, install
 * results, per-app download progress, a mobile-data reminder and a no-network notice. One
 * instance, made lazily by getInstance, holds the application context, the NotificationManager,
 * one Notification.Builder and one launch Intent. Every send method reuses these; initBuilder and
 * ensureLaunchIntent create them on first need. Each send fills a RemoteViews layout, uses it as
 * both normal and expanded content, and posts it under the caller's id, so a later send with the
 * same id replaces the earlier one. Because the builder is shared, a setting made by one send
 * stays for the next unless overwritten.
 */
package clone.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.huawei.android.clone.activity.receiver.IOSTransferActivity;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.StringResources;

import app.log.Logger2;

import app.util2.TabletResolver;

/**
 * ios transfer Notification 构建迁移过程中的通知栏信息
 *
 */
public class IosTransferNotification {


    public NotificationManager notificationManager;

    /**
     * Singleton, set only through getInstance in this class.
     */
    public static IosTransferNotification instance;

    public Context context;

    /**
     * Shared by all send methods and null until initBuilder runs; values set on it carry over from
     * one notification to the next.
     */
    public Notification.Builder builder;

    /**
     * Created once and reused as the target of every activity PendingIntent posted from here.
     */
    public Intent launchIntent;

    public IosTransferNotification(Context context) {
        // Holding the application context keeps this long-lived instance from referencing the
        // Activity or Service passed in.
        this.context = context.getApplicationContext();
        this.notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. initBuilder names channel "1" on those versions, so
        // the channel must be created here first. Creating a channel that already exists does not
        // reset it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup notificationChannelGroup =
                    new NotificationChannelGroup("PhoneClone", "PhoneClone");
            notificationManager.createNotificationChannelGroup(notificationChannelGroup);
            NotificationChannel normalChannel = new NotificationChannel("1",
                    this.context.getString(StringResources.background_notification),
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(normalChannel);
        }
    }

    /**
     * getInstance
     *
     * @param context
     *            context
     * @return IosTransferNotification IosTransferNotification
     */
    public static synchronized IosTransferNotification getInstance(Context context) {
        // synchronized so that concurrent first calls create one instance; the context of any
        // later call is ignored.
        if (instance == null) {
            instance = new IosTransferNotification(context);
        }
        return instance;
    }

    /**
     * 初始化启动Intent
     *
     */
    public final void ensureLaunchIntent() {
        if (this.launchIntent == null) {
            this.launchIntent = new Intent(this.context, IOSTransferActivity.class);
        }
    }

    /**
     * 清补备份通知
     *
     * @param id
     *            int
     */
    public void clearBackupNotification(int id) {
        // Cancels whatever notification this app posted under that id, whichever send method made
        // it.
        notificationManager.cancel(id);
        Logger2.info("IOSTransferNotification", "Clear backup notification.");
    }

    /**
     * note for '@link Builder setOngoing(boolean ongoing)':
     * if set to true，this message can not be cleared.
     *
     */
    public final void initBuilder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the builder must name the channel created in the constructor.
            // setOnlyAlertOnce keeps repeated updates under the same id from alerting again.
            builder = new Notification.Builder(context, "1");
            builder.setOnlyAlertOnce(true);
        } else {
            builder = new Notification.Builder(context);
        }
    }

    /**
     * 发送app的info通知
     *
     * @param id id
     * @param detailInfo detailInfo
     */
    public void sendAppInfoNotification2(int id, IOSTransferActivity.AppDetailInfo detailInfo) {
        Logger2.info("IOSTransferNotification", "sendAppInfoNotification()");
        if (detailInfo == null) {
            return;
        }

        // A fresh RemoteViews on each call, so text and visibility set by an earlier send do not
        // leak into this one.
        RemoteViews view = new RemoteViews(context.getPackageName(),
                LayoutIds.ios_transfer_notification_view_appinfo);
        if (builder == null) {
            initBuilder();
        }

        builder.setSmallIcon(DrawableIds.clone_statusbar);
        builder.setAutoCancel(true);
        ensureLaunchIntent();

        // Request code 0 with the same launchIntent yields one PendingIntent shared by every send
        // method; FLAG_UPDATE_CURRENT refreshes it in place.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title;
        String msg;
        // Checked: not-enough-space text, tapping the notification opens the activity, and the
        // buttons are hidden. Unchecked: scan result with two buttons. This branch sets no content
        // intent, so the builder keeps whatever content intent an earlier send left on it.
        if (detailInfo.isChecked()) {
            builder.setContentIntent(pendingIntent);
            title = context.getResources()
                    .getString(StringResources.ios_app_remaining_space_notenough_notify_title);
            msg = context.getResources()
                    .getString(StringResources.ios_app_remaining_space_notenough_notify_tips);
            view.setViewVisibility(ResourceIds.notification_buttons, View.GONE);
        } else {
            title = context.getResources()
                    .getString(StringResources.ios_app_scan_complete_title);

            // getSizeLevel both picks the plural form and fills the first format slot; getSizeText
            // fills the second. Example: a size level of 3 selects the form for 3 and prints 3
            // with the size text.
            msg = context.getResources()
                    .getQuantityString(StringIds.ios_app_scan_complete_result,
                            detailInfo.getSizeLevel(), detailInfo.getSizeLevel(),
                            detailInfo.getSizeText());

            // The custom-download button opens the activity; the other button sends a broadcast
            // instead.
            view.setOnClickPendingIntent(ResourceIds.notification_button_custom_download, pendingIntent);

            Intent intentStartAll = new Intent();
            intentStartAll.setPackage(context.getPackageName());
            intentStartAll.setAction("ACTION_APPS_ALL_SELECT_AND_DOWNLOAD");
            // setPackage limits the broadcast to this app. Its action keeps it separate from the
            // mobile-reminder PendingIntent, although both use request code 0.
            PendingIntent pendingIntentStartAll = PendingIntent.getBroadcast(context, 0, intentStartAll, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            view.setOnClickPendingIntent(ResourceIds.notification_button_download, pendingIntentStartAll);
        }

        view.setTextViewText(ResourceIds.notication_content_title, title);
        view.setTextViewText(ResourceIds.notication_content_info, msg);

        // Not ongoing, so the user can swipe it away; auto-cancel removes it on tap.
        builder.setOngoing(false);
        builder.setTicker("");
        builder.setContent(view);

        Notification notification = builder.build();
        builder.setWhen(System.currentTimeMillis());
        // The same view serves as the expanded layout, so expanding shows no extra content.
        notification.bigContentView = view;
        notificationManager.notify(id, notification);
        Logger2.infoParts("IOSTransferNotification", "Send app info notification,title:", title, "content:",
                msg);
    }

    /**
     * 发送完成的通知
     *
     * @param id id
     * @param detailInfo detailInfo
     */
    public void sendCompleteNotification2(int id, IOSTransferActivity.AppDetailInfo detailInfo) {
        Logger2.info("IOSTransferNotification", "sendCompleteNotification()");
        if (detailInfo == null) {
            return;
        }
        if (builder == null) {
            initBuilder();
        }

        builder.setSmallIcon(DrawableIds.clone_statusbar);
        builder.setAutoCancel(true);

        String title;
        String msg;
        // The success text holds two counts built from the same plural resource, max and current
        // progress. Example: max 5 and current 3 put the strings for 5 and 3 into the two slots of
        // tips_two.
        if (detailInfo.isNeedInstall()) {
            title = context.getResources().getString(StringResources.ios_app_install_success_tips_title);
            String maxNum = context.getResources().getQuantityString(StringIds.ios_app_install_info_tips_num,
                    detailInfo.getMaxProgress(),
                    detailInfo.getMaxProgress());
            String currNum = context.getResources().getQuantityString(StringIds.ios_app_install_info_tips_num,
                    detailInfo.getCurrentProgress(),
                    detailInfo.getCurrentProgress());
            msg = context.getResources().getString(StringResources.ios_app_install_info_tips_two,
                    maxNum, currNum);
        } else {
            // Failure shows a fixed title and text, with no counts.
            title = context.getResources().getString(StringResources.ios_app_install_failed_tips_title);
            msg = context.getResources().getString(StringResources.ios_app_install_failed_tips);
        }

        RemoteViews view = new RemoteViews(context.getPackageName(),
                LayoutIds.lock_screen_notifaction_view_othermsg);
        view.setTextViewText(ResourceIds.notication_content_title, title);
        view.setTextViewText(ResourceIds.notication_content_info, msg);

        builder.setContent(view);
        builder.setOngoing(false);
        builder.setTicker("");
        PendingIntent pendingIntent = null;
        // new intent
        ensureLaunchIntent();
        pendingIntent = PendingIntent
                .getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        builder.setWhen(System.currentTimeMillis());
        notification.bigContentView = view;
        notificationManager.notify(id, notification);
        Logger2.infoParts("IOSTransferNotification", "Send complete notification,title:", title, ", content:", msg);
    }

    /**
     * sendDownloadNotification
     *
     * @param id id
     * @param detailInfo detailInfo
     */
    public void sendDownloadNotification2(int id, IOSTransferActivity.AppDetailInfo detailInfo, int downloading,
                                          int count) {
        if (detailInfo == null) {
            return;
        }
        Logger2.info("IOSTransferNotification", "sendDownloadNotification()");
        RemoteViews view = new RemoteViews(context.getPackageName(),
                LayoutIds.ios_transfer_notification_view_download);

        if (builder == null) {
            initBuilder();
        }

        builder.setSmallIcon(DrawableIds.clone_statusbar);
        builder.setAutoCancel(true);

        // The count line is set only when count is above 0; otherwise the layout's own text stays.
        // The plural resource id first passes through TabletResolver.getTabletResId.
        if (count > 0) {
            String count1 = context.getResources()
                    .getQuantityString(TabletResolver.getTabletResId(StringIds.ios_app_install_download_num_two), count, count);
            view.setTextViewText(ResourceIds.notifcation_message_appname, count1);
        }
        view.setTextViewText(ResourceIds.notication_content_title, detailInfo.getLabel());
        // downloading 0 hides the bar. Otherwise the bar is determinate with a maximum of 100 and
        // getStatus as progress, so a status of 40 shows 40%.
        if (downloading == 0) {
            view.setViewVisibility(ResourceIds.ios_notification_progressBar, View.GONE);
        } else {
            view.setProgressBar(ResourceIds.ios_notification_progressBar, 100,
                    detailInfo.getStatus(), false);
        }

        builder.setContent(view);
        builder.setOngoing(false);
        builder.setTicker("");
        PendingIntent pendingIntent = null;
        // new intent
        ensureLaunchIntent();
        pendingIntent = PendingIntent
                .getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        builder.setWhen(System.currentTimeMillis());
        notification.bigContentView = view;
        notificationManager.notify(id, notification);
        Logger2.info("IOSTransferNotification", "Send download notification");
    }

    /**
     * 非wlan网络提示通知
     *
     * @param id id
     */
    public void sendMobileReminderNotification2(int id) {
        Logger2.info("IOSTransferNotification", "sendMobileReminderNotification()");
        if (builder == null) {
            initBuilder();
        }
        builder.setSmallIcon(DrawableIds.clone_statusbar);
        builder.setAutoCancel(true);

        PendingIntent pendingIntent = null;
        // new intent
        ensureLaunchIntent();
        pendingIntent = PendingIntent
                .getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        String title = context.getResources()
                .getString(StringResources.ios_app_install_reminder_title);
        // "WLAN" fills the format slot of the network tips string.
        String msg = context.getResources()
                .getString(StringResources.ios_app_install_network_tips, "WLAN");
        RemoteViews view = new RemoteViews(context.getPackageName(),
                LayoutIds.ios_transfer_notification_view_mobile_reminder);
        view.setTextViewText(ResourceIds.notication_content_title, title);
        view.setTextViewText(ResourceIds.notication_content_info, msg);

        //开始或继续下载
        Intent intentStartAll = new Intent();
        intentStartAll.setPackage(context.getPackageName());
        // The download button in this layout sends ACTION_APPS_MOBILE_REMINDER to this app, to
        // start or continue the download.
        intentStartAll.setAction("ACTION_APPS_MOBILE_REMINDER");
        PendingIntent pendingIntentStartAll = PendingIntent.getBroadcast(context, 0, intentStartAll, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        view.setOnClickPendingIntent(ResourceIds.notification_button_download, pendingIntentStartAll);

        builder.setOngoing(false);
        builder.setTicker("");
        builder.setContent(view);

        Notification notification = builder.build();
        builder.setWhen(System.currentTimeMillis());
        notification.bigContentView = view;
        notificationManager.notify(id, notification);
        Logger2.infoParts("IOSTransferNotification", "Send mobile reminder notification,title:", title, ", content:",
                msg);
    }

    /**
     * 无网络通知
     *
     * @param id id
     */
    public void sendNoNetworkNotification2(int id) {
        Logger2.info("IOSTransferNotification", "sendNoNetworkNotification()");
        if (builder == null) {
            initBuilder();
        }
        builder.setSmallIcon(DrawableIds.clone_statusbar);
        builder.setAutoCancel(true);

        PendingIntent pendingIntent = null;
        // new intent
        ensureLaunchIntent();
        pendingIntent = PendingIntent
                .getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        final String title = context.getResources()
                .getString(StringResources.ios_app_install_reminder_title);
        String msg = context.getResources()
                .getString(StringResources.ios_app_network_not_connected);
        // This layout gets no button intents; tapping the notification is its only action.
        RemoteViews view = new RemoteViews(context.getPackageName(),
                LayoutIds.ios_no_network_notification_view);
        view.setTextViewText(ResourceIds.notication_content_title, title);
        view.setTextViewText(ResourceIds.notication_content_info, msg);
        builder.setOngoing(false);
        builder.setTicker("");
        builder.setContent(view);

        Notification notification = builder.build();
        builder.setWhen(System.currentTimeMillis());
        notification.bigContentView = view;
        notificationManager.notify(id, notification);
        Logger2.infoParts("IOSTransferNotification", "Send no network notification,title:", title, "content:",
                msg);
    }
}
