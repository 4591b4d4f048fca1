package com.huawei.android.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.ShowQRCodeActivity;
import com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 2, new phone: the home screen's new-phone choice, the old phone's kind, then the QR code
 * screen, whose code carries the name and key of the hotspot the app opens; the waiting screen,
 * receiving with progress, and the report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class, AppHost.DeviceConnectivity.class})
public class NewPhoneTest {
    @Test
    public void qrCodeCarriesTheHotspot() {
        AppHost.makerPhone();
        AppHost.connect(BackupLogicService.class);
        Activity home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
        AppHost.click(home.findViewById(R.id.agree_button));
        AppHost.click(home.findViewById(R.id.select_new_phone));
        assertTrue(AppHost.await(home, () -> home.findViewById(R.id.huawei_layout).isShown(), 10000));
        AppHost.click(home.findViewById(R.id.huawei_layout));
        ShowQRCodeActivity qr = AppHost.follow(home, ShowQRCodeActivity.class);
        assertNotNull(qr);
        String code = AppHost.readQr(AppHost.bitmapOf((ImageView) qr.findViewById(R.id.iv_qrcode)));
        assertNotNull(code);

        WifiManager wifi = AppHost.application().getSystemService(WifiManager.class);
        AppHost.letTimePass(15000);
        assertTrue(AppHost.await(qr, wifi::isWifiApEnabled, 10000));
        WifiConfiguration hotspot = wifi.getWifiApConfiguration();
        assertTrue(code, code.startsWith("SSID,\"" + hotspot.SSID + "\",PWD,\"" + hotspot.preSharedKey + "\""));
    }
}
