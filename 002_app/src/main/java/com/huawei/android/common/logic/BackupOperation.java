/*
 * The constructor builds one TaskItem per inherited ProgressModule in the same order, so row
 * positions follow module order. A row is found by logic name with a linear scan, or from a
 * service Message: the inherited findModuleByMessage maps the message to a module, and that module
 * is matched by identity. The list of failed apps reads the modules' state after the run.
 */
package com.huawei.android.common.logic;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import app.backup.task.ExecuteOperation;

import com.huawei.android.common.model.ProgressModule;
import com.huawei.android.common.model.TaskItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The modules of a local backup or restore run (those the selection left in the cache), one
 * TaskItem row each, found again by logic name or by the service's progress messages.
 */
public class BackupOperation extends ExecuteOperation {
    private final List<TaskItem> items = new ArrayList<TaskItem>();

    /**
     * The rows come from the modules as they are now; they are not rebuilt if the inherited list
     * changes later.
     */
    public BackupOperation() {
        for (ProgressModule module : modules) {
            items.add(new TaskItem(module));
        }
    }

    public List<TaskItem> getItemList() {
        return items;
    }

    /**
     * @return the row of the module with this logic name (an app's package), or null
     */
    public TaskItem findItem(String name) {
        int index = getIndex(name);
        return index < 0 ? null : items.get(index);
    }

    /**
     * @return the row position of the module with this logic name, or -1
     */
    public int getIndex(String name) {
        // The first match wins, so a duplicated logic name always resolves to the earlier row.
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getLogicName(), name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Applies a progress message of the service to its module and returns that module's row, or
     * null when the message names none.
     */
    public TaskItem getItem(Message msg) {
        ProgressModule module = msg == null ? null : findModuleByMessage(msg);
        if (module == null) {
            return null;
        }
        for (TaskItem item : items) {
            // Compared by identity: the row must wrap the very module object that
            // findModuleByMessage returned.
            if (item.getModule() == module) {
                return item;
            }
        }
        return null;
    }

    /**
     * Names of the app rows that did not complete.
     */
    public ArrayList<String> getFailedApps() {
        ArrayList<String> failed = new ArrayList<String>();
        for (TaskItem item : items) {
            // Counts only app rows (type 507) whose module is not normal. If two of five apps end
            // that way, two names are returned.
            if (item.getSubState() == 507 && !item.getModule().isNormal()) {
                failed.add(item.getDisplayName());
            }
        }
        return failed;
    }

    /**
     * The failed apps as one line for the finish view; null for none.
     */
    public String getFailedSummary(Context context, List<String> failedApps) {
        if (failedApps == null || failedApps.isEmpty()) {
            return null;
        }
        // ["A", "B"] gives "A, B".
        return TextUtils.join(", ", failedApps);
    }
}
