/*
 * Plays the sending phone through one resumed migration, while a second JVM started by
 * PeerPhone.fork plays the receiver. The two sides coordinate through named files in a shared
 * temporary folder, which PeerPhone.await waits for with a timeout in milliseconds. The test first
 * fills the media provider with the pictures and a charged battery, then walks the launch screens
 * over the cable and pulls it once a picture has arrived. It then relaunches, accepts the continue
 * offer and follows the switch and sending screens to the report. It checks both the app's own
 * module total and the receiver's list of received paths, and the finally block always tells the
 * peer to stop.
 */
package com.huawei.android.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.MediaStore;

import app.backup.module.MediaModulesTest;
import device.wifi.ConnectDataCache;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.OldMigrationReportActivity;
import com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity;
import com.huawei.android.clone.activity.sender.OldPhoneBreakPointTransActivity;
import com.huawei.android.clone.activity.sender.OldPhoneExecuteActivity;
import com.huawei.android.clone.activity.sender.OldPhoneGridSelectDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Job: an interrupted cable migration goes on over Wi-Fi. This JVM is the old phone on a USB cable
 * to the new phone (PeerPhone "resuming", a second JVM); it sends three pictures over the cable
 * (a slow link), and once one has arrived whole the cable is pulled mid-picture. The old phone
 * says the process was interrupted, and the user ends the transfer; the new phone gives up and
 * shows a new code. The cable goes back in, the old phone starts again, connects over it and is
 * offered to continue; it continues, and its switch screen asks the new phone to open its hotspot,
 * joins it (in range here) and goes on over Wi-Fi, sending only the pictures that had not arrived.
 * Each picture then stands once on the new phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class, AppHost.DeviceConnectivity.class,
        AppHost.DeviceUsb.class})
public class CableToWifiTest {
    /** The old phone's pictures, each its path written the given times: the link breaks in the second. */
    static final Map<String, Integer> PICTURES = Map.of("DCIM/Camera/IMG_1.jpg", 400, "DCIM/Camera/IMG_2.jpg", 3000,
            "DCIM/Camera/IMG_3.jpg", 400);

    /** Each file of this phone's storage and app folders that is one of the pictures whole. */
    static List<File> whole() throws IOException {
        // Walks both the shared storage and the app's data folder, so a picture counts wherever it
        // was written; the try closes both streams, which Files.walk leaves open until closed.
        try (Stream<Path> storage = Files.walk(Environment.getExternalStorageDirectory().toPath());
                Stream<Path> data = Files.walk(AppHost.application().getDataDir().toPath())) {
            // A file counts when its name ends a picture path and its length is that path's length
            // times the picture's count. DCIM/Camera/IMG_2.jpg has 21 characters, so it is whole
            // at 21 × 3000 = 63000 bytes, and IMG_1 and IMG_3 are whole at 8400; a cut-off copy is
            // left out.
            return Stream.concat(storage, data).map(Path::toFile).filter(file -> PICTURES.entrySet().stream()
                    .anyMatch(picture -> picture.getKey().endsWith("/" + file.getName())
                        && file.length() == picture.getKey().length() * picture.getValue()))
                    .collect(Collectors.toList());
        }
    }

