/*
 * Gives history screens past migrations and their module lists by forwarding each call to one
 * MigrateReportDbHelper made per instance.
 */
package app.db;

import android.content.Context;

import com.huawei.android.common.model.MigrationHistoryModule;
import com.huawei.android.common.model.ProgressModule;

import java.util.List;

/**
 * Reads past migrations from the report database for the history screens.
 */
public class DateFormatter {
    private final MigrateReportDbHelper dbHelper;

    public DateFormatter(Context context) {
        // Each DateFormatter builds its own helper from the given Context.
        this.dbHelper = new MigrateReportDbHelper(context);
    }

    /** The migration started at recordId; null when there is none. */
    public MigrationHistoryModule loadHistory(long recordId) {
        return dbHelper.getMigrationHistory(recordId);
    }

    /** The modules a history entry lists, as kept in the report (JSON). */
    public List<ProgressModule> convertToProgressModules(String modules) {
        return dbHelper.parseProgressModules(modules);
    }
}
