package app.report;

import org.json.JSONException;
import org.json.JSONObject;

import app.clone.report.HiAnalyticsReporter;
import app.log.Logger2;
import appcontext.AppContext;

/**
 * Reports the progress of an upload (which file, its state, how many are done) as a usage event
 * of the given code.
 */
public final class ProgressReporter {
    private static final ProgressReporter INSTANCE = new ProgressReporter();

    private ProgressReporter() {
    }

    public static ProgressReporter getInstance() {
        return INSTANCE;
    }

    public void report(String path, int state, int count, String title, int code, long timestamp) {
        JSONObject body = new JSONObject();
        try {
            body.put("path", path).put("state", state).put("count", count).put("title", title)
                    .put("time", timestamp);
        } catch (JSONException e) {
            Logger2.error("ProgressReporter", "build report failed");
            return;
        }
        HiAnalyticsReporter.reportEvent(AppContext.getContext(), code, body.toString());
    }
}
