/*
 * Runs this phone through a whole app migration against an old phone forked as a second JVM, then
 * walks the report and its app lists as a user would. The test and the forked process share a
 * temporary directory: the peer is started on it, the code screen is shown with it, and a "stop"
 * file written at the end tells the peer to quit. Each screen is reached by clicking a card and
 * following the activity that click starts. The helpers read plural counts and view texts, and tap
 * finds a row by its text.
 */
package com.huawei.android.clone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.AddAndUpdateAppDetailActivity;
import com.huawei.android.clone.activity.receiver.AppWishListActivity;
import com.huawei.android.clone.activity.receiver.CompatibleAppListActivity;
import com.huawei.android.clone.activity.receiver.InstalledAppListActivity;
import com.huawei.android.clone.activity.receiver.MigrationReportActivity;
import com.huawei.android.clone.activity.receiver.MigrationSuccessActivity;
import com.huawei.android.clone.activity.receiver.NotMigrationAppListActivity;
import com.huawei.android.clone.activity.receiver.ShowQRCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Job: the app lists after a migration. The old phone (the other JVM, PeerPhone "oldApps") sends
 * two apps; this phone, one of the maker's with its app market, installs them through the
 * system's installer, which refuses Weather's package (it does not parse). The report counts the
 * migrated kinds (the apps) and the kinds of apps not migrated; the migrated apps list Notes as
 * new, the apps not migrated show Notes (here, but without its data) and Weather (to get). Asking
 * the market for Weather gets "not available" from its stand-in: nothing downloads; Weather can
 * still go on the wish list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class, AppHost.DeviceConnectivity.class,
        AppHost.DeviceInstaller.class})
public class AppListsTest {
    @Test
    public void reportListsAndMissingApp() throws Exception {
        // The directory must exist before the fork, since it is the only channel between the two
        // processes.
        File dir = Files.createTempDirectory("peer").toFile();
        Process old = PeerPhone.fork("oldApps", dir);
        try {
            AppHost.makerPhone();
            AppHost.connect(BackupLogicService.class);
            // The market is registered as a system package before the code screen is shown, so it
            // is already installed when the migration runs.
            PackageInfo market = new PackageInfo();
            market.packageName = "com.huawei.appmarket";
            market.setLongVersionCode(100500117);
            market.applicationInfo = new ApplicationInfo();
            market.applicationInfo.packageName = market.packageName;
            market.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            shadowOf(AppHost.application().getPackageManager()).installPackage(market);
            ShowQRCodeActivity qr = AppHost.showCode(dir, "");

            // Waits up to 400000 ms; a null result means no report came, and the message then
            // reads the peer's "screens" record to show where the old phone stopped.
            MigrationReportActivity report = AppHost.awaitScreen(qr, MigrationReportActivity.class, 400000);
            assertNotNull("no report; the old phone saw " + PeerPhone.await(dir, "screens", 1000), report);
            // the card of the apps not migrated shows once the report has read the record in the background
            boolean cards = AppHost.await(report, () -> AppHost.isSeen(report.findViewById(R.id.success_card_layout))
                    && items(report, 1).equals(text(report, R.id.tv_migration_success_num))
                    && AppHost.isSeen(report.findViewById(R.id.not_migrate_app_card_layout))
                    && items(report, 2).equals(text(report, R.id.tv_not_migrate_app_num)), 60000);
            // On failure the message lists every text the report shows, so the wrong count or
            // missing card can be seen.
            assertTrue(AppHost.shown(report).toString(), cards);
            assertFalse("a failed app to get from the market is no failure", report.findViewById(R.id.fail_card_layout).isShown());

            AppHost.click(report.findViewById(R.id.success_card_layout));
            MigrationSuccessActivity migrated = AppHost.follow(report, MigrationSuccessActivity.class);
            // The row has no id to look up, so it is reached by its visible string and tapped
            // through its clickable ancestor.
            tap(migrated, migrated.getString(R.string.clone_app_and_data));
            AddAndUpdateAppDetailActivity added = AppHost.follow(migrated, AddAndUpdateAppDetailActivity.class);
            assertTrue(AppHost.await(added, () -> AppHost.shown(added).contains("Notes"), 5000));
            assertFalse(AppHost.shown(added).contains("Weather"));

            // The report activity is still alive after the first follow, so its second card can be
            // clicked and followed from it directly.
            AppHost.click(report.findViewById(R.id.not_migrate_app_card_layout));
            NotMigrationAppListActivity notMigrated = AppHost.follow(report, NotMigrationAppListActivity.class);
            AppHost.click(notMigrated.findViewById(R.id.app_exist_card_layout));
            InstalledAppListActivity here = AppHost.follow(notMigrated, InstalledAppListActivity.class);
            assertTrue(AppHost.shown(here).toString(), AppHost.shown(here).contains("Notes"));
            assertFalse(AppHost.shown(here).contains("Weather"));
            AppHost.click(notMigrated.findViewById(R.id.app_compatible_card_layout));
            CompatibleAppListActivity toGet = AppHost.follow(notMigrated, CompatibleAppListActivity.class);
            assertTrue(AppHost.shown(toGet).toString(), AppHost.shown(toGet).contains("Weather"));
            assertFalse(AppHost.shown(toGet).contains("Notes"));

            // The network is made available before the click, so the button goes on to ask the
            // market instead of stopping for lack of a connection.
            AppHost.online();
            AppHost.click(toGet.findViewById(R.id.download_install_botton));
            // The condition is never true, so this only lets the screen run for 2000 ms; the
            // returned value is ignored.
            AppHost.await(toGet, () -> false, 2000);
            // All four must hold: no waiting panel, an empty tip, the button still reading its
            // first label, and no "task added" text anywhere.
            assertTrue("the market answered \"not available\": nothing is looked up or downloads",
                    !toGet.findViewById(R.id.ll_waiting).isShown() && text(toGet, R.id.tv_waiting_tip).isEmpty()
                            && toGet.getString(R.string.download_install).equals(text(toGet, R.id.download_install_botton))
                            && !AppHost.shown(toGet).contains(toGet.getString(R.string.download_task_added)));
            AppHost.clickLink(toGet, toGet.getString(R.string.add_to_wish_list_tip));
            AppWishListActivity wishes = AppHost.follow(toGet, AppWishListActivity.class);
            assertTrue(AppHost.shown(wishes).toString(), AppHost.shown(wishes).contains("Weather"));
        } finally {
            // Written in finally so the peer is told to stop even when an assertion fails; it gets
            // 30 seconds to exit and is destroyed after that.
            new File(dir, "stop").createNewFile();
            if (!old.waitFor(30, TimeUnit.SECONDS)) {
                old.destroy();
            }
        }
    }

    /** The report's count text for n items. */
    private static String items(Activity screen, int n) {
        // The form is chosen by n and filled with n as text, so n=2 yields the plural form showing
        // "2", as the report's count view should.
        return screen.getResources().getQuantityString(R.plurals.clone_items, n, String.valueOf(n));
    }

    private static String text(Activity screen, int id) {
        // The id must name a TextView in the screen; the text is copied to a String so it compares
        // by value.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the row that shows the text, as a user does. */
    private static void tap(Activity screen, String text) {
        // Climbs from the matched text view to the nearest ancestor with a click listener, since
        // the listener is usually on the row rather than on its label.
        View view = find(screen.getWindow().getDecorView(), text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        AppHost.click(view);
    }

    private static View find(View view, String text) {
        // contentEquals compares by characters, so styled or spanned text still matches a plain
        // string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first in child order; the first match wins, and a view that is not a group skips
        // the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
