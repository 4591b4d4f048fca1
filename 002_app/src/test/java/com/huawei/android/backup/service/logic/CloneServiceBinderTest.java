/*
 * Drives BackupLogicService through its IRemoteService binder the way the clone screens do, with
 * Robolectric standing in for the system. bind builds the service and hands its binder to
 * bindService; each test registers a callback under a client id and then calls the engine. Replies
 * arrive as messages, either queued and taken in order by await or handed to the screens'
 * dispatchers, whose handlers run on the main looper that idleUntil pumps. Registering
 * TableProvider again for an authority plays the new phone, which has none of the old rows.
 */
package com.huawei.android.backup.service.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import app.backup.TableProvider;
import app.backup.task.DataGridSelectOperation;
import app.backup.task.ExecuteOperation;
import app.backup.task.GetItemNumHandler;
import app.backup.task.MessageDispatcher;
import app.backup.task.ModuleMessageDispatcher;
import app.backup.task.RestoreClientManager;
import app.backup2.SpaceCache;
import app.message.MessageCallbackAdapter;
import app.model.AppInfo2;

import clone.listener.ExeEventCallback;
import clone.listener.WeakExeListener;

import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteClientCallback;
import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteServiceCallback;
import com.huawei.android.backup.backupremoteservice.IRemoteService;
import com.huawei.android.common.activity.BindServiceBaseActivity;
import com.huawei.android.common.model.ProgressModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The clone screens' backup engine, bound as a screen binds BackupLogicService: contact counts
 * from the provider, a contacts backup into a folder, and its restore on a phone without them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloneServiceBinderTest {
    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Filled by the registered callback, possibly from another thread, and drained in order by
     * await; each entry holds what, obj and the Bundle.
     */
    private final BlockingQueue<Object[]> messages = new LinkedBlockingQueue<>();

    /**
     * Set by onServiceConnected; it stays null until the main looper has run the connection
     * callback.
     */
    private IRemoteService service;

    private IRemoteService bind() {
        ComponentName component = new ComponentName(application, BackupLogicService.class);
        Intent intent = new Intent().setComponent(component);
        IBinder binder = Robolectric.buildService(BackupLogicService.class).create().get().onBind(intent);
        // Without this the shadow application has no binder to deliver to the connection for this
        // component.
        shadowOf(application).setComponentNameAndServiceForBindService(component, binder);
        application.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder target) {
                service = IRemoteService.Stub.asInterface(target);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // bindService posts onServiceConnected to the main looper, so service is still null until
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** The next message, which must have the code; its code, obj and Bundle. */
    private Object[] await(int what) throws InterruptedException {
        // The engine may answer from a worker thread, so this waits up to ten seconds before
        // failing with the missing code.
        Object[] msg = messages.poll(10, TimeUnit.SECONDS);
        assertNotNull("no message " + what, msg);
        // Only the next message is checked, so a test's awaits must follow the engine's exact
        // sending order.
        assertEquals(what, (int) msg[0]);
        return msg;
    }

    private void addRow(String mimeType, String key, String value) {
        ContentValues row = new ContentValues();
        // Every row shares raw contact id 3, so the name and the phone number belong to one
        // contact.
        row.put(ContactsContract.Data.RAW_CONTACT_ID, 3L);
        row.put(ContactsContract.Data.MIMETYPE, mimeType);
        row.put(key, value);
        application.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
    }

    @Test
    public void contactsAreCountedBackedUpAndRestored() throws Exception {
        Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
        addRow(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Grace");
        addRow(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+1 555 0100");
        IRemoteService engine = bind();
        assertNotNull(engine);
        // registerCallback must return 0, and client id 1 is the id the later engine calls pass.
        assertEquals(0, engine.registerCallback(1, 1, new IRemoteServiceCallback.ServiceCallbackStub() {
            @Override
            public void callback(int what, int arg1, int arg2, String obj, Bundle bundle, IRemoteClientCallback cb) {
                messages.add(new Object[] {what, obj, bundle});
            }

            @Override
            public IBinder asBinder() {
                // The stub is itself the binder, so the engine can call straight back into it.
                return this;
            }
        }));

        assertTrue(engine.getBackupModuleInfo(1, new String[] {"contact"}, new Bundle()));
        // 1061 answers getBackupModuleInfo; its Bundle holds one sub-Bundle per requested module.
        Bundle info = (Bundle) await(1061)[2];
        assertEquals("systemmodule", info.getString("getbackupmoduleinfo"));
        Bundle contacts = info.getBundle("contact");
        // One contact, since both data rows share one raw contact id, with one phone row.
        assertEquals(1, contacts.getInt("ModuleCount"));
        assertEquals(1, contacts.getBundle("phone\n").getInt("ModuleCount"));

        String path = new File(application.getFilesDir(), "clone").getPath();
        assertTrue(engine.doBackup(1, path, "20240101", new String[] {"contact"}, new Bundle()));
        assertEquals("contact", await(0)[1]);
        // Message 2 carries the files the module wrote, here contact.db inside the named folder
        // under path.
        ArrayList<String> files = ((Bundle) await(2)[2]).getStringArrayList("module_file_list");
        assertEquals(new File(path, "20240101/contact.db").getPath(), files.get(0));

        // the new phone: no contacts yet; the backup arrived in the receiving folder
        Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
        // The restore reads from the same path and folder name the backup wrote to.
        assertTrue(engine.doRestoreOneModule(1, path, "20240101", "contact", new Bundle()));
        // A restore sends 29, 1 and 3 in this order; any other code first makes await fail.
        await(29);
        await(1);
        await(3);
        try (Cursor phones = application.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
            ContactsContract.Data.MIMETYPE + " = ?", new String[] {Phone.CONTENT_ITEM_TYPE}, null)) {
            assertTrue(phones.moveToFirst());
            assertEquals("+1 555 0100", phones.getString(phones.getColumnIndex(Phone.NUMBER)));
        }
    }

    @After
    public void tearDown() {
        // SpaceCache is a shared singleton, so the module list a test sets is cleared before the
        // next test runs.
        SpaceCache.getInstance().setAllModules(new ArrayList<>());
    }

    /** Registers a screen's client as BindServiceBaseActivity does: its callback hands on to the dispatcher. */
    private void register(IRemoteService engine, int clientId, MessageDispatcher dispatcher) throws Exception {
        // The callback hands every reply to the dispatcher, so the screen's own handling is what
        // the test observes.
        assertEquals(0, engine.registerCallback(clientId, 1, new BindServiceBaseActivity.ServiceCallback(dispatcher)));
    }

    /** Runs the main looper (where the dispatchers' handlers run) until the screen heard enough. */
    private static void idleUntil(List<?> heard, int size) throws InterruptedException {
        // At most 500 rounds of idling plus 10 ms, about five seconds, because replies come from
        // worker threads; the final check wants the exact count, so extra messages also fail.
        for (int i = 0; i < 500 && heard.size() < size; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(size, heard.size());
    }

    private static final String APP = "com.example.notes";

    /**
     * Writes 16 bytes to notes.apk and installs a package whose sourceDir points at it, so the
     * engine finds, measures and copies that file; the file is returned for size checks.
     */
    private File installApp() throws IOException {
        File apk = new File(application.getCacheDir(), "notes.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("PK notes package".getBytes(StandardCharsets.UTF_8));
        }
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = APP;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(application.getPackageManager()).installPackage(info);
        return apk;
    }

    @Test
    public void selectionScreenHearsModuleInfoAndAppSizes() throws Exception {
        File apk = installApp();
        IRemoteService engine = bind();
        List<Bundle> moduleInfo = new ArrayList<>();
        DataGridSelectOperation grid = new DataGridSelectOperation() {
            @Override
            public void onBundleReady(Bundle bundle) {
                moduleInfo.add(bundle);
            }
        };
        GetItemNumHandler dispatcher = new GetItemNumHandler();
        dispatcher.setService(grid);
        // The dispatcher is registered before any query, so the engine's replies for client 2 have
        // somewhere to go.
        register(engine, 2, dispatcher);
        grid.attach(2, engine);

        grid.queryItemNumAndSize(new String[] {"app"});
        // Two module info Bundles arrive; the second is the app module listing the one installed
        // package.
        idleUntil(moduleInfo, 2);
        assertEquals("appmodule", moduleInfo.get(1).getString("getbackupmoduleinfo"));
        assertEquals(Collections.singletonList(APP), moduleInfo.get(1).getBundle("app").getStringArrayList("AppPackageList"));

        AppInfo2 app = new AppInfo2(507, APP, false);
        // Set directly so that queryAppsSize has exactly this one app to measure.
        grid.allAppLeafModules = new ArrayList<>(Collections.singletonList(app));
        grid.packageList = Collections.singletonList(APP);
        assertTrue(grid.queryAppsSize());
        // The size arrives asynchronously; the loop stops once the app reports loaded or after
        // about five seconds.
        for (int i = 0; i < 500 && !app.isLoaded(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The APK size must equal the file's length, 16 bytes here.
        assertEquals(apk.length(), app.getApkSize());
    }

    @Test
    public void appIsSentAndInstalledThroughTheScreensDispatchers() throws Exception {
        File apk = installApp();
        ProgressModule module = new ProgressModule();
        module.setLogicName(APP);
        module.setType(507);
        // The module goes into the shared SpaceCache before anything runs; findModuleByMessage
        // must return it for every message below, and tearDown clears the list.
        SpaceCache.getInstance().setAllModules(new ArrayList<>(Collections.singletonList(module)));
        IRemoteService engine = bind();

        // the old phone's execute screen
        ExecuteOperation sending = new ExecuteOperation();
        List<Message> sent = new ArrayList<>();
        ModuleMessageDispatcher oldPhone = new ModuleMessageDispatcher();
        oldPhone.setCallback(new MessageCallbackAdapter() {
            @Override
            public void onFirstMessage(Message msg) {
                assertEquals(module, sending.findModuleByMessage(msg));
                // The looper recycles a message after dispatching it, so a copy is kept.
                sent.add(Message.obtain(msg));
            }
        });
        register(engine, 3, oldPhone);
        String path = new File(application.getFilesDir(), "clone").getPath();
        assertTrue(engine.doBackup(3, path, "20240102", new String[] {APP}, new Bundle()));
        idleUntil(sent, 4);
        // Backing up an app sends 20, 21, 0 and 2 in that order.
        assertEquals(Arrays.asList(20, 21, 0, 2), Arrays.asList(sent.get(0).what, sent.get(1).what, sent.get(2).what,
            sent.get(3).what));
        // The last message lists the copied APK, named after the package, inside the backup
        // folder.
        assertTrue(sent.get(3).getData().getStringArrayList("module_file_list")
            .contains(new File(path, "20240102/" + APP + ".apk").getPath()));

        // the new phone's execute screen installs the package that arrived
        shadowOf(application.getPackageManager()).removePackage(APP);
        List<Integer> restored = new ArrayList<>();
        RestoreClientManager newPhone = new RestoreClientManager();
        ExeEventCallback screen = new ExeEventCallback() {
            @Override
            public void onExeResult(Message msg) {
                assertEquals(module, sending.findModuleByMessage(msg));
                restored.add(msg.what);
            }

            @Override
            public void onMemoryDisable(Message msg) {
            }

            @Override
            public void onMemoryLow(Message msg) {
            }
        };
        newPhone.setCallback(new WeakExeListener(screen));
        register(engine, 4, newPhone);
        assertTrue(engine.doRestoreOneModule(1, path, "20240102", APP, new Bundle()));
        idleUntil(restored, 5);
        // The install sends 29, 24, 25, 1 and 3 in that order, each mapped back to the same
        // module.
        assertEquals(Arrays.asList(29, 24, 25, 1, 3), restored);
        // Installation goes through PackageInstaller, so the first session must name the package.
        PackageInstaller.SessionInfo session = application.getPackageManager().getPackageInstaller()
            .getAllSessions().get(0);
        assertEquals(APP, session.getAppPackageName());
    }
}
