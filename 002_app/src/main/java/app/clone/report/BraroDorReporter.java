/*
 * Sends single-flag BraroDor reports through ParamBuilder, each also carrying the app version code
 * and device model: the confirm report goes out under event code 131, the open report under 132. A
 * null context sends nothing.
 */
package app.clone.report;

import android.content.Context;
import android.os.Build;

public class BraroDorReporter {
    public static void reportBraroDorConfirm(Context context) {
        if (context == null) {
            return;
        }
        ParamBuilder report = new ParamBuilder();
        report.put("ver", BiUtil.getAppVersionCode(context)).put("model", Build.MODEL).put("brarodor_confirm", "true");
        report.send(context, 131);
    }

    public static void reportBraroDorOpen(Context context) {
        if (context == null) {
            return;
        }
        ParamBuilder report = new ParamBuilder();
        report.put("ver", BiUtil.getAppVersionCode(context)).put("model", Build.MODEL).put("brarodor_open", "true");
        report.send(context, 132);
    }
}
