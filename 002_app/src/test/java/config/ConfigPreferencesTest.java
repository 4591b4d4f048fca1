/*
 * Robolectric tests of ConfigPreferences as a wrapper over a named SharedPreferences file. Values
 * written through one instance can be read through another instance and straight from the
 * platform. Missing keys give type defaults or a supplied fallback, and remove and clear drop
 * entries.
 */
package config;

import android.app.Application;
import android.content.Context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each test uses its own file name, so no test depends on what another one wrote.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigPreferencesTest {
    /** Values put through one helper are read by another on the same file, and by the platform. */
    @Test
    public void valuesAreStoredInTheNamedSharedPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigPreferences writer = new ConfigPreferences(context, "config_info");
        writer.putString("device_name", "Phone A");
        writer.putInt("entry_type", 5);
        // 1L << 33 is 8589934592, beyond the int range, so a long that was cut down to an int
        // would fail this check.
        writer.putLong("total_size", 1L << 33);
        writer.putBoolean("isWechatRestoreSuccess", true);
        // The reader below opens the file only after commit has reported success.
        assertTrue(writer.commit());

        ConfigPreferences reader = new ConfigPreferences(context, "config_info");
        assertEquals("Phone A", reader.getString("device_name"));
        assertEquals(5, reader.getInt("entry_type"));
        assertEquals(1L << 33, reader.getLong("total_size"));
        assertTrue(reader.getBoolean("isWechatRestoreSuccess", false));
        // Reading the file through the platform in MODE_PRIVATE shows the helper stores under the
        // given name, not a derived one.
        assertEquals(5, context.getSharedPreferences("config_info", Context.MODE_PRIVATE).getInt("entry_type", 0));

        // another file name is another store
        assertFalse(new ConfigPreferences(context, "deviceInfo").containsKey("device_name"));
    }

    @Test
    public void absentKeysGiveTheDefaults() {
        ConfigPreferences prefs = new ConfigPreferences(RuntimeEnvironment.getApplication(), "empty_store");
        // Without a default, getString gives an empty string, getInt 0 and getBoolean false; the
        // two-argument forms return the caller's fallback.
        assertEquals("", prefs.getString("missing"));
        assertEquals("fallback", prefs.getStringOrDefault("missing", "fallback"));
        assertEquals(0, prefs.getInt("missing"));
        assertEquals(-1, prefs.getInt("missing", -1));
        assertFalse(prefs.getBoolean("missing"));
    }

    @Test
    public void removeAndClearDropValues() {
        ConfigPreferences prefs = new ConfigPreferences(RuntimeEnvironment.getApplication(), "clone_state");
        prefs.putString("a", "1");
        prefs.putString("b", "2");
        // remove and clear take effect without an explicit commit, since contains sees the change
        // straight away.
        prefs.remove("a");
        assertFalse(prefs.contains("a"));
        assertTrue(prefs.contains("b"));
        prefs.clear();
        assertFalse(prefs.contains("b"));
    }
}
