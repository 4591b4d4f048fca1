package com.huawei.android.clone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.Telephony;

import app.backup.TableProvider;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.MigrationReportActivity;
import com.huawei.android.clone.activity.receiver.NewPhoneExecuteActivity;
import com.huawei.android.clone.activity.receiver.ShowQRCodeActivity;
import com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.Predicate;

/**
 * Job: an interrupted migration is resumed. This JVM is the new phone; the old phone (PeerPhone
 * "interrupted", a second JVM) joins its hotspot over a slow Wi-Fi link and sends a contact and 300
 * messages. Once the contact has arrived, the old phone leaves the hotspot (AppHost.leaveHotspot):
 * its connections abort, and this phone hears nothing more. Each phone shows what its code shows
 * for a broken link: both try to reconnect; the old phone gives up and asks to return and
 * reconnect, this phone gives up and reports the messages as not transferred. Both start again:
 * this phone shows a new code, the old phone scans it, is offered to continue the messages and
 * continues; only the messages are sent, and this phone then holds the contact and each message
 * once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class, AppHost.DeviceConnectivity.class})
public class ResumeTest {
    private File dir;

    /**
     * Goes along with the screens from the given one (finished ones destroyed, as Android does)
     * until the condition holds on the current one, which is returned.
     */
    private static Activity await(Activity from, Predicate<Activity> condition, long millis) {
        Activity[] screen = {from};
        assertTrue("not reached from " + from, AppHost.await(() -> {
            AppHost.destroyFinished();
            AppHost.allowPermissions(screen[0]);
            Activity next = AppHost.followAny(screen[0]);
            screen[0] = next != null ? next : screen[0];
            return condition.test(screen[0]);
        }, millis));
        return screen[0];
    }

    /** From the app's start, the new phone's QR code; the old phone gets it as dir/qr+round. */
    private ShowQRCodeActivity showCode(String round) throws IOException {
        Activity home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
        if (AppHost.isSeen(home.findViewById(R.id.agree_button))) {
            AppHost.click(home.findViewById(R.id.agree_button));
        }
        AppHost.click(home.findViewById(R.id.select_new_phone));
        assertTrue(AppHost.await(home, () -> AppHost.isSeen(home.findViewById(R.id.huawei_layout)), 10000));
        AppHost.click(home.findViewById(R.id.huawei_layout));
        ShowQRCodeActivity qr = AppHost.follow(home, ShowQRCodeActivity.class);
        String code = AppHost.awaitQr(qr, qr.findViewById(R.id.iv_qrcode), 10000);
        WifiManager wifi = AppHost.application().getSystemService(WifiManager.class);
        AppHost.letTimePass(15000);
        assertTrue(AppHost.await(qr, wifi::isWifiApEnabled, 10000));
        WifiConfiguration hotspot = wifi.getWifiApConfiguration();
        Files.write(new File(dir, "hotspot" + round).toPath(),
                (hotspot.SSID + "\n" + hotspot.preSharedKey).getBytes(StandardCharsets.UTF_8));
        Files.move(Files.write(new File(dir, "qr.part").toPath(), code.getBytes(StandardCharsets.UTF_8)),
                new File(dir, "qr" + round).toPath(), StandardCopyOption.ATOMIC_MOVE);
        return qr;
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private static int count(Uri table, String column, String value) {
        try (Cursor rows = AppHost.application().getContentResolver().query(table, null, column + " = ?",
                new String[] {value}, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void brokenLinkThenContinued() throws Exception {
        dir = Files.createTempDirectory("peer").toFile();
        Process old = PeerPhone.fork("interrupted", dir);
        try {
            AppHost.makerPhone();
            AppHost.connect(BackupLogicService.class);
            Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
            Robolectric.setupContentProvider(TableProvider.class, Telephony.Sms.CONTENT_URI.getAuthority());
            Resources app = AppHost.application().getResources();
            String arrived = app.getString(R.string.clone_wait_import);
            String reconnecting = app.getString(R.string.clone_try_to_reconnect, 2);
            String messages = app.getString(R.string.sms);

            Activity receiving = await(showCode(""), screen -> screen instanceof NewPhoneExecuteActivity
                    && AppHost.shown(screen).contains(arrived), 300000);
            new File(dir, "leave").createNewFile();
            await(receiving, screen -> AppHost.shown(screen).contains(reconnecting), 120000);
            Activity report = await(receiving, screen -> screen instanceof MigrationReportActivity, 180000);
            String notTransferred = app.getString(R.string.clone_not_transfered_one, messages);
            assertTrue(AppHost.describe(report), AppHost.shown(report).stream().anyMatch(t -> t.endsWith(notTransferred)));

            NewPhoneExecuteActivity resumed = (NewPhoneExecuteActivity) await(showCode("2"),
                    screen -> screen instanceof NewPhoneExecuteActivity, 300000);
            assertArrayEquals("only what had not arrived", new String[] {"sms"}, resumed.moduleManager.getModuleNames());
            await(resumed, screen -> screen instanceof MigrationReportActivity, 180000);
            assertEquals(1, count(ContactsContract.Data.CONTENT_URI, StructuredName.GIVEN_NAME, "Grace"));
            assertEquals(1, count(ContactsContract.Data.CONTENT_URI, Phone.NUMBER, "+1 555 0100"));
            for (int i = 0; i < 300; i++) {
                assertEquals(1, count(Telephony.Sms.CONTENT_URI, Telephony.Sms.BODY, "message " + i));
            }

            // the old phone's screens: trying to reconnect, the notice to return and reconnect, the
            // offer to continue the messages alone, their sending, the report
            String[] expected = {"  " + reconnecting, "  [dialog] " + app.getString(R.string.clone_return_reconnection_new),
                "  [dialog] " + app.getString(R.string.continue_task_tip) + "\n  [dialog] [uncomplete_list]\n  [dialog] "
                    + messages + "\n  [dialog] " + app.getQuantityString(
                        R.plurals.clone_one_undone_items_new, 300, 300) + "\n",
                "  " + app.getString(R.string.send_complte)};
            File screens = new File(dir, "screens");
            assertTrue(AppHost.await(() -> read(screens).contains(expected[3]), 60000));
            String seen = read(screens);
            int at = 0;
            for (String step : expected) {
                at = seen.indexOf(step, at);
                assertTrue(step + " in " + seen, at >= 0);
            }
        } finally {
            new File(dir, "stop").createNewFile();
            old.waitFor();
        }
    }
}
