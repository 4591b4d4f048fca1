/*
 * Helpers for a backup and restore flow that turn a flat JSON object into a Bundle of strings,
 * fetch the "ability_info" bundle that the shared backup module returns at module start and
 * serialize it to JSON, and read the account login state from a content provider. Failures are
 * logged, and the caller gets an empty Bundle, an empty string or false instead of an exception.
 */
package com.huawei.android.backup.service.logic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;

import app.log.Logger2;
import app.backup.BaseBackupModule;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HwIdBackupUtils {
    /**
     * Shared static module that getAbilityInfoJson asks for the start bundle; reassigning it
     * changes the source for every caller.
     */
    public static BackupObject backupObject = new BaseBackupModule();

    /**
     * Each value is read with getString, so non-string values arrive as text, e.g. {"a":1} yields
     * "a" -> "1"; a JSONException discards any keys already copied and returns an empty Bundle.
     */
    public static Bundle jsonToBundle(String jsonStr) {
        try {
            Bundle bundle = new Bundle();
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                Object nextKey = keys.next();
                if (nextKey instanceof String) {
                    String strKey = (String) nextKey;
                    bundle.putString(strKey, jsonObject.getString(strKey));
                }
            }
            return bundle;
        } catch (JSONException e) {
            Logger2.i("HwIdBackupRestoreManager", "transform error ! ");
            return new Bundle();
        }
    }

    public static String getAbilityInfoJson(Context context, boolean backup) {
        // The flag only picks the mode string passed to the module: "backup" when true, "restore"
        // when false.
        Bundle bundle = backupObject.notifyModuleStart(context, "HwIdOobe", backup ? "backup" : "restore");
        if (bundle == null) {
            Logger2.e("HwIdBackupRestoreManager", "get backup_start error");
            return "";
        }
        BaseBundle abilityInfoBundle = bundle.getBundle("ability_info");
        if (abilityInfoBundle == null) {
            Logger2.e("HwIdBackupRestoreManager", "get backup_start info error");
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        for (String key : abilityInfoBundle.keySet()) {
            try {
                // Nested values go through JSONObject.wrap; a key whose put fails is skipped and
                // the remaining keys are still written.
                jsonObject.put(key, JSONObject.wrap(abilityInfoBundle.get(key)));
            } catch (JSONException e) {
                Logger2.i("HwIdBackupRestoreManager", "transform error ! ");
            }
        }
        return jsonObject.toString();
    }

    public static boolean isLoggedIn(Context context) {
        if (context == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.huawei.hwid.api.provider/has_login");
        // The provider reports the login state as 1 in the "hasLogin" column
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            // A null or empty cursor falls through to return false.
            if (cursor != null && cursor.moveToFirst()) {
                // If the column is missing, getColumnIndex gives -1 and the read fails; the
                // catch-all below turns that into false.
                int isLogged = cursor.getInt(cursor.getColumnIndex("hasLogin"));
                Logger2.i("HwIdBackupRestoreManager", "get id state result ", Integer.valueOf(isLogged));
                return isLogged == 1;
            }
        } catch (IllegalStateException e) {
            Logger2.i("HwIdBackupRestoreManager", "get state IllegalStateException.");
        } catch (IllegalArgumentException e2) {
            Logger2.i("HwIdBackupRestoreManager", "get state IllegalArgumentException.");
        } catch (Exception e3) {
            Logger2.i("HwIdBackupRestoreManager", "get state Exception.");
        }
        return false;
    }
}
