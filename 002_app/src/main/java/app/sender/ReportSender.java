/*
 * Wraps a context so callers can send ready-made JSON reports as usage events by code, logging
 * only the name and code of each report.
 */
package app.sender;

import android.content.Context;

import app.clone.report.HiAnalyticsReporter;
import app.log.Logger2;

/**
 * Sends one prepared report (a JSON body) as a usage event.
 */
public class ReportSender {
    private final Context context;

    public ReportSender(Context context) {
        this.context = context;
    }

    /**
     * @param key the report's name, for the log
     * @param code the event code
     * @param body the JSON body
     */
    public void sendReport(String key, int code, String body) {
        // The body is kept out of the log.
        Logger2.debug("ReportSender", "send ", key, " ", code);
        HiAnalyticsReporter.reportEvent(context, code, body);
    }
}
