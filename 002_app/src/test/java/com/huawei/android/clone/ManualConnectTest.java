/*
 * Drives the old phone's manual connect against a second JVM that plays the new phone, with a
 * temporary directory as their only channel. The peer writes files such as qr, hotspot, dialog,
 * screens and received, which this side polls through PeerPhone.await, and the peer is ended by
 * creating a file named stop. The steps must run in this order. The first tap, with only a foreign
 * network in range, must end in the not-found dialog. Only then are the peer's hotspot and address
 * registered, so the second tap lists it. The key, the data selection and the report on both
 * phones follow, and last the received contact is checked.
 */
package com.huawei.android.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import app.backup.TableProvider;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.OldMigrationReportActivity;
import com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity;
import com.huawei.android.clone.activity.sender.OldPhoneGridSelectDataActivity;
import com.huawei.android.clone.activity.sender.ScanQrCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Job: the old phone joins by hand, without the QR code. The new phone (PeerPhone "manual", in a
 * second JVM) taps "connect manually" on its QR screen; its dialog gives the hotspot's name and
 * key. The old phone, without scanning, taps manual connect on its scan screen: the list of
 * hotspots in range shows the new phone's, not the other network; the user picks it, a key of five
 * characters leaves Connect disabled, the key from the dialog connects, and the contact is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class,
    AppHost.DeviceConnectivity.class})
public class ManualConnectTest {
    @Test
    public void connectByHand() throws Exception {
        // A fresh directory per run, so a file left by an earlier run can never be read as this
        // peer's answer.
        File dir = Files.createTempDirectory("peer").toFile();
        // Forked before any setup so the peer runs alongside the whole test; the finally block
        // always asks it to stop and waits for it.
        Process peer = PeerPhone.fork("manual", dir);
        try {
            AppHost.makerPhone();
            AppHost.connect(BackupLogicService.class);
            // Registers TableProvider under the contacts authority, so the insert below and the
            // app's own contact reads both reach this table.
            Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.RAW_CONTACT_ID, 3L);
            row.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            row.put(StructuredName.GIVEN_NAME, "Grace");
            AppHost.application().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
            Activity home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
            AppHost.click(home.findViewById(R.id.agree_button));
            AppHost.click(home.findViewById(R.id.select_old_phone));
            // awaitScreen returns null when the scan screen is not reached within 10 s, hence the
            // assertion.
            ScanQrCodeActivity scan = AppHost.awaitScreen(home, ScanQrCodeActivity.class, 10000);
            assertNotNull(scan);
            // before the new phone's hotspot is up, only a network that is no clone hotspot is in range
            AppHost.networkInRange("Cafe");
            AppHost.click(scan.findViewById(R.id.tv_mannual_connect_tip));
            // The time of the first tap; the second tap waits until 15 s have passed since it.
            long tapped = System.currentTimeMillis();
            String none = scan.getString(R.string.clone_not_find_ap_title_device);
            // Dialog texts appear in AppHost.shown with a "[dialog] " prefix, so this matches the
            // not-found title only inside a dialog, polled for up to 30 s.
            assertTrue("no \"not found\"", AppHost.await(scan, () -> AppHost.shown(scan).contains("[dialog] " + none), 30000));
            // Cancelled so that the next latest dialog is the hotspot list and not this one.
            ShadowDialog.getLatestDialog().cancel();
            // the display turns off a while, which stops the scan
            AppHost.leaveAndReturn(scan);

            // Only the presence of the peer's qr file is used here, as the sign that its code is
            // up; its content is not read. The wait is up to two minutes.
            assertNotNull("the new phone showed no code", PeerPhone.await(dir, "qr", 120000));
            // The hotspot file holds the name on its first line and the key on its second.
            String[] hotspot = PeerPhone.await(dir, "hotspot", 1000).split("\n");
            // the dialog's message ends with the name and the key, as the user reads them
            String[] read = null;
            // Keeps the last line that starts with "[dialog] " and contains a percent sign, and
            // takes its last two space-separated words. For example, a line ending in "NAME KEY"
            // gives read = {NAME, KEY}.
            for (String line : PeerPhone.await(dir, "dialog", 1000).split("\n")) {
                if (line.startsWith("[dialog] ") && line.contains("%")) {
                    String[] words = line.split(" ");
                    read = new String[] {words[words.length - 2], words[words.length - 1]};
                }
            }
            assertNotNull("the new phone's dialog gave no hotspot", read);
            // What the user reads in the dialog must be exactly what the peer configured.
            assertEquals(hotspot[0], read[0]);
            assertEquals(hotspot[1], read[1]);
            // The peer's hotspot goes in range along with the foreign network again. The peer's
            // address is then set to loopback, so the app's connection reaches the other JVM on
            // this machine.
            AppHost.hotspotInRange(hotspot[0], hotspot[1], "192.168.43.1");
            AppHost.networkInRange("Cafe");
            AppHost.peerAddress("127.0.0.1");

            // a quarter minute after the first tap, a tap scans again
            AppHost.await(() -> System.currentTimeMillis() - tapped > 15000, 20000);
            AppHost.click(scan.findViewById(R.id.tv_mannual_connect_tip));
            // A one-element array, so the polling lambda can hand the found list back out.
            ListView[] list = new ListView[1];
            assertTrue("no list of hotspots", AppHost.await(scan, () -> {
                // Each poll re-reads the latest dialog. A list counts only while its dialog is
                // showing and its adapter has at least one row.
                Dialog dialog = ShadowDialog.getLatestDialog();
                list[0] = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.list_manual_connect_select) : null;
                return list[0] != null && list[0].getAdapter().getCount() > 0;
            }, 30000));
            // the list shows the new phone's hotspot, as the dialog named it, and leaves the other network out
            assertEquals(1, list[0].getAdapter().getCount());
            assertTrue(AppHost.shown(scan).toString(), AppHost.shown(scan).contains("[dialog] " + read[0]));
            // Picks row 0. idle runs the posted work, so the key dialog is the latest dialog
            // afterwards.
            list[0].performItemClick(list[0].getChildAt(0), 0, 0);
            AppHost.idle();
            // the user types the key: five characters leave Connect disabled, the whole key enables it

