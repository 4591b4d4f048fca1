/*
 * Sends a usage event under the given code, with a one-field JSON body of the form {"model":
 * Build.MODEL}.
 */
package app.report;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import app.clone.report.HiAnalyticsReporter;
import app.log.Logger2;

/**
 * Reports that an event happened, with the phone's model, as a usage event of that code.
 */
public final class EventReporter {
    private EventReporter() {
    }

    public static void report(Context context, int code) {
        JSONObject body = new JSONObject();
        try {
            body.put("model", Build.MODEL);
        } catch (JSONException e) {
            Logger2.error("EventReporter", "build report failed");
            // If the body cannot be built, the event is logged and dropped rather than sent
            // without the model.
            return;
        }
        HiAnalyticsReporter.reportEvent(context, code, body.toString());
    }
}
