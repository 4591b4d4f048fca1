/*
 * Holds the settings of one backup task as public fields with accessors; the constructor fills the
 * identifying and routing values, while context and the enabled flag stay null and false until
 * their setters run.
 */
package app.backup.tasks;

import android.content.Context;
import android.os.Bundle;

public class BackupTaskParams {

    public String source;
    public String destination;
    public String taskId;
    public Context context;
    public boolean enabled;
    public Bundle extras;
    public int count;
    public int type;
    public String target;


    /**
     * Parameter order differs from field order (source and type come before count and
     * destination), so callers must follow this signature; count has no getter and is read through
     * the public field.
     */
    public BackupTaskParams(String taskId, String source, int type, int count, String destination, String target, Bundle extras) {
        this.taskId = taskId;
        this.source = source;
        this.destination = destination;
        this.target = target;
        this.type = type;
        this.count = count;
        this.extras = extras;
    }

    public String getSource() {
        return source;
    }

    public Context getContext() {
        return this.context;
    }

    public String getTarget() {
        return this.target;
    }

    public int getType() {
        return this.type;
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getDestination() {
        return destination;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
