/*
 * Bundles one file's upload data with its owning module and an optional task, plus a big-file
 * flag, a tar flag and a count. The tar flag starts true and the count starts at 0 until setters
 * change them. hasTask reports whether a task was supplied.
 */
package upload.dftp;

import app.backup.tasks.DftpFileInfo;

public class UploadData
{
    public FileUploadData fileInfo;
    public boolean bigFile;
    public boolean tarFile = true;
    
    public DftpFileInfo task;
    public int count;
    
    public UploadModule moduleInfo;
    
    public UploadData(FileUploadData info, DftpFileInfo task, UploadModule moduleInfo, boolean bigFile) {
        this.fileInfo = info;
        this.task = task;
        this.moduleInfo = moduleInfo;
        this.bigFile = bigFile;
    }
    
    public FileUploadData getFileInfo() {
		return fileInfo;
	}

	public UploadModule getModuleInfo() {
		return moduleInfo;
	}

	public int getCount() {
		return count;
	}

	public DftpFileInfo getTask() {
		return task;
	}
    
	public boolean getTarFile() {
		return tarFile;
	}
	
    public boolean hasTask() {
		return task != null;
	}
    
    public boolean isBigFile() {
    	return bigFile;
    }
    
	public void setTarFile(boolean tarFile) {
		this.tarFile = tarFile;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String toString() {
		// Needs non-null fileInfo and moduleInfo, which are dereferenced directly.
		return "DftpUploadData [" + fileInfo.toString() + ", mIsTarFile=" + hasTask() + moduleInfo.toString() + "]";
	}
}
