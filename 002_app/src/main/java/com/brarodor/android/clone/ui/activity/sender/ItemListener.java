/*
 * Passes tile taps straight to the data screen's own onItemClick with the same arguments, so the
 * selection logic stays in the activity.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.view.View;
import android.widget.AdapterView;

/**
 * A module tile tapped on the data screen.
 */
class ItemListener implements AdapterView.OnItemClickListener {
    private final DataSelectActivity activity;

    ItemListener(DataSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onItemClick(parent, view, position, id);
    }
}
