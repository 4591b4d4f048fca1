/*
 * Maps a backup weight onto an Android thread priority and applies it to the calling thread only,
 * so it must be called from the thread doing the backup.
 */
package app.json2;

import android.os.Process;

/**
 * The weight of the app-data backup against the phone's other work, applied to the thread that
 * runs the backup: weight 0 or less runs it in the background, 1-9 just below normal, 10 and
 * more at normal priority.
 */
public final class ProcessPriorityManager {
    private static final int NORMAL_WEIGHT = 10;

    private ProcessPriorityManager() {
    }

    public static void setPmsWeight(int weight) {
        int priority;
        if (weight <= 0) {
            priority = Process.THREAD_PRIORITY_BACKGROUND;
        } else if (weight < NORMAL_WEIGHT) {
            priority = Process.THREAD_PRIORITY_LESS_FAVORABLE;
        } else {
            priority = Process.THREAD_PRIORITY_DEFAULT;
        }
        Process.setThreadPriority(priority);
    }
}
