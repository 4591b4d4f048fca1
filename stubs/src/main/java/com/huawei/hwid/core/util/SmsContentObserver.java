package com.huawei.hwid.core.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.Telephony;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the account SDK's SMS watcher: when the SMS store changes, the newest received
 * message's first run of 4 to 8 digits goes to the handler as a MSG_AUTH_CODE message.
 */
public class SmsContentObserver extends ContentObserver {
    public static final int MSG_AUTH_CODE = 1;

    private static final Pattern AUTH_CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

    private final Context context;
    private final Handler handler;

    public SmsContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        String[] projection = {Telephony.Sms.BODY};
        try (Cursor cursor = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, projection,
                null, null, Telephony.Sms.DEFAULT_SORT_ORDER)) {
            if (cursor == null || !cursor.moveToFirst() || cursor.getString(0) == null) {
                return;
            }
            Matcher matcher = AUTH_CODE.matcher(cursor.getString(0));
            if (matcher.find()) {
                handler.obtainMessage(MSG_AUTH_CODE, matcher.group()).sendToTarget();
            }
        } catch (SecurityException e) {
            Log.w("SmsContentObserver", "cannot read SMS: " + e.getMessage());
        }
    }
}
