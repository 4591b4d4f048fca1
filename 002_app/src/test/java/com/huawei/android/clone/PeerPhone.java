package com.huawei.android.clone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import app.backup.TableProvider;
import app.backup.module.MediaModulesTest;
import app.model.ModuleItem;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.MigrationReportActivity;
import com.huawei.android.clone.activity.receiver.ShowQRCodeActivity;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.stream.Stream;

/**
 * The other phone of a migration, in a JVM of its own (one JVM holds one Robolectric application):
 * a job's test starts it with fork(role, dir); it goes through the app's own screens in that role
 * and leaves in dir what the job reads: "qr" (the new phone's code, once its hotspot is up),
 * "hotspot" (the hotspot's name and key, a line each), "dialog" (in the role "manual", what the
 * new phone shows once its user tapped "connect manually"), "scanning" (in the role "quick", once
 * its scanner is open) and "screens" (each screen it reached, with what it showed). It ends when
 * "stop" appears in dir, or after ten minutes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class,
    AppHost.DeviceConnectivity.class, AppHost.DeviceInstaller.class, Radio.Scanner.class, Radio.Gatt.class,
    Radio.P2p.class})
public class PeerPhone {
    private File dir;

    /** Starts the other phone in the role "new" or "old"; its log goes to dir/peer.log. */
    public static Process fork(String role, File dir) throws IOException {
        dir.mkdirs();
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add("-Drobolectric.usePreinstrumentedJars=false");
        command.add("-Drobolectric.logging=stdout");
        command.add("-Dapp.debug=" + Boolean.getBoolean("app.debug"));
        command.add("-Dpeer.role=" + role);
        command.add("-Dpeer.dir=" + dir.getAbsolutePath());
        command.add("org.junit.runner.JUnitCore");
        command.add(PeerPhone.class.getName());
        return new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File(dir, "peer.log")).start();
    }

    /** Waits up to the timeout for the file the peer writes, and reads it; null when none came. */
    public static String await(File dir, String name, long millis) throws IOException {
        File file = new File(dir, name);
        if (!AppHost.await(file::exists, millis)) {
            return null;
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void run() throws Exception {
        dir = new File(System.getProperty("peer.dir"));
        if ("otherMaker".equals(System.getProperty("peer.role"))) {
            AppHost.otherMakerPhone();
            AppHost.connect(BackupLogicService.class);
            otherMakerOldPhone();
            return;
        }
        AppHost.makerPhone();
        AppHost.connect(BackupLogicService.class);
        if ("new".equals(System.getProperty("peer.role")) || "manual".equals(System.getProperty("peer.role"))) {
            newPhone();
        } else if ("old".equals(System.getProperty("peer.role"))) {
            oldPhone();
        } else if ("every".equals(System.getProperty("peer.role"))) {
            oldPhoneEveryKind();
        } else if ("oldApps".equals(System.getProperty("peer.role"))) {
            oldPhoneApps();
        } else if ("interrupted".equals(System.getProperty("peer.role"))) {
            interruptedOldPhone();
        } else if ("cancelling".equals(System.getProperty("peer.role"))) {
            cancellingOldPhone();
        } else if ("quick".equals(System.getProperty("peer.role"))) {
            quickOldPhone();
        } else if ("resuming".equals(System.getProperty("peer.role"))) {
            resumingNewPhone();
        }
    }

    private void newPhone() throws Exception {
        Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
        Activity home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
        AppHost.click(home.findViewById(R.id.agree_button));
        AppHost.click(home.findViewById(R.id.select_new_phone));
        AppHost.await(home, () -> AppHost.isSeen(home.findViewById(R.id.huawei_layout)), 10000);
        AppHost.click(home.findViewById(R.id.huawei_layout));
        Activity screen = AppHost.follow(home, ShowQRCodeActivity.class);
        String code = AppHost.awaitQr(screen, screen.findViewById(R.id.iv_qrcode), 10000);
        WifiManager wifi = AppHost.application().getSystemService(WifiManager.class);
        AppHost.letTimePass(15000);
        AppHost.await(screen, wifi::isWifiApEnabled, 10000);
        AppHost.await(screen, () -> false, 3000);
        if ("manual".equals(System.getProperty("peer.role"))) {
            // the user taps "connect manually": the hotspot opens again under the name and key the dialog gives
            String first = wifi.getWifiApConfiguration().SSID;
            AppHost.clickLink(screen, screen.getString(R.string.clone_manual_connecting_manually));
            AppHost.await(screen, () -> wifi.isWifiApEnabled() && !first.equals(wifi.getWifiApConfiguration().SSID), 30000);
            write("dialog", String.join("\n", AppHost.shown(screen)));
        }
        write("hotspot", wifi.getWifiApConfiguration().SSID + "\n" + wifi.getWifiApConfiguration().preSharedKey);
        write("qr", code);
        follow(screen);
        write("received", received());
    }

    /**
     * What the new phone holds: its contacts' rows, then each file of its storage (a path a line),
     * then each package installed ("package " and its name, a line each).
     */
    private static String received() throws IOException {
        StringBuilder held = new StringBuilder();
        try (Cursor rows = AppHost.application().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                null, null, null, null)) {
            while (rows.moveToNext()) {
                for (int c = 0; c < rows.getColumnCount(); c++) {
                    held.append(rows.getString(c)).append(';');
                }
                held.append('\n');
            }
        }
        Path storage = Environment.getExternalStorageDirectory().toPath();
        try (Stream<Path> files = Files.walk(storage)) {
            files.filter(Files::isRegularFile).forEach(file -> held.append(storage.relativize(file)).append('\n'));
        }
        for (PackageInfo info : AppHost.application().getPackageManager().getInstalledPackages(0)) {
            held.append("package ").append(info.packageName).append('\n');
        }
        return held.toString();
    }

    /**
     * The old phone, with one contact in its contacts provider and two pictures in DCIM/Camera
     * (in the media store): scans the code of dir/qr from a picture, joins the hotspot of
     * dir/hotspot, connects to the new phone on this machine, unticks and ticks the contact the
     * moment its count shows, and sends them once every kind has loaded (the estimate shows).
     */
    private void oldPhone() throws Exception {
        Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
        addContactRow(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Grace");
        addContactRow(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+1 555 0100");
        Robolectric.setupContentProvider(MediaModulesTest.MediaTables.class, MediaStore.AUTHORITY);
        for (String picture : new String[] {"DCIM/Camera/IMG_1.jpg", "DCIM/Camera/IMG_2.jpg"}) {
            OldPhoneTest.addFile(MediaStore.Images.Media.getContentUri("external"), picture, "image/jpeg", 1, 1);
            OldPhoneTest.addFile(MediaStore.Files.getContentUri("external"), picture, "image/jpeg", 1, 1);
        }
        Activity home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
        AppHost.click(home.findViewById(R.id.agree_button));
        AppHost.click(home.findViewById(R.id.select_old_phone));
        Activity scan = AppHost.awaitScreen(home, ScanQrCodeActivity.class, 10000);
        String code = await(dir, "qr", 300000);
        String[] hotspot = await(dir, "hotspot", 1000).split("\n");
        AppHost.hotspotInRange(hotspot[0], hotspot[1], "192.168.43.1");
        AppHost.peerAddress("127.0.0.1");
        AppHost.showToCamera(scan, AppHost.qrPicture(code, new File(dir, "qr.png")));
        Activity select = AppHost.awaitScreen(scan, OldPhoneGridSelectDataActivity.class, 60000);
        ListView modules = select.findViewById(R.id.lv_select);
        AppHost.await(select, () -> modules.getAdapter() != null, 30000);
        // Contacts starts selected: the user unticks and ticks it again the moment its count shows,
        // while the other kinds still load; the tick holds when they finish, and the contact is sent.
        boolean[] tapped = {false};
        modules.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                Adapter list = modules.getAdapter();
                for (int p = 0; !tapped[0] && p < list.getCount(); p++) {
                    if (list.getItem(p) instanceof ModuleItem && ((ModuleItem) list.getItem(p)).getType() == 500
                            && ((ModuleItem) list.getItem(p)).getTotalNum() == 1) {
                        tapped[0] = true;
                        for (int tap = 0; tap < 2; tap++) {
                            modules.performItemClick(list.getView(p, null, modules), p, list.getItemId(p));
                        }
                    }
                }
            }
        });
        AppHost.await(select, () -> tapped[0] && select.findViewById(R.id.ll_tv_info).isShown(), 30000);
        AppHost.click(select.findViewById(R.id.btn_execute));
        follow(select);
    }

    /**
     * The old phone of OtherMakerTest, a phone of another maker (no maker properties) holding two
     * contacts, a picture and the apps Gmail, Notes and Weather (Weather's package file does not
     * parse): its home screen's one button, the old phone, the scan of dir/qr joining dir/hotspot,
     * the apps ticked, and Send once every kind has loaded; what the selection shows goes to
     * dir/selection.
     */
    private void otherMakerOldPhone() throws Exception {
        Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaModulesTest.MediaTables.class, MediaStore.AUTHORITY);
        addContactRow(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Grace");
        addContactRow(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+1 555 0100");
        OldPhoneTest.addContactRow(4L, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Alan");
        OldPhoneTest.addFile(MediaStore.Images.Media.getContentUri("external"), "DCIM/Camera/IMG_1.jpg", "image/jpeg", 1, 1);
        OldPhoneTest.addFile(MediaStore.Files.getContentUri("external"), "DCIM/Camera/IMG_1.jpg", "image/jpeg", 1, 1);
        installApp("com.google.android.gm", "Gmail", true);
        installApp("org.example.notes", "Notes", true);
        installApp("org.example.weather", "Weather", false);
        Activity home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
        AppHost.click(home.findViewById(R.id.old_phone_button));
        Activity scan = AppHost.awaitScreen(home, ScanQrCodeActivity.class, 10000);
        String code = await(dir, "qr", 300000);
        String[] hotspot = await(dir, "hotspot", 1000).split("\n");
        AppHost.hotspotInRange(hotspot[0], hotspot[1], "192.168.43.1");
        AppHost.peerAddress("127.0.0.1");
        AppHost.showToCamera(scan, AppHost.qrPicture(code, new File(dir, "qr.png")));
        Activity select = AppHost.awaitScreen(scan, OldPhoneGridSelectDataActivity.class, 60000);
        tickApps(select);
        AppHost.await(select, () -> select.findViewById(R.id.ll_tv_info).isShown(), 30000);
        write("selection", AppHost.describe(select));
        AppHost.click(select.findViewById(R.id.btn_execute));
        follow(select);
    }

    /**
     * The old phone with two apps a user installed, Notes and Weather (their package files in
     * dir; Weather's is no zip, so that no installer parses it): scans and connects as oldPhone
     * does, ticks the apps in the data selection and sends them.
     */
    private void oldPhoneApps() throws Exception {
        installApp("org.example.notes", "Notes", true);
        installApp("org.example.weather", "Weather", false);
        Activity home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
        AppHost.click(home.findViewById(R.id.agree_button));
        AppHost.click(home.findViewById(R.id.select_old_phone));
        Activity scan = AppHost.awaitScreen(home, ScanQrCodeActivity.class, 10000);
        String code = await(dir, "qr", 300000);
        String[] hotspot = await(dir, "hotspot", 1000).split("\n");
        AppHost.hotspotInRange(hotspot[0], hotspot[1], "192.168.43.1");
        AppHost.peerAddress("127.0.0.1");
        AppHost.showToCamera(scan, AppHost.qrPicture(code, new File(dir, "qr.png")));
        Activity select = AppHost.awaitScreen(scan, OldPhoneGridSelectDataActivity.class, 60000);
        tickApps(select);
        AppHost.click(select.findViewById(R.id.btn_execute));
        follow(select);
    }

    /** Ticks the apps' row of the data selection the moment it has loaded, by a tap on its tick. */
    private static void tickApps(Activity select) {
        ListView modules = select.findViewById(R.id.lv_select);
        int[] apps = {-1};
        AppHost.await(select, () -> {
            Adapter list = modules.getAdapter();
            for (int p = 0; list != null && p < list.getCount(); p++) {
                if (list.getItem(p) instanceof ModuleItem && ((ModuleItem) list.getItem(p)).getType() == 507
                        && ((ModuleItem) list.getItem(p)).isLoaded()) {
                    apps[0] = p;
                }
            }
            return apps[0] >= 0;
        }, 60000);
        // a tap on the row's tick, left of its picture
        View row = modules.getAdapter().getView(apps[0], null, modules);
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        modules.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        modules.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        modules.performItemClick(row, apps[0], modules.getAdapter().getItemId(apps[0]));
    }

    /**
     * The old phone of EveryKindTest, holding its data (EveryKindTest.oldPhoneData) and the app
     * Notes: scans and connects as oldPhone does; once every kind's row has loaded and the estimate
     * shows, ticks each kind that is not ticked yet, and sends.
     */
    private void oldPhoneEveryKind() throws Exception {
        EveryKindTest.oldPhoneData();
        installApp("org.example.notes", "Notes", true);
        Activity home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
        AppHost.click(home.findViewById(R.id.agree_button));
        AppHost.click(home.findViewById(R.id.select_old_phone));
        Activity scan = AppHost.awaitScreen(home, ScanQrCodeActivity.class, 10000);
        String code = await(dir, "qr", 300000);
        String[] hotspot = await(dir, "hotspot", 1000).split("\n");
        AppHost.hotspotInRange(hotspot[0], hotspot[1], "192.168.43.1");
        AppHost.peerAddress("127.0.0.1");
        AppHost.showToCamera(scan, AppHost.qrPicture(code, new File(dir, "qr.png")));
        Activity select = AppHost.awaitScreen(scan, OldPhoneGridSelectDataActivity.class, 60000);
        assertNotNull("no data selection after the scan: " + AppHost.describe(scan), select);
        ListView modules = select.findViewById(R.id.lv_select);
        int[] kinds = {502, 501, 503, 504, 505, 506, 507, 508};
        // each kind's row has loaded (it shows its count, no longer the scan text) and the estimate shows;
        // the apps' row counts its apps only once ticked
        boolean loaded = AppHost.await(select, () -> {
            int shown = 0;
            for (int p = 0; modules.getAdapter() != null && p < modules.getAdapter().getCount(); p++) {
                Object item = modules.getAdapter().getItem(p);
                for (int kind : kinds) {
                    shown += item instanceof ModuleItem && ((ModuleItem) item).getType() == kind
                            && ((ModuleItem) item).isLoaded() ? 1 : 0;
                }
            }
            return shown == kinds.length && AppHost.isSeen(select.findViewById(R.id.ll_tv_info));
        }, 120000);
        assertTrue("the kinds did not load: " + AppHost.describe(select), loaded);
        for (int kind : kinds) {
            for (int p = 0; p < modules.getAdapter().getCount(); p++) {
                Object item = modules.getAdapter().getItem(p);
                if (item instanceof ModuleItem && ((ModuleItem) item).getType() == kind && !((ModuleItem) item).isSelected()) {
                    tapPicture(modules, p);
                }
            }
        }
        AppHost.click(select.findViewById(R.id.btn_execute));
        follow(select);
    }

    /**
     * The old phone of a quick transfer: once its scanner is open it writes dir/scanning, then
     * scans the code of dir/qr (a new phone's setup wizard shows it) from a picture; the app finds
     * the new phone over Bluetooth and goes on by itself.
     */
    private void quickOldPhone() throws Exception {
        Radio.on(null, "02:00:00:00:0B:02");
        Activity home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
        AppHost.click(home.findViewById(R.id.agree_button));
        AppHost.click(home.findViewById(R.id.select_old_phone));
        Activity scan = AppHost.awaitScreen(home, ScanQrCodeActivity.class, 10000);
        write("scanning", "");
        String code = await(dir, "qr", 300000);
        AppHost.showToCamera(scan, AppHost.qrPicture(code, new File(dir, "qr.png")));
        follow(scan);
    }

    /** Taps the picture of the list's row, where a user ticks a kind (the rest of the row opens its details). */
    private static void tapPicture(ListView list, int position) {
        list.setSelection(position);
        AppHost.letTimePass(100);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        View picture = row.findViewById(R.id.image_data_pic);
        float x = picture.getX() + picture.getWidth() / 2f;
        float y = row.getTop() + picture.getY() + picture.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, x, y, 0));
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppHost.letTimePass(1000);
    }

    private void installApp(String packageName, String label, boolean parses) throws IOException {
        installApp(dir, packageName, label, parses);
    }

    /** Installs an app on this phone as a user does: its package file and data (in dir), under the given label. */
    static void installApp(File dir, String packageName, String label, boolean parses) throws IOException {
        File apk = new File(dir, packageName + ".apk");
        try (OutputStream out = new FileOutputStream(apk)) {
            if (parses) {
                ZipOutputStream zip = new ZipOutputStream(out);
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("package " + packageName).getBytes(StandardCharsets.UTF_8));
                zip.finish();
            } else {
                out.write(("package " + packageName).getBytes(StandardCharsets.UTF_8));
            }
        }
        File data = new File(dir, packageName + "-data");
        data.mkdirs();
        Files.write(new File(data, "notes.txt").toPath(), label.getBytes(StandardCharsets.UTF_8));
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.dataDir = data.getPath();
        shadowOf(AppHost.application().getPackageManager()).installPackage(info);
    }

    /**
     * The old phone of an interrupted migration, joined over a slow Wi-Fi link: holds the files of
     * ResumeTest.FILES (three pictures in DCIM/Camera, a document), scans dir/qr, joins dir/hotspot and
     * sends what it offers once every kind has loaded. When dir/leave appears it leaves the hotspot;
     * once it asks to return and reconnect, the user acknowledges; once dir/qr2 appears, the user
     * opens the app again, scans that code (its hotspot in dir/hotspot2) and continues the task the
     * app offers. Every change of what it shows goes to dir/screens.
     */
    private void interruptedOldPhone() throws Exception {
        AppHost.wifiLink(16384);
        Robolectric.setupContentProvider(MediaModulesTest.MediaTables.class, MediaStore.AUTHORITY);
        for (Map.Entry<String, Integer> file : ResumeTest.FILES.entrySet()) {
            boolean picture = file.getKey().endsWith(".jpg");
            if (picture) {
                OldPhoneTest.addFile(MediaStore.Images.Media.getContentUri("external"), file.getKey(), "image/jpeg", 1,
                        file.getValue());
            }
            OldPhoneTest.addFile(MediaStore.Files.getContentUri("external"), file.getKey(),
                    picture ? "image/jpeg" : "application/pdf", picture ? 1 : 0, file.getValue());
        }
        Activity screen = scanAndSend("", true);
        StringBuilder seen = new StringBuilder();
        String[] notice = {AppHost.application().getString(R.string.clone_return_reconnection_new),
            AppHost.application().getString(R.string.continue_task_tip)};
        int step = 0;
        String last = "";
        long end = System.currentTimeMillis() + 600000;
        while (!new File(dir, "stop").exists() && System.currentTimeMillis() < end) {
            AppHost.await(screen, () -> false, 200);
            AppHost.destroyFinished();
            Activity next = AppHost.followAny(screen);
            screen = next != null ? next : screen;
            String now = AppHost.describe(screen);
            if (!now.equals(last)) {
                seen.append(now);
                last = now;
                write("screens", seen.toString());
            }
            if (step == 0 && new File(dir, "leave").exists()) {
                AppHost.leaveHotspot();
                step++;
            } else if (step == 1 && tapDialog(notice[0])) {
                step++;
            } else if (step == 2 && new File(dir, "qr2").exists()) {
                screen = scanAndSend("2", false);
                step++;
            } else if (step == 3 && tapDialog(notice[1])) {
                step++;
            }
        }
    }

    /**
     * The old phone of CancelTest over a slow Wi-Fi link: holds its three pictures, scans dir/qr and
     * sends them; when dir/cancel appears the user taps Cancel on the sending screen and confirms.
     * Once dir/qr2 appears it scans that code and continues the task the app offers, and again once
     * dir/qr3 appears, by then with a screen lock: the user leaves the first lock screen the app asks
     * for, continues again and confirms the second. Each change of what it shows goes to dir/screens.
     */
    private void cancellingOldPhone() throws Exception {
        AppHost.wifiLink(8192);
        Robolectric.setupContentProvider(MediaModulesTest.MediaTables.class, MediaStore.AUTHORITY);
        for (String picture : CancelTest.PICTURES) {
            OldPhoneTest.addFile(MediaStore.Images.Media.getContentUri("external"), picture, "image/jpeg", 1, 3000);
            OldPhoneTest.addFile(MediaStore.Files.getContentUri("external"), picture, "image/jpeg", 1, 3000);
        }
        Activity screen = scanAndSend("", true);
        StringBuilder seen = new StringBuilder();
        String last = "";
        int step = 0;
        long end = System.currentTimeMillis() + 600000;
        while (!new File(dir, "stop").exists() && System.currentTimeMillis() < end) {
            AppHost.await(screen, () -> false, 200);
            AppHost.destroyFinished();
            Intent lock = shadowOf(screen).peekNextStartedActivity();
            if (lock != null && String.valueOf(lock.getAction()).contains("CONFIRM_DEVICE_CREDENTIAL")) {
                boolean first = seen.indexOf("[screen lock") < 0;
                shadowOf(screen).getNextStartedActivity();
                seen.append(first ? "  [screen lock left]\n" : "  [screen lock confirmed]\n");
                shadowOf(screen).receiveResult(lock, first ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
                step -= first ? 1 : 0;
            }
            Activity next = AppHost.followAny(screen);
            screen = next != null ? next : screen;
            String now = AppHost.describe(screen);
            if (!now.equals(last)) {
                seen.append(now);
                last = now;
                write("screens", seen.toString());
            }
            if (step == 0 && new File(dir, "cancel").exists()) {
                AppHost.click(screen.findViewById(R.id.btn_cancel));
                step += tapDialog(AppHost.application().getString(R.string.cancel_alart_tips)) ? 1 : 0;
            } else if ((step == 1 || step == 3) && new File(dir, "qr" + (step + 3) / 2).exists()) {
                shadowOf(AppHost.application().getSystemService(KeyguardManager.class)).setIsDeviceSecure(step == 3);
                screen = scanAndSend(String.valueOf((step + 3) / 2), false);
                step++;
            } else if ((step == 2 || step == 4) && tapDialog(AppHost.application().getString(R.string.continue_task_tip))) {
                step++;
            }
        }
    }

    /**
     * From the app's start: the old phone's choice, the scan of dir/qr+round joining
     * dir/hotspot+round; with send, every kind offered is sent once all have loaded. The screen
     * reached.
     */
    private Activity scanAndSend(String round, boolean send) throws Exception {
        Activity home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
        if (AppHost.isSeen(home.findViewById(R.id.agree_button))) {
            AppHost.click(home.findViewById(R.id.agree_button));
        }
        AppHost.click(home.findViewById(R.id.select_old_phone));
        Activity scan = AppHost.awaitScreen(home, ScanQrCodeActivity.class, 10000);
        String code = await(dir, "qr" + round, 300000);
        String[] hotspot = await(dir, "hotspot" + round, 1000).split("\n");
        AppHost.hotspotInRange(hotspot[0], hotspot[1], "192.168.43.1");
        AppHost.peerAddress("127.0.0.1");
        AppHost.showToCamera(scan, AppHost.qrPicture(code, new File(dir, "qr" + round + ".png")));
        if (!send) {
            return scan;
        }
        Activity select = AppHost.awaitScreen(scan, OldPhoneGridSelectDataActivity.class, 60000);
        AppHost.await(select, () -> select.findViewById(R.id.ll_tv_info).isShown(), 30000);
        AppHost.click(select.findViewById(R.id.btn_execute));
        return select;
    }

    /**
     * The new phone of an interrupted cable migration: shows its code (dir/qr, dir/hotspot) and
     * receives; once one of CableToWifiTest.PICTURES stands whole it writes dir/arrived. When the
     * broken migration has ended in its report, it writes how many stand whole to dir/broken and
     * starts again with a new code (dir/qr2, dir/hotspot2). Every change of what it shows goes to
     * dir/screens; on stop, the pictures it holds whole go to dir/received, a path a line.
     */
    private void resumingNewPhone() throws Exception {
        Activity screen = AppHost.showCode(dir, "");
        StringBuilder seen = new StringBuilder();
        String last = "";
        long end = System.currentTimeMillis() + 600000;
        while (!new File(dir, "stop").exists() && System.currentTimeMillis() < end) {
            AppHost.await(screen, () -> false, 200);
            AppHost.destroyFinished();
            Activity next = AppHost.followAny(screen);
            screen = next != null ? next : screen;
            String now = AppHost.describe(screen);
            if (!now.equals(last)) {
                seen.append(now);
                last = now;
                write("screens", seen.toString());
            }
            if (!new File(dir, "arrived").exists() && !CableToWifiTest.whole().isEmpty()) {
                write("arrived", "");
            }
            if (!new File(dir, "broken").exists() && screen instanceof MigrationReportActivity) {
                write("broken", String.valueOf(CableToWifiTest.whole().size()));
                screen = AppHost.showCode(dir, "2");
            }
        }
        Path storage = Environment.getExternalStorageDirectory().toPath();
        write("received", CableToWifiTest.whole().stream().map(file -> storage.relativize(file.toPath()) + "\n")
                .collect(Collectors.joining()));
    }

    /** Taps the positive button of the dialog shown with the text; false when none shows it. */
    static boolean tapDialog(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && AppHost.texts(dialog.getWindow().getDecorView()).contains(text)) {
                AppHost.click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
                return true;
            }
        }
        return false;
    }

    private static void addContactRow(String mimeType, String key, String value) {
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, 3L);
        row.put(ContactsContract.Data.MIMETYPE, mimeType);
        row.put(key, value);
        AppHost.application().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
    }

    /** Goes along with the screens the app opens, noting each, until told to stop. */
    private void follow(Activity screen) throws IOException {
        StringBuilder seen = new StringBuilder(AppHost.describe(screen));
        long end = System.currentTimeMillis() + 600000;
        while (!new File(dir, "stop").exists() && System.currentTimeMillis() < end) {
            AppHost.await(screen, () -> false, 200);
            Activity next = AppHost.followAny(screen);
            if (next != null) {
                screen = next;
                seen.append(AppHost.describe(screen));
                write("screens", seen.toString());
            }
        }
        seen.append("last: ").append(AppHost.describe(screen));
        write("screens", seen.toString());
    }

    private void write(String name, String text) throws IOException {
        File part = new File(dir, name + ".part");
        Files.write(part.toPath(), text.getBytes(StandardCharsets.UTF_8));
        part.renameTo(new File(dir, name));
    }
}
