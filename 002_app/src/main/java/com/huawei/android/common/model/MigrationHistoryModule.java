/*
 * Holds one record of a device-to-device migration as plain mutable fields: the entry point and
 * device types, old and new phone OS versions and brands, sizes, start and end times, a report
 * path, and several module or app lists kept as single strings. Callers fill it through the
 * setters and read it back through the getters. No method reads or changes any other field, so the
 * class keeps no rule linking them, and the order of calls does not matter.
 */
package com.huawei.android.common.model;

public class MigrationHistoryModule {
    /**
     * With no constructor declared, every int and long field starts at 0 and every String at null
     * until its setter runs, so readers must allow for null strings and zero numbers on a partly
     * filled record.
     */
    private int entryType;

    private int phoneType;

    private int oldDeviceType;

    /**
     * Like the other module and app list fields, this is one String rather than a collection, so
     * the class neither splits nor checks whatever list encoding the caller uses.
     */
    private String progressModules;

    private String oldPhoneOsVersion;

    private String oldPhoneBrand;

    private String newPhoneOsVersion;

    private String newPhoneBrand;

    private String reportPath;

    private String failListCache;

    private String incompatibleApps;

    private String notMigratedCompatibleAppModules;

    private String notMigratedAppModules;

    /**
     * Sizes and minimum needs are stored as given; nothing here checks that they are non-negative
     * or that the old phone's minimum fits within the total.
     */
    private long totalSize;

    private long oldPhoneMinNeedSize;

    /**
     * The start and end times are independent longs; the class does not check that the end falls
     * after the start, so any duration must be computed and validated by the reader.
     */
    private long startTime;

    private long endTime;

    /**
     * Kept as a long rather than a boolean, so the setter takes any value and the class gives 0 no
     * special meaning beyond being the default.
     */
    private long clickCancel;

    private long oldDeviceSetupPrivacyOrSubUser;

    private String newPhoneStorageNotEnoughModules;

    private String oldPhoneStorageNotEnoughModules;

    private String extraNewPhone;

    private String extraOldPhone;

    /**
     * All accessors below are direct field reads and writes with no validation, defaulting or
     * copying, so a getter returns the exact value or reference last passed to its setter.
     */
    public long getClickCancel() {
        return clickCancel;
    }

    public void setClickCancel(long clickCancel) {
        this.clickCancel = clickCancel;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getEntryType() {
        return entryType;
    }

    public void setEntryType(int entryType) {
        this.entryType = entryType;
    }

    public String getExtraNewPhone() {
        return extraNewPhone;
    }

    public void setExtraNewPhone(String extraNewPhone) {
        this.extraNewPhone = extraNewPhone;
    }

    public String getExtraOldPhone() {
        return extraOldPhone;
    }

    public void setExtraOldPhone(String extraOldPhone) {
        this.extraOldPhone = extraOldPhone;
    }

    public String getFailListCache() {
        return failListCache;
    }

    public void setFailListCache(String failListCache) {
        this.failListCache = failListCache;
    }

    public String getIncompatibleApps() {
        return incompatibleApps;
    }

    public void setIncompatibleApps(String incompatibleApps) {
        this.incompatibleApps = incompatibleApps;
    }

    public String getNewPhoneBrand() {
        return newPhoneBrand;
    }

    public void setNewPhoneBrand(String newPhoneBrand) {
        this.newPhoneBrand = newPhoneBrand;
    }

    public String getNewPhoneOsVersion() {
        return newPhoneOsVersion;
    }

    public void setNewPhoneOsVersion(String newPhoneOsVersion) {
        this.newPhoneOsVersion = newPhoneOsVersion;
    }

    public String getNewPhoneStorageNotEnoughModules() {
        return newPhoneStorageNotEnoughModules;
    }

    public void setNewPhoneStorageNotEnoughModules(String newPhoneStorageNotEnoughModules) {
        this.newPhoneStorageNotEnoughModules = newPhoneStorageNotEnoughModules;
    }

    public String getNotMigratedAppModules() {
        return notMigratedAppModules;
    }

    public void setNotMigratedAppModules(String notMigratedAppModules) {
        this.notMigratedAppModules = notMigratedAppModules;
    }

    public String getNotMigratedCompatibleAppModules() {
        return notMigratedCompatibleAppModules;
    }

    public void setNotMigratedCompatibleAppModules(String notMigratedCompatibleAppModules) {
        this.notMigratedCompatibleAppModules = notMigratedCompatibleAppModules;
    }

    public long getOldDeviceSetupPrivacyOrSubUser() {
        return oldDeviceSetupPrivacyOrSubUser;
    }

    public void setOldDeviceSetupPrivacyOrSubUser(long oldDeviceSetupPrivacyOrSubUser) {
        this.oldDeviceSetupPrivacyOrSubUser = oldDeviceSetupPrivacyOrSubUser;
    }

    public int getOldDeviceType() {
        return oldDeviceType;
    }

    public void setOldDeviceType(int oldDeviceType) {
        this.oldDeviceType = oldDeviceType;
    }

    public String getOldPhoneBrand() {
        return oldPhoneBrand;
    }

    public void setOldPhoneBrand(String oldPhoneBrand) {
        this.oldPhoneBrand = oldPhoneBrand;
    }

    public long getOldPhoneMinNeedSize() {
        return oldPhoneMinNeedSize;
    }

    public void setOldPhoneMinNeedSize(long oldPhoneMinNeedSize) {
        this.oldPhoneMinNeedSize = oldPhoneMinNeedSize;
    }

    public String getOldPhoneOsVersion() {
        return oldPhoneOsVersion;
    }

    public void setOldPhoneOsVersion(String oldPhoneOsVersion) {
        this.oldPhoneOsVersion = oldPhoneOsVersion;
    }

    public String getOldPhoneStorageNotEnoughModules() {
        return oldPhoneStorageNotEnoughModules;
    }

    public void setOldPhoneStorageNotEnoughModules(String oldPhoneStorageNotEnoughModules) {
        this.oldPhoneStorageNotEnoughModules = oldPhoneStorageNotEnoughModules;
    }

    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public String getProgressModules() {
        return progressModules;
    }

    public void setProgressModules(String progressModules) {
        this.progressModules = progressModules;
    }

    public String getReportPath() {
        return reportPath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
