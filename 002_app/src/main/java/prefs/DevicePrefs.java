/*
 * Only forwards both constructors to NamedPrefs, with or without an explicit context, and adds no
 * behaviour.
 */
package prefs;

import android.content.Context;

import app.prefs.NamedPrefs;

/**
 * A preferences file chosen by name, such as "deviceInfo" or "apstatus": the same as NamedPrefs.
 */
public class DevicePrefs extends NamedPrefs {
    public DevicePrefs(Context context, String name) {
        super(context, name);
    }

    public DevicePrefs(String name) {
        super(name);
    }
}
