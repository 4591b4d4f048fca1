/*
 * Plays the old phone against a forked "new" peer, linked over a simulated USB cable. It seeds one
 * contact, publishes a battery level, waits for the peer's "qr" and "hotspot" files, then has
 * AppHost report the cable (with the hotspot key as serial), the hotspot in range and the peer at
 * 127.0.0.1. It walks home, cable connection, data selection, sending and report, expecting
 * ConnectDataCache.isWiredMode() false while the cable carries the link and true after the switch
 * to Wi-Fi. Last it checks the peer's screens and its "received" file for the contact.
 */
package com.huawei.android.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import app.backup.TableProvider;
import device.wifi.ConnectDataCache;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.OldMigrationReportActivity;
import com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity;
import com.huawei.android.clone.activity.sender.OldPhoneExecuteActivity;
import com.huawei.android.clone.activity.sender.OldPhoneGridSelectDataActivity;
import com.huawei.android.clone.activity.sender.ScanQrCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Job: the old phone connects over a USB cable. The cable to the new phone (the other JVM,
 * PeerPhone "new", on this machine) is attached as the host reports it; the old phone's choice
 * takes the cable path, which opens USB tethering (the port switched to NCM, the interface
 * configured and tethered); once the tethering link is up the phone connects to the new phone at
 * the cable's peer address (pointed at this machine) and shakes hands with it; the data selection
 * lists this device's contact, preselected. This phone's model is none of those whose cable carries
 * a whole migration (configParam/connect_mode_device_name.xml): at Send the new phone opens its
 * hotspot (in range here), the phone joins it and sends over Wi-Fi; the report tells so, and the
 * contact stands in the new phone's contacts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class, AppHost.DeviceConnectivity.class,
        AppHost.DeviceUsb.class})
public class UsbCableTest {
    // Both rows use raw contact id 3, so the name and the number form one contact.
    private static void addContactRow(String mimeType, String key, String value) {
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, 3L);
        row.put(ContactsContract.Data.MIMETYPE, mimeType);
        row.put(key, value);
        AppHost.application().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
    }

    @Test
    public void cableConnectSelectSend() throws Exception {
        File dir = Files.createTempDirectory("peer").toFile();
        Process peer = PeerPhone.fork("new", dir);
        try {
            AppHost.makerPhone();
            // This marketing name puts the model outside the devices whose cable carries a whole
            // migration, so sending has to move to Wi-Fi.
            ShadowSystemProperties.override("ro.config.marketing_name", "Other Phone 9");
            AppHost.connect(BackupLogicService.class);
            Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
            addContactRow(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Grace");
            addContactRow(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+1 555 0100");
            // A sticky broadcast stays available to later receivers, so any later read of the
            // battery state sees level 80 of scale 100.
            AppHost.application().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
            // Up to 2 minutes for the peer's "qr" file, taken as the sign that the peer has
            // started.
            assertNotNull("the new phone did not start", PeerPhone.await(dir, "qr", 120000));
            // Over a cable the new phone's key is the serial of the phone on the device side (the
            // old phone joins its hotspot with it): this phone gets the new phone's key as serial.
            String[] hotspot = PeerPhone.await(dir, "hotspot", 1000).split("\n");
            // The new phone's key becomes the cable's serial, as on a real cable link.
            AppHost.cableAttached(hotspot[1]);
            AppHost.hotspotInRange(hotspot[0], hotspot[1], "192.168.43.1");
            // The cable's peer address points at this machine, where the forked peer listens.
            AppHost.peerAddress("127.0.0.1");

            Activity home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
            AppHost.click(home.findViewById(R.id.agree_button));
            AppHost.click(home.findViewById(R.id.select_old_phone));
            ScanQrCodeActivity cable = AppHost.awaitScreen(home, ScanQrCodeActivity.class, 10000);
            // The cable path shows the connecting text instead of a camera scan.
            assertTrue(AppHost.shown(cable).contains(cable.getString(R.string.clone_connecting_phone_device)));

            OldPhoneGridSelectDataActivity select = AppHost.awaitScreen(cable, OldPhoneGridSelectDataActivity.class, 90000);
            assertNotNull("no data selection over the cable", select);
            assertFalse("the link is the cable", ConnectDataCache.getInstance().isWiredMode());
            // every kind starts selected: once all have loaded (the estimate shows), Send without a tap
            assertTrue(AppHost.await(select, () -> AppHost.isSeen(select.findViewById(R.id.ll_tv_info)), 30000));
            AppHost.click(select.findViewById(R.id.btn_execute));

            OldPhoneExecuteActivity sending = AppHost.awaitScreen(select, OldPhoneExecuteActivity.class, 60000);
            assertNotNull("sending did not start", sending);
            assertEquals("the old phone joined the new phone's hotspot", hotspot[0], AppHost.application()
                    .getSystemService(WifiManager.class).getConnectionInfo().getSSID().replace("\"", ""));
            assertTrue("the link went over to Wi-Fi", ConnectDataCache.getInstance().isWiredMode());
            OldMigrationReportActivity report = AppHost.awaitScreen(sending, OldMigrationReportActivity.class, 120000);
            assertNotNull("the sending ended in no report", report);
            assertTrue(AppHost.shown(report).contains(report.getString(R.string.send_complte)));
            File screens = new File(dir, "screens");
            // Polls the peer's screens file for its report heading; a read failure before the file
            // exists counts as not yet.
            assertTrue("the new phone showed no report", AppHost.await(() -> {
                try {
                    return new String(Files.readAllBytes(screens.toPath()), StandardCharsets.UTF_8)
                            .contains("== MigrationReportActivity ==");
                } catch (IOException e) {
                    return false;
                }
            }, 120000));
            new File(dir, "stop").createNewFile();
            // The peer's "received" file is awaited only after the stop marker is written.
            String received = PeerPhone.await(dir, "received", 60000);
            // await can return null on timeout, so the null check keeps the failure an assertion
            // with the text in its message.
            assertTrue(received, received != null && received.contains(";Grace;"));
        } finally {
            new File(dir, "stop").createNewFile();
            // createNewFile just returns false when the marker already exists, so the second stop
            // is harmless.
            peer.waitFor();
        }
    }
}
