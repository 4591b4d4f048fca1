/*
 * Keeps two parallel lists, rows and checked flags, that stay the same length because addItem is
 * the only way in.
 */
package com.brarodor.android.clone.ui.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a selection screen in list order, each with its checked state. Rows are added in
 * the order the list shows them, so a position in the list is a position here.
 */
public class SelectionSet<T> {
    private final ArrayList<T> items = new ArrayList<>();

    /**
     * states.get(i) is the checked state of items.get(i); both grow only together in addItem.
     */
    private final ArrayList<Boolean> states = new ArrayList<>();

    /**
     * Appends a row with the given state.
     */
    public void addItem(boolean selected, T item) {
        items.add(item);
        states.add(selected);
    }

    /**
     * Sets the state of the row at the position; a position out of range is ignored.
     */
    public void setSelected(int position, boolean selected) {
        if (position >= 0 && position < states.size()) {
            states.set(position, selected);
        }
    }

    public boolean isSelected(int position) {
        // Returns false for a position out of range instead of throwing.
        return position >= 0 && position < states.size() && states.get(position);
    }

    public int getSelectedCount() {
        int count = 0;
        for (Boolean state : states) {
            if (state) {
                count++;
            }
        }
        return count;
    }

    /**
     * Keeps list order; with rows A, B, C checked as true, false, true it returns [A, C].
     */
    public ArrayList<T> getSelectedItems() {
        ArrayList<T> selected = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (states.get(i)) {
                selected.add(items.get(i));
            }
        }
        return selected;
    }

    public List<T> getItems() {
        // Returns the live list; rows must still be added through addItem, because adding here
        // would leave states shorter and getSelectedItems would then throw.
        return items;
    }
}
