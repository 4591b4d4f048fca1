/*
 * Keeps an application-wide list of open activities, plus a static reference to the first
 * Application object that reaches onCreate. Activities join and leave the list through addActivity
 * and removeActivity. The list is created in onCreate, so calls made before then do nothing.
 * finishAllActivities finishes the tracked activities from newest to oldest.
 * finishInitializeActivities first takes activities of the initialize flow off the list, so they
 * are neither finished nor tracked. isTopActivity treats the most recently added entry as the top.
 */
package com.huawei.android.backup.base;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.backup.base.activity.InitializeBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class HwBackupBaseApplication extends Application {
    /**
     * Raw list kept in addActivity order. The last element counts as the top activity. It stays
     * null until onCreate.
     */
    private List activityList;
    
    private static HwBackupBaseApplication instance = null;
    
    /**
     * 取得instance值
     * 
     * @return instance
     */
    public static HwBackupBaseApplication getInstance() {
        return instance;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Assigned only once, so a later onCreate call never replaces the first instance.
        if (null == instance) {
            instance = this;
        }
        
        if (null == activityList) {
            activityList = new ArrayList();
        }
    }
    
    /**
     * 结束所有页面
     */
    public void finishAllActivities() {
        if (activityList != null) {
            // Walks from the end, so the newest activity finishes first. The list is then emptied,
            // even though finish() only asks each activity to close.
            for (int i = activityList.size() - 1; i >= 0; i--) {
                ((Activity) activityList.get(i)).finish();
            }
            activityList.clear();
        }
    }
    
    /**
     * 结束除初始化流程页面外的所有页面
     */
    public void finishInitializeActivities() {
        
        // Works on the singleton's list rather than this object's list. The two are the same
        // whenever this object is the instance.
        HwBackupBaseApplication app = HwBackupBaseApplication.getInstance();
        List activityList = app.getActivityList();
        
        if (activityList != null && !activityList.isEmpty()) {
            
            ArrayList initializeList = new ArrayList();
            for (Object obj : activityList) {
                if (obj instanceof InitializeBaseActivity) {
                    initializeList.add((Activity) obj);
                }
            }
            
            // Example: the list holds [init activity A, B, C]. A is removed, then C and B are
            // finished and the list is cleared. A stays open but is no longer tracked.
            if (!initializeList.isEmpty()) {
                for (Activity act : (ArrayList<Activity>) initializeList) {
                    app.removeActivity(act);
                }
            }
            
            app.finishAllActivities();
        }
    }
    
    /**
     * 增加activity
     * 
     * @param activity
     *            增加activity
     */
    public void addActivity(Activity activity) {
        if (activityList != null) {
            activityList.add(activity);
        }
    }
    
    /**
     * 删除activity
     * 
     * @param activity
     *            删除activity
     */
    public void removeActivity(Activity activity) {
        // remove(Object) drops only the first equal entry, so an activity added twice stays listed
        // once.
        if (activityList != null && activityList.contains(activity)) {
            activityList.remove(activity);
        }
    }
    
    public List getActivityList() {
        // Returns the live list, so changes made by callers change the tracked set.
        return activityList;
    }
    
    /**
     * 判断activity是否位于最上方
     * 
     * @param activity 需要被确认是否是top activity
     * @return 如果是top activity,返回true,否则返回false
     */
    public boolean isTopActivity(Activity activity) {
        if (activityList != null && activityList.contains(activity)) {
            
            // True only when the activity is the last element. An activity that is tracked but
            // lower in the list gives false.
            Activity temp = (Activity) activityList.get(activityList.size() - 1);
            if (temp.equals(activity)) {
                return true;
            }
        }
        
        return false;
    }
}
