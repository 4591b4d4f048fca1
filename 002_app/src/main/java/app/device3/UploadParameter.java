/*
 * A mutable record of one upload: local and remote paths, module, success, fail and total counts,
 * a finished flag and version data. It also has three fields, extraCount, remoteName and uploadId,
 * that only the setters fill. The getters at the end read these same fields under other names:
 * getFileName reads remotePath, getReturnCode errorCode, getFileType versionCode, getFileIndex
 * versionName, getFailReason extraCount, and getPathType uploadId. Nothing checks that the counts
 * agree with each other, for example that successCount plus failCount equals totalCount.
 */
package app.device3;

/**
 * 上传所携带的参数。
 */
public class UploadParameter {
    /**
     * 上传状态码
     */
    public int errorCode;
    /**
     * 上传本地路径
     */
    public String localFilePath;
    /**
     * 上传远端路径
     */
    public String remotePath;
    /**
     * 模块名
     */
    public String moduleName;
    /**
     * 上传成功数量
     */
    public int successCount;
    /**
     * 上传失败数量
     */
    public int failCount;
    /**
     * 上传数量总数
     */
    public int totalCount;
    /**
     * 上传完成标志位
     */
    public boolean finished;
    /**
     * 应用版本号
     */
    public int versionCode;
    /**
     * 应用版本名
     */
    public String versionName;
    /**
     * 额外计数
     */
    public int extraCount;
    /**
     * 远端名称
     */
    public String remoteName;
    /**
     * No constructor sets this field and toString leaves it out, so it stays 0 until setUploadId
     * is called.
     */
    public int uploadId;

    /**
     * Leaves every int 0, every String null and finished false, so the setters must fill in
     * whatever the receiver reads.
     */
    public UploadParameter() {
    }

    /**
     * Sets ten fields in parameter order. extraCount, remoteName and uploadId keep their defaults,
     * 0 or null, until their setters are called.
     */
    public UploadParameter(int errorCode, String localFilePath, String remotePath, String moduleName, int successCount,
        int failCount, int totalCount, boolean finished, int versionCode, String versionName) {
        this.errorCode = errorCode;
        this.localFilePath = localFilePath;
        this.remotePath = remotePath;
        this.moduleName = moduleName;
        this.successCount = successCount;
        this.failCount = failCount;
        this.totalCount = totalCount;
        this.finished = finished;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getFailCount() {
        return failCount;
    }

    public int getUploadId() {
        return uploadId;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getExtraCount() {
        return extraCount;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public void setUploadId(int uploadId) {
        this.uploadId = uploadId;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // Leaves out extraCount and uploadId, and prints versionName without the quotes put around
        // the other strings. A null string prints as 'null'.
        return "UploadParameter{" + "errorCode=" + errorCode + ", localFilePath='" + localFilePath
            + '\'' + ", remotePath='" + remotePath + '\'' + ", moduleName='" + moduleName + '\''
            + ", successCount=" + successCount + ", failCount=" + failCount + ", totalCount="
            + totalCount + ", finished=" + finished + ", versionCode=" + versionCode
            + ", versionName=" + versionName + ", remoteName='" + remoteName + '\'' + '}';
    }

    /**
     * The name the other phone files the upload under: its remote path.
     */
    public String getFileName() {
        return remotePath;
    }

    /**
     * Another name for errorCode: setting either one changes what both getters return.
     */
    public int getReturnCode() {
        return errorCode;
    }

    /**
     * Reads versionCode, so setVersionCode also changes the file type this returns.
     */
    public int getFileType() {
        return versionCode;
    }

    /**
     * Reads versionName, so it is null unless that field was set.
     */
    public String getFileIndex() {
        return versionName;
    }

    /**
     * Reads extraCount, which only setExtraCount changes, and is 0 by default.
     */
    public int getFailReason() {
        return extraCount;
    }

    /**
     * Reads uploadId, so it is 0 unless setUploadId was called.
     */
    public int getPathType() {
        return uploadId;
    }
}
