/*
 * A progress dialog whose onStart hides the system navigation bar, in sticky immersive mode, once
 * its flag is set; dismiss logs an IllegalArgumentException instead of throwing it.
 */
package app.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import app.log.Logger2;

public class HideNavigationProgressDialog extends ProgressDialog {
    public boolean hideNavigation = false;

    public HideNavigationProgressDialog(Context context) {
        super(context);
    }

    /**
     * Only flag value 1 turns hiding on; any other value leaves the flag as it was.
     */
    public void onFlagChanged(int flagChangedTo) {
        if (flagChangedTo == 1) {
            setHideNavigation(true);
        }
    }

    public void setHideNavigation(boolean hideNavigation) {
        this.hideNavigation = hideNavigation;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalArgumentException illegalArgumentException) {
            Logger2.error("HideNavigationDialog", "dismiss fail.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (hideNavigation) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