            AlertDialog key = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText field = key.findViewById(R.id.wlan_pwd_edit);
            Button connect = key.getButton(DialogInterface.BUTTON_POSITIVE);
            // substring(0, 5) needs a key of at least five characters; a shorter key would throw
            // here instead of testing the button.
            field.setText(read[1].substring(0, 5));
            assertFalse("Connect is enabled for five characters", connect.isEnabled());
            field.setText(read[1]);
            assertTrue(connect.isEnabled());
            AppHost.click(connect);

            // Up to 60 s for joining the hotspot and reaching the data selection.
            OldPhoneGridSelectDataActivity select = AppHost.awaitScreen(scan, OldPhoneGridSelectDataActivity.class, 60000);
            assertNotNull("no data selection after joining by hand", select);
            // Send is tapped only after the estimate row is shown, that is, once every kind has
            // loaded.
            assertTrue(AppHost.await(select, () -> select.findViewById(R.id.ll_tv_info).isShown(), 30000));
            AppHost.click(select.findViewById(R.id.btn_execute));
            assertNotNull("the sending ended in no report", AppHost.awaitScreen(select, OldMigrationReportActivity.class, 120000));
            // The peer's screens file is polled with a zero wait. An IOException counts as not
            // yet, so the loop keeps trying until its 120 s limit.
            assertTrue("the new phone showed no report", AppHost.await(() -> {
                try {
                    String seen = PeerPhone.await(dir, "screens", 0);
                    return seen != null && seen.contains("== MigrationReportActivity ==");
                } catch (IOException e) {
                    return false;
                }
            }, 120000));
            // The received file is awaited only after stop exists.
            new File(dir, "stop").createNewFile();
            String received = PeerPhone.await(dir, "received", 60000);
            // The peer's received text separates fields with ';', so the given name appears with a
            // separator on each side.
            assertTrue(received, received.contains(";Grace;"));
        } finally {
            // Created again in case the body failed earlier; createNewFile only returns false if
            // the file exists. waitFor has no limit here.
            new File(dir, "stop").createNewFile();
            peer.waitFor();
        }
    }
}