    @Test
    public void cablePulledThenWifi() throws Exception {
        // Shared with the second JVM: the peer writes qr, hotspot, arrived, broken and received
        // into it, and this side writes stop.
        File dir = Files.createTempDirectory("peer").toFile();
        Process peer = PeerPhone.fork("resuming", dir);
        try {
            AppHost.makerPhone();
            AppHost.connect(BackupLogicService.class);
            AppHost.wifiLink(16384);
            Robolectric.setupContentProvider(MediaModulesTest.MediaTables.class, MediaStore.AUTHORITY);
            for (Map.Entry<String, Integer> picture : PICTURES.entrySet()) {
                OldPhoneTest.addFile(MediaStore.Images.Media.getContentUri("external"), picture.getKey(), "image/jpeg",
                        1, picture.getValue());
                OldPhoneTest.addFile(MediaStore.Files.getContentUri("external"), picture.getKey(), "image/jpeg", 1,
                        picture.getValue());
            }
            // Being sticky, the battery broadcast at 80 of 100 also reaches receivers registered
            // after this line.
            AppHost.application().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
            // Allows two minutes for the fresh JVM to start and show its code; a null answer means
            // it never did.
            assertNotNull("the new phone did not start", PeerPhone.await(dir, "qr", 120000));
            // The hotspot file holds the network name on its first line, and on its second the
            // value hotspotInRange takes beside that name; the cable is attached with that second
            // line.
            AppHost.cableAttached(PeerPhone.await(dir, "hotspot", 1000).split("\n")[1]);
            // Both JVMs run on this machine, so the peer is reached over loopback.
            AppHost.peerAddress("127.0.0.1");

            Activity home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
            AppHost.click(home.findViewById(R.id.agree_button));
            AppHost.click(home.findViewById(R.id.select_old_phone));
            OldPhoneGridSelectDataActivity select = AppHost.awaitScreen(home, OldPhoneGridSelectDataActivity.class, 90000);
            assertNotNull("no data selection over the cable", select);
            assertTrue(AppHost.await(select, () -> AppHost.isSeen(select.findViewById(R.id.ll_tv_info)), 30000));
            AppHost.click(select.findViewById(R.id.btn_execute));
            // Stops only once the peer has written arrived, so at least one picture stands whole
            // before the cable goes. IMG_2, at 63000 bytes against 8400, is where the pull lands.
            Activity sending = AppHost.followUntil(select, screen -> screen instanceof OldPhoneExecuteActivity
                    && new File(dir, "arrived").exists(), 180000);
            AppHost.cablePulled();

            // the old phone says the process was interrupted; the user ends the transfer
            String interrupted = AppHost.application().getString(R.string.clone_process_interrupted);
            // The predicate ignores the screen: following ends once tapDialog returns true for the
            // dialog with the interrupted text.
            AppHost.followUntil(sending, screen -> PeerPhone.tapDialog(interrupted), 30000);
            // The number of pictures whole at the break must be below three and is reused for the
            // count still to send.
            int arrived = Integer.parseInt(PeerPhone.await(dir, "broken", 300000));
            assertTrue("the cable was pulled mid-picture: " + arrived, arrived < PICTURES.size());

            // the cable goes back in, and the old phone starts again and continues
            String[] hotspot = PeerPhone.await(dir, "hotspot2", 60000).split("\n");
            AppHost.destroyFinished();
            AppHost.cableAttached(hotspot[1]);
            AppHost.hotspotInRange(hotspot[0], hotspot[1], "192.168.43.1");
            Activity again = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
            AppHost.click(again.findViewById(R.id.select_old_phone));
            String offer = AppHost.application().getString(R.string.continue_task_tip);
            Activity scan = AppHost.followUntil(again, screen -> PeerPhone.tapDialog(offer), 90000);
            Activity switching = AppHost.followUntil(scan, screen -> screen instanceof OldPhoneBreakPointTransActivity, 60000);
            List<String> shown = AppHost.shown(switching);
            // The switch screen must show the wired-switch tip and must not have raised the cancel
            // dialog, which the shown list prefixes with [dialog].
            assertTrue(shown.toString(), shown.contains(switching.getString(R.string.clone_wired_switch_transfer_tip))
                    && !shown.contains("[dialog] " + switching.getString(R.string.cancel_alart_tips)));

            OldPhoneExecuteActivity resumed = (OldPhoneExecuteActivity) AppHost.followUntil(switching,
                    screen -> screen instanceof OldPhoneExecuteActivity, 90000);
            // WifiInfo reports the SSID in double quotes, so they are stripped before it is
            // compared with the first line of hotspot2.
            assertEquals("the old phone joined the new phone's hotspot", hotspot[0], AppHost.application()
                    .getSystemService(WifiManager.class).getConnectionInfo().getSSID().replace("\"", ""));
            assertTrue("the link went over to Wi-Fi", ConnectDataCache.getInstance().isWiredMode());
            Activity report = AppHost.followUntil(resumed, screen -> screen instanceof OldMigrationReportActivity, 120000);
            assertTrue(AppHost.shown(report).contains(report.getString(R.string.send_complte)));
            // With one picture arrived before the pull, the photo module's total must be 3 − 1 =
            // 2.
            assertEquals("only what had not arrived", PICTURES.size() - arrived,
                    resumed.executeOperation.findModuleByName("photo").getTotal());

            new File(dir, "stop").createNewFile();
            List<String> received = List.of(PeerPhone.await(dir, "received", 60000).split("\n"));
            // The set check proves every path arrived, and the size check catches duplicates:
            // IMG_1 received twice gives the same set but a size of 4.
            assertEquals("each picture once: " + received, new TreeSet<>(PICTURES.keySet()), new TreeSet<>(received));
            assertEquals("each picture once: " + received, PICTURES.size(), received.size());
        } finally {
            // createNewFile only returns false when stop already exists, so the finally block can
            // always write it; waitFor blocks until the peer JVM exits.
            new File(dir, "stop").createNewFile();
            peer.waitFor();
        }
    }
}
