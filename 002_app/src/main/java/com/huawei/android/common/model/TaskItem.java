/*
 * Holds the progress of one row around a single ProgressModule. Name, total, type and apk name are
 * read from the module, while state, running flag, result code, current count and install flag
 * live on the row and are set by the code that handles the run's messages. current starts at 0 and
 * only grows, one step per increaseCurrent.
 */
package com.huawei.android.common.model;

/**
 * One row of the local backup or restore run: a module of the run with its progress as the
 * screen shows it. States: 11 in progress, 12 done, 14 started.
 */
public class TaskItem {
    private final ProgressModule module;

    /**
     * Zero until it is set; the class comment lists the values in use.
     */
    private int state;

    private boolean running;

    private int resultCode;

    /**
     * Not capped at getTotal: after 3 calls on a module of 10 entries it reads 3.
     */
    private int current;

    private boolean pending;

    private boolean showInstall;

    private boolean subStateDone;

    public TaskItem(ProgressModule module) {
        this.module = module;
    }

    public ProgressModule getModule() {
        return module;
    }

    public String getLogicName() {
        return module.getLogicName();
    }

    public String getDisplayName() {
        return module.getItemDisplayName();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Entries of the module to go through; the module's own count.
     */
    public int getTotal() {
        return module.getTotal();
    }

    public int getCurrent() {
        return current;
    }

    public void increaseCurrent() {
        current++;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isShowInstall() {
        return showInstall;
    }

    public void setShowInstall(boolean showInstall) {
        this.showInstall = showInstall;
    }

    /**
     * The module type: 507 for apps.
     */
    public int getSubState() {
        return module.getType();
    }

    public void setSubStateDone(boolean subStateDone) {
        this.subStateDone = subStateDone;
    }

    /**
     * The backed-up apk of an app row is named after the app's package (its logic name).
     */
    public String getApkName() {
        return module.getLogicName();
    }
}
