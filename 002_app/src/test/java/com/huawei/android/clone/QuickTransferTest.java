package com.huawei.android.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.ContactsContract;

import app.backup.TableProvider;
import app.clone2.CloneUiUtil;
import app.util3.RuntimePermissionUtils;

import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.NewPhoneQuickTransActivity;
import com.huawei.android.clone.activity.receiver.OobeQuickSettingActivity;
import com.huawei.android.clone.activity.receiver.ShowQRCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
 * code the wizard shows, the quick setting screen started for its result; the old phone (PeerPhone
 * "quick", a second JVM) scans that code, finds this phone over Bluetooth (Radio), both
 * authenticate with the PIN, join over Wi-Fi P2P and run their quick-transfer screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi", instrumentedPackages = "com.huawei.android.net.wifi.p2p",
        shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class, AppHost.DeviceConnectivity.class,
            Radio.Advertiser.class, Radio.GattServer.class, Radio.P2p.class, Radio.P2pGroupConfig.class})
public class QuickTransferTest {
    @Test
    public void wizardQuickTransfer() throws Exception {
        File dir = Files.createTempDirectory("peer").toFile();
        Process old = PeerPhone.fork("quick", dir);
        try {
            AppHost.makerPhone();
            AppHost.connect(BackupLogicService.class);
            Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
            String pin = "503127";
            Radio.on(pin, "02:00:00:00:0B:01");
            // The system grants the app it ships for the wizard its Bluetooth permissions.
            shadowOf(AppHost.application()).grantPermissions(RuntimePermissionUtils.BLUETOOTH_PERMISSIONS);
            ComponentName quickSetting = new ComponentName(AppHost.application(), OobeQuickSettingActivity.class);
            assertTrue("another app may start the quick setting",
                    AppHost.application().getPackageManager().getActivityInfo(quickSetting, 0).exported);
            ActivityController<OobeQuickSettingActivity> wizardStarted = AppHost.start(OobeQuickSettingActivity.class,
                    new Intent().setComponent(quickSetting));
            OobeQuickSettingActivity quick = wizardStarted.get();
            Files.move(Files.write(new File(dir, "qr.part").toPath(),
                    CloneUiUtil.buildPinQr(pin).getBytes(StandardCharsets.UTF_8)),
                    new File(dir, "qr").toPath(), StandardCopyOption.ATOMIC_MOVE);

            ShowQRCodeActivity qr = AppHost.awaitScreen(quick, ShowQRCodeActivity.class, 60000);
            assertNotNull("no P2P code", qr);
            wizardStarted.pause().stop();
            NewPhoneQuickTransActivity receiving = AppHost.awaitScreen(qr, NewPhoneQuickTransActivity.class, 120000);
            assertNotNull("no quick transfer", receiving);
            assertTrue(AppHost.await(receiving, receiving::isFinishing, 120000));
            wizardStarted.restart().resume();
            AppHost.idle();
            assertTrue(quick.isFinishing());
            assertEquals(1001, shadowOf(quick).getResultCode());
        } finally {
            new File(dir, "stop").createNewFile();
            if (!old.waitFor(30, TimeUnit.SECONDS)) {
                old.destroy();
            }
        }
    }
}
