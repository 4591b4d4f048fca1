/*
 * Maps messages with what codes 6, 9 and 10 to BiTranUtil entry reports, using the application
 * context captured when the class is initialized.
 */
package app.clone.report;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.quavalix.ChangeManager;
import app.resources.BackupAppManager;

public class ReportDispatcher {
    public static final int[] messageWhats = {6, 9, 10};
    public static Context appContext = BackupAppManager.getInstance().getApplication();
    /**
     * new Handler() binds to the Looper of the thread that initializes this class, so
     * handleMessage runs on that thread. Any what value other than 6, 9 or 10 is ignored.
     */
    public static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int i = msg.what;
            if (i == 6) {
                BiTranUtil.reportBasicEntry(ReportDispatcher.getAppContext());
            } else if (i == 9) {
                BiTranUtil.reportNewPhoneEntry(ReportDispatcher.getAppContext());
            } else if (i == 10) {
                BiTranUtil.reportDefaultEntry(ReportDispatcher.getAppContext());
            }
        }
    };

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Hands the one shared handler to ChangeManager once for each code in messageWhats.
     */
    public static void registerHandlers() {
        for (int what : messageWhats) {
            ChangeManager.getInstance().register(what, messageHandler);
        }
    }
}
