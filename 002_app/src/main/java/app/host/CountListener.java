/*
 * Callback reporting the new checked-item count after each selection change.
 */
package app.host;

/**
 * Told the number of checked items whenever a selection adapter's checked set changes.
 */
public interface CountListener {
    void onItemSelectedChange(int count);
}
