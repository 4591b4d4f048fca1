/*
 * Describes one module in an upload, holding its identity (name, type, version, size) together
 * with mutable progress counters for tar files, big files, successes, failures and total files,
 * and a finished flag. The checksum is computed once in the constructor from the module name. The
 * counters are plain setters with no cross-checks, so, for example, fileSucceed plus fileFail is
 * not held equal to fileCount.
 */
package upload.dftp;

import app.backup.util.ModuleWeightUtil;

public class UploadModule {
	public String moduleName;
	public int moduleType;
	public int versionCode;
	public String versionName;
	public long moduleSize;
	
	public int tarCount;
	public int bigFileCount;
	public int fileSucceed;
	public int fileFail;
	public int fileCount;
	public boolean finished;
	public int checksum;
	
	public UploadModule(String moduleName, int moduleType, int versionCode, String versionName,
						long moduleSize) {
		// Counters start at zero and finished at false, the same values Java assigns by default.
		this.tarCount = 0;
		this.bigFileCount = 0;
		this.fileSucceed = 0;
		this.fileFail = 0;
		this.fileCount = 0;
		this.finished = false;
		
		this.moduleName = moduleName;
		this.moduleType = moduleType;
		this.versionCode = versionCode;
		this.versionName = versionName;
		// Derived through ModuleWeightUtil.getWeight with a fixed first argument of 3 and the
		// module name; it is not recomputed if moduleName is later reassigned.
		this.checksum = ModuleWeightUtil.getWeight(3, moduleName);
		this.moduleSize = moduleSize;
	}
	
	public int getFileCount() {
		return fileCount;
	}

	public int getFileFail() {
		return fileFail;
	}

	public int getFileSucceed() {
		return fileSucceed;
	}

	public String getModuleName() {
		return moduleName;
	}

	public long getModuleSize() {
		return moduleSize;
	}

	public int getModuleType() {
		return moduleType;
	}
	
	public int getChecksum() {
    	return checksum;
    }
	
	public int getBigFileCount() {
		return bigFileCount;
	}

	public int getTarCount() {
		return tarCount;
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

	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	public void setFileFail(int fileFail) {
		this.fileFail = fileFail;
	}

	public void setFileSucceed(int fileSucceed) {
		this.fileSucceed = fileSucceed;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void setBigFileCount(int bigFileCount) {
		this.bigFileCount = bigFileCount;
	}

	public void setTarCount(int tarCount) {
		this.tarCount = tarCount;
	}

	@Override
    public String toString() {
        // Omits moduleSize and checksum.
        return "DftpUploadModule{" + "moduleName='" + moduleName + '\'' + ", moduleType=" + moduleType
                + ", versionCode=" + versionCode + ", versionName=" + versionName 
                + ", uploadTarCount=" + tarCount + ", uploadBigFileCount=" + bigFileCount + ", fileSucceed=" + fileSucceed + ", fileFail=" + fileFail + ", fileCount=" + fileCount + ", isFinished=" + finished
                + '}';
    }
}
