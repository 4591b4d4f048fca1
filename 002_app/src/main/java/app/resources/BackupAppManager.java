package app.resources;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import app.clone2.DataCache;
import app.log.Logger2;
import app.temperature.TemperatureControl;
import app.util3.VersionUtils;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.activity.receiver.SelectOldPhoneActivity;
import com.huawei.android.common.activity.BindServiceBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * app management
 *
 */
public final class BackupAppManager {
    private static final String TAG = "HwBackupBaseApplication";

    /**
     * Created eagerly when the class loads. The field is public and not final, so reassigning it
     * changes what getInstance returns, including the lookup inside finishOtherActivities and
     * killServiceProcess.
     */
    public static BackupAppManager instance = new BackupAppManager();

    /**
     * Insertion order matters: the last element is treated as the top activity. ArrayList is not
     * synchronized, so adds, removes and the finish loops must not run on different threads at
     * once.
     */
    public List<Activity> activities = new ArrayList<>();

    /**
     * Stays null until setApplication is called. Until then createTemperatureControl returns null.
     */
    public Application application;

    /**
     * create TemperatureControl
     *
     * @return TemperatureControl
     */
    public TemperatureControl createTemperatureControl() {
        // Callers get null rather than an exception when no Application has been set, so they must
        // check the result.
        if (application == null) {
            Logger2.e(TAG, "context is null, do NOT createTemperatureControl");
            return null;
        }
        return new TemperatureControl(application);
    }

    /**
     * get Instance
     *
     * @return BackupAppManager
     */
    public static BackupAppManager getInstance() {
        return instance;
    }

    /**
     * Finish all recorded activities
     */
    public void finishAll() {
        Logger2.i(TAG, "finishAll");
        if (activities == null) {
            return;
        }
        final int size;
        size = activities.size();

        Logger2.d(TAG, "finish AllActivity size = ", size);
        // Walks by index from last to first, so the most recently added activity is finished
        // first.
        for (int i = size - 1; i >= 0; i--) {
            Logger2.d(TAG, "activity = ", activities.get(i));
            // The record count is re-read on every pass. Only when it is exactly 1 is
            // SelectOldPhoneActivity left running.
            if (DataCache.getInstance().getRecordCount() == 1
                && activities.get(i) instanceof SelectOldPhoneActivity) {
                Logger2.i(TAG, "not finish SelectOldPhoneActivity");
            } else {
                activities.get(i).finish();
            }
        }

        // Clearing after the loop also drops any activity the loop kept alive. From then on it is
        // no longer tracked, so getTopActivity and later finishAll calls will not see it.
        activities.clear();
        // Other processes are killed only after every tracked activity has been asked to finish.
        // The client count is reset last.
        killServiceProcess();
        BindServiceBaseActivity.resetClientCount();
    }

    /**
     * finish other activities, except ChooseReceiveSendActivity
     */
    public void finishOtherActivities() {
        Logger2.i(TAG, "finishOtherActivity");

        // Goes through the singleton rather than this. Both are the same list unless instance has
        // been reassigned.
        List<Activity> activityList = getInstance().getActivities();
        if (activityList == null || activityList.isEmpty()) {
            return;
        }

        Logger2.d(TAG, "finish Activity size = ", activityList.size());
        // Unlike finishAll, the list is not cleared here. Finished activities remain in it until
        // removeActivity is called for each.
        for (Activity activity : activityList) {
            Logger2.d(TAG, "activity = ", activity);
            // && binds tighter than ||. An activity is kept if its class name matches
            // ChooseReceiveSendActivity, or if the record count is 1 and it is a
            // SelectOldPhoneActivity. The log line below names only the first case, even when the
            // second applied.
            if ("com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity".equals(activity.getClass().getName())
               || DataCache.getInstance().getRecordCount() == 1
                  && activity instanceof SelectOldPhoneActivity) {
                Logger2.i(TAG, "not finish ChooseReceiveSendActivity");
            } else {
                activity.finish();
            }
        }

        killServiceProcess();
        BindServiceBaseActivity.resetClientCount();
    }

    /**
     * Finish all recorded activities; the name callers of the older manager use.
     */
    public void finishAllActivities() {
        finishAll();
    }

    /**
     * Finish the recorded activities except the ones finishOtherActivities keeps.
     */
    public void finishActivities() {
        finishOtherActivities();
    }

    /**
     * Leave the app: every recorded activity is finished and the other processes are ended.
     */
    public void exit() {
        finishAll();
    }

    /**
     * Same as exit, under the name the activities use.
     */
    public void exitApp() {
        exit();
    }

    /**
     * Release the app when its flow ends: same as exit.
     */
    public void release() {
        exit();
    }

    /**
     * is the activity recorded
     *
     * @param activity activity
     * @return boolean
     */
    public boolean contains(Activity activity) {
        return activities != null && activities.contains(activity);
    }

    /**
     * The application as a Context; null until setApplication is called.
     *
     * @return Context
     */
    public Context getContext() {
        return application;
    }

    /**
     * get Activities
     *
     * @return List<Activity>
     */
    public List<Activity> getActivities() {
        return activities;
    }

    /**
     * getApplication
     *
     * @return Application
     */
    public Application getApplication() {
        return application;
    }

    /**
     * get Top Activity
     *
     * @return Activity
     */
    public Activity getTopActivity() {
        // Returns the most recently added activity, or null when the list is empty.
        if (!activities.isEmpty()) {
            return activities.get(activities.size() - 1);
        }
        return null;
    }

    /**
     * is Top Activity
     *
     * @param activity activity
     * @return boolean
     */
    public boolean isTopActivity(Activity activity) {
        // The contains check fails on an empty list, so get(size - 1) is reached only when at
        // least one element exists. Equality is tested against the last element only. An activity
        // deeper in the list returns false.
        return (activities != null && activities.contains(activity) && activities.get(activities.size() - 1).equals(activity));
    }

    // Kills the app's running processes other than the current one
    public void killServiceProcess() {
        Logger2.i(TAG, "killServiceProcess");
        // This is null if setApplication was never called.
        Context context = BackupAppManager.getInstance().getApplication();

        // Nothing is killed unless the device is supported and the API level is above Nougat.
        if (!BackupUtils.isSupportedDevice(context) || !VersionUtils.isApiAboveNougat()) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        // Recent Android versions list only the calling app's own processes here. Every one of
        // them except the current pid is killed below.
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        if (infos == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            // Only the current process is spared. Any other process of this app is ended, whatever
            // it runs.
            if (info.pid != android.os.Process.myPid()) {
                Logger2.d(TAG, "find service process, id ", info.pid);
                android.os.Process.killProcess(info.pid);
            }
        }
    }

    /**
     * Add an Activity to the array
     *
     * @param activity activity
     */
    public void addActivity(Activity activity) {
        // Duplicates are not checked, so the same activity can be added more than once. A null
        // argument is also stored.
        if (activities != null) {
            activities.add(activity);
        }
    }

    /**
     * Delete an Activity from the array
     *
     * @param activity activity
     */
    public void removeActivity(Activity activity) {
        // remove(Object) drops only the first matching entry. If an activity was added twice, one
        // copy stays in the list.
        if (activities != null && activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    /**
     * set Application
     *
     * @param application application
     */
    public void setApplication(Application application) {
        // Replaces any earlier Application. This value is used as the Context for
        // killServiceProcess and createTemperatureControl.
        this.application = application;
    }
}
