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
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import app.backup.TableProvider;

import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteClientCallback;
import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteServiceCallback;
import com.huawei.android.backup.backupremoteservice.IRemoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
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

    private final BlockingQueue<Object[]> messages = new LinkedBlockingQueue<>();

    private IRemoteService service;

    private IRemoteService bind() {
        ComponentName component = new ComponentName(application, BackupLogicService.class);
        Intent intent = new Intent().setComponent(component);
        IBinder binder = Robolectric.buildService(BackupLogicService.class).create().get().onBind(intent);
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
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** The next message, which must have the code; its code, obj and Bundle. */
    private Object[] await(int what) throws InterruptedException {
        Object[] msg = messages.poll(10, TimeUnit.SECONDS);
        assertNotNull("no message " + what, msg);
        assertEquals(what, (int) msg[0]);
        return msg;
    }

    private void addRow(String mimeType, String key, String value) {
        ContentValues row = new ContentValues();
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
        assertEquals(0, engine.registerCallback(1, 1, new IRemoteServiceCallback.ServiceCallbackStub() {
            @Override
            public void callback(int what, int arg1, int arg2, String obj, Bundle bundle, IRemoteClientCallback cb) {
                messages.add(new Object[] {what, obj, bundle});
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        }));

        assertTrue(engine.getBackupModuleInfo(1, new String[] {"contact"}, new Bundle()));
        Bundle info = (Bundle) await(1061)[2];
        assertEquals("systemmodule", info.getString("getbackupmoduleinfo"));
        Bundle contacts = info.getBundle("contact");
        assertEquals(1, contacts.getInt("ModuleCount"));
        assertEquals(1, contacts.getBundle("phone\n").getInt("ModuleCount"));

        String path = new File(application.getFilesDir(), "clone").getPath();
        assertTrue(engine.doBackup(1, path, "20240101", new String[] {"contact"}, new Bundle()));
        assertEquals("contact", await(0)[1]);
        ArrayList<String> files = ((Bundle) await(2)[2]).getStringArrayList("module_file_list");
        assertEquals(new File(path, "20240101/contact.db").getPath(), files.get(0));

        // the new phone: no contacts yet; the backup arrived in the receiving folder
        Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
        assertTrue(engine.doRestoreOneModule(1, path, "20240101", "contact", new Bundle()));
        await(29);
        await(1);
        await(3);
        try (Cursor phones = application.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
            ContactsContract.Data.MIMETYPE + " = ?", new String[] {Phone.CONTENT_ITEM_TYPE}, null)) {
            assertTrue(phones.moveToFirst());
            assertEquals("+1 555 0100", phones.getString(phones.getColumnIndex(Phone.NUMBER)));
        }
    }
}
