/*
 * Receives the tapped delete view and the adapter position of its row.
 */
package app.swipe;

import android.view.View;

/**
 * Told when the delete view that a swiped row reveals is tapped.
 */
public interface DeleteListener {
    void onDelete(View view, int position);
}
