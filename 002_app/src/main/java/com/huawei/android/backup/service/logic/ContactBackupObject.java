/*
 * Moves contacts as vCard text. Backup composes one card per raw contact id with VCardComposer. It
 * writes the cards one after another into a single file when the store's suffix is empty, and as
 * rows of table "vcard" otherwise. Restore turns either form into one Reader, feeds it to
 * VCardParser and passes each parsed entry to a VCardRestoreCommitter. Counting groups the cards
 * by the account that readAccounts finds for their raw contact id.
 */
package com.huawei.android.backup.service.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

import app.backup.BaseBackupModule;
import app.device2.VCardRestoreCommitter;
import app.log.Logger2;
import app.store.BackupSession;
import app.vcard.ContactEntry;
import app.vcard.EntryHandler;
import app.vcard.VCardComposer;
import app.vcard.VCardParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The contacts module: the contacts provider's contacts go out as vCard 3.0 cards and come back
 * into the provider. A record store keeps one card a record (table "vcard"); a plain-file store
 * (the iPhone branch's .vcf) is one vCard file.
 */
public class ContactBackupObject extends BaseBackupModule {
    private static final String TAG = "ContactBackupObject";

    private static final String TABLE = "vcard";

    private static final String COLUMN = "card";

    /** Contacts without an account are the phone's own. */
    private static final String PHONE_ACCOUNT = "phone";

    private static boolean isFileStore(BackupSession session) {
        // A file store's getPath is the vCard file itself, which the code below opens with plain
        // streams.
        return TextUtils.isEmpty(session.getFileSuffix());
    }

    /** The account ("name\ntype") of each raw contact; the phone's own when the row names none. */
    private static Map<Long, String> readAccounts(Context context) {
        Map<Long, String> accounts = new HashMap<>();
        // Rows come from the Data table, one per data item, so a raw contact can appear several
        // times and later rows overwrite earlier ones under the same key.
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, null, null,
            null)) {
            // A missing name column makes every row the phone's own, and a missing type column
            // gives an empty type.
            int nameIndex = cursor == null ? -1 : cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME);
            int typeIndex = cursor == null ? -1 : cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE);
            while (cursor != null && cursor.moveToNext()) {
                String name = nameIndex < 0 ? null : cursor.getString(nameIndex);
                String type = typeIndex < 0 ? null : cursor.getString(typeIndex);
                long rawId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID));
                // Name "work" with type "t1" gives "work\nt1"; an empty name gives "phone\n"
                // whatever the type.
                accounts.put(rawId, TextUtils.isEmpty(name) ? PHONE_ACCOUNT + "\n" : name + "\n" + (type == null ? "" : type));
            }
        }
        return accounts;
    }

    /**
     * ModuleCount and ModuleSize (the cards' bytes) of all contacts, and a Bundle an account with
     * its AccountName, AccountType, ContactType (1 a SIM card's, else 0) and its own count and size.
     */
    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, Long dataOffset, int backupSelect, String module) {
        Map<Long, String> cards = new VCardComposer(context.getContentResolver()).composeCards();
        Map<Long, String> accounts = readAccounts(context);
        Bundle result = new Bundle();
        long total = 0L;
        for (Map.Entry<Long, String> card : cards.entrySet()) {
            // A card whose raw id has no Data row falls to the phone's own account.
            String account = accounts.containsKey(card.getKey()) ? accounts.get(card.getKey()) : PHONE_ACCOUNT + "\n";
            Bundle info = result.getBundle(account);
            if (info == null) {
                // The -1 limit keeps the trailing empty type, so "phone\n" splits into ["phone",
                // ""] and parts[1] exists.
                String[] parts = account.split("\n", -1);
                info = new Bundle();
                info.putString("AccountName", parts[0]);
                info.putString("AccountType", parts[1]);
                // Any type that contains "sim", in any case, marks the account as a SIM card's.
                info.putInt("ContactType", parts[1].toLowerCase(Locale.ROOT).contains("sim") ? 1 : 0);
                result.putBundle(account, info);
            }
            // Size is counted in UTF-8 bytes, so a card of ten ASCII characters and one "é" counts
            // 12.
            long size = card.getValue().getBytes(StandardCharsets.UTF_8).length;
            // Absent keys read as 0, so the first card of an account sets its count to 1.
            info.putInt("ModuleCount", info.getInt("ModuleCount") + 1);
            info.putLong("ModuleSize", info.getLong("ModuleSize") + size);
            total += size;
        }
        // The totals sit beside the account bundles in the same Bundle; account keys always hold a
        // newline, so they cannot clash with these keys.
        result.putInt("ModuleCount", cards.size());
        result.putLong("ModuleSize", total);
        return result;
    }

    @Override
    public int onBackup(Context context, BackupSession session, Handler.Callback callback, Object callbackData,
        String module) {
        if (session == null) {
            return 2;
        }
        setModuleName(module);
        Map<Long, String> cards = new VCardComposer(context.getContentResolver()).composeCards();
        int stored = 0;
        if (isFileStore(session)) {
            // Cards go into the file back to back, with nothing written between them.
            try (Writer out = new OutputStreamWriter(new FileOutputStream(session.getPath()), StandardCharsets.UTF_8)) {
                for (String card : cards.values()) {
                    out.write(card);
                    // Progress follows each written card; the third of five passes 3 and 5.
                    sendMsg(MSG_BACKUP_SUCCESS, ++stored, cards.size(), callback, callbackData);
                }
            } catch (IOException e) {
                Logger2.error(TAG, "vcf not written: " + e.getMessage());
                // A write error returns 2, even when some cards were already written.
                return 2;
            }
        } else {
            // One row per card, all in column "card"; writeArray's return is taken as the number
            // stored, and writeArray gets the callback for progress.
            ContentValues[] rows = new ContentValues[cards.size()];
            int i = 0;
            for (String card : cards.values()) {
                rows[i] = new ContentValues();
                rows[i++].put(COLUMN, card);
            }
            stored = session.writeArray(TABLE, rows, callback, callbackData);
        }
        // The record total is set only when the module has a backupFileModuleInfo.
        if (backupFileModuleInfo != null) {
            backupFileModuleInfo.setRecordTotal(stored);
        }
        // No contacts, or none stored, gives 2.
        return stored > 0 ? 1 : 2;
    }

    @Override
    public int onRestore(Context context, BackupSession session, Handler.Callback callback, Object callbackData,
        String module) {
        if (session == null) {
            return 5;
        }
        setModuleName(module);
        final VCardRestoreCommitter committer = new VCardRestoreCommitter(context.getContentResolver());
        // A one-element array, because the anonymous handler must change the count.
        final int[] restored = {0};
        // A file store's card count is unknown before parsing, so its progress carries 0 as the
        // total.
        final int total = isFileStore(session) ? 0 : session.readTableCount(TABLE);
        final Handler.Callback progress = callback;
        final Object progressData = callbackData;
        EntryHandler handler = new EntryHandler() {
            @Override
            public void onStart() {
                committer.onStart();
            }

            @Override
            public void onEntryCreated(ContactEntry entry) {
                committer.onEntryCreated(entry);
                // Progress follows each entry after the committer has taken it, counting 1, 2, 3
                // against the total.
                sendMsg(MSG_RESTORE_SUCCESS, ++restored[0], total, progress, progressData);
            }

            @Override
            public void onEnd() {
                committer.onEnd();
            }
        };
        // The reader is closed after the single parse pass, also when parsing throws.
        try (Reader in = openCards(session)) {
            new VCardParser().parse(in, handler);
        } catch (IOException e) {
            Logger2.error(TAG, "vCards not read: " + e.getMessage());
            return 5;
        }
        // Nothing restored, as from an empty file or table, gives 5.
        return restored[0] > 0 ? 4 : 5;
    }

    private static Reader openCards(BackupSession session) throws IOException {
        if (isFileStore(session)) {
            return new InputStreamReader(new FileInputStream(new File(session.getPath())), StandardCharsets.UTF_8);
        }
        StringBuilder text = new StringBuilder();
        // Rows are joined in the order readArray returns them; a null result gives empty text,
        // nothing to parse, and so 5.
        ContentValues[] rows = session.readArray(TABLE);
        for (ContentValues row : rows == null ? new ContentValues[0] : rows) {
            text.append(row.getAsString(COLUMN));
        }
        return new StringReader(text.toString());
    }
}
