package com.huawei.android.clone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity;
import com.huawei.android.clone.activity.sender.ScanQrCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * Job 3, old phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class, AppHost.DeviceConnectivity.class})
public class OldPhoneTest {
    @Test
    public void scanConnectSelectSend() throws Exception {
        File dir = Files.createTempDirectory("peer").toFile();
        Process peer = PeerPhone.fork("new", dir);
        try {
            AppHost.makerPhone();
            AppHost.connect(BackupLogicService.class);
            Activity home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
            AppHost.click(home.findViewById(R.id.agree_button));
            AppHost.click(home.findViewById(R.id.select_old_phone));
            AppHost.await(home, () -> org.robolectric.Shadows.shadowOf(home).peekNextStartedActivity() != null, 10000);
            ScanQrCodeActivity scan = AppHost.follow(home, ScanQrCodeActivity.class);
            assertNotNull(scan);
            String code = PeerPhone.await(dir, "qr", 120000);
            assertNotNull(code);
            String[] hotspot = PeerPhone.await(dir, "hotspot", 1000).split("\n");
            AppHost.hotspotInRange(hotspot[0], hotspot[1], "192.168.43.1");
            AppHost.peerAddress("127.0.0.1");
            AppHost.showToCamera(scan, AppHost.qrPicture(code, new File(dir, "qr.png")));
            Activity screen = scan;
            for (int i = 0; i < 20; i++) {
                AppHost.await(screen, () -> false, 3000);
                Activity next = AppHost.followAny(screen);
                if (next != null) {
                    screen = next;
                }
                System.out.print(AppHost.describe(screen));
            }
        } finally {
            new File(dir, "stop").createNewFile();
            peer.waitFor();
            System.out.println(PeerPhone.await(dir, "screens", 1000));
        }
    }
}
