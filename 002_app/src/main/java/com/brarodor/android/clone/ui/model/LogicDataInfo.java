/*
 * A mutable record that transfer code fills in through plain setters, one object per module;
 * nothing here validates or relates the fields, so a counter is never checked against total and a
 * status outside 2 to 4 is stored as given. Besides the counters it carries several flags that are
 * set independently: finished, completed, success, installed and skipped.
 */
package com.brarodor.android.clone.ui.model;

import java.util.ArrayList;

/**
 * Progress and result of one module (by logic name) during a transfer: how many of its items
 * there are and how many went through, the files it is made of, its status (2 waiting, 3 restoring,
 * 4 finished) and the result code the service reported.
 */
public class LogicDataInfo {
    private String logicName;

    /**
     * Like the counters below, it starts at 0 and changes only through its setter.
     */
    private int currentIndex;

    private int resultCode;

    private int total;

    private int successCount;

    private int failCount;

    private int status;

    private int categoryType;

    private int exportNum;

    private boolean finished;

    private boolean completed;

    private boolean success;

    private boolean installed;

    private boolean skipped;

    /**
     * The only field that does not start at its default: true until setAllSuccess is called,
     * unlike success, which starts false.
     */
    private boolean allSuccess = true;

    private String extra;

    /**
     * null until setFileList is called; the stored list is the caller's own, not a copy.
     */
    private ArrayList<String> fileList;

    public String getLogicName() {
        return logicName;
    }

    public void setLogicName(String logicName) {
        this.logicName = logicName;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    /**
     * Adds one per call, starting from 0; there is no reset or decrement.
     */
    public void increaseExportNum() {
        exportNum++;
    }

    /**
     * finished and completed are separate flags with separate setters; setting one does not change
     * the other.
     */
    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public void setAllSuccess(boolean allSuccess) {
        this.allSuccess = allSuccess;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public ArrayList<String> getFileList() {
        return fileList;
    }

    public void setFileList(ArrayList<String> fileList) {
        this.fileList = fileList;
    }

    @Override
    public String toString() {
        // Example: a module "contact" that is restoring with 5 of 20 items done prints
        // "LogicDataInfo{contact, status=3, 5/20}".
        return "LogicDataInfo{" + logicName + ", status=" + status + ", " + successCount + "/" + total + "}";
    }
}
