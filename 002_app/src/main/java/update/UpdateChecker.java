/*
 * A thin subclass of MarketUpdateHelper bound to the given activity. check only calls the
 * inherited checkTargetAppUpdate, so all of its behaviour comes from the parent.
 */
package update;

import android.app.Activity;

import app.update.MarketUpdateHelper;

/**
 * The update check that the user asks for from the menu: the app market checks this app, and
 * says so when there is no newer version.
 */
public class UpdateChecker extends MarketUpdateHelper {
    public UpdateChecker(Activity activity) {
        super(activity);
    }

    public void check() {
        checkTargetAppUpdate();
    }
}
