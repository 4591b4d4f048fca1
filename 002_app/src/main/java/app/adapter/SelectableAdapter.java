package app.adapter;

import android.os.Bundle;
import android.widget.BaseAdapter;

import app.host.CountListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Base adapter that keeps the ids (item positions) of the selected items
 * and reports the selected count to a listener.
 */
public abstract class SelectableAdapter extends BaseAdapter {

    /**
     * Note: the listener of selected item count changed
     */
    public CountListener listener;
    /**
     * Note: selected item ids
     */
    public Set<Long> selectedItemIds = new HashSet<>();

    /**
     * SelectableAdapter constructor, the bundle is not used
     *
     */
    public SelectableAdapter(Bundle bundle) {
    }

    /**
     * Marks an item as selected by adding its ID to the selection set.
     * Example: select(2) marks item with ID 2 as selected.
     */
    public void select(long id) {
        // Does not notify the listener or redraw. Callers follow with notifySelectionCount() or a
        // data-set change.
        selectedItemIds.add(id);
    }

    /**
     * Note: clear the selection.
     */
    public void clear() {
        selectedItemIds.clear();
    }

    /**
     * Returns the number of selected items.
     * Example: getSelectedCount() returns 2 if two items are selected.
     */
    public int getSelectedCount() {
        return selectedItemIds.size();
    }

    /**
     * Checks if an item is selected.
     * Example: isSelected(2) returns true if item with ID 2 is selected.
     */
    public boolean isSelected(long id) {
        // Ids are list positions, so a selection refers to whatever item now sits at that
        // position.
        return selectedItemIds.contains(id);
    }

    /**
     * Note: pass the selected items count to the listener.
     */
    public void notifySelectionCount() {
        // A null listener is allowed. The count is then dropped.
        int selectCount = getSelectedCount();
        if (listener != null) {
            listener.onItemSelectedChange(selectCount);
        }
    }

    /**
     * Note: Select all items
     */
    public void selectAll() {
        // Ids 0 to getCount() - 1 are added. With 3 items the set becomes {0, 1, 2}. An id already
        // present leaves the set unchanged.
        int count = getCount();
        for (int i = 0; i < count; i++) {
            long id = (long) i;
            if (!isSelected(id)) {
                selectedItemIds.add(id);
            }
        }
        notifyDataSetChanged();
        notifySelectionCount();
    }

    /**
     * Note: Deselect all items
     */
    public void deselectAll() {
        // Ids below getCount() are removed, then any larger id left in the set is cleared too.
        int count = getCount();
        for (int i = 0; i < count; i++) {
            long id = (long) i;
            if (isSelected(id)) {
                selectedItemIds.remove(id);
            }
        }
        selectedItemIds.clear();
        notifyDataSetChanged();
        notifySelectionCount();
    }

    /**
     * Sets the selection state of an item (selected or deselected).
     * Example: setSelected(2, true) marks item with ID 2 as selected.
     */
    public void setSelected(long id, boolean selected) {
        // Neither branch notifies the listener. See select().
        if (selected) {
            select(id);
        } else {
            deselect(id);
        }
    }

    /**
     * Sets a listener to observe changes in the selected item count.
     */
    public void setListener(CountListener listener) {
        this.listener = listener;
    }

    /**
     * Removes an item from the selected set by its ID.
     * Example: deselect(1) removes item with ID 1 from the selection.
     */
    public void deselect(long id) {
        selectedItemIds.remove(id);
    }
}
