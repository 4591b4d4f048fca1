/*
 * Checks that every entry of the home screen's overflow menu, and every link on the about screen,
 * starts its own activity, which must not be finishing and must show some text. The test sets the
 * shared field home first, and openMenu reads it on every call. opened does the checks for both
 * menu entries and links, taking the activity the screen was started from.
 */
package com.huawei.android.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.MenuItem;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.base.activity.AboutActivity;
import com.huawei.android.backup.base.activity.OpenSourceLicenseActivity;
import com.huawei.android.backup.base.activity.SettingsActivity;
import com.huawei.android.backup.base.activity.TipsActivity;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.MigrationHistoryActivity;
import com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity;
import com.huawei.android.common.activity.UserAgreementActivity;
import com.huawei.android.common.activity.UserStatementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Job 5, menus: the home screen's menu opens settings, about, tips (common issues) and the
 * migration history; the about screen's links open the user agreement, the user statement and the
 * open-source licences. Each screen comes up and shows its texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.SystemActivityManager.class)
public class MenusTest {
    /**
     * Set by the test before any openMenu call; openMenu always opens the menu from this activity.
     */
    private Activity home;

    /**
     * Taps the overflow button, finds the item in the latest popup menu and calls the app's click
     * listener with it directly. A missing item fails before the call.
     */
    private <T extends Activity> T openMenu(int itemId, Class<T> screen) {
        AppHost.click(home.findViewById(R.id.iv_more));
        // The shadow exposes the click listener the app attached to the popup.
        ShadowPopupMenu menu = org.robolectric.Shadows.shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        MenuItem item = ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(itemId);
        assertNotNull(item);
        menu.getOnMenuItemClickListener().onMenuItemClick(item);
        return opened(home, screen);
    }

    /**
     * idle lets the pending start run first. follow then returns the started activity of the given
     * class, or null, which fails the test. The screen must also show at least one text.
     */
    private static <T extends Activity> T opened(Activity from, Class<T> screen) {
        AppHost.idle();
        T shown = AppHost.follow(from, screen);
        assertNotNull(screen.getSimpleName() + " not opened", shown);
        assertFalse(shown.isFinishing());
        assertFalse(screen.getSimpleName() + " shows nothing", AppHost.shown(shown).isEmpty());
        return shown;
    }

    @Test
    public void menusAndLinksOpenTheirScreens() {
        // The region property is overridden before the home screen is started.
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
        AppHost.makerPhone();
        AppHost.connect(BackupLogicService.class);
        home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
        AppHost.click(home.findViewById(R.id.agree_button));
        // Both prompts are dismissed; the new-phone choice being visible shows that the home
        // screen is ready for the menu.
        AppHost.click(home.findViewById(R.id.known_button));
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.select_new_phone).getVisibility());

        openMenu(R.id.menu_settings, SettingsActivity.class);
        openMenu(R.id.menu_common_issues, TipsActivity.class);
        openMenu(R.id.migration_report, MigrationHistoryActivity.class);
        // The about screen is kept, because each of its three links is opened from it in turn.
        Activity about = openMenu(R.id.menu_about, AboutActivity.class);
        // The link is found by its visible text; each link is followed from the same about
        // activity.
        AppHost.clickLink(about, about.getString(R.string.clone_agreement));
        opened(about, UserAgreementActivity.class);
        AppHost.clickLink(about, about.getString(R.string.clone_statement_phone_about));
        opened(about, UserStatementActivity.class);
        AppHost.clickLink(about, about.getString(R.string.open_source_license));
        opened(about, OpenSourceLicenseActivity.class);
    }
}
