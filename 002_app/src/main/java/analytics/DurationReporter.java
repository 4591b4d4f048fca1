/*
 * Wraps a phase type and a duration in a small JSON body and sends it through the analytics
 * reporter under one fixed event code.
 */
package analytics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.clone.report.HiAnalyticsReporter;
import app.log.Logger2;

/**
 * Reports how long a clone phase took (type 0 the transfer, 1 the restore) as a usage event.
 */
public final class DurationReporter {
    /** Event code of the phase durations. */
    private static final int EVENT_DURATION = 150;

    private DurationReporter() {
    }

    public static void report(Context context, int type, int seconds) {
        JSONObject body = new JSONObject();
        try {
            body.put("TYPE", type).put("TIME", seconds);
        } catch (JSONException e) {
            Logger2.error("DurationReporter", "build report failed");
            return;
        }
        // For example, type 1 and 95 seconds give {"TYPE":1,"TIME":95}.
        HiAnalyticsReporter.reportEvent(context, EVENT_DURATION, body.toString());
    }
}
