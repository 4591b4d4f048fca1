package prefs;

/**
 * Another name for a preferences store: see PrefsStore.
 */
public interface BasePrefs extends PrefsStore {
}
