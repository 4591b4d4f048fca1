/*
 * Runs the new phone's half of the wizard quick transfer in Robolectric while a forked JVM plays
 * the old phone. The two sides coordinate through files in one temporary directory: the peer
 * writes "scanning" and later "screens", and the test writes "qr" and "stop". Between those files,
 * the Radio shadows carry the Bluetooth and P2P traffic over loopback. The test walks the new
 * phone's screens in order (quick setting, QR screen, receiving screen) and checks each one before
 * moving on. At the end it checks both the wizard's result and the old phone's last recorded
 * screen.
 */
package com.huawei.android.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import app.clone2.CloneUiUtil;
import app.util3.RuntimePermissionUtils;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.NewPhoneQuickTransActivity;
import com.huawei.android.clone.activity.receiver.OobeQuickSettingActivity;
import com.huawei.android.clone.activity.receiver.ShowQRCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/**
 * Job: a new phone in its setup wizard takes the old phone's settings over the quick transfer
 * (entry type 5). The test does the wizard's part only: Bluetooth on and named by the PIN of the
 * code the wizard shows, the quick setting screen started for its result. The old phone (PeerPhone
 * "quick", a second JVM) scans that code and finds this phone over Bluetooth (Radio); both bind
 * with the PIN, this phone shows its Wi-Fi P2P group code and the old phone joins the group; both
 * run their quick-transfer screens, and the wizard gets RESULT_CODE_CLONE (1001).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi", instrumentedPackages = "com.huawei.android.net.wifi.p2p",
        shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class, AppHost.DeviceConnectivity.class,
            Radio.Advertiser.class, Radio.GattServer.class, Radio.P2p.class, Radio.P2pGroupConfig.class})
public class QuickTransferTest {
    @Test
    public void wizardQuickTransfer() throws Exception {
        // This directory is the only channel between the JVMs apart from the radio link.
        // PeerPhone.fork is given the same directory so both sides use the same file names in it.
        File dir = Files.createTempDirectory("peer").toFile();
        Process old = PeerPhone.fork("quick", dir);
        try {
            AppHost.makerPhone();
            AppHost.connect(BackupLogicService.class);
            // The same value must reach both Radio.on, as the advertised Bluetooth name, and the
            // QR written for the peer below.
            String pin = "503127";
            Radio.on(pin, "02:00:00:00:0B:01");
            // The system grants the app it ships for the wizard its Bluetooth permissions.
            shadowOf(AppHost.application()).grantPermissions(RuntimePermissionUtils.BLUETOOTH_PERMISSIONS);
            ComponentName quickSetting = new ComponentName(AppHost.application(), OobeQuickSettingActivity.class);
            assertTrue("another app may start the quick setting",
                    AppHost.application().getPackageManager().getActivityInfo(quickSetting, 0).exported);
            // The wizard waits 36 s for the old phone to bind: its user opens the scanner first.
            assertNotNull("the old phone did not open its scanner", PeerPhone.await(dir, "scanning", 300000));
            ActivityController<OobeQuickSettingActivity> wizardStarted = AppHost.start(OobeQuickSettingActivity.class,
                    new Intent().setComponent(quickSetting));
            OobeQuickSettingActivity quick = wizardStarted.get();
            // The code is written to qr.part and then atomically renamed to qr, so anything
            // reading qr never sees a partly written file.
            Files.move(Files.write(new File(dir, "qr.part").toPath(),
                    CloneUiUtil.buildPinQr(pin).getBytes(StandardCharsets.UTF_8)),
                    new File(dir, "qr").toPath(), StandardCopyOption.ATOMIC_MOVE);

            ShowQRCodeActivity qr = AppHost.awaitScreen(quick, ShowQRCodeActivity.class, 60000);
            assertNotNull("the old phone did not connect over Bluetooth", qr);
            // Pausing and stopping the wizard's activity puts it in the background, as when
            // ShowQRCodeActivity covers it. The restart and resume further down bring it back in
            // Android's lifecycle order.
            wizardStarted.pause().stop();
            String code = AppHost.awaitQr(qr, qr.findViewById(R.id.iv_qrcode), 30000);
            // The code must end with the passphrase Radio reports, which is the last line of the
            // group config stored when P2p.createGroup ran on this phone.
            assertTrue(code, code.startsWith("SSID,") && code.endsWith(",PWD,\"" + Radio.passphrase() + "\""));
            NewPhoneQuickTransActivity receiving = AppHost.awaitScreen(qr, NewPhoneQuickTransActivity.class, 120000);
            assertNotNull("no quick transfer", receiving);
            // Passes once the receiving screen finishes within 60 s. Only then is its view
            // hierarchy checked for the completion message.
            assertTrue(AppHost.await(receiving, receiving::isFinishing, 60000));
            assertTrue(AppHost.texts(receiving.getWindow().getDecorView())
                    .contains(receiving.getString(R.string.completed_msg)));
            // The screens above are gone: Android brings the wizard's screen back.
            wizardStarted.restart().resume();
            AppHost.idle();
            assertTrue(quick.isFinishing());
            // The activity's result is read only after the resumed activity has finished.
            assertEquals(1001, shadowOf(quick).getResultCode());

            // The peer's exit is awaited before "screens" is read, so the file is read in its
            // final state.
            new File(dir, "stop").createNewFile();
            assertTrue(old.waitFor(60, TimeUnit.SECONDS));
            String seen = new String(Files.readAllBytes(new File(dir, "screens").toPath()), StandardCharsets.UTF_8);
            // The text from the last "last: " marker onward is the old phone's final screen. If
            // the marker is missing, indexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException.
            String last = seen.substring(seen.indexOf("last: "));
            assertTrue(seen, last.startsWith("last: == OldPhoneQuickTransActivity ==")
                    && last.contains("[dialog] " + quick.getString(R.string.clone_migration_complete)));
        } finally {
            // The stop signal is repeated here so the peer ends even after an early assertion
            // failure. createNewFile just returns false when the file already exists, and destroy
            // is used only if the peer is still running after 30 s.
            new File(dir, "stop").createNewFile();
            if (!old.waitFor(30, TimeUnit.SECONDS)) {
                old.destroy();
            }
        }
    }
}
